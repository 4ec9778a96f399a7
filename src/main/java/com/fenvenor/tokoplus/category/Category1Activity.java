/*
 * Shows a fixed list of thirteen shopping categories in a bucket-style list with empty header and
 * footer views, and opens CategoryItemsActivity for the tapped category. A scroll listener
 * estimates the list's scroll offset and feeds it to a three-state quick-return machine that
 * translates the bottom bar. The inner adapter binds each cell through a ViewHolder kept in the
 * view's tag, and the shared click listener reads that tag back to get the category name.
 */
package com.fenvenor.tokoplus.category;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.fenvenor.tokoplus.R;
import com.fenvenor.tokoplus.entity.CategoryEntity;
import com.fenvenor.tokoplus.util.DebugUtil;
import com.fenvenor.tokoplus.util.TpBitmapUtil;
import com.fenvenor.tokoplus.widget.BucketListAdapter;
import com.fenvenor.tokoplus.widget.LoginResourceActivity;

import java.util.ArrayList;
import java.util.List;

public class Category1Activity extends LoginResourceActivity {
	/**
	 * ONSCREEN moves the bar down one pixel per scrolled pixel, OFFSCREEN keeps it pushed past its
	 * own height, and RETURNING slides it back in as the user scrolls up.
	 */
	private static final int STATE_ONSCREEN = 0;
	private static final int STATE_OFFSCREEN = 1;
	private static final int STATE_RETURNING = 2;
	private LayoutInflater inflater;
	private ListView mListView;
	private ArrayList<CategoryEntity> listitems;

