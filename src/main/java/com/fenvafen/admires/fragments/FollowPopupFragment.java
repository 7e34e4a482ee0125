package com.fenvafen.admires.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.utils.Utils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvafen.admires.MainScreen;
import com.fenvafen.admires.R;
import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.SettingsManager;
import com.fenvafen.instaapi.TinyDB;

/**
 * Asks the user to follow the app's Instagram account. Shown by MainScreen.showFollowPopup over
 * the screen; "follow" records the follow and opens the account's page, both buttons close it.
 */
public class FollowPopupFragment extends Fragment {

    public FollowPopupFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_follow_popup, container, false);

        contentView.findViewById(R.id.btnFollow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded first, so the popup is not offered again even if no browser opens.
                new TinyDB(getActivity()).putBoolean("isFollowed", true);
                SettingsManager.sharedManager(getActivity()).setAppFollowed(true);
                Utils.startBrowser(Constants.instagramUrl("https://www.instagram.com/"
                        + SettingsManager.APP_INSTAGRAM_ID + "/"), getActivity());
                hide();
            }
        });

        contentView.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        return contentView;
    }

    private void hide() {
        MainScreen mainScreen = (MainScreen) getActivity();
        if (mainScreen != null) {
            mainScreen.hideFollowPopup();
        }
    }
}
