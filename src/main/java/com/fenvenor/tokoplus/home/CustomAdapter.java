/*
 * Binds ItemEntity values into grid cells for the home list and opens ItemDetailActivity with the
 * item's eid when a cell is tapped. getBucketElement inflates or reuses a cell, caches its views
 * in a ViewHolder stored as the view tag, then fills text, badges and image. The shared click
 * listener reads the eid back from that tag. The item list is held by reference, so clear and
 * addAll change the caller's list as well.
 */
package com.fenvenor.tokoplus.home;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.androidquery.AQuery;
import com.fenvenor.tokoplus.R;
import com.fenvenor.tokoplus.entity.ItemEntity;
import com.fenvenor.tokoplus.item.ItemDetailActivity;
import com.fenvenor.tokoplus.util.EtcUtil;
import com.fenvenor.tokoplus.util.StringUtil;
import com.fenvenor.tokoplus.widget.BucketListAdapter;

import java.util.List;

public class CustomAdapter extends BucketListAdapter<ItemEntity> {

	private Activity mActivity;
	private List<ItemEntity> items;
	private AQuery aq;
	private ImageLoader mImageLoader;

	/**
	 * One listener serves all cells; it depends on each cell's tag being a ViewHolder whose eid is
	 * refreshed on every bind.
	 */
	private View.OnClickListener mPagerListener = new View.OnClickListener() {
		public void onClick(View v) {
			String eid = ((ViewHolder) v.getTag()).eid;
			Intent i = new Intent(mActivity, ItemDetailActivity.class);
			i.putExtra("eid", eid);
			mActivity.startActivity(i);
		}
	};

	public CustomAdapter(Activity ctx, List<ItemEntity> elements, ImageLoader mImageLoader, AQuery aq) {
		super(ctx, elements);
		mActivity = ctx;
		this.items = elements;
		this.aq = aq;
		this.mImageLoader = mImageLoader;
	}

	@Override
	public void clear() {
		// Empties the very list passed to the constructor, since items keeps that reference.
		items.clear();
	}

	public void addAll(List<ItemEntity> items) {
		this.items.addAll(items);
	}

	public void setItems(List<ItemEntity> items) {
		this.items = items;
	}

	public int getItemsSize() {
		return items.size();
	}

	@Override
	protected View getBucketElement(int position, ItemEntity item, View convertView) {

		ViewHolder holder;

		// A null convertView means a fresh cell; otherwise the recycled cell's holder is reused
		// and its fields are overwritten below.
		if (convertView == null) {

			convertView = mActivity.getLayoutInflater().inflate(R.layout.phone_griditem, null);

			holder = new ViewHolder();

			holder.img = (NetworkImageView) convertView.findViewById(R.id.listItImg);
			holder.prc = (TextView) convertView.findViewById(R.id.listItPrice);
			holder.nm = (TextView) convertView.findViewById(R.id.listItNm);
			holder.dtl = (TextView) convertView.findViewById(R.id.listItemDetail);
			holder.itemstate = (TextView) convertView.findViewById(R.id.listItemState);

			holder.imgSoldOut = (ImageView) convertView.findViewById(R.id.listSoldOut);
			holder.imgReserved = (ImageView) convertView.findViewById(R.id.listReserved);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Set on every bind, recycled or not, so a tap never opens the item the cell showed
		// before.
		holder.eid = item.eid;
		
		holder.nm.setText(item.nm);
		holder.prc.setText(StringUtil.toCurrencyFormat(item.prc));

		if (TextUtils.isEmpty(item.cdtion)) {
			aq.id(holder.itemstate).visibility(View.GONE);
		} else {
			aq.id(holder.itemstate).visible().text(EtcUtil.getItemCdtion(item.cdtion));
		}

		String sellstate = item.sellstate;

		// A missing sellstate or the literal text "null" counts as "0"; "1" shows the reserved
		// badge, "2" the sold-out badge, "0" neither.
		if (TextUtils.isEmpty(sellstate) || sellstate.equals("null")) {
			sellstate = "0";
		}

		if (sellstate.equals("0")) {
			aq.id(holder.imgSoldOut).visibility(View.GONE);
			aq.id(holder.imgReserved).visibility(View.GONE);
		} else if (sellstate.equals("1")) {
			aq.id(holder.imgSoldOut).visibility(View.GONE);
			aq.id(holder.imgReserved).visible();
		} else if (sellstate.equals("2")) {
			aq.id(holder.imgSoldOut).visible();
			aq.id(holder.imgReserved).visibility(View.GONE);
		}

		// With no main image the detail text stands in for the picture; otherwise the text is
		// blanked and Volley loads the thumbnail.
		String tbUrl = StringUtil.defaultString(item.mainImg).replace("0.0.0.0", EtcUtil.debug_ip);

		if (TextUtils.isEmpty(tbUrl)) {
			aq.id(holder.dtl).text(item.dtl).visible();
			holder.img.setVisibility(View.GONE);
		} else {
			aq.id(holder.dtl).text("");
			holder.img.setVisibility(View.VISIBLE);
			holder.img.setImageUrl(tbUrl, mImageLoader);
		}

		convertView.setOnClickListener(mPagerListener);

		return convertView;
	}
}
