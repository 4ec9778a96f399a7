/*
 * Shows a paged, pull-to-refresh list of items fetched as JSON from the server's itemslist
 * endpoint. getItemList sends the request through AQuery, naming one of the public callbacks
 * itemsList, refreshList or scrollList. Each callback parses the page with getItemData into the
 * shared listitems, then rebuilds or refreshes the adapter. Paging follows the cursor returned
 * with each page, while mLockListView and pageEnd keep the scroll listener from sending
 * overlapping or needless requests. The same scroll listener slides the bottom sell bar out and
 * back with a three-state quick-return scheme.
 */
package com.fenvenor.tokoplus.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.bugsense.trace.BugSenseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenvenor.tokoplus.R;
import com.fenvenor.tokoplus.entity.ItemEntity;
import com.fenvenor.tokoplus.util.BackPressCloseHandler;
import com.fenvenor.tokoplus.util.EtcUtil;
import com.fenvenor.tokoplus.util.LocationUtil;
import com.fenvenor.tokoplus.util.TestUtil;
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

public class HomeActivity extends LoginResourceActivity {

	private BackPressCloseHandler backPressCloseHandler;
	/**
	 * Paging token from the last response; an empty value makes the next request start from the
	 * first page.
	 */
	private String cursor;
	private int ps = 48;
	/**
	 * True while a request is in flight so the scroll listener does not fire another; each
	 * callback and a failed reachability check reset it.
	 */
	private boolean mLockListView = false;
	private ViewGroup wrapBtnSell;
	private View mSpinner;
	private boolean pageEnd = false;
	private EmptyLayout mEmptyLayout;
	/**
	 * Shared by every adapter built in itemsList, so adapter.clear() empties this list too.
	 */
	private ArrayList<ItemEntity> listitems = new ArrayList<ItemEntity>();
	private LayoutInflater inflater;
	private ListView mListView;
	private CustomAdapter adapter;
	private View mDisableNetwork;
	private PullToRefreshListView mPullRefreshListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EtcUtil.service_version_auto(this);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setContentView(R.layout.phone_home);
		wrapBtnSell = (ViewGroup) findViewById(R.id.wrap_bottom);

