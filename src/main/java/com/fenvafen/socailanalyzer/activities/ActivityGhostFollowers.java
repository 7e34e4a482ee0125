/*
 * Lists the users returned by DatabaseHelper.getAllGhosts under a toolbar titled from a string
 * resource, whose up arrow closes the screen. onCreate runs the whole flow once: theme, layout,
 * binding, toolbar set-up, query and adapter.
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
import com.fenvafen.socailanalyzer.adapter.ListAdapterGhosts;
import com.fenvafen.socailanalyzer.db.DatabaseHelper;
import com.fenvafen.socailanalyzer.models.Users;

import java.util.ArrayList;
import java.util.List;

public class ActivityGhostFollowers extends AppCompatActivity {
	@BindView(R.id.listView)
	ListView listView;

	@BindView(R.id.toolbar)
	Toolbar toolbar;

	private List<Users> itemList = new ArrayList<>();

	private DatabaseHelper databaseHelper;
	private Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppThemeAnalyzer);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);

		activity = this;
		ButterKnife.bind(this);

		toolbar.setTitle(getResources().getString(R.string.ghostFollowers));
		setSupportActionBar(toolbar);
		// getSupportActionBar returns the toolbar installed on the line above, which is why these
		// two calls must stay in this order.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		databaseHelper = new DatabaseHelper(activity);

		// The query runs synchronously inside onCreate, and its result replaces the empty list the
		// field started with; size() below needs it to be non-null.
		itemList = databaseHelper.getAllGhosts();

		if(itemList.size() > 0) {
			listView.setAdapter(new ListAdapterGhosts(activity, itemList));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
