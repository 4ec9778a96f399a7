/*
 * Walks the category flow the way a user would: the home bottom bar starts the category grid,
 * every named cell is counted, and then the sixth cell is clicked. The next started intent of each
 * screen is used to start the following one, so the screens are chained in visiting order.
 */
package com.fenvenor.tokoplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenvenor.tokoplus.category.Category1Activity;
import com.fenvenor.tokoplus.category.CategoryItemsActivity;
import com.fenvenor.tokoplus.home.HomeActivity;

import java.util.Arrays;

import org.junit.Test;

public class CategoryTest extends AppTestBase {

	@Test
	public void bottomBarOpensCategoriesAndOneCategoryListsItsItems() {
		HomeActivity home = start(HomeActivity.class, new Intent());
		home.findViewById(R.id.ivCategorye).performClick();
		Category1Activity categories = start(Category1Activity.class, shadowOf(home).getNextStartedActivity());
		ListView list = (ListView) categories.findViewById(R.id.category_list);
		int shown = 0;
		for (int row = 0; row < list.getAdapter().getCount(); row++) {
			// Rows are built fresh from the adapter rather than read from laid-out children, so
			// rows off screen count too, and cells without a categoryNm view add nothing.
			ViewGroup bucket = (ViewGroup) list.getAdapter().getView(row, null, list);
			for (int i = 0; i < bucket.getChildCount(); i++) {
				shown += bucket.getChildAt(i).findViewById(R.id.categoryNm) == null ? 0 : 1;
			}
		}
		assertEquals(13, shown);

		ViewGroup firstRow = (ViewGroup) list.getChildAt(1);
		// Category index 5 is mapped onto rows of cells, and child 1 is taken as the first
		// category row. With 3 cells per row, 5 / 3 = 1 picks the row after it and 5 % 3 = 2 picks
		// its third cell.
		int electronics = 5 % firstRow.getChildCount();
		((ViewGroup) list.getChildAt(1 + 5 / firstRow.getChildCount())).getChildAt(electronics).performClick();
		Intent opened = shadowOf(categories).getNextStartedActivity();
		assertEquals("Electronics", opened.getStringExtra("category"));
		CategoryItemsActivity items = start(CategoryItemsActivity.class, opened);
		// Items arrive asynchronously, so the test waits for any name before comparing the whole
		// list.
		idleUntil(() -> !texts(items, R.id.listItNm).isEmpty());
		assertEquals(Arrays.asList("Samsung Galaxy S3"), texts(items, R.id.listItNm));
		assertEquals("Electronics", items.getSupportActionBar().getTitle());
	}
}
