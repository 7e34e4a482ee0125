/*
 * Shows one liker's page built from intent extras and the local database. onCreate reads the
 * extras, fills the toolbar and text views, loads the profile picture through Glide, then asks
 * DatabaseHelper for the photos this user liked and binds them to the grid through
 * LikedPhotosAdapter. Missing number extras fall back to 0 and missing strings to null. The
 * toolbar's up arrow closes the page.
 */
package com.fenvafen.socailanalyzer.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvafen.admires.R;
import com.fenvafen.socailanalyzer.db.DatabaseHelper;
import com.fenvafen.socailanalyzer.models.LikesHistorySQL;

import java.util.List;

/**
 * Page of one user who liked the signed-in user's posts (an Activity, despite its name): picture,
 * name, like and comment counts, and a grid of the photos this user liked. Extras: userId (long),
 * profilePicUrl, userName, likes and comments (int).
 */
public class UserPageFragment extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the layout inflated next takes the analyzer's
        // styles.
        setTheme(R.style.AppThemeAnalyzer);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_user_page_analyzer);

        Intent intent = getIntent();
        // A missing userId gives 0, which is still passed to the database query below.
        long userId = intent.getLongExtra("userId", 0);
        String profilePicUrl = intent.getStringExtra("profilePicUrl");
        String userName = intent.getStringExtra("userName");
        int likes = intent.getIntExtra("likes", 0);
        int comments = intent.getIntExtra("comments", 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(userName);
        setSupportActionBar(toolbar);
        // getSupportActionBar() returns the toolbar only after setSupportActionBar, so these two
        // lines must stay in this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView imgProfilePic = (ImageView) findViewById(R.id.imgProfilePic);
        TextView txtUsername = (TextView) findViewById(R.id.txtUsername);
        TextView txtLikes = (TextView) findViewById(R.id.txtLikes);
        TextView txtComments = (TextView) findViewById(R.id.txtComments);
        GridView gridPhotos = (GridView) findViewById(R.id.gridPhotos);

        txtUsername.setText(userName);
        txtLikes.setText(String.valueOf(likes));
        txtComments.setText(String.valueOf(comments));

        // An absent or empty URL skips Glide and leaves the ImageView as the layout drew it.
        if (profilePicUrl != null && profilePicUrl.length() > 0) {
            Glide.with(this)
                    .load(profilePicUrl)
                    .crossFade()
                    .into(imgProfilePic);
        }

        List<LikesHistorySQL> likedPhotos = new DatabaseHelper(this).getAllLikedPhotosByUser(userId);
        // With no liked photos the grid stays hidden and the txtNoPhotos view shows instead.
        gridPhotos.setEmptyView(findViewById(R.id.txtNoPhotos));
        gridPhotos.setAdapter(new LikedPhotosAdapter(this, likedPhotos));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here; finish() closes the page and the call still falls
        // through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One square thumbnail per liked photo.
     */
    private static class LikedPhotosAdapter extends ArrayAdapter<LikesHistorySQL> {

        private final int photoSize;

        LikedPhotosAdapter(Context context, List<LikesHistorySQL> photos) {
            // Resource id 0 is passed because getView builds its own ImageView and never inflates
            // a row layout.
            super(context, 0, photos);
            photoSize = context.getResources().getDimensionPixelSize(R.dimen.analyzer_user_page_photo_size);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells arrive as convertView; a new ImageView is built only when none is
            // offered, spanning the column width at a fixed height of photoSize.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(getContext());
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, photoSize));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setBackgroundResource(R.color.progressBg);
            }

            // Rows without a thumbnail URL skip Glide.
            String thumbUrl = getItem(position).getThumbUrl();
            if (thumbUrl != null && thumbUrl.length() > 0) {
                Glide.with(getContext())
                        .load(thumbUrl)
                        .crossFade()
                        .into(imageView);
            }
            return imageView;
        }
    }
}
