/*
 * Shows, in a pull-to-refresh list, the accounts that the server's followinglist endpoint returns
 * for the shop id passed in the launching intent. onCreate builds the list, the CustomAdapter and
 * an EmptyLayout, then calls getFollowedList. That method posts the shop id as flwer along with
 * the stored cursor and ps, and the reply reaches followerListCallBack by name. The callback fills
 * FollowEntity rows from flws into the shared listitems, refreshes the adapter, or shows the empty
 * or error state. Two comment listeners ask for confirmation or new text in a dialog and then post
 * a delete or an update for a comment id.
 */
package com.fenvenor.tokoplus.myshop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenvenor.tokoplus.R;
import com.fenvenor.tokoplus.entity.FollowEntity;
import com.fenvenor.tokoplus.util.DialogUtil;
import com.fenvenor.tokoplus.util.StringUtil;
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

/**
 * Uses aUrl, aq, pd, ctx, dialog and showToast without declaring them, so they must be inherited
 * through LoginResourceActivity.
 */
public class FollowingActivity extends LoginResourceActivity {

	private ListView mListView;
	private CustomAdapter adapter;
	private LayoutInflater inflater;
	/**
	 * The same list object is held by the adapter, so the appends in the list callback and the
	 * removal in the delete callback show up after notifyDataSetChanged.
	 */
	private ArrayList<FollowEntity> listitems;
	private String shopUid;
	private String uid;
	private boolean mLockListView;
	
