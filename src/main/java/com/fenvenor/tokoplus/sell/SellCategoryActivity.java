/*
 * Shows a fixed list of thirteen sale categories, each an icon and a string resource, and returns
 * the tapped category's name to the caller. onCreate builds the list and hands it to
 * CustomAdapter, which inflates or reuses rows through ViewHolder tags and attaches one shared
 * click listener to every row. That listener reads the name stored in the row's holder, copies the
 * starting intent, adds the name under "category", sets result code 107 and finishes. The up arrow
 * also finishes, but sets no result.
 */
package com.fenvenor.tokoplus.sell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.fenvenor.tokoplus.R;
import com.fenvenor.tokoplus.entity.CategoryEntity;
import com.fenvenor.tokoplus.util.DebugUtil;
import com.fenvenor.tokoplus.util.TpBitmapUtil;
import com.fenvenor.tokoplus.widget.BucketListAdapter;
import com.fenvenor.tokoplus.widget.LoginResourceActivity;

import java.util.ArrayList;
import java.util.List;

public class SellCategoryActivity extends LoginResourceActivity {

	private CustomAdapter adapter;
	private ArrayList<CategoryEntity> listitems;
	private ListView mListView;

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

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_category);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayUseLogoEnabled(false);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setTitle(getString(R.string.category));

		mListView = (ListView) findViewById(R.id.category_list);
		// ctx, aq and aUrl are not declared here; they are fields of LoginResourceActivity that
		// this screen fills itself.
		ctx = this;
		aq = new AQuery(this);
		aUrl = DebugUtil.getServerUrl(this);

		// Hides the bottom bar of the shared category layout, which this screen does not use.
		findViewById(R.id.wrap_bottom).setVisibility(View.GONE);

		ImageView ivCategorye = (ImageView) findViewById(R.id.ivCategorye);
		// The header icon is decoded with a requested size of 100 by 100 rather than at full
		// resolution.
		ivCategorye.setImageBitmap(TpBitmapUtil.decodeSampledBitmapFromResource(this.getResources(), R.drawable.categorize64dark, 100, 100));

		// The order of these adds is the order of the rows on screen.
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

		adapter = new CustomAdapter(SellCategoryActivity.this, listitems);
		adapter.enableAutoMeasure(120);
		mListView.setAdapter(adapter);

	}

	/**
	 * Builds one row view per category for BucketListAdapter. The items field starts as the list
	 * passed to the constructor, so clear and addAll change that list in place, while setItems
	 * only swaps the reference held here.
	 */
	public class CustomAdapter extends BucketListAdapter<CategoryEntity> {
		private Activity mActivity;
		private List<CategoryEntity> items;
		private View bucketElement;

		public void clear() {
			items.clear();
		}

		public void addAll(List<CategoryEntity> itemList) {
			items.addAll(itemList);
		}

		public void setItems(List<CategoryEntity> items) {
			this.items = items;
		}

		public int getItemsSize() {
			return items.size();
		}

		public CustomAdapter(Activity ctx, List<CategoryEntity> elements) {
			super(ctx, elements);
			this.mActivity = ctx;
			items = elements;
		}

		/**
		 * When convertView is given, its ViewHolder is read back from the tag; otherwise
		 * phone_category_item is inflated and a new holder is stored on it. Both paths then bind
		 * the item's text and icon resources.
		 */
		protected View getBucketElement(int position, final CategoryEntity item, View convertView) {

			View bucketElement = convertView;

			ViewHolder holder;
			if (convertView == null) {

				bucketElement = mActivity.getLayoutInflater().inflate(R.layout.phone_category_item, null);

				holder = new ViewHolder();

				holder.icon = (ImageView) bucketElement.findViewById(R.id.categoryIcon);
				holder.nm = (TextView) bucketElement.findViewById(R.id.categoryNm);

				bucketElement.setTag(holder);
			} else {
				holder = (ViewHolder) bucketElement.getTag();
			}

			// getString belongs to the enclosing activity, so the name is resolved in the current
			// locale, and that text is what gets returned.
			String nm = getString(item.nm);
			holder.nm.setText(nm);
			// The resolved text is kept in the holder so the click listener can return it without
			// needing the entity.
			holder.sNm = nm;
			holder.icon.setImageResource(item.icon);
			holder.idIcon = item.icon;
			
			// The click listener depends on the tag set above being a ViewHolder.
			bucketElement.setOnClickListener(mPagerListener);

			return bucketElement;
		}
	}

	/* View.OnClickListener for bucket item */
	private View.OnClickListener mPagerListener = new View.OnClickListener() {
		// For example, tapping the Electronics row puts the text of R.string.Electronics under
		// "category" and returns result 107.
		public void onClick(View v) {

			ViewHolder holder = (ViewHolder) v.getTag();
			String nm = holder.sNm;
			// Copies the launching intent, so any extras the caller sent come back along with the
			// category.
			Intent intent = new Intent(getIntent());
			intent.putExtra("category", nm);
			setResult(107, intent);
			finish();
		}
	};

	/**
	 * Caches a row's views together with the values bound to them; sNm is the value the click
	 * listener reads.
	 */
	class ViewHolder {
		public ImageView icon = null;
		public TextView nm = null;
		public String sNm = "";
		public int idIcon = 0;

	}
}
