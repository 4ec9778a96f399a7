/*
 * Shows one shop's profile header and a pull-to-refresh list of its items, which pages in from the
 * server through AQuery ajax calls. The callbacks are named by string and invoked by name on this
 * activity. onCreate picks the shop id, wires the list, and starts the first item request and the
 * shop-info request. getItemList sends the paging cursor and routes each reply to itemsList,
 * refreshList or scrollList; each of these goes through getItemData, which appends items and
 * advances the cursor. When the shop is the logged-in user's own, a sell button slides with a
 * quick-return effect, and the description and profile picture can be edited and uploaded.
 */
package com.fenvenor.tokoplus.myshop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.android.volley.toolbox.ImageLoader;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenvenor.tokoplus.R;
import com.fenvenor.tokoplus.dialog.LoginActivity;
import com.fenvenor.tokoplus.entity.ItemEntity;
import com.fenvenor.tokoplus.home.CustomAdapter;
import com.fenvenor.tokoplus.util.DialogUtil;
import com.fenvenor.tokoplus.util.EtcUtil;
import com.fenvenor.tokoplus.util.FileUtil;
import com.fenvenor.tokoplus.util.SnsUtil;
import com.fenvenor.tokoplus.util.StringUtil;
import com.fenvenor.tokoplus.util.TimeUtil;
import com.fenvenor.tokoplus.util.TpBitmapUtil;
import com.fenvenor.tokoplus.widget.LoginResourceActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyShopActivity extends LoginResourceActivity {

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult's switch.
	 */
	private static final int PICK_FROM_CAMERA = 0;
	private static final int PICK_FROM_ALBUM = 1;
	private static final int CROP_FROM_CAMERA = 2;

	private LayoutInflater inflater;

	// itemslist
	private ArrayList<ItemEntity> listitems = new ArrayList<ItemEntity>();
	private MyShopCustomAdapter adapter;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	/**
	 * Paging token returned by the server. An empty string asks for the first page; each
	 * successful getItemData replaces it, and pull-to-refresh resets it.
	 */
	private String cursor = "";
	/**
	 * Page size sent as "ps". A reply with fewer items than this marks the last page.
	 */
	private int ps = 48;

	private Uri mImageCaptureUri;
	/**
	 * Id of the shop shown; compared with session.getUserEID() to decide owner-only behaviour.
	 */
	private String shopUid;
	private View mSpinner;
	/**
	 * Set by getItemList and cleared by the list callbacks; while set, the scroll listener
	 * requests no further page.
	 */
	private boolean mLockListView;
	/**
	 * Set once a short page arrives, so scrolling stops requesting; pull-to-refresh clears it.
	 */
	private boolean pageEnd = false;
	private ViewGroup wrapBtnSell;

	/**
	 * Quick-return state for the sell button. mMinRawY is the scroll offset that RETURNING
	 * measures from; the STATE_ values below are the states of the machine in onScroll.
	 */
	private int mMinRawY = 0;
	private int	mState = STATE_ONSCREEN;
	private static final int STATE_ONSCREEN = 0;
	private static final int STATE_OFFSCREEN = 1;
	private static final int STATE_RETURNING = 2;
	private TranslateAnimation anim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setContentView(R.layout.phone_myshop);

		// get the intent & extra
		Intent intent = getIntent();
		// Bundle.get returns null for a missing key, so extras without "shopUid" make shopUid the
		// string "null".
		if (intent.getExtras() != null) {
			shopUid = ""+intent.getExtras().get("shopUid");
		} else {
			shopUid = session.getUserEID();
		}

		// bind sellinfo button
		wrapBtnSell = (ViewGroup) findViewById(R.id.wrap_bottom);

		// set the pulltorefresh listview
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.myshop_list);

		// pullrefreshlistview pulldown event listener
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Shows the time of this refresh on the pull header.
				String label = DateUtils.formatDateTime(ctx,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				if (adapter != null) {
					// clear the adapter
					adapter.clear();
					adapter.notifyDataSetChanged();
				}

				// initiate the pageEnd value
				pageEnd = false;
				// An empty cursor makes the next request start again from the first page.
				cursor = "";

				// request data
				getItemList("refreshList");
			}
		});

		// last item visible listener
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			}
		});

		// Scrolling
		mListView = mPullRefreshListView.getRefreshableView();
		// Scrolling
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			@SuppressLint("NewApi")
			public void onScroll(AbsListView view, int firstVisiblePosition, int visibleItemCount, int totalItemCount) {
				// pagination
				int count = totalItemCount - visibleItemCount;
				if(firstVisiblePosition >= count && totalItemCount > 3 && !mLockListView) {
					if (!pageEnd) {
						// The footer spinner stays visible until getItemData hides it at the last
						// page.
						mSpinner.setVisibility(View.VISIBLE);
						getItemList("scrollList");
					}
				}

				// quick return of the sell button
				int nScrollY = 0;
				// Estimates the scroll offset as if every row had the first visible row's height.
				// The minus one discounts the header row. Example: height 200, first visible 3,
				// top -50 gives 200*2+50 = 450.
				if (mListView.getChildAt(0) != null) {
					int pos = mListView.getFirstVisiblePosition()-1;
					View lv0 = mListView.getChildAt(0);
					int nItemY = lv0.getTop();
					int nItemHeight = lv0.getHeight();
					nScrollY = nItemHeight * pos - nItemY;
				}
				// While the header is visible the estimate is negative, so it is clamped to 0.
				if ( nScrollY < 0 ) nScrollY = 0;
				int mQuickReturnHeight = wrapBtnSell.getHeight();

				int rawY = nScrollY;
				int translationY = 0;
				// ONSCREEN moves the button down with the scroll until the offset passes its
				// height, then goes OFFSCREEN. OFFSCREEN records the largest offset and switches
				// to RETURNING on any upward scroll. RETURNING slides the button back in by the
				// distance scrolled up. Example: height 100, mMinRawY 500, rawY 450 gives
				// translation 50, so half the button shows.
				switch (mState) {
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

					case STATE_RETURNING:
						translationY = (rawY - mMinRawY) + mQuickReturnHeight;

						System.out.println(translationY);

						// Once fully shown, the baseline is moved so that scrolling down again
						// pushes the button out from zero. Example: rawY 380 gives mMinRawY 480.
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

				// Up to Honeycomb a zero-length TranslateAnimation with fillAfter holds the
				// offset; later versions set the view's translation directly.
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


		// adding the header
		ViewGroup lvHeader = (ViewGroup) inflater.inflate(R.layout.phone_myshop_header, mListView, false);
		// The header occupies list position 0, which is why the scroll estimate subtracts one.
		mListView.addHeaderView(lvHeader);

		// adding the footer
		ViewGroup mFootLinearLayout = (ViewGroup) inflater.inflate(R.layout.footer, mListView, false);
		// The footer is added as not selectable; it holds the paging spinner.
		mListView.addFooterView(mFootLinearLayout, null, false);
		mSpinner = mFootLinearLayout.findViewById(R.id.spinner);

		// Setting the customAdapter
		adapter = new MyShopCustomAdapter(this, listitems, mImageLoader, aq);
		adapter.setBackgroundColor(getResources().getColor(R.color.facebook_lightgray));
		adapter.enableAutoMeasure(120f);			// whole
		mListView.setAdapter(adapter);

		// Passing no callback name selects itemsList and shows the progress dialog.
		getItemList();
		getUserInfo();

		// click listeners
		aq.id(R.id.myshop_all_comment).clicked(this, "myshopAllCommentClicked");
		aq.id(R.id.myshop_btn_review).clicked(this, "myshopReviewClicked");
		aq.id(R.id.myshop_follow).clicked(this, "myshopFollowClicked");
		aq.id(R.id.myshop_following).clicked(this, "myshopFollowingClicked");
		aq.id(R.id.myShopProfile).clicked(this, "myshopProfileClicked");

		// Only the owner's own shop closes on logout.
		if ( shopUid.equals(session.getUserEID()) ){
			// run the logout listener event when the shop is mine
			setMyEventListener(new LogoutListener(){
				@Override
				public void onLogoutEvent() {
					// if the shop is mine, then finish the activity
					finish();
				}
			});
		}
	}



	@Override
	public void onStart() {
		super.onStart();

		// The placeholder image differs for the owner and for visitors; it is decoded at about
		// 100x100.
		ImageView ivMyShop = (ImageView) findViewById(R.id.ivMyShop);
		if ( shopUid.equals(session.getUserEID()) ){
			ivMyShop.setImageBitmap(
					TpBitmapUtil.decodeSampledBitmapFromResource(getResources(), R.drawable.user256dark, 100, 100));
		} else {
			ivMyShop.setImageBitmap(
					TpBitmapUtil.decodeSampledBitmapFromResource(getResources(), R.drawable.user256light, 100, 100));
		}

		// Owners get the edit button and the sell button with no action bar; visitors get an
		// action bar with up navigation.
		if ( shopUid.equals(session.getUserEID()) ) {
			aq.id(R.id.ms_modify).visible().clicked(this, "setShopinfoModifyClicked");
			actionbar.hide();

			// display the sell info button on the list
			wrapBtnSell.setVisibility(View.VISIBLE);
		}  else {
			aq.id(R.id.ms_modify).visibility(View.GONE);
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setDisplayUseLogoEnabled(false);
			actionbar.setDisplayShowHomeEnabled(false);
			actionbar.show();

			// hide the sell info button on the list
			wrapBtnSell.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Always reports the item as handled; the up arrow closes this screen.
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}

		return true;
	}
	
	/**
	 * for the image CropFromCamera
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks leave everything unchanged.
		if (resultCode != RESULT_OK)
			return;
		
		switch (requestCode) {
		// There is no break here: an album pick stores its Uri and falls through, so it shares the
		// camera case's crop prompt.
		case PICK_FROM_ALBUM:
			mImageCaptureUri = data.getData();

		case PICK_FROM_CAMERA:
			// Yes crops to a 90x90 square and returns the bitmap in the result. No uploads the
			// original, scaled to 200 pixels high.
			dialog.showAlertDialog(ctx, "", 
					getString(R.string.wantcropimage), 
					new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent intent = new Intent("com.android.camera.action.CROP");
							intent.setDataAndType(mImageCaptureUri, "image/*");

							intent.putExtra("outputX", 90);
							intent.putExtra("outputY", 90);
							intent.putExtra("aspectX", 1);
							intent.putExtra("aspectY", 1);
							intent.putExtra("scale", true);
							intent.putExtra("return-data", true);
							startActivityForResult(intent, CROP_FROM_CAMERA);
						}
					}, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton) {
							Bitmap photo = imageResize(mImageCaptureUri , 200);
							if (photo != null) uploadProfileImage(photo);
							dialog.cancel();
						}
					});
			break;

		case CROP_FROM_CAMERA: {
			// The cropped bitmap arrives in the "data" extra because "return-data" was requested.
			Bundle extras = data.getExtras();

			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				photo = imageResize(photo, 200);
				uploadProfileImage(photo);
			}

			// Deletes any file at the source Uri's path after the crop.
			File f = new File(mImageCaptureUri.getPath());
			if (f.exists())
				f.delete();

			break;
		}
		}
	}

	/**
	 * Shows the new picture at once, then makes two calls. The first fetches a one-off upload
	 * address from /profileuploadurl; quotes are stripped and a host part is replaced with
	 * EtcUtil.debug_ip. The second posts the image bytes and shopUid to that address. A non-200
	 * reply or bad JSON does nothing.
	 */
	private void uploadProfileImage(final Bitmap photo) {
		String url = aUrl + "/profileuploadurl";
		aq.id(R.id.myShopProfile).image(photo);

		aq.progress(pd).ajax(url, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String uploadURL, AjaxStatus status) {
				if(status.getCode() == 200){
					try {
						JSONObject json = new JSONObject(uploadURL);
						String s = json.getString("uploadURL") + "";
						s = s.replace("\"", "").replace("dev-host.example", EtcUtil.debug_ip);

						// AjaxCallback
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("userImg", FileUtil.bitmapToByteArray(photo));
						params.put("shopUid", shopUid);

						aq.progress(pd).ajax(s, params, JSONObject.class, MyShopActivity.this, "uploadProfileCallBack");
					} catch (JSONException e) {
						// error
					}
				}
			}
		});
	}

	/**
	 * Invoked by name by the upload request. On success it stores the returned image URL in the
	 * session and confirms with a toast.
	 */
	public void uploadProfileCallBack(String url, JSONObject json, AjaxStatus status){
		if(status.getCode() != 200 ){
			return;
		}
		String userImg = json.optString("userImg").replace("0.0.0.0", EtcUtil.debug_ip);
		// set the saved session
		session.setProfileImageURL(userImg);
		showToast(getString(R.string.saved_context));
	}

	/**
	 * Returns null when the image can't be read; the no-crop path checks for this.
	 */
	private Bitmap imageResize(Uri imgUri, int resizeHeight){

		Bitmap bitmap;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imgUri);
			return imageResize(bitmap, resizeHeight);
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Scales to resizeHeight while keeping the aspect ratio, with the width rounded down. Example:
	 * 800 wide by 600 high at 200 gives 266x200. createScaledBitmap returns exactly the requested
	 * height, so the loop ends after one pass. Bitmaps already short enough are returned as they
	 * are.
	 */
	private Bitmap imageResize(Bitmap bitmap, int resizeHeight){

		int height = bitmap.getHeight();
		int width = bitmap.getWidth();

		Bitmap resized = null;

		if (height > resizeHeight) {
			while(height > resizeHeight) {
				resized = Bitmap.createScaledBitmap(bitmap,(width*resizeHeight)/height,resizeHeight, true);
				height = resized.getHeight();
				width = resized.getWidth();
			}

			return resized;
		} else {
			return bitmap;
		}
	}

	@Override
	public void btnMyShopClicked(View view){
		// A logged-in user not already on their own editable shop gets this screen restarted with
		// their own uid. Anyone else is sent to LoginActivity.
		if(session.isLoggedIn()){
			View vMsModify = this.findViewById(R.id.ms_modify);
			String uid = session.getUserEID();

			if(!shopUid.equals(uid) || !vMsModify.isShown()){
				finish();
				// set the info
				getIntent().putExtra("shopUid", uid);
				startActivity(getIntent());
			}
		} else {
			Intent i = new Intent(this, LoginActivity.class);
			startActivityForResult(i, 101);
		}
	}

	/**
	 * The reply is handled by name in userInfoCallBack.
	 */
	private void getUserInfo(){
		String url = aUrl + "/shopinfo";

		// ajax
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("shopUid", shopUid);
		aq.ajax(url, params, JSONObject.class, this, "userInfoCallBack");
	}

	public void userInfoCallBack(String url, JSONObject json, AjaxStatus status){
		int code = status.getCode();
		try {
			// The profile is filled only for an HTTP 200 with result "success"; otherwise nothing
			// changes.
			if (code == 200) {
				String res = "";
				if( json.has("result") )  res = "" + json.get("result");
				if (res.equals("success")) {
					// user data
					String username = "";
					if( json.has("username") )  username = "" + json.get("username");
					String cmtCnt = "";
					if( json.has("cmtCnt") ) cmtCnt = ""+ json.get("cmtCnt");
					String followerCnt = "0";
					if( json.has("followerCnt") ) followerCnt = ""+ json.get("followerCnt");
					String followingCnt = "0";
					if( json.has("followingCnt") ) followingCnt = ""+ json.get("followingCnt");
					String itemCnt = "";
					if( json.has("itemCnt") ) itemCnt = ""+ json.get("itemCnt");
					String reviewCnt = "0";
					if( json.has("reviewCnt") ) reviewCnt = ""+ json.get("reviewCnt");
					String reviewAvg = "0";
					if( json.has("reviewAvg") ) reviewAvg = ""+ json.get("reviewAvg");

					String shopInfo = "";
					if( json.has("shopInfo") ) shopInfo = ""+ json.get("shopInfo");

					String userImg = json.optString("userImg").replace("0.0.0.0" , EtcUtil.debug_ip);
					String signupType = json.optString("signupType");
					String facebookId = json.optString("facebookId");
					String twitterScreenName = json.optString("twitterScreenName");

					String regdt = "";
					if( json.has("regdt") ) regdt = ""+ json.get("regdt");


					// apply the data
					aq.id(R.id.myshop_rating).rating(Long.parseLong(StringUtil.defaultString(reviewAvg, "0")));
					aq.id(R.id.myshop_username).text(username);
					aq.id(R.id.myshop_since_date).text(String.format(getString(R.string.since_opened), TimeUtil.getRelativeDays(regdt)));

					aq.id(R.id.myshop_cmtCnt).text(StringUtil.defaultString(cmtCnt, "0"));

					aq.id(R.id.myshop_reviewCnt).text(StringUtil.defaultString(reviewCnt, "0"));
					aq.id(R.id.myshop_followCnt).text(StringUtil.defaultString(followerCnt, "0"));
					aq.id(R.id.myshop_followingCnt).text(StringUtil.defaultString(followingCnt, "0"));

					aq.id(R.id.myshop_shopInfo).text(StringUtil.defaultString(shopInfo, getString(R.string.no_shopinfo)));

					// show in action bar
					actionbar.setTitle(username);

					// With no stored image and signup type "FB", the picture URL is built from
					// facebookId.
					if(TextUtils.isEmpty(userImg)){
						if(signupType.equals("FB")){
							userImg = SnsUtil.getFbProfileUrl(facebookId);
						} else if(signupType.equals("TW")) {

						}
					}

					// set image
					ImageView mShopProfile = (ImageView)this.findViewById(R.id.myShopProfile);
					// Loads through the Volley ImageLoader, with default_avatar shown while
					// loading and on error.
					mImageLoader.get(userImg, ImageLoader.getImageListener(mShopProfile, 
                            R.drawable.default_avatar, R.drawable.default_avatar));
				}
			}
		} catch (JSONException e) {
		}		

	}

	/**
	 * Pull-to-refresh callback: rebuilds the list, then stops the refresh indicator and unlocks
	 * paging.
	 */
	public void refreshList(String url, JSONObject json, AjaxStatus status){
		itemsList(url, json, status);
		mPullRefreshListView.onRefreshComplete();
		mLockListView = false;
	}

	private void getItemList() {
		getItemList(null);
	}

	/**
	 * Callback for the first page. After appending, it rebuilds the adapter.
	 */
	public void itemsList(String url, JSONObject json, AjaxStatus status){
		getItemData(url, json, status);
		
		// if empty
		if(listitems.size() == 0){
			// empty layout
			listitems.add(new ItemEntity());

			adapter = new MyShopCustomAdapter(MyShopActivity.this, listitems, mImageLoader, aq);
			// The placeholder is measured to the full screen width, rather than the 120 used for
			// item cells.
			adapter.enableAutoMeasure(EtcUtil.getScreenWidthInDip(this));
			mListView.setAdapter(adapter);
			mListView.setHeaderDividersEnabled(false);	// dont show divider at only no item view
			
			mListView.setBackgroundColor(getResources().getColor(R.color.white));
			
			return;
		}

		adapter = new MyShopCustomAdapter(MyShopActivity.this, listitems, mImageLoader, aq);
		adapter.enableAutoMeasure(120f);
        mListView.setAdapter(adapter);

		mLockListView = false;
	}

	/**
	 * Appends the next page through notifyDataSetChanged, without setAdapter, so the list is not
	 * reset.
	 */
	public void scrollList(String url, JSONObject json, AjaxStatus status){
		getItemData(url, json, status);

		adapter.setItems(listitems);
		adapter.notifyDataSetChanged();

		mLockListView = false;
	}

	private void getItemList(String callback) {

		// get the locale language
		String lang = Locale.getDefault().getLanguage();
		// The lock is cleared by whichever callback receives the reply.
		mLockListView = true;

		// Only the default itemsList request shows the progress dialog; refresh and scroll have
		// their own indicators.
		if(TextUtils.isEmpty(callback))
			callback = "itemsList";

		String url = aUrl + "/shopitemslist";

		// ajax
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cursor", cursor);
		params.put("ps", ps);
		params.put("shopUid", shopUid);
		params.put("language", lang);

		if(callback.equals("itemsList")){
			aq.progress(pd).ajax(url, params, JSONObject.class, this, callback);
		} else {
			aq.ajax(url, params, JSONObject.class, this, callback);
		}
	}

	/**
	 * On HTTP 200 it stores the next cursor and appends each entry of "items" to listitems. Every
	 * entry needs "eid": a missing one throws JSONException, which drops the rest of the page,
	 * keeps the items already added and leaves pageEnd unset. Missing text fields become "", and
	 * sellstate becomes "0".
	 */
	public void getItemData(String url, JSONObject json, AjaxStatus status){

		int code = status.getCode();
		try {
			if (code == 200) {
				cursor = json.getString("cursor");

				// get the JSONArray from the JSONObject and add to listitem
				JSONArray jsa = new JSONArray(json.get("items") + "");
				int itotal = jsa.length();
				for (int i = 0; i < itotal; i++) {
					ItemEntity ie = new ItemEntity();
					JSONObject jo = new JSONObject(jsa.getString(i));
					ie.eid			= jo.getString("eid");
					ie.nm			= jo.has("nm") ? jo.getString("nm") : "";
					ie.dtl			= jo.optString("dtl");
					ie.prc			= jo.has("prc") ? jo.getString("prc") : "";
					ie.cdtion		= jo.optString("cdtion");
					ie.mainImg		= jo
							.has("mainImg") ? jo.getString("mainImg") : "";
					ie.sellstate	= jo.has("sellstate") ? jo.getString("sellstate") : "0";
					ie.regdt		= jo.optString("regdt");
					listitems.add(ie);
				}
				
				// check lang
				String lang = Locale.getDefault().getLanguage();
				// For "in" or "en" locales the whole list, all pages included, is sorted by regdt
				// as strings, compared case-insensitively with o2 before o1.
				if("in".equals(lang) || "en".equals(lang)){
					Collections.sort(listitems, new Comparator<ItemEntity>() {
			            @Override
			            public int compare(ItemEntity o1, ItemEntity o2) {
			                return o2.regdt.compareToIgnoreCase(o1.regdt);
			            }
			        });
				}

				// Example: 48 requested and 20 returned ends paging. A last page of exactly 48
				// needs one more empty reply to end.
				if(itotal < ps){
					pageEnd = true;
					mSpinner.setVisibility(View.GONE);
				}
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in the task and closes
	 * the activities above it. Each of these launchers passes shopUid.
	 */
	public void myshopAllCommentClicked(View v){
		Intent i = new Intent(this, AllCommentActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("shopUid", this.shopUid);
		startActivity(i);
	}

	public void myshopReviewClicked(View v){
		Intent i = new Intent(this, ReviewActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("shopUid", this.shopUid);
		startActivity(i);
	}

	public void myshopFollowingClicked(View v){
		Intent i = new Intent(this, FollowingActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("shopUid", this.shopUid);
		startActivity(i);
	}

	public void myshopFollowClicked(View v){
		Intent i = new Intent(this, FollowerActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("shopUid", this.shopUid);
		startActivity(i);
	}

	public void myshopProfileClicked(View view){
		// if my shop profile
		if(shopUid.equals(session.getUserEID())){
			String[] str = {getString(R.string.takeprofilepicture)};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setNegativeButton(R.string.cancel, cancelListener);
			builder.setItems(str, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item ) {
					doTakeAlbumAction();
				}
			} );

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/**
	 * Writes the capture to a timestamped tmp_ JPEG on external storage. The Uri is kept in
	 * mImageCaptureUri so the result handling can read and later delete it.
	 */
	private void doTakePhotoAction(){
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String url = "tmp_"+ String.valueOf(System.currentTimeMillis()) +".jpg";
		mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), url));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		startActivityForResult(intent, PICK_FROM_CAMERA);
	}

	private void doTakeAlbumAction(){
		// The picked image's Uri comes back in the result's data under PICK_FROM_ALBUM.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
		startActivityForResult(intent, PICK_FROM_ALBUM);
	}

	/**
	 * Prefills the dialog with the current description unless the no-shopinfo placeholder is
	 * showing. Saving posts shopUid and the text to /shopinfopost. On result "success" the shown
	 * description is updated and the field cleared.
	 */
	public void setShopinfoModifyClicked(View v) {
		final EditText etShopInfo;
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_edittext, (ViewGroup) findViewById(R.id.popup_root));
		etShopInfo = (EditText) layout.findViewById(R.id.popup_input);

		// set the etShopInfo's text
		String currentShopInfo = aq.id(R.id.myshop_shopInfo).getText()+"";
		if( !currentShopInfo.equals(getString(R.string.no_shopinfo)) )
			etShopInfo.setText(currentShopInfo);

		DialogUtil.showEditDialog(MyShopActivity.this, getString(R.string.shopinfo), layout, new DialogInterface.OnClickListener(){

			public void onClick(DialogInterface dialog, int whichButton) 
			{
				String url = aUrl + "/shopinfopost";
				final String shopInfo = aq.id(etShopInfo).getText()+"";

				// AjaxCallback
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("shopUid", shopUid);
				params.put("shopInfo", shopInfo);

				// The message is set before progress(pd) shows the dialog for this request.
				pd.setMessage(getString(R.string.loading));

				aq.progress(pd).ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>(){
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						if(status.getCode() == 200 ){
							try {
								String res = json.getString("result");
								if ( res.equals("success") ){
									// if success
									aq.id(R.id.myshop_shopInfo).text(shopInfo);
									aq.id(etShopInfo).text(getString(R.string.empty));
									showToast(getString(R.string.edited));
								}
							} catch (JSONException e) {
							}
						}
					}
				});				 				
			}
		}, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				dialog.cancel();
			}
		});
	}

	/**
	 * Draws entries with an empty eid as the no-items layout; every other entry is drawn by
	 * CustomAdapter.
	 */
	public class MyShopCustomAdapter extends CustomAdapter {

		private Activity mActivity;

		public MyShopCustomAdapter(Activity ctx, List<ItemEntity> elements, ImageLoader mImageLoader, AQuery aq) {
			super(ctx, elements, mImageLoader, aq);
			mActivity = ctx;
		}

		@Override
		protected View getBucketElement(int position, ItemEntity item, View convertView) {
			View view;
			if (TextUtils.isEmpty(item.eid)) {
				// The placeholder is inflated fresh each time, without reusing convertView.
				view = mActivity.getLayoutInflater().inflate(R.layout.phone_no_item, null);
				MyShopActivity.this.aq.id(view.findViewById(R.id.noItemTitle)).text(getString(R.string.no_items));

			} else {
				view = super.getBucketElement(position, item, convertView);
			}
			return view;
		}
	}
}
