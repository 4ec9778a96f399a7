/*
 * Shows one marketplace item, found by an eid taken from the intent extras or from a deep-link
 * query parameter, with its image pager and comment thread. onCreate builds a list whose header
 * holds the item views and whose footer holds the comment input. It then fires two requests whose
 * callbacks, cbItemDetail and cmtListCallBack, fill the shared ItemEntity ie, the vpimgs URL list
 * and listitems. MyPagerAdapter and CustomAdapter read those lists directly, so changes to them
 * are followed by notifyDataSetChanged. The edit, delete and state buttons appear for the seller
 * or an admin session. Edits returned from SellActivity are applied locally, and comment send,
 * edit and delete update listitems in place after the server replies.
 */
package com.fenvenor.tokoplus.item;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Telephony;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.android.volley.toolbox.ImageLoader;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.fenvenor.tokoplus.R;
import com.fenvenor.tokoplus.entity.CommentEntity;
import com.fenvenor.tokoplus.entity.ImgItem;
import com.fenvenor.tokoplus.entity.ItemEntity;
import com.fenvenor.tokoplus.myshop.MyShopActivity;
import com.fenvenor.tokoplus.sell.SellActivity;
import com.fenvenor.tokoplus.util.DialogUtil;
import com.fenvenor.tokoplus.util.EtcUtil;
import com.fenvenor.tokoplus.util.KakaoTalkUtil;
import com.fenvenor.tokoplus.util.NotificationPreferenceUtil;
import com.fenvenor.tokoplus.util.SellUtil;
import com.fenvenor.tokoplus.util.SnsUtil;
import com.fenvenor.tokoplus.util.StringUtil;
import com.fenvenor.tokoplus.util.TimeUtil;
import com.fenvenor.tokoplus.util.TpBitmapUtil;
import com.fenvenor.tokoplus.widget.BucketListAdapter;
import com.fenvenor.tokoplus.widget.CustomVpDeep;
import com.fenvenor.tokoplus.widget.LoginResourceActivity;
import com.fenvenor.tokoplus.widget.NumericPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDetailActivity extends LoginResourceActivity {
	/**
	 * eid is the item id sent with every request; uid is the seller id copied from the detail
	 * response; comment_touid is the recipient of an outgoing comment; sentComment holds the text
	 * until sendCommentCallBack adds it to the list.
	 */
	private String eid, uid, comment_touid, sentComment;
	private LayoutInflater inflater;
	private ListView mListView;
	/**
	 * Latched true by the scroll listener when the list reaches its last rows.
	 */
	private boolean mLockListView;
	private CustomAdapter adapter;
	private CustomVpDeep viewPager;
	private MyPagerAdapter mAdapter;
	/**
	 * Backing list shared with CustomAdapter; the positions stored in row tags index straight into
	 * it.
	 */
	private ArrayList<CommentEntity> listitems;
	/**
	 * Pager image URLs; the entry "noimage" is a sentinel that makes a page show the
	 * R.drawable.noimage placeholder instead of loading a URL.
	 */
	private ArrayList<String> vpimgs = new ArrayList<String>();
	private NumericPageIndicator pageIndicator;
	/**
	 * Raw text of the last detail response, stored by cbItemDetail.
	 */
	private String jsonIntent = new String();
	/**
	 * Current item state, filled by cbItemDetail and patched by onActivityResult and
	 * setTagSellState.
	 */
	private ItemEntity ie = new ItemEntity();
	
	/**
	 * Paging cursor sent by getCommentList and replaced with the one returned to cmtListCallBack.
	 */
	private String cursor = "";
	/**
	 * Page size sent as "ps" with each comment list request.
	 */
	private int ps = 400;
	
	/**
	 * Set when the launch carried a "notiId" extra; it makes cmtListCallBack scroll to the end so
	 * the latest comments are in view.
	 */
	private boolean fromNoti = false;
	
	/**
	 * Reply target chosen by tapping a comment; the click listener clears it before adding, so it
	 * holds at most one entry.
	 */
	private ArrayList<CmtToUid> cmtToUid = new ArrayList<CmtToUid>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// With a null intent nothing is inflated and the screen stays empty.
		if (intent != null) {
			// Without extras, the item id comes from the "itemeid" query parameter of the intent's
			// data URI; an intent with no data returns before setContentView.
			if (intent.getExtras() == null) {
				Uri uri = intent.getData();
				if (uri == null)
					return;
				eid = uri.getQueryParameter("itemeid");
			} else {
				Bundle bd = intent.getExtras();
				// Concatenation turns a missing "eid" extra into the text "null" rather than a
				// null reference.
				eid = "" + bd.get("eid");
				// A launch from a notification resets the stored notification count and marks
				// fromNoti.
				if(bd.containsKey("notiId")) {
					NotificationPreferenceUtil.instance(getApplicationContext()).initNotiCnt(); 
					fromNoti = true;
				}
			}
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			setContentView(R.layout.phone_item_detail_body);
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setDisplayUseLogoEnabled(false);
			actionbar.setDisplayShowHomeEnabled(false);
			actionbar.setTitle(getString(R.string.itemdetail));

			// 1. Create ListView
			mListView = (ListView) findViewById(R.id.item_dtl_list);

			// The scroll listener only detects reaching the bottom of the list; scroll state
			// changes are ignored.
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// count is the first visible index at which the last row is on screen; with 20
					// rows and 8 visible, count is 12, so firstVisibleItem of 12 or more sets the
					// lock.
					int count = totalItemCount - visibleItemCount;
					if (firstVisibleItem >= count && totalItemCount != 0
							&& mLockListView == false) {
						mLockListView = true;
					}
				}
			});

			// 2. Add Header and Header of Header
			LinearLayout ll = new LinearLayout(ctx);
			ll.setOrientation(LinearLayout.VERTICAL);
			// ListView header views take AbsListView.LayoutParams, so the wrapper gets full width
			// and content height in that type.
			ll.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			View mLinearLayout = inflater.inflate(R.layout.phone_item_detail_header, ll, false);
			ll.addView(mLinearLayout);

			// The header is added before setAdapter, as older ListView versions require, and is
			// not selectable, so taps on it do not count as item clicks.
			mListView.addHeaderView(ll, null, false);

			ViewGroup mFootMessageBox = (ViewGroup) inflater.inflate(R.layout.phone_comment_inputbox,
					mListView, false);
			// The comment input box is a non-selectable footer, so selecting the last adapter
			// position scrolls the input into view.
			mListView.addFooterView(mFootMessageBox, null, false);

			// 3. Preparing for Adapter
			listitems = new ArrayList<CommentEntity>();
			adapter = new CustomAdapter(this, listitems);
			adapter.enableAutoMeasure(230);
			mListView.setAdapter(adapter);

			viewPager = (CustomVpDeep) findViewById(R.id.main_list_vpager);
			mAdapter = new MyPagerAdapter(ctx);
			viewPager.setAdapter(mAdapter);
			// Keeps up to 10 pages alive on each side, so MyPagerAdapter.views holds most pages
			// for its notifyDataSetChanged to rebind.
			viewPager.setOffscreenPageLimit(10);

			pageIndicator = (NumericPageIndicator) findViewById(R.id.main_list_indicator);

			// This touch listener settles whether a drag pages the images or scrolls the list; it
			// returns false, so the pager still handles every event itself.
			viewPager.setOnTouchListener(new View.OnTouchListener() {
				int downX, downY;
				int dragthreshold = 30;
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downX = (int) event.getRawX();
						downY = (int) event.getRawY();
						break;

					case MotionEvent.ACTION_MOVE:
						int distanceX = Math.abs((int) event.getRawX() - downX);
						int distanceY = Math.abs((int) event.getRawY() - downY);
						// Once movement passes 30 pixels, the dominant axis decides: a drag of 40
						// pixels down and 10 sideways counts as vertical and lets the list scroll,
						// while a mostly sideways drag stops the pager's parent from intercepting.
						if (distanceY > distanceX && distanceY > dragthreshold) {
							// allow vertical event
							viewPager.getParent().requestDisallowInterceptTouchEvent(false);
							mListView.getParent().requestDisallowInterceptTouchEvent(true);
						} else if (distanceX > distanceY
								&& distanceX > dragthreshold) {
							viewPager.getParent().requestDisallowInterceptTouchEvent(true);
							mListView.getParent().requestDisallowInterceptTouchEvent(false);
						}

						break;

					case MotionEvent.ACTION_UP:

						// Releasing lifts both locks, so the next gesture starts undecided.
						mListView.getParent().requestDisallowInterceptTouchEvent(false);
						viewPager.getParent().requestDisallowInterceptTouchEvent(false);

						break;
					}

					return false;
				}
			});
			// Detail and comments load in parallel; AQuery invokes each callback by its method
			// name on this activity.
			getItemDetail();
			getCommentList();
			// The buttons are bound by method name, so each handler must stay a public method
			// taking one View.
			aq.id(R.id.item_seller_contact).clicked(this, "itemSellerContact");
			aq.id(R.id.item_sellmodify).clicked(this, "opensellmodify");
			aq.id(R.id.item_selldelete).clicked(this, "itemdelete");
			aq.id(R.id.item_statemodify).clicked(this, "statemodify");
			aq.id(R.id.item_deatil_kakao).clicked(this, "gokakao");
			aq.id(R.id.btnSendMessage).clicked(this, "sendComment");			
			aq.id(R.id.mss_gomyshop).clicked(this, "gomyshopClicked");	
		}
	}
	
	/**
	 * When this activity receives a new intent, it finishes and starts a fresh instance with that
	 * intent, so onCreate reloads everything for the new eid.
	 */
	@Override  
	public void onNewIntent(Intent intent) {  
	    super.onNewIntent(intent);  
	    if(intent != null){  
	        Bundle bd = intent.getExtras();  
	        String s = "" + (bd != null ? bd.get("eid") : null);  
	        if(bd != null && bd.containsKey("notiId")) {
				NotificationPreferenceUtil.instance(getApplicationContext()).initNotiCnt(); 
				fromNoti = true;
	        }
	        setIntent(intent);  
	        finish();                  
	        startActivity(intent);              
	    }  
	}  
	
	/**
	 * Up just finishes the screen; every menu item is reported as handled by returning true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	/**
	 * Applies edits returned by SellActivity, which opensellmodify starts with request 110, when
	 * it answers with result 111, without fetching the item again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 110 && resultCode == 111) {
			// renew vpimgs
			vpimgs.clear();
			Bundle extraBundle = data.getExtras();
			// The "images" extra is decoded into ImgItem entries; each URL, with its fixed host
			// text swapped for EtcUtil.debug_ip, goes into vpimgs and into a JSON object keyed
			// file0, file1 and so on, the same shape cbItemDetail reads from mainImg.
			ArrayList<ImgItem> imgData = SellUtil.decodeImgItemJson(extraBundle.getString("images"));

			JSONObject rtnImgs = new JSONObject();
			int itotal = imgData.size();			
			for (int i = 0; i < itotal; i++) {
				vpimgs.add(imgData.get(i).url.replace("0.0.0.0", EtcUtil.debug_ip));
				try {
					rtnImgs.put("file" + i, imgData.get(i).url.replace("0.0.0.0", EtcUtil.debug_ip));
				} catch (JSONException e) { }
			}
			ie.mainImg = rtnImgs.toString();

			// An empty image list gets the sentinel so the pager still has one placeholder page.
			if (vpimgs.size() == 0) {
				vpimgs.add("noimage");
			}

			// Existing pages are rebound before the indicator is reattached, so the indicator
			// reads the new page count.
			viewPager.getAdapter().notifyDataSetChanged();
			pageIndicator.setViewPager(viewPager);
			pageIndicator.notifyDataSetChanged();

			ie.nm = extraBundle.getString("nm");
			ie.dtl = extraBundle.getString("dtl");
			ie.qty = extraBundle.getString("qty");
			ie.prc = extraBundle.getString("prc");
			ie.cdtion = StringUtil.defaultString(extraBundle.getString("cdtion"));
			ie.dealplacedtl = extraBundle.getString("dealplacedtl");

			aq.id(R.id.item_title).text(ie.nm);
			aq.id(R.id.item_price).text(StringUtil.toCurrencyFormat(ie.prc));
			aq.id(R.id.item_detail).text(ie.dtl);

			if (TextUtils.isEmpty(ie.cdtion)) {
				aq.id(R.id.itemdtl_cdtion).visibility(View.GONE);
			} else {
				aq.id(R.id.itemdtl_cdtion).visible().text(EtcUtil.getItemCdtion(ie.cdtion));
			}

			if (TextUtils.isEmpty(ie.dealplacedtl)) {
				aq.id(R.id.tvDealPlaceDtl).visibility(View.GONE);
			} else {
				aq.id(R.id.tvDealPlaceDtl).visible().text(ie.dealplacedtl);
			}

			// The quantity row is only made visible, with the value number-formatted.
			if (!TextUtils.isEmpty(ie.qty)) {
				aq.id(R.id.item_qty_title).visible();
				aq.id(R.id.item_qty).text(StringUtil.toNumberFormat(ie.qty));
			}
		}
	}

	/**
	 * Pager adapter over vpimgs using the View-based PagerAdapter callbacks; it tracks each live
	 * page by position so that notifyDataSetChanged can rebind images in place.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		private LayoutInflater mInflater;
		/**
		 * Position-to-page map; instantiateItem adds entries and destroyItem removes them.
		 */
		SparseArray<View> views = new SparseArray<View>();

		public MyPagerAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
		}

		@Override
		public boolean isViewFromObject(View pager, Object obj) {
			// Each page view is returned as its own key object, so an identity check is enough.
			return pager == obj;
		}

		@Override
		public int getCount() {
			return vpimgs.size();
		}

		@Override
		public Object instantiateItem(View pager, int position) {

			// Each page reuses the sell screen's image layout with its button hidden; the image's
			// tag holds the position that mViewPagerImgClickListener passes to ViewPagerActivity.
			View view = mInflater.inflate(R.layout.phone_sell_fragment, null);
			ImageView iv = (ImageView) view.findViewById(R.id.vpImgView);
			iv.setTag(position);
			iv.setOnClickListener(mViewPagerImgClickListener);
			Button b = (Button) view.findViewById(R.id.vpBtn);
			b.setVisibility(View.GONE);

			((ViewPager) pager).addView(view, 0);
			views.put(position, view); // Add Position

			// A position past the end of vpimgs falls back to R.drawable.cart_tokoplus512, and the
			// sentinel shows R.drawable.noimage.
			if(position <= (vpimgs.size() - 1)) {
				if (vpimgs.get(position).equals("noimage")) {
					aq.id(iv).image(R.drawable.noimage);
				} else {
					// Remote images are loaded with memory and file caching, targeting the
					// picWidth width.
					aq.id(iv).image(vpimgs.get(position), true, true, picWidth, 0, null,
							0, 0.0F);
				}
			}
			else {
				aq.id(iv).image(R.drawable.cart_tokoplus512);
			}
			return view;
		}
		
        @Override
        public void notifyDataSetChanged() {
        	int imagesSize = vpimgs.size();
        	int total = views.size();
        	for(int i = 0; i < total; i++) {
    			int key = views.keyAt(i);
    			View view = views.get(key);
    			ImageView iv = (ImageView) view.findViewById(R.id.vpImgView);
    			Button b = (Button) view.findViewById(R.id.vpBtn);
    			b.setVisibility(View.GONE);

    			if(key <= imagesSize -1 ) {
	        		if (vpimgs.get(key).equals("noimage")) {
						aq.id(iv).image(R.drawable.noimage);
					} else {
						aq.id(iv).image(vpimgs.get(key), true, true, picWidth, 0, null,
								0, 0.0F);
					}
    			}
    			else {
    				aq.id(iv).image(R.drawable.cart_tokoplus512);
    			}
    		}
            super.notifyDataSetChanged();
        }
		
		
		@Override
		public void destroyItem(View collection, int position, Object obj) {
			View view = (View) obj;
			((ViewPager) collection).removeView(view);
			// Removing the entry keeps notifyDataSetChanged from touching pages the pager has
			// dropped.
			views.remove(position);
		}

		@Override
		public void finishUpdate(View container) {	
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {	
		}
	}

	// To get and display Item data
	private void getItemDetail() {
		getItemDetail(null);
	}
	
	/**
	 * Fetches the item by eid behind the pd progress dialog; the callback defaults to
	 * cbItemDetail, and any other name must be a public method of this activity taking (String,
	 * JSONObject, AjaxStatus), such as refreshList.
	 */
	private void getItemDetail(String callback) {
		String s = TextUtils.isEmpty(callback) ? "cbItemDetail" : callback;
		String url = aUrl + "/itemdtl";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("eid", eid);
		pd.setMessage(getString(R.string.loading));
		aq.progress(pd).ajax(url, params, JSONObject.class, this,
				s);
	}

	/**
	 * Maps the chosen action's string id to a state code: selling "0", reserved "1", sold out "2",
	 * and any other id "0".
	 */
	private void stateaction(int id) {
		String uploadUrl = aUrl + "/itemudtsellstatepost";
		String sellstate = "0";
		switch (id) {
		case R.string.selling:
			sellstate = "0";
			break;
		case R.string.reserved:
			sellstate = "1";
			break;
		case R.string.soldout:
			sellstate = "2";
			break;
		}

		// The post is sent only when the current state is known and differs, so picking the
		// current state does nothing.
		if (!TextUtils.isEmpty(ie.sellstate)) {
			if ((!sellstate.equals(ie.sellstate)) == true) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("eid", ""+eid);
				params.put("sellstate", ""+sellstate);
				aq.ajax(uploadUrl, params, JSONObject.class, this,
						"statemodifyCallBack");
			}
		}
	}

	/**
	 * Applies the state echoed in the response rather than the requested one; non-200 statuses are
	 * ignored, and a missing field shows the error toast.
	 */
	public void statemodifyCallBack(String url, JSONObject jo,
			AjaxStatus status) {

		if (status.getCode() == 200) {
			try {
				String result = jo.getString("result");
				String sellstate = jo.getString("sellstate");
				if (result.equals("success")) {
					setTagSellState(sellstate);
				}
			} catch (JSONException e) {
				showToast(getString(R.string.error_message));
			}
		}
	}

	/**
	 * Hides the badge for "0", shows the reserved or sold-out image for "1" or "2", leaves the
	 * badge alone for any other value, and always stores the value in ie.sellstate.
	 */
	private void setTagSellState(String sellstate) {
		if(sellstate.equals("0")) {
			aq.id(R.id.itemdtl_state).visibility(View.GONE);
		} else if(sellstate.equals("1")) {
			// Badge bitmaps are decoded with sampling toward a 200 by 80 size to limit memory.
			aq.id(R.id.itemdtl_state).visible()
			.image(TpBitmapUtil.decodeSampledBitmapFromResource(getResources(), 
					R.drawable.reserved, 200, 80));
		} else if(sellstate.equals("2")) {
			aq.id(R.id.itemdtl_state).visible()
			.image(TpBitmapUtil.decodeSampledBitmapFromResource(getResources(), 
					R.drawable.soldout, 200, 80));
		}
		ie.sellstate = sellstate;
	}

	/**
	 * Comment row adapter on top of BucketListAdapter; rows are built in getBucketElement with a
	 * ViewHolder, and the listeners read each row's data back from tags.
	 */
	@SuppressWarnings("deprecation")
	public class CustomAdapter extends BucketListAdapter<CommentEntity> {
		private Activity mActivity;
		private List<CommentEntity> items;

		public CustomAdapter(Activity ctx, List<CommentEntity> elements) {
			super(ctx, elements);

			this.mActivity = ctx;
			this.items = elements;
		}

		/**
		 * setItems only changes the reference held here; every caller in this activity passes
		 * listitems, the same list given to the constructor.
		 */
		public void setItems(List<CommentEntity> elements) {
			this.items = elements;
		}

		public List<CommentEntity> getItems() {
			return this.items;
		}

		protected View getBucketElement(final int position, final CommentEntity currentElement, View convertView) {
			ViewHolder holder;

			// Views are looked up and listeners attached only when a row is first inflated;
			// recycled rows reuse them, so the per-row data below must be set on every call.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mActivity.getLayoutInflater().inflate(R.layout.phone_comment_item, null);

				holder.userImg = (ImageView) convertView.findViewById(R.id.commentUserImg);
				holder.nm = (TextView) convertView.findViewById(R.id.commentNm);
				holder.regdt = (TextView) convertView.findViewById(R.id.commentRegdt);
				holder.comment = (TextView) convertView.findViewById(R.id.commentText);
				holder.cmtdel = convertView.findViewById(R.id.commentDel);
				holder.cmtedit = convertView.findViewById(R.id.commentEdit);

				holder.cmtdel.setOnClickListener(mCommentDelClickListener);
				holder.cmtedit.setOnClickListener(mCommentEditClickListener);

				convertView.setOnClickListener(mCommentClickListener);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String cmtid = "" + currentElement.cmtid;
			// holder.uid is what mCommentClickListener reads as the reply target.
			holder.uid = currentElement.uid;
			holder.cmtid = cmtid;

			holder.nm.setText("" + currentElement.nm);
			holder.regdt.setText("" + currentElement.regdt);
			holder.comment.setText("" + currentElement.comment);

			// Delete and edit appear only on the signed-in user's own comments; a comment without
			// a uid has "" from cmtListCallBack and gets neither control.
			if (currentElement.uid.equals(session.getUserEID())) {
				aq.id(holder.cmtdel).visible();
				aq.id(holder.cmtedit).visible();
			} else {
				aq.id(holder.cmtdel).visibility(View.GONE);
				aq.id(holder.cmtedit).visibility(View.GONE);
			}

			// These tags carry the comment id, list position and text to the delete and edit
			// listeners, which use the position as an index into listitems.
			holder.cmtdel.setTag(R.id.commentDel, cmtid);
			holder.cmtdel.setTag(R.id.delPostion, position);
			holder.cmtedit.setTag(R.id.commentEdit, cmtid);
			holder.cmtedit.setTag(R.id.editPostion, position);
			holder.cmtedit.setTag(R.id.commentText, "" + currentElement.comment);

			// Avatars load through the Volley ImageLoader, with default_avatar shown while loading
			// and on error; the request is skipped when the URL text is empty.
			String userImg = String.valueOf(currentElement.userImg).replace("0.0.0.0", EtcUtil.debug_ip);
			if (!TextUtils.isEmpty(userImg)) {
				mImageLoader.get(userImg, ImageLoader.getImageListener(holder.userImg, R.drawable.default_avatar,
								R.drawable.default_avatar));
			}
			return convertView;
		}
	}

	/**
	 * Row views cached per row together with the comment's id and author uid; stored as the row
	 * view's tag.
	 */
	class ViewHolder {
		public String cmtid, uid;
		public ImageView userImg;
		public TextView nm;
		public TextView regdt;
		public TextView comment;
		public View cmtdel, cmtedit;
	}


	/**
	 * Posts the deletion of this item; itemdelete(View) calls it only after the user confirms.
	 */
	private void itemdelete() {
		String url = aUrl + "/itemdelpost";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("eid", eid);
		pd.setMessage(getString(R.string.deleting));
		aq.progress(pd).ajax(url, params, JSONObject.class, this,
				"cbItemDelete");
	}

	/**
	 * On success shows a toast and closes the screen; a 200 response with any other result changes
	 * nothing.
	 */
	public void cbItemDelete(String url, JSONObject json, AjaxStatus status) {
		if (status.getCode() == 200) {
			try {
				if (json.getString("result").equals("success")) {
					showToast(getString(R.string.isdeleted));
					finish();
				}
			} catch (JSONException e) {
				showToast(getString(R.string.error_message));
			}
		}
	}

	/**
	 * Requests up to ps comments for this item from the cursor, showing the comment_progress view
	 * rather than a dialog.
	 */
	private void getCommentList() {
		String url = aUrl + "/commentlist";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("itemeid", eid);
		params.put("cursor", cursor);
		params.put("ps", ps);
		aq.progress(R.id.comment_progress).ajax(url, params, JSONObject.class,this,
				"cmtListCallBack");
	}

	/**
	 * Appends each returned comment to listitems, using "" for missing fields and converting regdt
	 * to relative time; a malformed entry stops the loop but keeps the ones parsed before it, and
	 * the finally block refreshes the adapter either way.
	 */
	public void cmtListCallBack(String url, JSONObject json, AjaxStatus status) {
		String rtnString = null;
		if (status.getCode() == 200) {
			try {
				cursor = json.has("cursor") ? json.getString("cursor") : "";				
				// "items" is turned into text and parsed again, so both a JSON array and a string
				// holding one are accepted.
				rtnString = "" + json.get("items");				
				JSONArray jsa = new JSONArray(rtnString);
				
				for (int i = 0, itotal = jsa.length(); i < itotal; i++) {
					CommentEntity ce = new CommentEntity();
					JSONObject jo = new JSONObject(jsa.getString(i));
					ce.cmtid = jo.has("cmtid") ? jo.getString("cmtid") : "";
					ce.itemeid = jo.has("itemeid") ? jo.getString("itemeid") : "";
					ce.touid = jo.has("touid") ? jo.getString("touid") : "";
					ce.tonm = jo.has("tonm") ? jo.getString("tonm") : "";
					ce.uid = jo.has("uid") ? jo.getString("uid") : "";
					ce.nm = jo.has("nm") ? jo.getString("nm") : "";
					ce.comment = jo.has("comment") ? jo.getString("comment") : "";
					ce.regdt = jo.has("regdt") ? jo.getString("regdt") : "";
					ce.regdt = TimeUtil.getRelativeTime(ce.regdt);
					ce.userImg = jo.has("userImg") ? jo.getString("userImg") : "";
					listitems.add(ce);
				}
			} catch (JSONException e) {			
				showToast(getString(R.string.error_message));
			} finally {
				adapter.setItems(listitems);
				adapter.notifyDataSetChanged();
				
				// With a header and footer, the last adapter position is the input footer, so this
				// shows the newest comments for notification launches.
				if(fromNoti) {
					mListView.setSelection(mListView.getAdapter().getCount()-1);
				}
			}
		}
	}

	/**
	 * Alternate callback name for getItemDetail(String); it is handled exactly like cbItemDetail.
	 */
	public void refreshList(String url, JSONObject json, AjaxStatus status) {
		cbItemDetail(url, json, status);
	}
	
	/**
	 * Rebuilds ie and vpimgs from the response, then updates the header, owner controls, shop link
	 * and pager; nm, prc, dtl and mainImg are required, and if one is missing the exception skips
	 * the rest of the parsing while the view updates after it still run.
	 */
	public void cbItemDetail(String url, JSONObject json, AjaxStatus status) {
		if (status.getCode() == 200) {
			vpimgs.clear(); // vpimgs 초기화
			try {
				jsonIntent = json.toString();
				ie.eid = eid;
				ie.nm = json.getString("nm");
				ie.prc = json.getString("prc");
				ie.dtl = json.getString("dtl");
				ie.mainImg = json.getString("mainImg");
				ie.uid = json.has("uid") ? json.getString("uid") : "";
				ie.phone = json.has("phone") ? json.getString("phone") : "";
				ie.qty = json.has("qty") ? json.getString("qty") : "";
				ie.loc = json.has("loc") ? json.getString("loc") : "";
				ie.dealplacedtl = json.has("dealplacedtl") ? json.getString("dealplacedtl") : "";
				// optString gives "" for a missing condition, which hides the condition row.
				ie.cdtion = json.optString("cdtion");
				// A missing or empty sell state counts as "0", which hides the badge.
				ie.sellstate = json.has("sellstate") ? json.getString("sellstate") : "0";
				ie.isreal = json.has("isreal") ? json.getString("isreal") : "";
				
				if (TextUtils.isEmpty(ie.sellstate)) {
					ie.sellstate = "0";
				}
				
				if (TextUtils.isEmpty(ie.cdtion)) {
					aq.id(R.id.itemdtl_cdtion).visibility(View.GONE);
				} else {
					aq.id(R.id.itemdtl_cdtion).visible().text(EtcUtil.getItemCdtion(ie.cdtion));
				}
				
				setTagSellState(ie.sellstate);
				ie.regdt = json.has("regdt") ? json.getString("regdt") : "";
				ie.regdt = TimeUtil.getRelativeTime(ie.regdt);
				// mainImg is itself JSON text keyed file0, file1 and so on; one image is read per
				// key in number order, so {"file0":a,"file1":b} gives [a, b], while a gap in the
				// numbering throws and ends parsing early.
				JSONObject jo = new JSONObject(ie.mainImg);
				int itotal = jo.length();
				for (int i = 0; i < itotal; i++) {
					vpimgs.add((jo.get("file" + i) + "").replace("0.0.0.0", EtcUtil.debug_ip));
				}
				
				String username = json.optString("username");
		        String userRegdt = json.optString("userRegdt");
		        String userImg = json.optString("userImg").replace("0.0.0.0", EtcUtil.debug_ip);	
		        String signupType = json.optString("signupType");
		        String facebookId = json.optString("facebookId");
		        
		        // With no stored avatar, an "FB" signup uses the profile URL SnsUtil builds from
		        // facebookId; other signup types keep none.
		        if(TextUtils.isEmpty(userImg)) {
		        	if(signupType.equals("FB")) {
		        		userImg = SnsUtil.getFbProfileUrl(facebookId); 
		        	} else if (signupType.equals("TW")) {
		        	}
		        }
		        
				if (!TextUtils.isEmpty(userImg)) {		
					ImageView mShopProfile = (ImageView) findViewById(R.id.mss_userImg);
					mImageLoader.get(userImg, ImageLoader.getImageListener(mShopProfile, R.drawable.default_avatar, R.drawable.default_avatar));
				}
		        aq.id(R.id.mss_username).text(username);
		        // since_opened is a format string filled with the relative-days text for the
		        // seller's registration date.
		        aq.id(R.id.mss_since_date).text(String.format(getString(R.string.since_opened), TimeUtil.getRelativeDays(userRegdt)));
		        
			} catch (JSONException e) {				
			}

			// Same sentinel as in onActivityResult: the pager always gets at least one page.
			if (vpimgs.size() == 0) {
				vpimgs.add("noimage");
			}
			aq.id(R.id.item_title).text(ie.nm);
			aq.id(R.id.item_price).text(StringUtil.toCurrencyFormat(ie.prc));
			aq.id(R.id.item_detail).text(ie.dtl);
			aq.id(R.id.deal_place_detail).text(ie.loc);
			
			if (!TextUtils.isEmpty(ie.regdt)) {
				aq.id(R.id.item_dtl_regdt).visible().text(ie.regdt);
			}
			
			if (TextUtils.isEmpty(ie.dealplacedtl)) {
				aq.id(R.id.tvDealPlaceDtl).visibility(View.GONE);
			} else {
				aq.id(R.id.tvDealPlaceDtl).visible().text(ie.dealplacedtl);
			}
			
			if (!TextUtils.isEmpty(ie.qty)) {
				aq.id(R.id.item_qty_title).visible();
				aq.id(R.id.item_qty).text(StringUtil.toNumberFormat(ie.qty));
			}

			uid = ie.uid;
			// The owner view needs a non-empty seller uid equal to the session user; otherwise the
			// contact button shows and owner controls hide.
			if (uid.equals(session.getUserEID()) && !TextUtils.isEmpty(uid)) {
				aq.id(R.id.item_seller_contact).visibility(View.GONE);
				aq.id(R.id.item_sellmodify).visible();
				aq.id(R.id.item_selldelete).visible();
				aq.id(R.id.item_statemodify).visible();
			} else {
				aq.id(R.id.item_seller_contact).visible();
				aq.id(R.id.item_sellmodify).visibility(View.GONE);
				aq.id(R.id.item_selldelete).visibility(View.GONE);
				aq.id(R.id.item_statemodify).visibility(View.GONE);
			}

			// 관리자 계정 수정/삭제 모드 입니다.
			if (session.getEmail().equals("admin@market.example") && session.isLoggedIn()) {
				aq.id(R.id.item_seller_contact).visible();
				aq.id(R.id.item_sellmodify).visible();
				aq.id(R.id.item_selldelete).visible();
				aq.id(R.id.item_statemodify).visible();
			}
			
			// The seller uid is tagged on the shop link, although gomyshopClicked reads ie.uid
			// instead.
			View goShop = findViewById(R.id.mss_gomyshop);			
			goShop.setTag(R.string.go_shop, uid);
			
			// Pages are rebound only after vpimgs is complete, and the indicator is reattached so
			// it counts the new pages.
			viewPager.getAdapter().notifyDataSetChanged();
			pageIndicator.setViewPager(viewPager);
			pageIndicator.notifyDataSetChanged();
		}
	}
	
	/**
	 * Opens the seller's shop; CLEAR_TOP with SINGLE_TOP reuses an existing MyShopActivity in the
	 * task and drops the activities above it.
	 */
	public void gomyshopClicked(View view) {
		Intent i = new Intent(this, MyShopActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("shopUid", ie.uid);
		
		startActivity(i);
	}

	// To support sending comments
	public void sendComment(View v) {
		// check login status
		if (!session.isLoggedIn()) {
			// Guests get a toast and the login dialog instead of posting.
			showToast(getString(R.string.must_login));
			callLoginDialog();  
		} else {
			// get comment text
			String comment = aq.id(R.id.messagebox).getText() + "";
			// The text is trimmed, so whitespace-only input counts as empty and only prompts the
			// user.
			comment = comment.trim();
			if (TextUtils.isEmpty(comment)) {
				showToast(getString(R.string.send_message));
			} else {
				// The recipient defaults to the seller and becomes the chosen commenter only if
				// the text still contains "@name" for the reply target; after tapping a comment by
				// N, "@N: hi" goes to N, but removing the mention sends it to the seller.
				comment_touid = uid; // default value
				if (cmtToUid.size() > 0) {
					CmtToUid ctu = cmtToUid.get(0);
					String nm = String.format("@%s", ctu.toName);
					if (comment.indexOf(nm) > -1) {
						comment_touid = ctu.toUid;
					}
				}

				String uploadUrl = aUrl + "/commentinspost";
				// The Wi-Fi MAC address from networkUtils is sent with the comment.
				String wifimacaddress = networkUtils.getWifiMacAddress();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("itemeid", eid+"");
				params.put("touid", comment_touid);
				params.put("uid", session.getUserEID()+"");
				params.put("nm", session.getName()+"");
				params.put("comment", comment+"");
				params.put("userImg", session.getProfileImageURL());
				params.put("wifimacaddress", wifimacaddress);
				params.put("itemnm", ie.nm);
				// sendCommentCallBack builds the local entry from this text rather than from the
				// response.
				sentComment = comment;
				aq.ajax(uploadUrl, params, JSONObject.class, this,
						"sendCommentCallBack");

				// The request has already taken the recipient, so clearing it here only affects
				// later sends.
				comment_touid = "";
			}
		}
	}

	/**
	 * On success appends an entry built from the session user, sentComment and the server's cmtid
	 * and regdt, so the list matches without a reload.
	 */
	public void sendCommentCallBack(String url, JSONObject jo,
			AjaxStatus status) {
		int code = status.getCode();
		try {
			if (code == 200 && jo.getString("result").equals("success")) {
				CommentEntity ce = new CommentEntity();
				ce.cmtid = jo.getString("cmtid");
				ce.uid = session.getUserEID();
				ce.nm = session.getName();
				ce.comment = sentComment;
				ce.regdt = jo.has("regdt") ? jo.getString("regdt") : "";
				ce.userImg = session.getProfileImageURL();
				ce.regdt = TimeUtil.getRelativeTime(ce.regdt);
			
				listitems.add(ce);
				adapter.setItems(listitems);
				adapter.notifyDataSetChanged();
				// A first comment scrolls to just after the header; otherwise the list selects the
				// position listitems.size() - 1.
				if (listitems.size() == 1) {
					mListView.setSelectionAfterHeaderView();
				} else {
					mListView.setSelection(listitems.size() - 1); // last item
				}
				aq.id(R.id.messagebox).text(R.string.empty);
				cmtToUid.clear();
				showToast(getString(R.string.saved_context));
			}
		} catch (JSONException e) {
			showToast(getString(R.string.error_message));
		}
	}

	/**
	 * Opens ViewPagerActivity with the full mainImg JSON and the tapped page's position as a
	 * string.
	 */
	private View.OnClickListener mViewPagerImgClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// 이미지 전체보기 화면으로 이동
			Intent i = new Intent(ItemDetailActivity.this, ViewPagerActivity.class);
			i.putExtra("images", ie.mainImg);
			i.putExtra("position", "" + v.getTag());
			startActivity(i);
		}
	};

	private View.OnClickListener mCommentClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// touid 설정
			ViewHolder vholder = (ViewHolder) v.getTag();
			String cmtUid = vholder.uid;
			String nm = "" + vholder.nm.getText();
			CmtToUid ctu = new CmtToUid();
			ctu.toName = nm;
			ctu.toUid = cmtUid;
			if (cmtToUid.size() > 0) cmtToUid.clear();
			cmtToUid.add(ctu);
			// 메세지박스에 이름 표시 및 메세지 박스로 포커스 이동		
			EditText msgBox = (EditText) findViewById(R.id.messagebox);
			msgBox.setText(String.format("@%s: ", ctu.toName)); // 메시지 입력창에 사용자 이름을 적어준다					
			msgBox.setSelection(msgBox.getText().length());
			msgBox.requestFocus();
			
			// 마지막 포지션으로 리스트를 이동한다(마지막 포지션은 메세지 박스에 해당)
			mListView.setSelection(mListView.getAdapter().getCount() - 1);
		}
	};

	/**
	 * For the item's owner only, looks up a commenter's phone through /userphone and opens an SMS
	 * about the item; anyone else returns at once.
	 */
	private View.OnClickListener mCommentSmsClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// validate uid of comment & session
			String sessionUid = session.getUserEID();
			if (uid.equals(sessionUid) == false || TextUtils.isEmpty(uid))
				return;

			ViewHolder holder = (ViewHolder) v.getTag();
			String cmtUid = holder.uid;

			String url = aUrl + "/userphone";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("uid", cmtUid);
			pd.setMessage(getString(R.string.loading));
			aq.progress(pd).ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					int code = status.getCode();
					try {
						if (code == 200 && json.getString("result").equals("success")) {
							String phone = json.has("phone") ? json.getString("phone") : "";
							if (TextUtils.isEmpty(phone)) {
								showToast(getString(R.string.not_phonenum));
							} else {
								sendSms(ie.nm, phone);
							}
						}
					} catch (JSONException e) { }
				}
			});
		}
	};

	/**
	 * After confirmation, deletes the comment by cmtid and on success removes the row at the
	 * tagged position; that position was fixed when the row was bound, so it must still match
	 * listitems when the response arrives.
	 */
	private View.OnClickListener mCommentDelClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			final String cmtid = "" + v.getTag(R.id.commentDel);
			// The position tag holds an Integer, read back through its text form.
			final int position = Integer.parseInt("" + v.getTag(R.id.delPostion));
			
			dialog.showAlertDialog(ctx, "",
					getString(R.string.want_delete),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							String url = aUrl + "/commentdelpost";
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("cmtid", cmtid);
							pd.setMessage(getString(R.string.deleting));
							aq.progress(pd).ajax(url, params, JSONObject.class,
									new AjaxCallback<JSONObject>() {
										public void callback(String url,
												JSONObject json,
												AjaxStatus status) {
											if (status.getCode() == 200) {
												try {
													if (json.getString("result")
															.equals("success")) {
														showToast(getString(R.string.isdeleted));
														listitems.remove(position);
														adapter.setItems(listitems);
														adapter.notifyDataSetChanged();
													}
												} catch (JSONException e) {
												}
											}
										}
									});
						}
					}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});
		}
	};

	/**
	 * Opens an edit dialog filled with the tagged text; on success the entry at the tagged
	 * position is patched in place instead of reloading comments.
	 */
	private View.OnClickListener mCommentEditClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			final String cmtid = "" + v.getTag(R.id.commentEdit);
			final String commentText = "" + v.getTag(R.id.commentText);
			final int position = Integer.parseInt("" + v.getTag(R.id.editPostion));

			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog_edittext,
					(ViewGroup) findViewById(R.id.popup_root));
			final EditText edit = (EditText) layout.findViewById(R.id.popup_input);
			edit.setText(commentText);

			DialogUtil.showEditDialog(ItemDetailActivity.this, getString(R.string.editcomments), layout,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							String url = aUrl + "/commentudtpost";
							final String comment = ""	+ aq.id(edit).getText();
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("cmtid", cmtid);
							params.put("comment", comment);							
							pd.setMessage(getString(R.string.loading));
							aq.progress(pd).ajax(url, params, JSONObject.class,
									new AjaxCallback<JSONObject>() {
										public void callback(String url,JSONObject json,AjaxStatus status) {
											if (status.getCode() == 200) {
												try {
													if (json.getString("result").equals("success")) {
														showToast(getString(R.string.edited));
														listitems.get(position).comment = comment;
														adapter.setItems(listitems);
														adapter.notifyDataSetChanged();
													}
												} catch (JSONException e) {}
											}
										}
									});
						}
					}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});
		}
	};

	/**
	 * Request code 110 is the one onActivityResult checks before applying SellActivity's result.
	 */
	public void opensellmodify(View v) {
		Intent i = new Intent(this, SellActivity.class);
		i.putExtra("eid", eid);
		startActivityForResult(i, 110);
	}

	/**
	 * Asks for confirmation before itemdelete() posts the deletion.
	 */
	public void itemdelete(View v) {
		dialog.showAlertDialog(this, "",
				getString(R.string.want_delete),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						itemdelete();
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
	}

	/**
	 * Offers the three sell states; stateaction switches on these string ids, so the dialog's
	 * which value is matched against them.
	 */
	public void statemodify(View v) {
		List<DialogUtil.ActionItem> actions = new ArrayList<DialogUtil.ActionItem>();
		actions.add(new DialogUtil.ActionItem(R.string.selling, R.drawable.selling, R.string.selling));
		actions.add(new DialogUtil.ActionItem(R.string.reserved, R.drawable.reserved, R.string.reserved));
		actions.add(new DialogUtil.ActionItem(R.string.soldout, R.drawable.soldout, R.string.soldout));
		
		if (actions.size() > 0) {	
			Dialog dialog = DialogUtil.makeDialog(ItemDetailActivity.this, actions,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							stateaction(which);
						}
					});
			aq.show(dialog);
		}
	}

	/**
	 * Shares the item name with its formatted price, the eid and the first pager image at 250 by
	 * 250; that image may be the "noimage" sentinel.
	 */
	public void gokakao(View v) {
		String imgSrc = ""; // 카카오 tadaImage	
		int width = 250;
		int height = 250;

		String text = String.format("%s (%s)", ie.nm, StringUtil.toCurrencyFormat(ie.prc));
		
		if (vpimgs.size() > 0) {
			try {
				imgSrc = vpimgs.get(0);
			} catch (IndexOutOfBoundsException e) {

			} catch (Exception e) {

			}
		}

		KakaoTalkUtil.sendKakaoTalkLink(ctx, text, eid, imgSrc, width, height);
	}

	/**
	 * With no phone, the dialog has one not_phonenum entry, which matches no case in action and
	 * does nothing when chosen; with a phone, it offers SMS or dialing.
	 */
	public void itemSellerContact(View v) {
		List<DialogUtil.ActionItem> actions = new ArrayList<DialogUtil.ActionItem>();
		if(TextUtils.isEmpty(ie.phone)) {
			actions.add(new DialogUtil.ActionItem(R.string.not_phonenum, R.drawable.phone_512, R.string.not_phonenum));
		} else {
			actions.add(new DialogUtil.ActionItem(R.string.sendsms, R.drawable.sms_128, R.string.sendsms));
			actions.add(new DialogUtil.ActionItem(R.string.callphone, R.drawable.phone_512, R.string.callphone));
		}

		if (actions.size() > 0) {
			Dialog dialog = DialogUtil.makeDialog(ItemDetailActivity.this, actions,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							action(which);
						}
					});
			aq.show(dialog);
		}
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
	 * needed.
	 */
	private void action(int id) {
		switch (id) {
		case R.string.sendsms:
			sendSms(ie.nm, ie.phone);
			break;
		case R.string.callphone:
			Intent sendIntent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + ie.phone));
			startActivity(sendIntent);

			break;
		}
	}
	
	// 문자보내기, 메시지 바디에 물품명을 넣어준다. 
	@SuppressLint("NewApi")
	private void sendSms(String body, String phone) {
		// The item name is placed into the default_sms_message format as the message body.
		String smsBody = String.format(getString(R.string.default_sms_message), body);
		
		Intent sendIntent;
		// From API 19, a SENDTO smsto: intent goes to the default SMS app when one is set, and
		// Uri.encode keeps characters such as + intact; earlier versions use the mms-sms view type
		// with an address extra.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  // 4.4
			String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(this);
			sendIntent = new Intent(Intent.ACTION_SENDTO);
			sendIntent.setData(Uri.parse("smsto:" + Uri.encode(phone)));
			sendIntent.putExtra("sms_body", smsBody); 
			
			if (defaultSmsPackageName != null) {
				sendIntent.setPackage(defaultSmsPackageName);
			}
			
		} else {
			sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.putExtra("sms_body", smsBody); 
			sendIntent.putExtra("address", phone);
			sendIntent.setType("vnd.android-dir/mms-sms");
		}
		startActivity(sendIntent); 
	}
}
