/*
 * Displays the users from DatabaseHelper.getAllMutualFollowers in a list below a toolbar, and
 * closes itself when the toolbar's up arrow is tapped. The data is read once, in onCreate, after
 * the views are bound.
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
import com.fenvafen.socailanalyzer.adapter.ListAdapterMutual;
import com.fenvafen.socailanalyzer.db.DatabaseHelper;
import com.fenvafen.socailanalyzer.models.Users;

import java.util.ArrayList;
import java.util.List;

public class ActivityMutualFollowers extends AppCompatActivity {
	@BindView(R.id.listView)
	ListView listView;

	@BindView(R.id.toolbar)
	Toolbar toolbar;

	private List<Users> itemList = new ArrayList<>();

	private DatabaseHelper databaseHelper;
	private Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Applied ahead of super.onCreate so the theme is in place before any view is inflated.
		setTheme(R.style.AppThemeAnalyzer);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);

		activity = this;
		ButterKnife.bind(this);

		toolbar.setTitle(getResources().getString(R.string.mutualFollowers));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		databaseHelper = new DatabaseHelper(activity);

		itemList = databaseHelper.getAllMutualFollowers();

		// When the query returns no rows, the list view is left without an adapter and stays
		// empty.
		if(itemList.size() > 0) {
			listView.setAdapter(new ListAdapterMutual(activity, itemList));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the id of the up arrow enabled in onCreate; finish() closes this
		// screen, and the item still goes on to super.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
