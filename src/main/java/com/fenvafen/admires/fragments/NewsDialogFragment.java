/*
 * Shows a backend news message in a dialog without a title bar and with one button that dismisses
 * it. setNews stores the JSON as text in the arguments, and onCreateView parses it back to fill
 * the title and text views. If there are no arguments or the text fails to parse, an empty
 * JSONObject is used and both views show empty strings.
 */
package com.fenvafen.admires.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.fenvafen.admires.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a news message from the backend: its "title" and "text". The message is set with setNews
 * before the dialog is shown.
 */
public class NewsDialogFragment extends DialogFragment {

    private static final String ARG_NEWS = "news";

    public NewsDialogFragment() {
    }

    /**
     * Kept in the arguments, so the dialog still has it when it is recreated.
     */
    public void setNews(JSONObject news) {
        Bundle args = new Bundle();
        // Stored as a string because a Bundle has no JSONObject type. The call replaces any
        // earlier arguments, and it must come before the fragment is added to a manager, which
        // refuses setArguments afterwards.
        args.putString(ARG_NEWS, news.toString());
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The feature must be requested before the dialog's content is set, which happens after
        // this method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_news_dialog, container, false);
        TextView txtTitle = (TextView) contentView.findViewById(R.id.txtNewsTitle);
        TextView txtText = (TextView) contentView.findViewById(R.id.txtNewsText);

        JSONObject news = new JSONObject();
        if (getArguments() != null && getArguments().getString(ARG_NEWS) != null) {
            try {
                news = new JSONObject(getArguments().getString(ARG_NEWS));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // optString returns "" for a missing key, so a message without a title shows a blank title
        // rather than failing.
        txtTitle.setText(news.optString("title"));
        txtText.setText(news.optString("text"));

        contentView.findViewById(R.id.btnNewsOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return contentView;
    }
}
