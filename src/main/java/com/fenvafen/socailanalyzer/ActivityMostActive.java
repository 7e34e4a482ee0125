/*
 * Shows the rows returned by DatabaseHelper.getAllMostActiveSorted in a list under a toolbar whose
 * up arrow closes the screen. All set-up happens in onCreate in a fixed order: theme, layout, view
 * binding, toolbar, then query and adapter.
 */
package com.fenvafen.socailanalyzer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvafen.admires.R;
import com.fenvafen.socailanalyzer.adapter.ListAdapterMostActive;
import com.fenvafen.socailanalyzer.db.DatabaseHelper;
import com.fenvafen.socailanalyzer.models.TopLikersSQL;

import java.util.ArrayList;
import java.util.List;

public class ActivityMostActive extends AppCompatActivity {
	@BindView(R.id.listView)
	ListView listView;

	@BindView(R.id.toolbar)
	Toolbar toolbar;

	private List<TopLikersSQL> itemList = new ArrayList<>();

	private DatabaseHelper databaseHelper;
	private Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate and setContentView so the inflated views pick up this theme.
		setTheme(R.style.AppThemeAnalyzer);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);

		activity = this;
		// Must follow setContentView, since the listView and toolbar ids only exist once the
		// layout is inflated.
		ButterKnife.bind(this);

		toolbar.setTitle(getResources().getString(R.string.whoViewedMyProfile));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		databaseHelper = new DatabaseHelper(activity);

		itemList = databaseHelper.getAllMostActiveSorted();

		// An empty result leaves the list without an adapter, so it shows nothing.
		if(itemList.size() > 0) {
			listView.setAdapter(new ListAdapterMostActive(activity, itemList));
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
