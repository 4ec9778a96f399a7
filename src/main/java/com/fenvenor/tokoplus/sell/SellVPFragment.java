/*
 * A pager page that shows one image, given as a string through the fragment arguments. newInstance
 * stores the string under "img", and onCreateView inflates the page and loads that string into the
 * image view through AQuery.
 */
package com.fenvenor.tokoplus.sell;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.androidquery.AQuery;
import com.fenvenor.tokoplus.R;

public class SellVPFragment extends SherlockFragment {

	private AQuery aq;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.phone_sell_fragment, container, false);
		aq = new AQuery(getActivity());
		ImageView iv = (ImageView) v.findViewById(R.id.vpImgView);
		// Appending "" turns a null argument into the text "null", so this check skips loading
		// only when the string is empty.
		if (!TextUtils.isEmpty(getArguments().getString("img") + "")) {
			String img = getArguments().getString("img");
			// Loads with memory and file caching enabled, downsampled to a target width of 200.
			aq.id(iv).image(img, true, true, 200, 0, null, 0, 0);
		}

		return v;

	}

	/**
	 * Storing the value in the arguments keeps it available when the fragment is re-created.
	 */
	public static SellVPFragment newInstance(String text, Context ctx) {

		SellVPFragment f = new SellVPFragment();
		Bundle b = new Bundle();
		b.putString("img", text);

		f.setArguments(b);
		return f;

	}
}
