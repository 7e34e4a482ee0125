/*
 * Presents the users from DatabaseHelper.getAllNotFollowing as a list beneath a toolbar whose up
 * arrow closes the screen. Everything is prepared in onCreate in this order: theme, layout, view
 * binding, toolbar, database read and adapter.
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
import com.fenvafen.socailanalyzer.adapter.ListAdapterNotFollowingBack;
import com.fenvafen.socailanalyzer.db.DatabaseHelper;
import com.fenvafen.socailanalyzer.models.Users;

import java.util.ArrayList;
import java.util.List;

public class ActivityNotFollowingBack extends AppCompatActivity {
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
		// Binding comes after setContentView because listView and toolbar are looked up in the
		// inflated layout.
		ButterKnife.bind(this);

		toolbar.setTitle(getResources().getString(R.string.notFollowingBack));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// A fresh DatabaseHelper is made each time the activity is created, with this activity as
		// its context.
		databaseHelper = new DatabaseHelper(activity);

		itemList = databaseHelper.getAllNotFollowing();

		if(itemList.size() > 0) {
			// Only a non-empty result gets an adapter.
			listView.setAdapter(new ListAdapterNotFollowingBack(activity, itemList));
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
