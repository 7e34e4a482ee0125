/*
 * Feeds a ListView with rows of four kinds. The kind of each position comes from the item's class
 * and, for User, from whether it has a username. Positions run first through the caller's list and
 * then through addedItems, so getItem, getCount and isEnabled all split at items.size(). getView
 * inflates one layout per kind and reuses convertView, which ListView recycles only within the
 * kind that getItemViewType reports. A User row shows a 1-based rank from rankOf and hides its
 * name and picture unless SettingsManager reports the row free, opened or pro.
 */
package android.models.adapters;

import android.content.Context;
import android.models.BaseObject;
import android.models.TopFive;
import android.models.User;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvafen.admires.R;
import com.fenvafen.admires.moreapps.FenvafenApp;
import com.fenvafen.instaapi.SettingsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over the caller's own list of items, followed by the rows that addItem adds: those are
 * the adapter's own, kept out of the caller's list, and take no taps.
 * Rows by kind: User (a visitor, locked unless free, opened or pro), a User without username
 * (a blank spacer row), TopFive (the "share top five" row) and FenvafenApp (a more-apps entry).
 */
public class ItemAdapter<T extends BaseObject> extends BaseAdapter {

    /**
     * Values must stay between 0 and getViewTypeCount() - 1, because ListView indexes its recycled
     * views by them.
     */
    private static final int TYPE_USER = 0;
    private static final int TYPE_SPACER = 1;
    private static final int TYPE_TOP_FIVE = 2;
    private static final int TYPE_APP = 3;

    private final Context context;
    /**
     * Kept by reference, so changes the caller makes to its list show here once
     * notifyDataSetChanged runs.
     */
    private final List<T> items;
    /**
     * Rows from addItem; they always come after every caller item.
     */
    private final List<T> addedItems = new ArrayList<>();

    public ItemAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public void addItem(T item) {
        addedItems.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size() + addedItems.size();
    }

    @Override
    public T getItem(int position) {
        // With 3 caller items and 2 added ones, position 4 maps to addedItems.get(1). A position
        // at or past the total throws from the list.
        return position < items.size() ? items.get(position) : addedItems.get(position - items.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Equals the number of TYPE_ constants, so every value getItemViewType returns has its own
        // recycle pool.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // isBlank is true only for a User, so the order of the checks does not change the result.
        // Any other item falls through to TYPE_USER, and getView then casts it to User.
        T item = getItem(position);
        if (item instanceof TopFive) {
            return TYPE_TOP_FIVE;
        } else if (item instanceof FenvafenApp) {
            return TYPE_APP;
        } else if (isBlank(item)) {
            return TYPE_SPACER;
        }
        return TYPE_USER;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each row.
        return false;
    }

    /**
     * The spacer row and the rows added through addItem take no taps.
     */
    @Override
    public boolean isEnabled(int position) {
        // With 3 caller items, positions 3 and up are added rows and always disabled. A caller row
        // is disabled only when it is a spacer.
        return position < items.size() && getItemViewType(position) != TYPE_SPACER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (getItemViewType(position)) {
            case TYPE_TOP_FIVE:
                // A non-null convertView comes from a row of the same type, so it already holds
                // this layout.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_adapter_top_five, parent, false);
                }
                return convertView;
            case TYPE_SPACER:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_adapter_spacer, parent, false);
                }
                return convertView;
            case TYPE_APP:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_adapter_app, parent, false);
                }
                bindApp(convertView, (FenvafenApp) getItem(position));
                return convertView;
            default:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_adapter_user, parent, false);
                }
                // Passes the position, not the item, because the rank shown depends on the rows
                // before it.
                bindUser(convertView, (User) getItem(position), position);
                return convertView;
        }
    }

    private void bindUser(View row, User user, int position) {
        TextView txtPosition = (TextView) row.findViewById(R.id.txtPosition);
        TextView txtUsername = (TextView) row.findViewById(R.id.txtUsername);
        TextView txtLikesCount = (TextView) row.findViewById(R.id.txtLikesCount);
        TextView txtCommentsCount = (TextView) row.findViewById(R.id.txtCommentsCount);
        ImageView imgPicture = (ImageView) row.findViewById(R.id.imgPicture);
        ImageView imgLock = (ImageView) row.findViewById(R.id.imgLock);

        txtPosition.setText(String.valueOf(rankOf(position)));
        txtLikesCount.setText(context.getString(R.string.item_adapter_likes, user.getLikes()));
        txtCommentsCount.setText(context.getString(R.string.item_adapter_comments, user.getComments()));

        SettingsManager settings = SettingsManager.sharedManager(context);
        // Any one of three conditions unlocks the row: the item's own free flag, this username
        // being marked opened, or the pro version.
        boolean unlocked = user.isFree() || settings.isUserOpened(user.getUsername()) || settings.isProVersion();
        if (unlocked) {
            txtUsername.setText(user.getUsername());
            txtUsername.setAlpha(1f);
            imgLock.setVisibility(View.GONE);
            // A null or empty URL skips Glide and shows the placeholder instead.
            if (user.getProfile_picture() != null && user.getProfile_picture().length() > 0) {
                Glide.with(context)
                        .load(user.getProfile_picture())
                        .placeholder(R.drawable.item_adapter_picture)
                        .into(imgPicture);
            } else {
                // Clearing cancels any load still running for this recycled view, so an earlier
                // row's picture cannot land on it later.
                Glide.clear(imgPicture);
                imgPicture.setImageResource(R.drawable.item_adapter_picture);
            }
        } else {
            // Who it is stays hidden until the row is opened: no name, no picture.
            txtUsername.setText(R.string.item_adapter_hidden_name);
            txtUsername.setAlpha(0.5f);
            imgLock.setVisibility(View.VISIBLE);
            // A locked row also clears any pending load, so a picture requested while the view
            // showed an unlocked user does not reveal anything.
            Glide.clear(imgPicture);
            imgPicture.setImageResource(R.drawable.item_adapter_picture);
        }
    }

    private void bindApp(View row, FenvafenApp app) {
        ImageView imgIcon = (ImageView) row.findViewById(R.id.imgIcon);
        TextView txtName = (TextView) row.findViewById(R.id.txtName);
        TextView txtDescription = (TextView) row.findViewById(R.id.txtDescription);

        txtName.setText(app.getName());
        txtDescription.setText(app.getDescription());
        // Same rule as the user picture: without an icon URL the placeholder is shown and any
        // earlier load is cancelled.
        if (app.getIconUrl() != null && app.getIconUrl().length() > 0) {
            Glide.with(context)
                    .load(app.getIconUrl())
                    .placeholder(R.drawable.item_adapter_picture)
                    .into(imgIcon);
        } else {
            Glide.clear(imgIcon);
            imgIcon.setImageResource(R.drawable.item_adapter_picture);
        }
    }

    /**
     * 1-based place of the user among the visitor rows, so the top-five row does not take a number.
     */
    private int rankOf(int position) {
        // Counts the non-blank Users from position 0 through this one, inclusive, so the cost
        // grows with the position. For items [TopFive, User a, spacer, User b], b gets rank 2.
        int rank = 0;
        for (int i = 0; i <= position; i++) {
            T item = getItem(i);
            if (item instanceof User && !isBlank(item)) {
                rank++;
            }
        }
        return rank;
    }

    private boolean isBlank(T item) {
        if (!(item instanceof User)) {
            return false;
        }
        String username = ((User) item).getUsername();
        // Null and empty usernames both count as blank.
        return username == null || username.length() == 0;
    }
}
