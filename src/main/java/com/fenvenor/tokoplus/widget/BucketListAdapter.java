/*
 * Groups a flat element list into rows of bucketSize elements. getCount and getItem work in rows,
 * and getView builds a horizontal row, asking the subclass's getBucketElement for each element's
 * view and padding a short last row with blanks.
 */
package com.fenvenor.tokoplus.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.fenvenor.tokoplus.util.EtcUtil;

import java.util.List;

// A list adapter that lays its elements out in rows ("buckets") of as many as fit the screen's width
public abstract class BucketListAdapter<T> extends BaseAdapter {

	protected Activity ctx;
	protected List<T> elements;
	/**
	 * Elements per row, 1 until enableAutoMeasure sets it.
	 */
	protected int bucketSize = 1;
	private int backgroundColor = Color.TRANSPARENT;

	public BucketListAdapter(Activity ctx, List<T> elements) {
		this.ctx = ctx;
		this.elements = elements;
	}

	public void enableAutoMeasure(float minElementWidthDip) {
		// Example: a 360 dp screen with a 110 dp minimum gives 3 per row. A minimum wider than the
		// screen still gives 1.
		bucketSize = Math.max(1, (int) (EtcUtil.getScreenWidthInDip(ctx) / minElementWidthDip));
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void clear() {
		elements.clear();
	}

	@Override
	public int getCount() {
		// Ceiling division: 7 elements in rows of 3 give 3 rows.
		return (elements.size() + bucketSize - 1) / bucketSize;
	}

	@Override
	public Object getItem(int position) {
		// Row 2 of 7 elements in threes holds only element 6, so the last row may be short.
		return elements.subList(position * bucketSize, Math.min(elements.size(), (position + 1) * bucketSize));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout bucket;
		View[] old = new View[bucketSize];
		// Only a row built with the current bucketSize is reused. Its ViewGroup children are
		// offered back as convert views, and plain blank views are dropped.
		if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == bucketSize) {
			bucket = (LinearLayout) convertView;
			for (int i = 0; i < bucketSize; i++) {
				old[i] = bucket.getChildAt(i) instanceof ViewGroup ? bucket.getChildAt(i) : null;
			}
			bucket.removeAllViews();
		} else {
			bucket = new LinearLayout(ctx);
			bucket.setOrientation(LinearLayout.HORIZONTAL);
		}
		bucket.setBackgroundColor(backgroundColor);
		for (int i = 0; i < bucketSize; i++) {
			int index = position * bucketSize + i;
			// Past the end of the list, an empty View keeps the row's columns aligned.
			View element = index < elements.size() ? getBucketElement(index, elements.get(index), old[i]) : new View(ctx);
			// Width 0 with weight 1 gives every column the same width.
			bucket.addView(element, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		return bucket;
	}

	protected abstract View getBucketElement(int position, T item, View convertView);
}