	/**
	 * Empty on the first request. After each 200 reply it holds the reply's cursor, or "" when
	 * that key is absent, and getFollowedList sends it next time.
	 */
	private String cursor = "";
	/**
	 * Sent unchanged as the ps parameter of every following list request.
	 */
	private int ps = 400;
	private EmptyLayout mEmptyLayout;
	/**
	 * Retry hook for the EmptyLayout error button. It reuses the last stored cursor and appends
	 * any new rows after those already loaded.
	 */
	private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getFollowedList();
		}
	};
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		// With no intent, nothing below runs: no content view is set and no request is sent.
		if(intent!=null){
			// An absent extra becomes the text "null" through the concatenation, and that text
			// would be sent as flwer.
			shopUid = ""+intent.getExtras().get("shopUid");
			inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			setContentView(R.layout.phone_myshop);
			
			ImageView ivMyShop = (ImageView) findViewById(R.id.ivMyShop);
			ivMyShop.setImageResource(R.drawable.user256dark);
			
			// The adapter belongs on the ListView inside the PullToRefreshListView, which
			// getRefreshableView returns.
			mListView = ((PullToRefreshListView) findViewById(R.id.myshop_list)).getRefreshableView();
			mListView.setDividerHeight(1);
			listitems = new ArrayList<FollowEntity>();
			
			// Passing listitems itself, not a copy, is what keeps the adapter in step with later
			// changes to that list.
			adapter = new CustomAdapter(this, listitems);
			adapter.setBackgroundColor(getResources().getColor(R.color.facebook_lightgray));
			adapter.enableAutoMeasure(230);
			mListView.setAdapter(adapter);
			
			mEmptyLayout = new EmptyLayout(this, mListView);
			mEmptyLayout.setErrorMessage(getString(R.string.error_message));
			// Unlike the follower screen, the empty state here uses the no_following text.
			mEmptyLayout.setEmptyMessage(getString(R.string.no_following));
			mEmptyLayout.setErrorButtonClickListener(mErrorClickListener);
			
			getFollowedList();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	/**
	 * Posts flwer (the shop id), cursor and ps to aUrl plus /followinglist with pd as the progress
	 * dialog. The reply is delivered by reflection to the public method named
	 * followerListCallBack, so that name and its three parameters must match exactly.
	 */
	private void getFollowedList(){
		String url = aUrl+"/followinglist";
		
		Map<String, Object> params = new HashMap<String, Object>();		
		params.put("flwer", shopUid);
		params.put("cursor", cursor);
		params.put("ps", ps);
		aq.progress(pd).ajax(url, params, JSONObject.class, this, "followerListCallBack");
	}
	
	/**
	 * Parses only HTTP 200 replies; other codes show the error state. A reply with flws of
	 * [{"shopname":"A","itemCnt":"7"}] and no cursor key appends one row with empty texts except
	 * shopname and itemCnt, and it resets cursor to "".
	 */
	public void followerListCallBack(String url, JSONObject json, AjaxStatus status){
		if(status.getCode()==200){
			try {
				cursor = json.has("cursor")?json.getString("cursor"):"";
				
				// flws is turned to text and parsed again, so either an array or a string holding
				// an array is accepted. A missing or malformed flws throws JSONException and goes
				// to the error branch.
				JSONArray jsa = new JSONArray(""+json.get("flws"));
				int itotal = jsa.length();
				// Shows the empty message but does not return early; the finally block still
				// refreshes the adapter.
				if(itotal==0){ mEmptyLayout.showEmpty(); }
				for(int i=0; i<itotal; i++){
					FollowEntity fe = new FollowEntity();
					JSONObject jo = new JSONObject(jsa.getString(i));
					// Each field falls back to "" when its key is missing, so the adapter always
					// receives a string for these seven fields.
					fe.flwid = jo.has("flwid")?jo.getString("flwid"):"";
					fe.userImg = jo.has("userImg")?jo.getString("userImg"):"";
					fe.shopname = jo.has("shopname")?jo.getString("shopname"):"";
					fe.sinceDt = jo.has("sinceDt")?jo.getString("sinceDt"):"";
					fe.flwCnt = jo.has("flwCnt")?jo.getString("flwCnt"):"";
					fe.itemCnt = jo.has("itemCnt")?jo.getString("itemCnt"):"";
					fe.shopInfo = jo.has("shopInfo")?jo.getString("shopInfo"):"";
					listitems.add(fe);
				} 
				
			} catch (JSONException e) {
				// Entries parsed before the failure remain in listitems and are displayed by the
				// finally block.
				mEmptyLayout.showError();
			} finally {
				// Runs on both success and parse failure, redrawing from the same list object the
				// adapter already holds.
				adapter.setItems(listitems);
				adapter.notifyDataSetChanged();
			}
		}
		else {
			mEmptyLayout.showError();
		}
	}
	
	private View.OnClickListener mCommentClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}

	};

	private View.OnClickListener mCommentDelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final String cmtid = ""+v.getTag(R.id.commentDel);
			// The row index comes from tag R.id.delPostion, and a non-numeric or missing tag
			// throws here. The value is captured now and used only after the server confirms the
			// delete.
			final int position = Integer.parseInt(""+v.getTag(R.id.delPostion));
			dialog.showAlertDialog(ctx, "", getString(R.string.want_delete), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String url = aUrl+"/commentdelpost";
					Map<String, Object> params = new HashMap<String, Object>();		
					params.put("cmtid", cmtid);

					pd.setMessage(getString(R.string.deleting));
					// Removal happens only for a 200 status with result equal to success. A
					// JSONException from a missing result key is caught and ignored, so the list
					// stays as it was.
					aq.progress(pd).ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
						@Override
						public void callback(String url, JSONObject json, AjaxStatus status) {
							if(status.getCode()==200){
								try {
									String result = json.getString("result");
									if(result.equals("success")){
										showToast(getString(R.string.isdeleted));
										// Index-based removal: with three rows, position 0 removes
										// the first row and leaves the other two at indexes 0 and
										// 1.
										listitems.remove(position);
										adapter.setItems(listitems);
										adapter.notifyDataSetChanged();
									}
								} catch (JSONException e) {}
							}					
						}

					});
				}
			}, new DialogInterface.OnClickListener() {
				// Cancelling dismisses the dialog without sending a request.
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
		}
	};

	private View.OnClickListener mCommentEditClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reads the comment id and current text from the view's tags. The text prefills the
			// input box, and an absent text tag appears as the word null.
			final String cmtid = "" + v.getTag(R.id.commentEdit);
			String commentText = "" + v.getTag(R.id.commentText);
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog_edittext, (ViewGroup) findViewById(R.id.popup_root));
			final EditText edit = (EditText) layout.findViewById(R.id.popup_input);
			edit.setText(commentText);
			DialogUtil.showEditDialog(FollowingActivity.this, getString(R.string.editcomments), layout,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							String url = aUrl+"/commentudtpost";
							// Reads the edited text at the moment of confirmation, through aq
							// bound to the EditText.
							String comment = ""+aq.id(edit).getText();
							Map<String, Object> params = new HashMap<String, Object>();		
							params.put("cmtid", cmtid);
							params.put("comment", comment);

							pd.setMessage(getString(R.string.loading));
							aq.progress(pd).ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
								@Override
								public void callback(String url, JSONObject json, AjaxStatus status) {
									if(status.getCode()==200){
										try {
											String result = json.getString("result");
											if(result.equals("success")){
												showToast(getString(R.string.edited));
												// Redraws without changing any entry in listitems.
												adapter.setItems(listitems);
												adapter.notifyDataSetChanged();
											}
										} catch (JSONException e) {}
									}					
								}

							});
						}
					}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					});
		}

	};

	/**
	 * Adapter that BucketListAdapter drives through getBucketElement, one call per FollowEntity.
	 * It keeps its own items reference to the list it was built with.
	 */
	public class CustomAdapter extends BucketListAdapter<FollowEntity> {
		private List<FollowEntity> items;
		private Activity mActivity;

		public CustomAdapter(Activity ctx, List<FollowEntity> elements) {
			super(ctx, elements);
			mActivity = ctx;
			items = elements;
		}

		/**
		 * Reassigns only this class's field. The calls in this activity always pass the listitems
		 * object that was given to the constructor.
		 */
		public void setItems(List<FollowEntity> elements) {
			items = elements;
		}

		public List<FollowEntity> getItems() {
			return items;
		}


		@Override
		protected View getBucketElement(int position, FollowEntity currentElement, View convertView) {
			ViewHolder holder = null;
			// The ViewHolder pattern: inflate and look up child views once, store the holder in
			// the view's tag, and reuse it when the list recycles the view.
			if (convertView == null) {
				convertView = mActivity.getLayoutInflater().inflate(R.layout.phone_myshop_follow_item,null);
				holder = new ViewHolder();
				holder.userImg = (ImageView) convertView.findViewById(R.id.mf_user_img);
				holder.shopname = (TextView) convertView.findViewById(R.id.mf_shopname);
				holder.sinceDt = (TextView) convertView.findViewById(R.id.mf_since_dt);
				holder.flwCnt = (TextView) convertView.findViewById(R.id.mf_follower_cnt);
				holder.itemCnt = (TextView) convertView.findViewById(R.id.mf_item_cnt);
				holder.btnFlw = convertView.findViewById(R.id.mf_btn_flw);
				holder.shopInfo = (TextView) convertView.findViewById(R.id.mf_shopinfo);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Every text view is rewritten on each bind, so a reused row shows only the current
			// element's text.
			holder.uid = StringUtil.defaultString(currentElement.uid);
			holder.shopname.setText(StringUtil.defaultString(currentElement.shopname));
			holder.sinceDt.setText(StringUtil.defaultString(currentElement.sinceDt));
			holder.flwCnt.setText(StringUtil.defaultString(currentElement.flwCnt));
			holder.itemCnt.setText(StringUtil.defaultString(currentElement.itemCnt));
			holder.shopInfo.setText(StringUtil.defaultString(currentElement.shopInfo));

			convertView.setOnClickListener(mCommentClickListener);
			return convertView;
		}
	}

	/**
	 * Holds a row's child views and two id strings, so getBucketElement can rebind a recycled row
	 * without new lookups.
	 */
	class ViewHolder {
		public String uid;
		public String flwid;
		public ImageView userImg;
		public TextView shopname;
		public TextView sinceDt;
		public TextView flwCnt;
		public TextView itemCnt;
		public View btnFlw;	
		public TextView shopInfo;
	}
	
}
