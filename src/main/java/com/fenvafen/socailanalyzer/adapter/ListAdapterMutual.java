/*
 * Binds Users into rows that show a username, an optional full name and a profile picture, and
 * opens the user's Instagram profile in a Custom Tab when a row is tapped. Every row is inflated
 * afresh from row_mutual and filled from the list by position.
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

public class ListAdapterMutual extends ArrayAdapter<Users> {

    /**
     * Activity used to inflate rows, to scope Glide loads and to launch the Custom Tab.
     */
    private final Activity context;
    private final List<Users> itemList;

    public ListAdapterMutual(Activity context, List<Users> itemList) {
        super(context, R.layout.row_mutual, itemList);
        this.context = context;
        this.itemList = itemList;
    }

    /**
     * Because no view is reused, hiding the full-name field here cannot leak into another row, and
     * no reset to VISIBLE is needed.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_mutual, parent, false);

        TextView txtUsername = (TextView) rowView.findViewById(R.id.txtUsername);
        TextView txtFullName = (TextView) rowView.findViewById(R.id.txtFullName);
        ImageView imgPicture = (ImageView) rowView.findViewById(R.id.imgPicture);

        txtUsername.setText(itemList.get(position).getUserName());


        // A full name that is null or the literal text "null" hides the field with GONE. The row
        // then collapses to the username instead of showing "null".
        if (itemList.get(position).getFullName() != null && !itemList.get(position).getFullName().equals("null")) {
            txtFullName.setText(itemList.get(position).getFullName());
        } else {
            txtFullName.setVisibility(View.GONE);
        }

        // A null or empty picture URL skips Glide, which leaves the layout's image in place.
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
