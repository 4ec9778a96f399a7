/*
 * Inflates one holder view with loading, empty and error states for a ListView. Each show call
 * makes one state visible, adds the holder to the list's parent the first time, and sets it as the
 * list's empty view, so it appears only while the list's adapter is empty. The list must already
 * have a parent ViewGroup.
 */
package com.fenvenor.tokoplus.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvenor.tokoplus.R;

// The list's loading, empty and error views, shown in the list's place while it has no elements
public class EmptyLayout {

	private ListView mListView;
	private View mEmptyRoot;
	private View mLoadingView, mEmptyView, mErrorView;

	public EmptyLayout(Activity activity, ListView listView) {
		mListView = listView;
		// The parent is given only for layout params; attaching waits until the first show.
		mEmptyRoot = activity.getLayoutInflater().inflate(R.layout.view_empty, (ViewGroup) listView.getParent(), false);
		mLoadingView = mEmptyRoot.findViewById(R.id.empty_loading);
		mEmptyView = mEmptyRoot.findViewById(R.id.empty_message);
		mErrorView = mEmptyRoot.findViewById(R.id.empty_error);
	}

	/**
	 * Expects empty_message to be a TextView, or the cast throws.
	 */
	public void setEmptyMessage(String message) {
		((TextView) mEmptyView).setText(message);
	}

	public void setErrorMessage(String message) {
		((TextView) mEmptyRoot.findViewById(R.id.error_message)).setText(message);
	}

	public void setErrorButtonClickListener(View.OnClickListener listener) {
		mEmptyRoot.findViewById(R.id.error_retry).setOnClickListener(listener);
	}

	public void showLoading() {
		show(mLoadingView);
	}

	public void showEmpty() {
		show(mEmptyView);
	}

	public void showError() {
		show(mErrorView);
	}

	private void show(View view) {
		mLoadingView.setVisibility(view == mLoadingView ? View.VISIBLE : View.GONE);
		mEmptyView.setVisibility(view == mEmptyView ? View.VISIBLE : View.GONE);
		mErrorView.setVisibility(view == mErrorView ? View.VISIBLE : View.GONE);
		// Keeps later calls from adding the holder a second time.
		if (mEmptyRoot.getParent() == null) {
			((ViewGroup) mListView.getParent()).addView(mEmptyRoot);
		}
		// The ListView hides itself and shows this holder while its adapter has no items.
		mListView.setEmptyView(mEmptyRoot);
	}
}
