/*
 * Binds a list of Users into ranked rows that show a username, a 1-based position and a profile
 * picture, and opens the user's Instagram profile in a Custom Tab when a row is tapped. The
 * adapter reads items by position from the list it was given, both while binding a row and later
 * when that row is clicked.
 */
package com.fenvafen.socailanalyzer.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvafen.admires.R;
import com.fenvafen.socailanalyzer.models.Users;

import java.util.List;

public class ListAdapterGhosts extends ArrayAdapter<Users> {

    /**
     * Host activity, used to inflate rows, to scope Glide loads and to launch the Custom Tab.
     */
    private final Activity context;
    private final List<Users> itemList;

    public ListAdapterGhosts(Activity context, List<Users> itemList) {
        super(context, R.layout.row_most_active, itemList);
        this.context = context;
        this.itemList = itemList;
    }

    /**
     * Each call inflates a fresh row from row_ghosts, so nothing set on one row carries over to
     * another.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_ghosts, parent, false);

        TextView txtUsername = (TextView) rowView.findViewById(R.id.txtUsername);
        TextView txtPosition = (TextView) rowView.findViewById(R.id.txtPosition);
        ImageView imgPicture = (ImageView) rowView.findViewById(R.id.imgPicture);

        txtUsername.setText(itemList.get(position).getUserName());

        // The rank is the zero-based position plus one, so the first item shows "1".
        txtPosition.setText(String.valueOf(position + 1));

        // A null or empty picture URL skips loading, which leaves the image view as the layout
        // defines it.
        if (itemList.get(position).getProfilePic() != null && itemList.get(position).getProfilePic().length() > 0) {
            Glide.with(context)
                    .load(itemList.get(position).getProfilePic())
                    .crossFade()
                    .into(imgPicture);
        }

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // .. take user to instagram


                String url = "https://www.instagram.com/" + itemList.get(position).getUserName().trim().toLowerCase() + "/";
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(context, Uri.parse(url));

            }
        });

        return rowView;

    }

}