	private CustomAdapter adapter;
	private ViewGroup wrapBtnSell;
	private TranslateAnimation anim;
	/**
	 * Reference offset for the hidden and returning states: the deepest offset reached while
	 * hidden, or a floor reset once the bar is fully back.
	 */
	private int mMinRawY = 0;
	private int mState = STATE_ONSCREEN;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_category);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mListView = (ListView) findViewById(R.id.category_list);

		ctx = this;
		aq = new AQuery(this);

		aUrl = DebugUtil.getServerUrl(this);

		ViewGroup mHeaderLinearLayout = (ViewGroup) inflater.inflate(R.layout.phone_empty_header, mListView, false);
		// The header takes list position 0, which is why onScroll subtracts one from the first
		// visible position.
		mListView.addHeaderView(mHeaderLinearLayout, null, false);

		ViewGroup mFootLinearLayout = (ViewGroup) inflater.inflate(R.layout.phone_empty_footer, mListView, false);
		mListView.addFooterView(mFootLinearLayout, null, false);

		ImageView ivCategorye = (ImageView)findViewById(R.id.ivCategorye);
		ivCategorye.setImageBitmap(
			TpBitmapUtil.decodeSampledBitmapFromResource(getResources(), R.drawable.categorize64dark, 100, 100));

		// Each entry pairs a drawable id with a string resource id, and this order is the display
		// order; the adapter resolves the string when it binds a cell.
		listitems = new ArrayList<CategoryEntity>();
		listitems.add(new CategoryEntity(R.drawable.motorcycle, R.string.motorcycle));
		listitems.add(new CategoryEntity(R.drawable.car, R.string.CarsAndOtherVehicles));
		listitems.add(new CategoryEntity(R.drawable.t_shirt, R.string.Clothing));
		listitems.add(new CategoryEntity(R.drawable.purse, R.string.FashionAccessoriesShoes));
		listitems.add(new CategoryEntity(R.drawable.stroller, R.string.ToysKidsAndBaby));
		listitems.add(new CategoryEntity(R.drawable.iphone, R.string.Electronics));
		listitems.add(new CategoryEntity(R.drawable.sofa, R.string.HomeAndGarden));
		listitems.add(new CategoryEntity(R.drawable.ticket, R.string.Hobbies));
		listitems.add(new CategoryEntity(R.drawable.food, R.string.FoodAndBeverages));
		listitems.add(new CategoryEntity(R.drawable.home_catgory, R.string.RealEstate));
		listitems.add(new CategoryEntity(R.drawable.workers, R.string.Services));
		listitems.add(new CategoryEntity(R.drawable.free_badge, R.string.FreeStuff));
		listitems.add(new CategoryEntity(R.drawable.everythingelse_badge, R.string.EverythingElse));

		wrapBtnSell = (ViewGroup) findViewById(R.id.wrap_bottom);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// Quick-return: slide the bottom bar out while scrolling down, back in while scrolling up
			@SuppressLint("NewApi")
			@Override
			public void onScroll(AbsListView view, int firstVisiblePosition,
					int visibleItemCount, int totalItemCount) {
				// Assumes every row is as tall as the first visible child. For example, first
				// visible position 3 gives pos 2; with height 120 and top -30 the offset is
				// 2*120+30 = 270.
				int nScrollY = 0;
				if(mListView.getChildAt(0) != null){
					int pos = mListView.getFirstVisiblePosition()-1;
					View lv0 = mListView.getChildAt(0);
					int nItemY = lv0.getTop();
					int nItemHeight = lv0.getHeight();
					nScrollY = nItemHeight * pos - nItemY;
				}

				// While the header is on screen pos is -1 and the estimate is negative, so it is
				// clamped to 0.
				if(nScrollY < 0) nScrollY = 0;

				// The bar height is read on every call and serves as the hide threshold.
				int mQuickReturnHeight = wrapBtnSell.getHeight();
		    	int rawY = nScrollY;
		    	int translationY = 0;
		    	switch (mState) {
		    	case STATE_OFFSCREEN :
		    		// While hidden, mMinRawY follows the deepest offset, and any upward movement
		    		// starts the return.
		    		if (rawY >= mMinRawY) {
		    			mMinRawY = rawY;
		    		} else {
		    			mState = STATE_RETURNING;
		    		}
		    		translationY  = rawY;

		    		break;

		    	case STATE_ONSCREEN :
		    		// Once the offset exceeds the bar's height the bar is fully pushed out, so the
		    		// state switches and that offset is recorded.
		    		if (rawY > mQuickReturnHeight) {
		    			mState = STATE_OFFSCREEN;
		    			mMinRawY = rawY;
		    		}

		    		translationY = rawY;
		    		break;

		    	case STATE_RETURNING:
		    		// Example: hidden at mMinRawY 900 with a 100px bar; scrolling up to 850 gives
		    		// 50 (half shown), and 800 gives 0 (fully shown).
		    		translationY = (rawY - mMinRawY) + mQuickReturnHeight;
		    		System.out.println(translationY);

		    		if (translationY < 0) {
		    			translationY = 0;
		    			// Resetting the floor to rawY plus the bar height makes the next downward
		    			// scroll push the bar out by exactly the distance scrolled from here.
		    			mMinRawY = rawY + mQuickReturnHeight;
		    		}

		    		// Reaching the top of the list always restores the bar and the initial state.
		    		if (rawY == 0) {
		    			mState = STATE_ONSCREEN;
		    			translationY = 0;
		    		}

		    		// Scrolling back down past the hide point returns to the hidden state, with
		    		// the new deepest offset recorded.
		    		if (translationY > mQuickReturnHeight) {
		    			mState = STATE_OFFSCREEN;
		    			mMinRawY = rawY;
		    		}
		    		break;
				}

		    	/** on API 11 and below the bar is moved with a zero-length animation **/
		    	if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
		    		anim = new TranslateAnimation(0, 0, translationY,
		    				translationY);
		    		// Without fillAfter the view would snap back once the zero-length animation
		    		// ends, and the bar would not stay at the offset.
		    		anim.setFillAfter(true);
		    		anim.setDuration(0);
		    		wrapBtnSell.startAnimation(anim);
		    	} else {
		    		// On API 12 and up the translation property moves the bar directly.
		    		wrapBtnSell.setTranslationY(translationY);
		    	}
			}

		});

		// The adapter keeps listitems by reference, so its clear, addAll and setItems act on this
		// activity's list.
		adapter = new CustomAdapter(this, listitems);
		adapter.enableAutoMeasure(120.0F);
		adapter.setBackgroundColor(getResources().getColor(R.color.kg_background_gray));
		mListView.setAdapter(adapter);
	}

	/**
	 * Declared as an inner class so getString and mPagerListener resolve against the enclosing
	 * activity.
	 */
	public class CustomAdapter extends BucketListAdapter<CategoryEntity> {

		private Activity mActivity;
		private List<CategoryEntity> items;

		public void clear() {
			items.clear();
		}

		public void addAll(List<CategoryEntity> newItems) {
			items.addAll(newItems);
		}

		public void setItems(List<CategoryEntity> newItems) {
			items = newItems;
		}

		public int getItemsSize() {
			return items.size();
		}

		public CustomAdapter(Activity ctx, List<CategoryEntity> elements) {
			super(ctx, elements);
			mActivity = ctx;
			items = elements;
		}

		@Override
		protected View getBucketElement(int position, CategoryEntity item,
				View convertView) {
			View bucketElement = convertView;
			ViewHolder holder;

			// A new cell is inflated only when there is no recycled view to reuse, and its holder
			// is stored in the tag for later binds and for clicks.
			if (convertView == null) {
				// With a null parent, the layout parameters of the XML root are not applied to the
				// inflated cell.
				bucketElement = mActivity.getLayoutInflater().inflate(R.layout.phone_category_item, null);

				holder = new ViewHolder();
				holder.icon = (ImageView) bucketElement.findViewById(R.id.categoryIcon);
				holder.nm = (TextView) bucketElement.findViewById(R.id.categoryNm);
				bucketElement.setTag(holder);
			} else {
				holder = (ViewHolder) bucketElement.getTag();
			}

			// item.nm is a string resource id; the localized text is cached in the holder so the
			// click listener can read it without knowing the position.
			String nm = getString(item.nm);

			holder.nm.setText(nm);
			holder.sNm = nm;
			holder.icon.setImageResource(item.icon);
			holder.idIcon = item.icon;

			// Every cell shares one listener, which tells cells apart only by their tag.
			bucketElement.setOnClickListener(mPagerListener);

			return bucketElement;
		}
	}

	private View.OnClickListener mPagerListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			// Relies on the tag set in getBucketElement; a view without that holder would fail the
			// cast.
			ViewHolder holder = (ViewHolder) v.getTag();
			final String nm = holder.sNm;
			Intent i = new Intent(Category1Activity.this, CategoryItemsActivity.class);
			// The extra carries the displayed, localized name, and CategoryItemsActivity maps it
			// back to a server value with EtcUtil.getCategoryValue.
			i.putExtra("category", nm);
			startActivity(i);
		}
	};

	class ViewHolder {
		public ImageView icon = null;
		public TextView nm = null;
		public String sNm = "";
		public int idIcon = 0;
	}

}
