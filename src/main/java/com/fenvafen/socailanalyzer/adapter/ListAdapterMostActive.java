/*
 * Binds TopLikersSQL records into ranked rows that show a username, a 1-based position, likes and
 * comments counts and a profile picture. Tapping a row's mainView starts UserPageFragment through
 * an explicit Intent. Its extras carry the same record's id, picture URL, name and counts, so the
 * started screen gets them directly. Items are read by position from the list passed to the
 * constructor, which is also the list handed to the ArrayAdapter.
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
import com.fenvafen.socailanalyzer.models.TopLikersSQL;

import java.util.List;

public class ListAdapterMostActive extends ArrayAdapter<TopLikersSQL> {

    /**
     * Host activity, used for inflation, for Glide and for starting the detail screen.
     */
    private final Activity context;
    private final List<TopLikersSQL> itemList;

    public ListAdapterMostActive(Activity context, List<TopLikersSQL> itemList) {
        super(context, R.layout.row_most_active, itemList);
        this.context = context;
        this.itemList = itemList;
    }

    /**
     * A new row_most_active row is inflated on every call, so each row starts from the layout's
     * defaults.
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

        // Position 0 shows "1" and position 9 shows "10".
        txtPosition.setText(String.valueOf(position + 1));

        // The counts go through String.valueOf, because setText with a bare int would look the
        // value up as a string resource id.
        txtCommentsCount.setText(String.valueOf(itemList.get(position).getCommentsNumber()));
        txtLikesCount.setText(String.valueOf(itemList.get(position).getLikesNumber()));

        // Picture loading is skipped for a null or empty URL, which keeps the layout's image.
        if (itemList.get(position).getProfilePic() != null && itemList.get(position).getProfilePic().length() > 0) {
            Glide.with(context)
                    .load(itemList.get(position).getProfilePic())
                    .crossFade()
                    .into(imgPicture);
        }

        // Only mainView takes clicks, not the whole row.
        View mainView = rowView.findViewById(R.id.mainView);
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The started screen gets the record only through the extra keys "userId",
                // "profilePicUrl", "userName", "likes" and "comments". Renaming one here means
                // renaming it where it is read. The position captured at bind time selects the
                // record when the tap happens.
                Intent intent = new Intent(context, UserPageFragment.class);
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
