/*
 * Fills a list with the rows of DatabaseHelper.getAllSecretAdmirersSorted under a toolbar titled
 * from a string resource, and closes when its up arrow is pressed. Theme, layout, binding, toolbar
 * and data are set up once, in that order, in onCreate.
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
import com.fenvafen.socailanalyzer.adapter.ListAdapterSecretAdmirers;
import com.fenvafen.socailanalyzer.db.DatabaseHelper;
import com.fenvafen.socailanalyzer.models.SecretAdmirersSQL;

import java.util.ArrayList;
import java.util.List;

public class ActivitySecretAdmirers extends AppCompatActivity {
	@BindView(R.id.listView)
	ListView listView;

	@BindView(R.id.toolbar)
	Toolbar toolbar;

	private List<SecretAdmirersSQL> itemList = new ArrayList<>();

	private DatabaseHelper databaseHelper;
	private Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView so the layout is inflated with this
		// theme.
		setTheme(R.style.AppThemeAnalyzer);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);

		activity = this;
		ButterKnife.bind(this);

		toolbar.setTitle(getResources().getString(R.string.whoViewedMyPhotos));
		setSupportActionBar(toolbar);
		// Shows the up arrow; its clicks reach onOptionsItemSelected with the id
		// android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		databaseHelper = new DatabaseHelper(activity);

		itemList = databaseHelper.getAllSecretAdmirersSorted();

		// With no rows, no adapter is attached and the list stays blank.
		if(itemList.size() > 0) {
			listView.setAdapter(new ListAdapterSecretAdmirers(activity, itemList));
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
