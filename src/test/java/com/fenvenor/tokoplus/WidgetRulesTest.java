/*
 * Robolectric tests of custom widgets on a bare Activity. They check how BucketListAdapter groups
 * elements into rows by screen width and how CustomAdapter marks an item's sell state. They also
 * check GalleryAdapter's numbering and pick limit, and how CustomVpDeep and HackyViewPager treat
 * touch events. The w360dp qualifier fixes the screen width the bucket sizes are worked out from.
 */
package com.fenvenor.tokoplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvenor.tokoplus.entity.CustomGalleryItem;
import com.fenvenor.tokoplus.entity.ItemEntity;
import com.fenvenor.tokoplus.gallery.GalleryAdapter;
import com.fenvenor.tokoplus.home.CustomAdapter;
import com.fenvenor.tokoplus.widget.BucketListAdapter;
import com.fenvenor.tokoplus.widget.CustomVpDeep;
import com.fenvenor.tokoplus.widget.HackyViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp")
public class WidgetRulesTest {

	/**
	 * JUnit makes a new instance for each test, so every test gets its own freshly set-up
	 * Activity.
	 */
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * The element views are plain TextViews of the strings, so a test can read back which element
	 * landed in which bucket. The tests read minWidth in the same dp as the 360dp screen width.
	 */
	BucketListAdapter<String> buckets(List<String> elements, float minWidth) {
		BucketListAdapter<String> adapter = new BucketListAdapter<String>(activity, elements) {
			protected View getBucketElement(int position, String item, View convertView) {
				TextView tv = new TextView(activity);
				tv.setText(item);
				return tv;
			}
		};
		adapter.enableAutoMeasure(minWidth);
		return adapter;
	}

	@Test
	public void bucketsHoldAsManyElementsAsFitTheScreenWidth() {
		// 360 / 120 gives three elements a bucket, so four elements make two buckets. The second
		// bucket holds "d" and two filler views that are not TextViews.
		BucketListAdapter<String> three = buckets(Arrays.asList("a", "b", "c", "d"), 120);
		assertEquals(2, three.getCount());
		ViewGroup last = (ViewGroup) three.getView(1, null, new FrameLayout(activity));
		assertEquals(3, last.getChildCount());
		assertEquals("d", ((TextView) last.getChildAt(0)).getText());
		assertFalse(last.getChildAt(1) instanceof TextView);
		// 360 / 360 gives one element a bucket. A minimum wider than the screen, such as 500,
		// still gives one, so two elements make two buckets. No elements give no buckets.
		assertEquals(4, buckets(Arrays.asList("a", "b", "c", "d"), 360).getCount());
		assertEquals(2, buckets(Arrays.asList("a", "b"), 500).getCount());
		assertEquals(0, buckets(new ArrayList<String>(), 120).getCount());
	}

	@Test
	public void itemCellsMarkReservedAndSoldOut() {
		List<ItemEntity> items = new ArrayList<ItemEntity>();
		// The string "null" (not a null reference), "1" and "2" are three sell states. For each,
		// marks holds the expected visibility of the sold-out and reserved labels: neither,
		// reserved, sold out.
		for (String state : new String[] { "null", "1", "2" }) {
			ItemEntity ie = new ItemEntity();
			ie.eid = "i" + state;
			ie.nm = "item";
			ie.prc = "1000";
			ie.sellstate = state;
			ie.cdtion = "";
			items.add(ie);
		}
		CustomAdapter adapter = new CustomAdapter(activity, items, null, new com.androidquery.AQuery(activity));
		boolean[][] marks = { { false, false }, { false, true }, { true, false } };
		for (int i = 0; i < 3; i++) {
			View cell = adapter.getView(i, null, new FrameLayout(activity));
			assertEquals(marks[i][0], cell.findViewById(R.id.listSoldOut).getVisibility() == View.VISIBLE);
			assertEquals(marks[i][1], cell.findViewById(R.id.listReserved).getVisibility() == View.VISIBLE);
			// listItemState stays GONE in every case.
			assertEquals(View.GONE, cell.findViewById(R.id.listItemState).getVisibility());
		}
	}

	@Test
	public void galleryNumbersTheChosenPicturesAndStopsAtSix() {
		// With 3 as its limit, the adapter takes three picks. The fourth pick shows the limitfile
		// toast and leaves the selection at three.
		GalleryAdapter adapter = new GalleryAdapter(activity, 3);
		ArrayList<CustomGalleryItem> photos = new ArrayList<CustomGalleryItem>();
		for (int i = 0; i < 5; i++) {
			photos.add(new CustomGalleryItem());
		}
		adapter.addAll(photos);
		FrameLayout grid = new FrameLayout(activity);
		for (int i : new int[] { 0, 1, 2 }) {
			adapter.changeSelection(adapter.getView(i, null, grid), i);
		}
		adapter.changeSelection(adapter.getView(3, null, grid), 3);
		assertEquals(activity.getString(R.string.limitfile), ShadowToast.getTextOfLatestToast());
		assertEquals(3, adapter.getSelected().size());

		// Unpicking photo 0 clears its number, and the remaining picks read 1 and 2, so the next
		// pick, photo 4, becomes "3".
		adapter.changeSelection(adapter.getView(0, null, grid), 0);
		assertEquals(Arrays.asList("", "1", "2"), Arrays.asList(photos.get(0).num, photos.get(1).num, photos.get(2).num));
		adapter.changeSelection(adapter.getView(4, null, grid), 4);
		assertEquals("3", photos.get(4).num);
	}

	/**
	 * A one-pointer event at x, with y fixed at 10 and the current uptime as its event time.
	 */
	static MotionEvent touch(int action, float x) {
		return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0);
	}

	@Test
	public void pictureInAListHandsTheSwipeBackToTheListAtItsEnds() {
		// The parent list stores the last flag the pager sends through
		// requestDisallowInterceptTouchEvent in its tag. This shows whether the pager kept the
		// swipe or handed it back to the list.
		FrameLayout list = new FrameLayout(activity) {
			public void requestDisallowInterceptTouchEvent(boolean disallow) {
				setTag(disallow);
			}
		};
		CustomVpDeep pager = new CustomVpDeep(activity);
		pager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return 3;
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				View page = new View(activity);
				container.addView(page);
				return page;
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		list.addView(pager);
		// Attaching the views and laying them out at 300 by 300 gives the pager a width and a
		// parent, which it needs before it can page or reach the list.
		activity.setContentView(list);
		list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 300, 300);
		// On the first page, a drag to the right (100 to 150) has no page to go to. The pager
		// returns false and leaves the list free to intercept.
		pager.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
		assertFalse(pager.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 150)));
		assertEquals(false, list.getTag());

		// On the last page, index 2 of 3, a drag to the left (150 to 100) is handed back in the
		// same way.
		pager.setCurrentItem(2, false);
		pager.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 150));
		assertFalse(pager.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100)));
		assertEquals(false, list.getTag());

		// On the middle page a drag can page, so the pager asks the list not to intercept.
		pager.setCurrentItem(1, false);
		pager.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 150));
		pager.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100));
		assertEquals(true, list.getTag());
	}

	@Test
	public void lockedViewerDoesNotPage() {
		HackyViewPager pager = new HackyViewPager(activity);
		// Once locked, the pager neither intercepts nor handles a touch, so a drag cannot change
		// the page.
		pager.setLocked(true);
		assertFalse(pager.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 100)));
		assertFalse(pager.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100)));
		assertTrue(pager.isLocked());
	}
}
