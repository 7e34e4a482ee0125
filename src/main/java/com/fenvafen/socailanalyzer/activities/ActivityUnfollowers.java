/*
 * Shows the entries from DatabaseHelper.getAllUnfollowers in a list below a toolbar, and closes
 * when the toolbar's up arrow is used. onCreate sets theme, layout, bound views, toolbar and data
 * in a fixed order, reading the database once.
 */
package com.fenvafen.socailanalyzer.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvafen.admires.R;
import com.fenvafen.socailanalyzer.adapter.ListAdapterUnfollowers;
import com.fenvafen.socailanalyzer.db.DatabaseHelper;
import com.fenvafen.socailanalyzer.models.UnfollowersSQL;

import java.util.ArrayList;
import java.util.List;

public class ActivityUnfollowers extends AppCompatActivity {
	@BindView(R.id.listView)
	ListView listView;

	@BindView(R.id.toolbar)
	Toolbar toolbar;

	private List<UnfollowersSQL> itemList = new ArrayList<>();

	private DatabaseHelper databaseHelper;
	private Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppThemeAnalyzer);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);

		activity = this;
		// The bound views exist only after setContentView has inflated the layout, so binding must
		// come after it.
		ButterKnife.bind(this);

		toolbar.setTitle(getResources().getString(R.string.unfollowers));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		databaseHelper = new DatabaseHelper(activity);

		// Replaces the empty starting list; the size check below expects a non-null result.
		itemList = databaseHelper.getAllUnfollowers();

		if(itemList.size() > 0) {
			listView.setAdapter(new ListAdapterUnfollowers(activity, itemList));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Besides finishing, the item is still handed to super, and super's result is
			// returned.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
