/*
 * Shows a pushed offer as a dialog built from string arguments: a picture loaded through the
 * shared Volley ImageLoader and, when a coin count is present, its description and count. Tapping
 * the picture credits the coins, opens the link and dismisses the dialog, in that order. Crediting
 * raises the local balance at once and also posts the reward to the backend, whose answer is only
 * logged.
 */
package com.fenvafen.admires.gcm;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.inconnection.ConnectionManager;
import android.os.Bundle;
import android.util.Log;
import android.utils.Utils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.fenvafen.CoinsManager;
import com.fenvafen.admires.R;

import org.json.JSONObject;

/**
 * A pushed offer: the picture "url"; tapping it opens "linkUrl". With "c" (a coin count) and "d"
 * (its description) it is a coins offer: the tap also credits those coins.
 */
public class CGMScreen extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cgm_screen, container, false);
        // The arguments must be set before the dialog is shown. Every key is read as a string,
        // including the coin count.
        Bundle args = getArguments();
        final String linkUrl = args.getString("linkUrl");
        final String coins = args.getString("c");

        NetworkImageView image = (NetworkImageView) view.findViewById(R.id.cgmImage);
        image.setImageUrl(args.getString("url"), ConnectionManager.sharedManger(getActivity()).imageLoader());

        // Only the presence of "c" decides whether this is a coins offer; "d" may still be absent.
        if (coins != null) {
            TextView txtDescription = (TextView) view.findViewById(R.id.cgmDescription);
            txtDescription.setText(args.getString("d"));
            txtDescription.setVisibility(View.VISIBLE);
            TextView txtCoins = (TextView) view.findViewById(R.id.cgmCoins);
            txtCoins.setText(getString(R.string.cgm_coins, coins));
            txtCoins.setVisibility(View.VISIBLE);
        }

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (coins != null) {
                    // "25" adds 25 coins. A value that is not an integer throws
                    // NumberFormatException at this point, before the link opens.
                    creditCoins(Integer.parseInt(coins));
                }
                openLink(linkUrl);
                dismiss();
            }
        });
        return view;
    }

    private void creditCoins(int coinsNum) {
        // The application context keeps the singleton and the queued request free of the dialog's
        // activity.
        Context context = getActivity().getApplicationContext();
        CoinsManager coinsManager = CoinsManager.getInstance(context);
        // A balance of 40 plus 25 stores 65, and CoinsManager's listener hears 65 before the
        // backend answers.
        coinsManager.setCoins(coinsManager.getCoins() + coinsNum);
        ConnectionManager.sharedManger(context).rewardCoin(context, coinsNum, "coin_for_push", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("rewardCoin", response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
    }

    private void openLink(String linkUrl) {
        // Without a link nothing opens, but the dialog still closes.
        if (linkUrl == null || linkUrl.length() == 0) {
            return;
        }
        try {
            Utils.startBrowser(linkUrl, getActivity());
        } catch (ActivityNotFoundException e) {
            Log.e("CGMScreen", "no app opens " + linkUrl);
        }
    }
}
