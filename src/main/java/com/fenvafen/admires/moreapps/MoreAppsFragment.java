package com.fenvafen.admires.moreapps;

import android.inconnection.ConnectionManager;
import android.models.BaseObject;
import android.models.adapters.ItemAdapter;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.utils.Utils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenvafen.admires.MainScreen;
import com.fenvafen.admires.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass that lists other apps.
 * Use the {@link MoreAppsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MoreAppsFragment extends Fragment {
	public List<BaseObject> apps = new ArrayList<BaseObject>(0);
	private View contentView;
	private ListView listView;
	private SwipeRefreshLayout swipeLayout;

	public MoreAppsFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment. The parameters are not used.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 *
	 * @return A new instance of fragment MoreAppsFragment.
	 */
	public static MoreAppsFragment newInstance(String param1, String param2) {
		// Both parameters are ignored and the arguments bundle stays empty.
		MoreAppsFragment fragment = new MoreAppsFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		contentView = inflater.inflate(R.layout.moreapps_list, container, false);
		listView = (ListView) contentView.findViewById(R.id.listView);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast holds because parseMoreApps only ever adds FenvafenApp objects to apps,
				// and position indexes the same list the adapter wraps.
				FenvafenApp app = (FenvafenApp) apps.get(position);

				Utils.startBrowser(app.getLink(), getActivity());
			}
		});
		swipeLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Emptying the list and notifying the adapter clears the visible rows at once,
				// before the delayed fetch refills them.
				apps.clear();
				ItemAdapter itemAdapter = (ItemAdapter) listView.getAdapter();
				if (itemAdapter != null) {
					itemAdapter.notifyDataSetChanged();
				}

				// After 2000 ms the swipe spinner is hidden and the fetch starts, so the loading
				// view shown by startAnim takes over as the progress indicator.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// This method will be executed once the timer is over
						swipeLayout.setRefreshing(false);
						startFetching();
					}
				}, 2000);
			}
		});
		startFetching();
		return contentView;
	}

	private void startFetching() {
		startAnim();
		ConnectionManager.sharedManger(getActivity()).getMoreApps(getActivity(), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.e("getMoreApps", response.toString());
						parseMoreApps(response);
					}
				}
				, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						// On error only the loading view is hidden; apps and the adapter keep
						// whatever they held.
						stopAnim();
					}
				});
	}

	private void parseMoreApps(JSONObject response) {
		// A response that arrives after the fragment left its screen has nowhere to show.
		if (getActivity() == null)
			return;
		// A missing or non-array "data" field gives null and leaves apps as it was; the adapter is
		// still rebuilt and the loading view hidden below.
		JSONArray array = response.optJSONArray("data");
		if (array != null) {
			((MainScreen) getActivity()).setupTabNumber(array.length());
			// The list is filled anew, since the fragment outlives its view and fetches again
			// each time the view is made.
			apps.clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject jObject = array.optJSONObject(i);
				// Array entries that are not JSON objects are skipped, although the tab number
				// above still counts them.
				if (jObject != null) {
					FenvafenApp app = new FenvafenApp();
					app.deserialize(jObject);
					apps.add(app);
				}
			}
		}

		// A fresh adapter is set on every response over the shared apps list; the raw List cast is
		// needed because apps is declared as List<BaseObject>.
		ItemAdapter adapter = new ItemAdapter<FenvafenApp>(getActivity(), (List) apps);
		listView.setAdapter(adapter);
		stopAnim();
	}

	void startAnim() {
		contentView.findViewById(R.id.avloading).setVisibility(View.VISIBLE);
	}

	void stopAnim() {
		contentView.findViewById(R.id.avloading).setVisibility(View.GONE);
	}
}
