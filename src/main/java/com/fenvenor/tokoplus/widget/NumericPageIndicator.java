/*
 * A TextView that shows "current / total" for a ViewPager. It registers itself as the pager's
 * page-change listener and refreshes on every page selection.
 */
package com.fenvenor.tokoplus.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.TextView;

// The page number under a picture pager: "2 / 5"
public class NumericPageIndicator extends TextView implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;

	public NumericPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// Replaces any page-change listener set earlier on that pager.
		viewPager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		// Needs a pager that has an adapter, so call this only after setViewPager.
		int count = mViewPager.getAdapter().getCount();
		// Example: current item 1 of 5 shows "2 / 5", and a pager with no pages shows nothing.
		setText(count == 0 ? "" : (mViewPager.getCurrentItem() + 1) + " / " + count);
	}

	public void onPageSelected(int position) {
		notifyDataSetChanged();
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageScrollStateChanged(int state) {
	}
}
