/*
 * Lists UnfollowersSQL records as rows showing the username, the profile picture and the date of
 * the unfollow, which a private helper formats. Tapping a row opens the user's Instagram profile
 * in a Custom Tab. Each row is inflated fresh and filled by position from the constructor's list.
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
import com.fenvafen.socailanalyzer.models.UnfollowersSQL;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class ListAdapterUnfollowers extends ArrayAdapter<UnfollowersSQL> {

    /**
     * Activity used for inflation, for Glide and for the Custom Tab.
     */
    private final Activity context;
    private final List<UnfollowersSQL> itemList;

    public ListAdapterUnfollowers(Activity context, List<UnfollowersSQL> itemList) {
        super(context, R.layout.row_unfollowers, itemList);
        this.context = context;
        this.itemList = itemList;
    }

    /**
     * A new row_unfollowers row is inflated on each call, so the time text starts from the
     * layout's value.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_unfollowers, parent, false);

        TextView txtUsername = (TextView) rowView.findViewById(R.id.txtUsername);
        TextView txtUnfollowTime = (TextView) rowView.findViewById(R.id.txtUnfollowTime);
        ImageView imgPicture = (ImageView) rowView.findViewById(R.id.imgPicture);

        txtUsername.setText(itemList.get(position).getUserName());

        // A null or empty picture URL skips Glide.
        if (itemList.get(position).getProfilePic() != null && itemList.get(position).getProfilePic().length() > 0) {
            Glide.with(context)
                    .load(itemList.get(position).getProfilePic())
                    .crossFade()
                    .into(imgPicture);
        }

        // A time of zero or below counts as unknown and leaves the time text as the layout sets
        // it.
        long unfollowTime = itemList.get(position).getUnfollowTime();
        if (unfollowTime > 0) {
            txtUnfollowTime.setText(getTimeFromTimeStamp(unfollowTime));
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

    /**
     * Treats the time as milliseconds since the epoch and formats it as day/month/year in the
     * device's default time zone. For example, 86400000 gives "02/01/1970" where that zone is UTC.
     * Any exception during formatting returns an empty string, so the row shows a blank date
     * instead of failing.
     */
    private String getTimeFromTimeStamp(long time) {

        try {
            DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date netDate = (new Date(time));
            return sdf.format(netDate);
        } catch (Exception e) {
            return "";
        }
    }


}