		ImageView ivHome = (ImageView) findViewById(R.id.ivHome);
		ivHome.setImageBitmap(TpBitmapUtil.decodeSampledBitmapFromResource(getResources(), R.drawable.home256dark, 100, 100));

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.home_pull_refresh_list);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				String label = DateUtils.formatDateTime(ctx, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				mEmptyLayout.showLoading();

				// Clearing through the adapter empties listitems, and resetting cursor and pageEnd
				// makes the refresh start from the first page.
				if (adapter != null) {
					adapter.clear();
					adapter.notifyDataSetChanged();
				}
				pageEnd = false;
				cursor = "";
				getItemList("refreshList");
			}

		});

		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			}
		});

		mListView = mPullRefreshListView.getRefreshableView();

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@SuppressLint("NewApi")
			@Override
			public void onScroll(AbsListView view, int firstVisiblePosition, int visibleItemCount, int totalItemCount) {

				// Fires when the last row is visible: with 50 rows and 8 visible, from first
				// position 42 onward.
				int count = totalItemCount - visibleItemCount;

				if (firstVisiblePosition >= count && totalItemCount > 3 && !mLockListView && !pageEnd) {
					mSpinner.setVisibility(View.VISIBLE);
					getItemList("scrollList");
				}

				int nScrollY = 0;

				if (mListView.getChildAt(0) != null) {
					// Estimates scroll distance from row height: height 200, first visible
					// position 3 and top -50 give 200*(3-1)+50 = 450 px; negative results are
					// clamped to 0.
					int pos = mListView.getFirstVisiblePosition() - 1;

					View firstChild = mListView.getChildAt(0);
					int nItemY = firstChild.getTop();
					nScrollY = (firstChild.getHeight() * pos) - nItemY;
				}

				if (nScrollY < 0) {
					nScrollY = 0;
				}

				int mQuickReturnHeight = wrapBtnSell.getHeight();
				int rawY = nScrollY;
				int translationY = 0;

				// quick-return: the bottom bar slides out while scrolling down and back in when scrolling up
				switch (mState) {
				// OFFSCREEN records the deepest scroll in mMinRawY and switches to RETURNING on
				// any upward movement; ONSCREEN lets the bar move with the content until it has
				// scrolled past its own height.
				case STATE_OFFSCREEN:
					if (rawY >= mMinRawY) {
						mMinRawY = rawY;
					} else {
						mState = STATE_RETURNING;
					}
					translationY = rawY;
					break;

				case STATE_ONSCREEN:
					if (rawY > mQuickReturnHeight) {
						mState = STATE_OFFSCREEN;
						mMinRawY = rawY;
					}
					translationY = rawY;
					break;

				// With bar height 100 and mMinRawY 900, scrolling back to 850 gives 50, half the
				// bar in view. Below zero the bar is fully shown and mMinRawY is moved so it stays
				// there; reaching the top snaps it to 0.
				case STATE_RETURNING:
					translationY = (rawY - mMinRawY) + mQuickReturnHeight;
					System.out.println(translationY);
					if (translationY < 0) {
						translationY = 0;
						mMinRawY = rawY + mQuickReturnHeight;
					}

					if (rawY == 0) {
						mState = STATE_ONSCREEN;
						translationY = 0;
					}

					if (translationY > mQuickReturnHeight) {
						mState = STATE_OFFSCREEN;
						mMinRawY = rawY;
					}
					break;
				}

				// Up to API 11 the bar is moved by a zero-length TranslateAnimation that keeps its
				// end state; later versions set translationY directly.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
					anim = new TranslateAnimation(0, 0, translationY, translationY);
					anim.setFillAfter(true);
					anim.setDuration(0);
					wrapBtnSell.startAnimation(anim);
				} else {
					wrapBtnSell.setTranslationY(translationY);
				}
			}
		});

		ViewGroup mFootLinearLayout = (ViewGroup) inflater.inflate(R.layout.footer, mListView, false);
		mListView.addFooterView(mFootLinearLayout, null, false);

		mSpinner = mFootLinearLayout.findViewById(R.id.spinner);

		mEmptyLayout = new EmptyLayout(this, mListView);
		mEmptyLayout.setErrorMessage(getString(R.string.error_message));
		mEmptyLayout.setEmptyMessage(getString(R.string.no_items));
		mEmptyLayout.setErrorButtonClickListener(mErrorClickListener);

		getItemList();

		backPressCloseHandler = new BackPressCloseHandler(this);
		backPressCloseHandler.setBackPressEventListener(new BackPressCloseHandler.BackPressListener() {

			@Override
			public void onFinishEvent() {
				am.finishAllActivity();
			}
		});
	}

	private static final int STATE_ONSCREEN = 0;
	private static final int STATE_OFFSCREEN = 1;
	private static final int STATE_RETURNING = 2;

	private int mMinRawY = 0;
	private int mState = STATE_ONSCREEN;
	private TranslateAnimation anim;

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

	private void getItemList(String callback) {

		// The reachability check runs in parallel and neither blocks nor cancels the request
		// below; it only resets the UI if the server is unreachable.
		new GetReachableServer().execute();

		LocationUtil locationUtil = new LocationUtil(this);
		String ctrycode = locationUtil.getCountryCode();

		String language = Locale.getDefault().getLanguage();

		mLockListView = true;

		if (TextUtils.isEmpty(callback)) {
			callback = "itemsList";
		}

		String url = aUrl + "/itemslist";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cursor", cursor);
		params.put("ps", ps);
		params.put("ctrycode", ctrycode);
		params.put("language", language);

		// Only the initial load, which has no callback name, shows the progress dialog; AQuery
		// calls the method named by callback on this activity with the response.
		if (callback.equals("itemsList")) {
			aq.progress(pd).ajax(url, params, JSONObject.class, this, callback);
		} else {
			aq.ajax(url, params, JSONObject.class, this, callback);
		}
	}

	public void refreshList(String url, JSONObject json, AjaxStatus status) {
		itemsList(url, json, status);
		mPullRefreshListView.onRefreshComplete();
		mLockListView = false;
	}

	/**
	 * Used for the first load and the error-button retry; onRefreshComplete runs as soon as the
	 * request is queued, not when it finishes.
	 */
	private void getItemList() {
		getItemList(null);
		mPullRefreshListView.onRefreshComplete();
	}

	public void itemsList(String url, JSONObject json, AjaxStatus status) {

		getItemData(url, json, status);

		adapter = new CustomAdapter(this, listitems, mImageLoader, aq);

		adapter.enableAutoMeasure(120);
		mListView.setAdapter(adapter);
		mLockListView = false;
	}

	public void scrollList(String url, JSONObject json, AjaxStatus status) {

		getItemData(url, json, status);

		// listitems is already the adapter's list, so setItems keeps the same reference and
		// notifyDataSetChanged shows the appended rows.
		adapter.setItems(listitems);
		adapter.notifyDataSetChanged();

		mLockListView = false;
	}

	public void getItemData(String url, JSONObject json, AjaxStatus status) {

		if (status.getCode() == 200) {

			try {

				// Stored first so the next scroll request continues after this page.
				cursor = json.getString("cursor");

				JSONArray jsa = new JSONArray("" + json.get("items"));

				int itotal = jsa.length();

				JSONObject jo;
				ItemEntity ie;

				ArrayList<ItemEntity> sortItems = new ArrayList<ItemEntity>();

				for (int i = 0; i < itotal; i++) {

					ie = new ItemEntity();

					jo = new JSONObject(jsa.getString(i));
					ie.eid = jo.getString("eid");
					// Missing nm, prc or mainImg become empty strings and a missing sellstate
					// becomes "0"; a missing eid throws and shows the error view.
					ie.nm = (jo.has("nm")) ? jo.getString("nm") : "";
					ie.dtl = jo.optString("dtl");
					ie.prc = (jo.has("prc")) ? jo.getString("prc") : "";
					ie.cdtion = jo.optString("cdtion");
					ie.mainImg = (jo.has("mainImg")) ? jo.getString("mainImg") : "";
					ie.sellstate = (jo.has("sellstate")) ? jo.getString("sellstate") : "0";
					ie.regdt = jo.optString("regdt");
					sortItems.add(ie);
				}

				String language = Locale.getDefault().getLanguage();

				// For "in" and "en" locales the page is sorted newest-first by comparing regdt
				// text case-insensitively, and only within this page.
				if ("in".equals(language) || "en".equals(language)) {

					Collections.sort(sortItems, new Comparator<ItemEntity>() {
						@Override
						public int compare(ItemEntity article, ItemEntity article2) {
							return article2.regdt.compareToIgnoreCase(article.regdt);
						}
					});
				}

				// Added only after the whole page has parsed, so a JSON error midway adds none of
				// its items.
				listitems.addAll(sortItems);

				// With ps 48, a page of 30 items ends paging and hides the footer spinner.
				if (itotal < ps) {
					pageEnd = true;
					mSpinner.setVisibility(View.GONE);
				}

			} catch (JSONException e) {
				mEmptyLayout.showError();
			}

		} else {

			mEmptyLayout.showError();
			return;

		}

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (!TestUtil.isTestDevice(this)) {
			BugSenseHandler.closeSession(this);
		}
		super.onDestroy();
	}

	private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			getItemList();
		}
	};

	@Override
	public void onBackPressed() {
		backPressCloseHandler.onBackPressed();
	}

	/**
	 * Checks reachability off the main thread; when the server is unreachable it stops the refresh
	 * indicator, hides both progress views, shows a toast and unlocks the list.
	 */
	private class GetReachableServer extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {

			Boolean rtn = false;

			if (EtcUtil.isReachableServer(ctx, networkUtils, aUrl)) {
				rtn = true;
			}
			return rtn;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (!result) {
				mPullRefreshListView.onRefreshComplete();
				aq.progress(R.id.progress).visibility(View.GONE);
				aq.id(mSpinner).visibility(View.GONE);
				Toast.makeText(ctx, getResources().getString(R.string.disconnected), Toast.LENGTH_SHORT).show();
				mLockListView = false;
			}

			super.onPostExecute(result);
		}

	}
}
