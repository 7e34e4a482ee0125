/*
 * Shows SecretAdmirersSQL records in row_most_active rows with the username, a 1-based rank, likes
 * and comments counts and the picture. Tapping a row's mainView starts UserPageFragment through an
 * explicit Intent that passes the record's id, picture URL, name and both counts as extras.
 * Records are read by position from the list passed in, which is shared with the ArrayAdapter
 * base.
 */
package com.fenvafen.socailanalyzer.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvafen.admires.R;
import com.fenvafen.socailanalyzer.fragment.UserPageFragment;
import com.fenvafen.socailanalyzer.models.SecretAdmirersSQL;

import java.util.List;

public class ListAdapterSecretAdmirers extends ArrayAdapter<SecretAdmirersSQL> {

    /**
     * Activity used for inflation, for Glide and for startActivity.
     */
    private final Activity context;
    private final List<SecretAdmirersSQL> itemList;

    public ListAdapterSecretAdmirers(Activity context, List<SecretAdmirersSQL> itemList) {
        super(context, R.layout.row_most_active, itemList);
        this.context = context;
        this.itemList = itemList;
    }

    /**
     * Each call inflates a new row, so no values from earlier rows remain.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_most_active, parent, false);

        TextView txtUsername = (TextView) rowView.findViewById(R.id.txtUsername);
        TextView txtPosition = (TextView) rowView.findViewById(R.id.txtPosition);
        TextView txtLikesCount = (TextView) rowView.findViewById(R.id.txtLikesCount);
        TextView txtCommentsCount = (TextView) rowView.findViewById(R.id.txtCommentsCount);
        ImageView imgPicture = (ImageView) rowView.findViewById(R.id.imgPicture);

        txtUsername.setText(itemList.get(position).getUserName());

        // The displayed rank is position plus one, so the third item (position 2) shows "3".
        txtPosition.setText(String.valueOf(position + 1));

        // String.valueOf keeps the numbers from reaching setText(int), which would treat them as
        // string resource ids.
        txtCommentsCount.setText(String.valueOf(itemList.get(position).getCommentsNumber()));
        txtLikesCount.setText(String.valueOf(itemList.get(position).getLikesNumber()));

        // Null or empty picture URLs are not passed to Glide.
        if (itemList.get(position).getProfilePic() != null && itemList.get(position).getProfilePic().length() > 0) {
            Glide.with(context)
                    .load(itemList.get(position).getProfilePic())
                    .crossFade()
                    .into(imgPicture);
        }

        // The click target is mainView within the row, not the whole row.
        View mainView = rowView.findViewById(R.id.mainView);
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(context, UserPageFragment.class);
                // These five extra keys are the only data the started screen receives from here. A
                // renamed key needs the same change where it is read.
                intent.putExtra("userId", itemList.get(position).getUserId());
                intent.putExtra("profilePicUrl", itemList.get(position).getProfilePic());
                intent.putExtra("userName", itemList.get(position).getUserName());
                intent.putExtra("likes", itemList.get(position).getLikesNumber());
                intent.putExtra("comments", itemList.get(position).getCommentsNumber());
                context.startActivity(intent);
            }
        });

        return rowView;

    }

}
