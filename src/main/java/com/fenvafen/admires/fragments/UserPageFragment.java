package com.fenvafen.admires.fragments;

import android.support.v4.app.Fragment;

/**
 * Overlay that MainScreen closes on back (looked up by the tag "UserPageFragment"). The user page
 * itself is the socailanalyzer.fragment.UserPageFragment activity, so nothing adds this overlay.
 */
public class UserPageFragment extends Fragment {
}
