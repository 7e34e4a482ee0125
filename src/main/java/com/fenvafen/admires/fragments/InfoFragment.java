package com.fenvafen.admires.fragments;

import android.support.v4.app.Fragment;

/**
 * Overlay that MainScreen closes on back (looked up by the tag "InfoFragment"). The app's info
 * screen itself is the FragmentInfo activity, so nothing adds this overlay.
 */
public class InfoFragment extends Fragment {
}
