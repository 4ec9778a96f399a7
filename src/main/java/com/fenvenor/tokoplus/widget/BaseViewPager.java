/*
 * A plain ViewPager subclass that offers the code and layout-inflation constructors and adds no
 * behaviour.
 */
package com.fenvenor.tokoplus.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class BaseViewPager extends ViewPager {

	public BaseViewPager(Context context) {
		super(context);
	}

	public BaseViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
