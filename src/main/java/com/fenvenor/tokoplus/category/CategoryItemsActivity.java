/*
 * Loads one category's items from the server's /categoryitemslist endpoint in pages of ps and
 * shows them in a pull-to-refresh list. getItemList builds the request and names the callback
 * method, which AQuery calls on this activity: itemsList for the first load or a retry, scrollList
 * for the next page, and refreshList after a pull-down. All three parse the response through
 * getItemData, which appends to the shared listitems, advances cursor and sets pageEnd.
 * mLockListView blocks overlapping requests between sending and the callback. GetReachableServer
 * runs alongside each request and releases the lock and hides progress indicators when the server
 * cannot be reached.
 */
package com.fenvenor.tokoplus.category;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenvenor.tokoplus.R;
import com.fenvenor.tokoplus.entity.ItemEntity;
import com.fenvenor.tokoplus.home.CustomAdapter;
import com.fenvenor.tokoplus.util.EtcUtil;
import com.fenvenor.tokoplus.util.LocationUtil;
import com.fenvenor.tokoplus.util.TpBitmapUtil;
import com.fenvenor.tokoplus.widget.EmptyLayout;
import com.fenvenor.tokoplus.widget.LoginResourceActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryItemsActivity extends LoginResourceActivity {
	private LayoutInflater inflater;
	private EmptyLayout mEmptyLayout;

	private View mDisableNetwork;
	private View mSpinner;
	private boolean mLockListView = false;

	private ArrayList<ItemEntity> listitems = new ArrayList<ItemEntity>();

	private CustomAdapter adapter;
	private String category_value;

	private ListView mListView;
	private PullToRefreshListView mPullRefreshListView;

	/**
	 * Paging token returned by the server; null until the first successful response, and reset to
	 * an empty string by a pull refresh.
	 */
	private String cursor;
	/**
	 * Also the end-of-data test, since a page shorter than ps marks the end.
	 */
	private int ps = 48;	// default page size
	private boolean pageEnd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// All setup happens inside this check, so when the intent has no extras, no layout is set
		// and nothing is loaded.
		if (intent.getExtras() != null) {
			// String concatenation turns a missing extra into the text "null" rather than a null
			// reference.
			String category = "" + intent.getExtras().get("category");
			category_value = EtcUtil.getCategoryValue(category);

			ActionBar actionbar = getSupportActionBar();
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setDisplayUseLogoEnabled(false);
			actionbar.setDisplayShowHomeEnabled(false);
			actionbar.setTitle(category);

			EtcUtil.service_version_auto(this);

			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			setContentView(R.layout.phone_home);
			// Reuses the home screen layout and hides its bottom bar.
			findViewById(R.id.wrap_bottom).setVisibility(View.GONE);

			ImageView ivHome = (ImageView)findViewById(R.id.ivHome);
			ivHome.setImageBitmap(
				TpBitmapUtil.decodeSampledBitmapFromResource(getResources(), R.drawable.home256dark, 100, 100));

			mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.home_pull_refresh_list);
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {

					String label = DateUtils.formatDateTime(ctx,
							System.currentTimeMillis(),  DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);

			        // Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					mEmptyLayout.showLoading();

					if (adapter != null) {
						adapter.clear();
						adapter.notifyDataSetChanged();
					}

					// Resetting pageEnd and cursor makes the next request start again from the
					// first page.
					pageEnd = false;
					cursor = "";

					// The refreshList callback ends the pull animation and releases the scroll
					// lock after parsing.
					getItemList("refreshList");
				}
			});

			// End-of-list listener
			mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
				@Override
				public void onLastItemVisible() {
				}
			});

			// Get Listview
			mListView = mPullRefreshListView.getRefreshableView();
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				public void onScrollStateChanged(AbsListView view, int scrollState) {}

				@SuppressLint("NewApi")
				public void onScroll(AbsListView view, int firstVisiblePosition, int visibleItemCount, int totalItemCount) {

					// Triggers once the last items are on screen. For example, with 50 total and
					// 10 visible, count is 40, and a first visible position of 40 or more requests
					// the next page.
					int count = totalItemCount - visibleItemCount;
					// onScroll fires repeatedly, so the lock keeps one page request in flight at a
					// time.
					if (firstVisiblePosition >= count && totalItemCount > 3 && !mLockListView) {	// Exclude the case where the list is empty
						if( pageEnd == false ) {
							mSpinner.setVisibility(View.VISIBLE);
							getItemList("scrollList");
						}
					}
				}
			});

			ViewGroup mFootLinearLayout = (ViewGroup) inflater.inflate(R.layout.footer, mListView, false);
			mListView.addFooterView(mFootLinearLayout, null, false);
			mSpinner = mFootLinearLayout.findViewById(R.id.spinner);

			// EmptyLayout takes over the list area to show loading, empty and error states.
			mEmptyLayout = new EmptyLayout(this, mListView);
			mEmptyLayout.setErrorMessage(getString(R.string.error_message));
			mEmptyLayout.setEmptyMessage(getString(R.string.no_items));
			mEmptyLayout.setErrorButtonClickListener(mErrorClickListener);
			// The no-argument overload passes null, so the first load uses the itemsList callback
			// with a progress dialog.
			getItemList();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}

		// Returns true for every item, so all menu selections are consumed here.
		return (true);
	}

	private View.OnClickListener mErrorClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getItemList();
		}
	};

	private void getItemList(String callback) {

		// The reachability check runs alongside the request and does not stop it.
		new GetReachableServer().execute();

		// Fetch Country Code
		LocationUtil lc = new LocationUtil(this);
		String ctrycode = lc.getCountryCode();
		String language = Locale.getDefault().getLanguage();

		// Set before sending; cleared by each callback or by a failed reachability check.
		mLockListView = true;

		if (TextUtils.isEmpty(callback)) {
			callback = "itemsList";
		}

		String url = aUrl + "/categoryitemslist";
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("cursor", cursor);
		params.put("ps", ps);
		params.put("ctrycode", ctrycode);
		params.put("language", language);
		params.put("category", category_value);

		// Only the first or retried load shows the progress dialog pd; scroll and refresh loads
		// rely on the footer spinner and the pull indicator.
		if (callback.equals("itemsList")) {
			aq.progress(pd).ajax(url, params, JSONObject.class, this, callback);
		} else {
			aq.ajax(url, params, JSONObject.class, this, callback);
		}
	}

	public void refreshList(String url, JSONObject json, AjaxStatus status){
		itemsList(url, json, status);

		mPullRefreshListView.onRefreshComplete();
		mLockListView = false;
	}

	private void getItemList() {
		getItemList(null);
	    // Called right after sending, while the request is still pending.
	    mPullRefreshListView.onRefreshComplete();
	}

	public void itemsList(String url, JSONObject json, AjaxStatus status) {
		getItemData(url, json, status);

		// Each itemsList call builds a new adapter over the same listitems, so a retry from the
		// error button rebinds the list with it.
		adapter = new CustomAdapter(this, listitems, mImageLoader, aq);
		adapter.enableAutoMeasure(120.0F);
		mListView.setAdapter(adapter);
		mLockListView = false;
	}

	public void scrollList(String url, JSONObject json, AjaxStatus status){
		getItemData(url, json, status);

		// Requires itemsList to have run first, because this reuses its adapter.
		adapter.setItems(listitems);
		adapter.notifyDataSetChanged();
		mLockListView = false;
	}

	public void getItemData(String url, JSONObject json, AjaxStatus status) {
		// Any status other than 200 shows the error state, and items already in the list stay.
		if (status.getCode() == 200) {
			try {
				// A missing cursor throws here, and the page is skipped by the catch below.
				cursor = json.getString("cursor");

				// The items value is turned back into text and then parsed again as a new array.
				JSONArray jsa = new JSONArray("" + json.get("items"));
				int itotal = jsa.length();
				if( itotal == 0 ) {
					mEmptyLayout.showEmpty();
				}

				for (int i = 0; i < itotal; i++) {
					ItemEntity ie = new ItemEntity();

					JSONObject jo = new JSONObject(jsa.getString(i));
					// eid is required: a missing eid throws, abandoning the rest of the page while
					// earlier items of this page stay added.
					ie.eid = jo.getString("eid");
					// Missing optional fields become empty strings, except sellstate, which
					// defaults to "0".
					ie.nm = jo.has("nm") ? jo.getString("nm") : "";
					ie.dtl = jo.optString("dtl");
					ie.prc = jo.has("prc") ? jo.getString("prc") : "";
					ie.cdtion = jo.optString("cdtion");
					ie.mainImg = jo.has("mainImg") ? jo.getString("mainImg") : "";
					ie.sellstate = jo.has("sellstate") ? jo.getString("sellstate") : "0";
					ie.regdt = jo.optString("regdt");

					listitems.add(ie);
				}

				// Newest first by registration date
				String language = Locale.getDefault().getLanguage();
				// Only Indonesian or English locales re-sort, and they re-sort the whole list
				// including earlier pages. The comparison is on the regdt text, so it follows time
				// only when those strings sort lexicographically.
				if("in".equals(language) || "en".equals(language)) {
					Collections.sort(listitems, new Comparator<ItemEntity>() {
						@Override
						public int compare(ItemEntity o1, ItemEntity o2) {
							return o2.regdt.compareToIgnoreCase(o1.regdt);
						}
					});
				}

				// Example: with ps 48, a page of 30 sets pageEnd and hides the spinner; a full
				// page of 48 keeps paging until a shorter or empty page arrives.
				if(itotal < ps) {
					pageEnd = true;
					mSpinner.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
			}
		} else {
			mEmptyLayout.showError();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private class GetReachableServer extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean rtn = false;
			// Runs off the main thread with the inherited networkUtils and server URL.
			if (EtcUtil.isReachableServer(ctx, networkUtils, aUrl)) {
				rtn = true;
			}

			return rtn;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On failure this stops the pull animation, hides both progress indicators, shows a
			// toast and releases the lock so a later scroll can retry.
			if (!result) {
				mPullRefreshListView.onRefreshComplete();

				aq.progress(R.id.progress).visibility(View.GONE);

				aq.id(mSpinner).visibility(View.GONE);

				Toast.makeText(ctx, getResources().getString(R.string.disconnected),
						Toast.LENGTH_SHORT).show();

				mLockListView = false;
			}

			super.onPostExecute(result);
		}
	}
}
