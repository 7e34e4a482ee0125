/*
 * Shows five users' profile picture, username, like count and comment count in one of two
 * alternative layouts, and shares a snapshot of the shown layout as a JPEG. onCreate binds the
 * view fields to the first layout's widgets and fills them from the intent extras via setImage.
 * The indicator button, or a horizontal fling that clicks it, flips which layout is visible,
 * rebinds the same fields to that layout's widgets and refills them. share draws the layout
 * matching the indicator state into a bitmap, saves it under a "visitors" folder in external
 * storage and offers its file Uri to ACTION_SEND.
 */
package com.fenvafen.admires;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.inconnection.ConnectionManager;
import android.models.User;
import com.android.volley.toolbox.NetworkImageView;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.utils.Utils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvafen.instaapi.TinyDB;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends BaseActivity{

    /**
     * The two alternative layouts; the toggle shows one and hides the other, and the indicator's
     * selected state tells which is shown (unselected means layout_1).
     */
    private RelativeLayout layout_1, layout_2;

    /**
     * These view fields are rebound on each toggle to the widgets of the layout just shown, so
     * slot n of whichever layout is visible receives user n when setImage runs.
     */
    private NetworkImageView img1, img2, img3, img4, img5;
    private TextView tv_name_1, tv_name_2, tv_name_3, tv_name_4, tv_name_5;
    private TextView tv_like_1, tv_like_2, tv_like_3, tv_like_4, tv_like_5;
    private TextView tv_comment_1, tv_comment_2, tv_comment_3, tv_comment_4, tv_comment_5;

    private Button btnCancel, btn_indicator, btn_share;

    private TinyDB tinyDB;

    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to the storage
     * request.
     */
    private static final int REQUEST_WRITE_STORAGE = 200;
    /**
     * Starts from the stored flag and is updated whenever showPermissionRequest finds the
     * permission held or a permission result arrives.
     */
    private boolean isPermitted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept in a local so the swipe touch listener can be attached to it
        // below.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.share_activity, null, false);
        setContentView(layout);

        tinyDB = new TinyDB(this);
        // The key is shared with WellcomeScreen, which writes it from its own permission flow; a
        // stored true skips the request here.
        isPermitted = tinyDB.getBoolean("readPhoneStateAvailable");

        // Runtime permission requests exist only from Android M (API 23) on; on older versions
        // nothing is asked here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isPermitted) {
                showPermissionRequest();
            }
        }

        layout_1 = (RelativeLayout) findViewById(R.id.layout_version_1);
        layout_2 = (RelativeLayout) findViewById(R.id.layout_version_2);
        btn_indicator = (Button) findViewById(R.id.btn_indicator);
        // Flips the selected state first, then acts on the new value: unselected shows layout_1
        // and rebinds to the plain ids, selected shows layout_2 and rebinds to the "2_n" ids, and
        // setImage refills the newly bound widgets. For example, the first tap goes from false to
        // true, shows layout_2 and points img1 at img2_1.
        btn_indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_indicator.setSelected(!btn_indicator.isSelected());
                if (!btn_indicator.isSelected()) {
                    layout_1.setVisibility(View.VISIBLE);
                    layout_2.setVisibility(View.GONE);

                    img1 = (NetworkImageView) findViewById(R.id.img1);
                    tv_name_1 = (TextView) findViewById(R.id.tv_name_1);
                    tv_like_1 = (TextView) findViewById(R.id.tv_like1);
                    tv_comment_1 = (TextView) findViewById(R.id.tv_comment1);

                    img2 = (NetworkImageView) findViewById(R.id.img2);
                    tv_name_2 = (TextView) findViewById(R.id.tv_name_2);
                    tv_like_2 = (TextView) findViewById(R.id.tv_like2);
                    tv_comment_2 = (TextView) findViewById(R.id.tv_comment2);

                    img3 = (NetworkImageView) findViewById(R.id.img3);
                    tv_name_3 = (TextView) findViewById(R.id.tv_name_3);
                    tv_like_3 = (TextView) findViewById(R.id.tv_like3);
                    tv_comment_3 = (TextView) findViewById(R.id.tv_comment3);

                    img4 = (NetworkImageView) findViewById(R.id.img4);
                    tv_name_4 = (TextView) findViewById(R.id.tv_name_4);
                    tv_like_4 = (TextView) findViewById(R.id.tv_like_4);
                    tv_comment_4 = (TextView) findViewById(R.id.tv_comment4);

                    img5 = (NetworkImageView) findViewById(R.id.img5);
                    tv_name_5 = (TextView) findViewById(R.id.tv_name_5);
                    tv_like_5 = (TextView) findViewById(R.id.tv_like5);
                    tv_comment_5 = (TextView) findViewById(R.id.tv_comment5);

                    setImage();
                } else {
                    layout_1.setVisibility(View.GONE);
                    layout_2.setVisibility(View.VISIBLE);

                    img1 = (NetworkImageView) findViewById(R.id.img2_1);
                    tv_name_1 = (TextView) findViewById(R.id.tv_name2_1);
                    tv_like_1 = (TextView) findViewById(R.id.tv_like2_1);
                    tv_comment_1 = (TextView) findViewById(R.id.tv_comment2_1);

                    img2 = (NetworkImageView) findViewById(R.id.img2_2);
                    tv_name_2 = (TextView) findViewById(R.id.tv_name2_2);
                    tv_like_2 = (TextView) findViewById(R.id.tv_like2_2);
                    tv_comment_2 = (TextView) findViewById(R.id.tv_comment2_2);

                    img3 = (NetworkImageView) findViewById(R.id.img2_3);
                    tv_name_3 = (TextView) findViewById(R.id.tv_name2_3);
                    tv_like_3 = (TextView) findViewById(R.id.tv_like2_3);
                    tv_comment_3 = (TextView) findViewById(R.id.tv_comment2_3);

                    img4 = (NetworkImageView) findViewById(R.id.img2_4);
                    tv_name_4 = (TextView) findViewById(R.id.tv_name2_4);
                    tv_like_4 = (TextView) findViewById(R.id.tv_like2_4);
                    tv_comment_4 = (TextView) findViewById(R.id.tv_comment2_4);

                    img5 = (NetworkImageView) findViewById(R.id.img2_5);
                    tv_name_5 = (TextView) findViewById(R.id.tv_name2_5);
                    tv_like_5 = (TextView) findViewById(R.id.tv_like2_5);
                    tv_comment_5 = (TextView) findViewById(R.id.tv_comment2_5);

                    setImage();
                    
                }
            }
        });

        // This initial binding matches the unselected indicator state, so the setImage call at the
        // end of onCreate fills layout_1.
        img1 = (NetworkImageView) findViewById(R.id.img1);
        tv_name_1 = (TextView) findViewById(R.id.tv_name_1);
        tv_like_1 = (TextView) findViewById(R.id.tv_like1);
        tv_comment_1 = (TextView) findViewById(R.id.tv_comment1);

        img2 = (NetworkImageView) findViewById(R.id.img2);
        tv_name_2 = (TextView) findViewById(R.id.tv_name_2);
        tv_like_2 = (TextView) findViewById(R.id.tv_like2);
        tv_comment_2 = (TextView) findViewById(R.id.tv_comment2);

        img3 = (NetworkImageView) findViewById(R.id.img3);
        tv_name_3 = (TextView) findViewById(R.id.tv_name_3);
        tv_like_3 = (TextView) findViewById(R.id.tv_like3);
        tv_comment_3 = (TextView) findViewById(R.id.tv_comment3);

        img4 = (NetworkImageView) findViewById(R.id.img4);
        tv_name_4 = (TextView) findViewById(R.id.tv_name_4);
        tv_like_4 = (TextView) findViewById(R.id.tv_like_4);
        tv_comment_4 = (TextView) findViewById(R.id.tv_comment4);

        img5 = (NetworkImageView) findViewById(R.id.img5);
        tv_name_5 = (TextView) findViewById(R.id.tv_name_5);
        tv_like_5 = (TextView) findViewById(R.id.tv_like5);
        tv_comment_5 = (TextView) findViewById(R.id.tv_comment5);

        btn_share = (Button) findViewById(R.id.btn_share);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        // The detector turns the raw touch stream into onFling calls on MyGestureListener, which
        // toggles the layout.
        GestureDetector gesturedetector = new GestureDetector(new MyGestureListener());
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                gesturedetector.onTouchEvent(event);
                // Returning true for every event keeps the root receiving the whole gesture, from
                // down through moves to up, which the detector needs to recognise a fling.
                return true;
            }
        });

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and opens MainScreen in its place.
                Intent intent = new Intent(ShareActivity.this, MainScreen.class);
                ShareActivity.this.finish();
                startActivity(intent);
            }
        });
        // Must run after all fifteen labels and five image views above are bound, since setImage
        // dereferences each of them.
        setImage();
    }

    /**
     * Picks the layout by the same indicator rule as the toggle, so the snapshot is the layout on
     * screen. Each layout has its own fixed file name, so sharing the same layout again overwrites
     * the earlier file. The bitmap is saved before the share intent is built, and the intent
     * carries a file Uri to that path.
     */
    private void share() {
        if (!btn_indicator.isSelected()) {
            Bitmap b = loadBitmapFromView(layout_1);
            String fileName = "visitors_share_1"+".jpg";
            Utils._createDirIfNotExists("visitors");

            File file = new File(Environment.getExternalStorageDirectory()
                    + File.separator + "visitors"
                    + File.separator + fileName);

            file.setReadable(true);

            Utils._saveBitmap(this, b, file.getPath());

            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            // The image MIME type lets the chooser list apps that accept images; the chooser title
            // is the string passed below.
            shareIntent.setType("image/jpg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            startActivity(Intent.createChooser(shareIntent, "Share image using"));
        } else {
            Bitmap b = loadBitmapFromView(layout_2);
            String fileName = "visitors_share_2"+".jpg";
            Utils._createDirIfNotExists("visitors");

            File file = new File(Environment.getExternalStorageDirectory()
                    + File.separator + "visitors"
                    + File.separator + fileName);

            file.setReadable(true);

            Utils._saveBitmap(this, b, file.getPath());

            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("image/jpg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            startActivity(Intent.createChooser(shareIntent, "Share image using"));
        }
    }

    /**
     * Sizes the bitmap from the view's layout params rather than its measured size, so those
     * params must hold explicit pixel sizes; MATCH_PARENT (-1) or WRAP_CONTENT (-2) would make
     * createBitmap throw. ARGB_8888 uses 4 bytes per pixel, e.g. 1080 by 1080 takes about 4.7
     * million bytes. The view draws itself onto a canvas backed by that bitmap.
     */
    public static Bitmap loadBitmapFromView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getLayoutParams().width, v.getLayoutParams().height
                , Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    /**
     * Inner (non-static) class so it can click the activity's indicator button; only horizontal
     * flings change anything.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Distances are in pixels and the velocity threshold in pixels per second, as
         * GestureDetector reports it.
         */
        private static final int SWIPE_MIN_DISTANCE = 100;
        private static final int SWIPE_MAX_OFF_PATH = 100;
        private static final int SWIPE_THRESHOLD_VELOCITY = 70;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            // diffY is start minus end and diffX end minus start, but only their magnitudes are
            // tested. For example, a fling from (300, 500) to (150, 530) at velocityX -900 gives
            // |diffY| 30 < 100, |velocityX| >= 70 and |diffX| 150 >= 100, so it counts as
            // horizontal and toggles.
            float diffY = e1.getY() - e2.getY();
            float diffX = e2.getX() - e1.getX();

            if (Math.abs(diffY) < SWIPE_MAX_OFF_PATH && Math.abs(velocityX) >= SWIPE_THRESHOLD_VELOCITY && Math.abs(diffX) >= SWIPE_MIN_DISTANCE) {
                // A horizontal swipe in either direction toggles the layout version
                if (diffX > 0) {
                    btn_indicator.callOnClick();
                } else {
                    btn_indicator.callOnClick();
                }
                result = true;
            } else if (Math.abs(diffX) < SWIPE_MAX_OFF_PATH && Math.abs(velocityY) >= SWIPE_THRESHOLD_VELOCITY && Math.abs(diffY) >= SWIPE_MIN_DISTANCE) {
                // A vertical fling is reported as handled but changes nothing on screen.
                result = true;
            }

            return result;
        }

    }

    /**
     * Paints all fifteen labels white, then reads JSON strings from the intent extras "user1" to
     * "user5", deserializes each into a User and fills slots 1 to 5 with picture URL, username,
     * comment count and like count. All five are parsed before any view is set, so a JSONException
     * from any of them leaves every picture and text unset, while the white color is already
     * applied.
     */
    private void setImage() {
        tv_name_1.setTextColor(Color.WHITE);
        tv_name_2.setTextColor(Color.WHITE);
        tv_name_3.setTextColor(Color.WHITE);
        tv_name_4.setTextColor(Color.WHITE);
        tv_name_5.setTextColor(Color.WHITE);
        tv_like_1.setTextColor(Color.WHITE);
        tv_like_2.setTextColor(Color.WHITE);
        tv_like_3.setTextColor(Color.WHITE);
        tv_like_4.setTextColor(Color.WHITE);
        tv_like_5.setTextColor(Color.WHITE);
        tv_comment_1.setTextColor(Color.WHITE);
        tv_comment_2.setTextColor(Color.WHITE);
        tv_comment_3.setTextColor(Color.WHITE);
        tv_comment_4.setTextColor(Color.WHITE);
        tv_comment_5.setTextColor(Color.WHITE);
        try {
            String resp = getIntent().getStringExtra("user1");
            User user = new User();
            user.deserialize(new JSONObject(resp));

            resp = getIntent().getStringExtra("user2");
            User user2 = new User();
            user2.deserialize(new JSONObject(resp));

            resp = getIntent().getStringExtra("user3");
            User user3 = new User();
            user3.deserialize(new JSONObject(resp));

            resp = getIntent().getStringExtra("user4");
            User user4 = new User();
            user4.deserialize(new JSONObject(resp));

            resp = getIntent().getStringExtra("user5");
            User user5 = new User();
            user5.deserialize(new JSONObject(resp));

            // Each image view loads its URL through the image loader that
            // ConnectionManager.sharedManger(this) hands out.
            img1.setImageUrl(user.getProfile_picture(), ConnectionManager.sharedManger(this).imageLoader());
            img2.setImageUrl(user2.getProfile_picture(), ConnectionManager.sharedManger(this).imageLoader());
            img3.setImageUrl(user3.getProfile_picture(), ConnectionManager.sharedManger(this).imageLoader());
            img4.setImageUrl(user4.getProfile_picture(), ConnectionManager.sharedManger(this).imageLoader());
            img5.setImageUrl(user5.getProfile_picture(), ConnectionManager.sharedManger(this).imageLoader());

            tv_name_1.setText(user.getUsername());
            tv_name_2.setText(user2.getUsername());
            tv_name_3.setText(user3.getUsername());
            tv_name_4.setText(user4.getUsername());
            tv_name_5.setText(user5.getUsername());

            // Appending "" makes the argument a String whatever getComments and getLikes return,
            // so setText shows it as text instead of treating an int as a string resource id.
            tv_comment_1.setText(user.getComments() + "");
            tv_comment_2.setText(user2.getComments() + "");
            tv_comment_3.setText(user3.getComments() + "");
            tv_comment_4.setText(user4.getComments() + "");
            tv_comment_5.setText(user5.getComments() + "");

            tv_like_1.setText(user.getLikes() + "");
            tv_like_2.setText(user2.getLikes() + "");
            tv_like_3.setText(user3.getLikes() + "");
            tv_like_4.setText(user4.getLikes() + "");
            tv_like_5.setText(user5.getLikes() + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE, which share() needs to save the image, only if it is not
     * already granted. When it is granted, the flag is persisted so onCreate skips this next time.
     */
    public void showPermissionRequest() {
        int permissionCheck = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
         if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestPermission();
        } else {
            isPermitted = true;
            tinyDB.putBoolean("readPhoneStateAvailable", true);
        }
    }

    private void requestPermission() {
        // When the system says a rationale is due, a toast explains why before the request is made
        // again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.permission_info), Toast.LENGTH_SHORT).show();
        }
        // The request is made whether or not the rationale toast appeared; the answer arrives in
        // onRequestPermissionsResult under REQUEST_WRITE_STORAGE.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE:
                // Only a single granted entry counts; any other result, such as an empty array
                // from an interrupted request, stores false, so the next onCreate on Android M or
                // later asks again.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tinyDB.putBoolean("readPhoneStateAvailable", true);
                    isPermitted = true;
                } else {
                    isPermitted = false;
                    tinyDB.putBoolean("readPhoneStateAvailable", false);
                }
                break;
        }
    }
}
