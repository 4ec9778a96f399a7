/*
 * Shows a shop's reviews in a pull-to-refresh list and lets a logged-in user post a new review
 * with a star rating. onCreate builds the list, its header and the empty/error layout, then
 * getReviewList asks the server for the reviews of the shopUid from the intent. reviewListCallBack
 * parses the reply into listitems, the one list shared by the adapter and every callback.
 * sendReview posts the typed text and rating, and sendReviewCallBack puts the saved review at the
 * top. The async calls name their callback methods by string, so those names and their (String,
 * JSONObject, AjaxStatus) signatures must stay as written.
 */
package com.fenvenor.tokoplus.myshop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenvenor.tokoplus.R;
import com.fenvenor.tokoplus.entity.ReviewEntity;
import com.fenvenor.tokoplus.util.DialogUtil;
import com.fenvenor.tokoplus.util.EtcUtil;
import com.fenvenor.tokoplus.util.StringUtil;
import com.fenvenor.tokoplus.util.TimeUtil;
import com.fenvenor.tokoplus.widget.BucketListAdapter;
import com.fenvenor.tokoplus.widget.EmptyLayout;
import com.fenvenor.tokoplus.widget.LoginResourceActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewActivity extends LoginResourceActivity {

	private LayoutInflater inflater;
	private ListView mListView;
	/**
	 * Backing list for the adapter. Reviews are only ever added to it or removed from it in place,
	 * so the adapter and the callbacks always see the same instance.
	 */
	private ArrayList<ReviewEntity> listitems;
	private CustomAdapter adapter;
	private EmptyLayout mEmptyLayout;

	private String shopUid;
	private String uid;
	/**
	 * Starts empty. Each list reply overwrites it with the server's "cursor" value, or with ""
	 * when that key is absent, and the next request sends it back.
	 */
	private String cursor="";
	/**
	 * Sent as the ps request parameter with every list request.
	 */
	private int ps = 400;
	private boolean mLockListView;


	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		if (intent != null) {
			// Concatenating with "" turns a missing extra into the text "null" rather than a null
			// reference.
			shopUid = "" + intent.getExtras().get("shopUid");
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			setContentView(R.layout.phone_myshop);
			((ImageView)findViewById(R.id.ivMyShop)).setImageResource(R.drawable.user256dark);
			mListView = ((PullToRefreshListView) findViewById(R.id.myshop_list)).getRefreshableView();
			mListView.setDividerHeight(1);

			ViewGroup lvHeader = (ViewGroup)inflater.inflate(R.layout.phone_myshop_review_header, mListView, false);
			// The header is added before setAdapter because older ListView versions reject
			// addHeaderView once an adapter is set.
			mListView.addHeaderView(lvHeader);

			listitems=new ArrayList<ReviewEntity>();
			adapter = new CustomAdapter(this, listitems);
			adapter.setBackgroundColor(getResources().getColor(R.color.facebook_lightgray));
			adapter.enableAutoMeasure(230);
			mListView.setAdapter(adapter);

			// Wraps the list so error and empty messages can replace it. The error button calls
			// getReviewList again.
			mEmptyLayout = new EmptyLayout(this, mListView);
			mEmptyLayout.setErrorMessage(getString(R.string.error_message));
			mEmptyLayout.setEmptyMessage(getString(R.string.empty_message));
			mEmptyLayout.setErrorButtonClickListener(mErrorClickListener);

			getReviewList();
			// The click is bound by method name, so sendReview must stay public and take a single
			// View.
			aq.id(R.id.mr_btnSendMessage).clicked(this, "sendReview");
		}
	}

	// when finish a sub activity
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getReviewList(){
		String url = aUrl+"/reviewlist";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("shopUid", shopUid);
		params.put("cursor", cursor);
		params.put("ps", ps);
		// The progress dialog pd is shown while the request runs. Results arrive in
		// reviewListCallBack.
		aq.progress(pd).ajax(url, params, JSONObject.class, this, "reviewListCallBack");
	}

	/**
	 * New entries are appended to listitems rather than replacing it, so a retry through the error
	 * button adds to whatever rows are already shown.
	 */
	public void reviewListCallBack(String url, JSONObject json, AjaxStatus status) {
		if(status.getCode() == 200){
			try {
				cursor = json.has("cursor")? json.getString("cursor"):"";

				// The value is stringified and then re-parsed. A missing "reviews" key throws
				// JSONException, which shows the error layout.
				JSONArray jsa = new JSONArray(""+json.get("reviews"));
				int itotal = jsa.length();
				if(itotal == 0) {
					showToast(getString(R.string.no_reviews));
				}

				for(int i=0; i < itotal; i++){
					ReviewEntity re = new ReviewEntity();
					JSONObject jo = new JSONObject(jsa.getString(i));
					re.rvid = jo.has("rvid")? jo.getString("rvid") : "";
					re.shopUid = jo.has("shopUid")? jo.getString("shopUid") : "";
					re.uid = jo.has("uid")? jo.getString("uid") : "";
					re.nm = jo.has("nm")? jo.getString("nm") : "";
					re.review = jo.has("review")? jo.getString("review") : "";
					// A missing rating becomes 0. A value such as 4.5 becomes 4.5f.
					re.rating = jo.has("rating")? (float) jo.getDouble("rating") : 0;
					re.regdt = jo.has("regdt")? jo.getString("regdt") : "";
					re.userImg = jo.has("userImg")? jo.getString("userImg") : "";

					listitems.add(re);
				}

			} catch (JSONException e) {
				mEmptyLayout.showError();
			}finally{
				// This runs in finally, so entries parsed before a JSON error are still handed to
				// the adapter and displayed.
				adapter.setItems(listitems);
				adapter.notifyDataSetChanged();
			}
		} else {
			mEmptyLayout.showError();
		}
	}

	/**
	 * Not logged in: the user gets a toast and the login dialog, and nothing is sent. A message
	 * that is empty after trimming only shows a hint toast.
	 */
	public void sendReview(View v) {
		if(!session.isLoggedIn()) {
			showToast(getString(R.string.must_login));
			callLoginDialog();
		} else {
			String review = ""+aq.id(R.id.mr_messagebox).getText();
			review = review.trim();

			if(TextUtils.isEmpty(review)) {
				showToast(getString(R.string.send_message));
			} else {
				RatingBar rating = (RatingBar) findViewById(R.id.mr_rating);

				String uploadUrl = aUrl + "/reviewinspost";

				String wifimacaddress = networkUtils.getWifiMacAddress();

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("shopUid", shopUid);
				// Concatenating with "" sends the text "null" when the session value is null.
				params.put("uid", session.getUserEID()+"");
				params.put("nm", session.getName()+"");
				params.put("review", review+"");
				// The float becomes text, so 3.5 stars is sent as "3.5".
				params.put("rating", rating.getRating()+"");
				params.put("userImg", "");
				params.put("wifimacaddress", wifimacaddress);
				aq.ajax(uploadUrl, params, JSONObject.class, this, "sendReviewCallBack");
			}
		}
	}

	/**
	 * A non-200 status short-circuits before json is read. A result other than "success" does
	 * nothing. A missing "rvid" lands in the catch and shows the error toast.
	 */
	public void sendReviewCallBack(String url, JSONObject json, AjaxStatus status) {
		int code = status.getCode();
		try {
			if (code == 200 && json.getString("result").equals("success")) {
				RatingBar rating = (RatingBar) findViewById(R.id.mr_rating);

				ReviewEntity re = new ReviewEntity();
				re.rvid = json.getString("rvid");
				re.uid = session.getUserEID();
				re.nm = session.getName();
				// The message box is read here, before it is cleared below, so the new row keeps
				// the text that was sent. The rating is likewise read from the bar as it is now.
				re.review = ""+ aq.id(R.id.mr_messagebox).getText();
				re.regdt = json.has("regdt")? json.getString("regdt") : "";
				re.rating = rating.getRating();
				// The server's regdt is replaced by TimeUtil's relative form. Rows loaded by
				// reviewListCallBack keep the raw regdt string.
				re.regdt = TimeUtil.getRelativeTime(re.regdt);

				// Inserting at index 0 puts the newest review first, and setSelection(0) scrolls
				// back to the top so it is visible.
				listitems.add(0, re);
				adapter.setItems(listitems);
				adapter.notifyDataSetChanged();
				if(listitems.size() > 0) {
					mListView.setSelection(0);
				}
				aq.id(R.id.mr_messagebox).text(R.string.empty);

				showToast(getString(R.string.saved_context));
			}
		} catch (JSONException e) {
			showToast(getString(R.string.error_message));
		}
	}

	/**
	 * Adapter that binds each ReviewEntity to a phone_myshop_review_item row. It keeps its own
	 * reference to the list, which setItems swaps.
	 */
	public class CustomAdapter extends BucketListAdapter<ReviewEntity>{
		private List<ReviewEntity> items;
		private Activity mActivity;

		public CustomAdapter(Activity ctx, List<ReviewEntity> elements) {
			super(ctx, elements);
			this.mActivity = ctx;
			this.items = elements;
		}

		public void setItems(List<ReviewEntity> elements){
			this.items = elements;
		}

		public List<ReviewEntity> getItems(){
			return this.items;
		}

		@Override
		protected View getBucketElement(int position, ReviewEntity currentElement, View convertView) {
			final ViewHolder holder;

			if (convertView == null)
			{
				convertView = mActivity.getLayoutInflater().inflate(R.layout.phone_myshop_review_item, null);

				holder = new ViewHolder();
				holder.userImg = (ImageView) convertView.findViewById(R.id.myshopReviewUserImg);
				holder.ratingBar = (RatingBar) convertView.findViewById(R.id.myshop_review_item_rating);
				holder.nm = (TextView) convertView.findViewById(R.id.myshopReviewNm);
				holder.regdt = (TextView) convertView.findViewById(R.id.myshopReviewRegdt);
				holder.review = (TextView) convertView.findViewById(R.id.myshopReviewText);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}


			String rvidStr = ""+currentElement.rvid;

			holder.uid = StringUtil.defaultString(currentElement.uid);
			holder.shopUid = StringUtil.defaultString(currentElement.shopUid);
			holder.nm.setText(StringUtil.defaultString(currentElement.nm));
			holder.review.setText(StringUtil.defaultString(currentElement.review));
			holder.regdt.setText(StringUtil.defaultString(currentElement.regdt));

			holder.ratingBar.setRating(currentElement.rating);

			String userImgUrl = StringUtil.defaultString(currentElement.userImg).replace("0.0.0.0", EtcUtil.debug_ip);
			if(TextUtils.isEmpty(userImgUrl)){
				holder.userImg.setImageResource(R.drawable.default_avatar512);
			} else {
				aq.id(holder.userImg).image(userImgUrl);
			}

			convertView.setOnClickListener(mCommentClickListener);

			return convertView;

		}

	}

	/**
	 * Caches the views of one row so that rebinding a recycled row needs no view lookups.
	 */
	class ViewHolder
	{
		public String rvid,shopUid,uid;
		public ImageView userImg;
		public RatingBar ratingBar;
		public TextView nm, regdt, review;
	}


	private View.OnClickListener mErrorClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			getReviewList();
		}
	};

	// 클릭 리스너
	private View.OnClickListener mCommentClickListener = new View.OnClickListener() {

		public void onClick(View v) {
		}
	};

	// 삭제버튼 누르면
	private View.OnClickListener mCommentDelClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// The clicked view must carry the comment id under commentDel and a numeric list index
			// under delPostion, otherwise parseInt throws.
			final String cmtid ="" + v.getTag(R.id.commentDel);
			final int position = Integer.parseInt(""+v.getTag(R.id.delPostion));

			// Nothing is sent until the user confirms. The second listener only cancels the
			// dialog.
			dialog.showAlertDialog(ctx,"",getString(R.string.want_delete), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						String url = aUrl+"/commentdelpost";

						Map<String, Object> params = new HashMap<String, Object>();
						params.put("cmtid", cmtid);
						pd.setMessage(getString(R.string.deleting));
						aq.progress(pd).ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
							@Override
							public void callback(String url, JSONObject json, AjaxStatus status) {
								if(status.getCode() == 200){
									try {
										if (json.getString("result").equals("success" )) {
											showToast(getString(R.string.isdeleted));
											// The row is removed by the index captured when the
											// button was clicked, and only after the server
											// reports "success".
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
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}
			);
		}
	};

	// 수정버튼 누르면
	private View.OnClickListener mCommentEditClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// The clicked view must carry the comment id, the current text and a numeric index
			// under editPostion. The text is used to prefill the edit box.
			final String cmtid = ""+v.getTag(R.id.commentEdit);
			String commentText = ""+v.getTag(R.id.commentText);
			final Integer position = Integer.parseInt(""+v.getTag(R.id.editPostion));

			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog_edittext,(ViewGroup) findViewById(R.id.popup_root));
			final EditText edit = (EditText)layout.findViewById(R.id.popup_input);
			edit.setText(commentText);

			DialogUtil.showEditDialog(ReviewActivity.this,getString(R.string.editcomments), layout,
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						String url = aUrl+"/commentudtpost";
						// The edited text is read when OK is pressed, not when the dialog opens.
						String comment = ""+aq.id(edit).getText();

						Map<String, Object> params = new HashMap<String, Object>();
						params.put("cmtid", cmtid);
						params.put("comment", comment);
						pd.setMessage(getString(R.string.loading));
						aq.progress(pd).ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
							@Override
							public void callback(String url, JSONObject json, AjaxStatus status) {
								if(status.getCode() == 200){
									try {
										if(json.getString("result").equals("success" )){
											showToast(getString(R.string.edited));
											// On "success" the adapter is only refreshed.
											// listitems itself is not changed here.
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
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}
			);
		}
	};
}
