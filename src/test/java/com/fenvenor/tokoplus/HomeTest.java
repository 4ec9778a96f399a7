/*
 * Covers the home list: the saved language and country at launch, paging when scrolled to the end,
 * pull-to-refresh putting new items first, opening an item, recovery after the server is
 * unreachable, and the double back press. The scroll and refresh listeners are private fields of
 * the list widgets, so they are taken by reflection and called directly instead of simulating
 * gestures.
 */
package com.fenvenor.tokoplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fenvenor.tokoplus.home.HomeActivity;
import com.fenvenor.tokoplus.item.ItemDetailActivity;
import com.fenvenor.tokoplus.util.LocationUtil;
import com.fenvenor.tokoplus.util.SessionUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;
import java.util.Locale;

import marketserver.MarketServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class HomeTest extends AppTestBase {

	@Test
	public void appStartsInItsSavedLanguageAndLandsOnTheHomeList() {
		phoneInIndonesia();
		new SessionUtil(app).setLanguage("in");
		HomeActivity home = launch();
		// The saved language setting, not the phone default, decides the default Locale once the
		// app starts.
		assertEquals(new Locale("in").getLanguage(), Locale.getDefault().getLanguage());
		assertEquals("ID", new LocationUtil(app).getCountryCode());
		assertEquals(Arrays.asList("Baby stroller", "Samsung Galaxy S3", "Polygon mountain bike"), texts(home, R.id.listItNm));
		assertEquals(Arrays.asList("Still in its box", "With box and charger", "Ridden for a year, new tyres"), texts(home, R.id.listItemDetail));
	}

	@Test
	public void homeListPagesRefreshesAndOpensAnItem() throws Exception {
		// Fifty extra items make the store larger than one page, so scrolling must load more.
		for (int i = 0; i < 50; i++) {
			post("/iteminspost", "uid", "u3", "nm", "Item " + i, "prc", "1000", "ctrycode", "US", "mainImg", "{}");
		}
		HomeActivity home = start(HomeActivity.class, new Intent());
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.home_pull_refresh_list)).getRefreshableView();
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		assertTrue(texts(home, R.id.listItNm).contains("Item 49"));

		int firstPage = list.getAdapter().getCount();
		AbsListView.OnScrollListener scrolled = ReflectionHelpers.getField(list, "mOnScrollListener");
		// Reporting the last loaded row as visible tells the listener the end was reached. For
		// example, with 20 rows loaded, the first visible row is 19 and the count is 20, which
		// should trigger the next page.
		scrolled.onScroll(list, firstPage - 1, 1, firstPage);
		idleUntil(() -> list.getAdapter().getCount() > firstPage);
		assertTrue(list.getAdapter().getCount() > firstPage);

		post("/iteminspost", "uid", "u3", "nm", "Fresh item", "prc", "1000", "ctrycode", "US", "mainImg", "{}");
		PullToRefreshListView pull = (PullToRefreshListView) home.findViewById(R.id.home_pull_refresh_list);
		// Calls the refresh listener directly, as if the user had pulled the list down.
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener<ListView>>getField(pull, "mOnRefreshListener").onRefresh(pull);
		idleUntil(() -> texts(home, R.id.listItNm).contains("Fresh item"));
		// After a refresh the newest item leads the list.
		assertEquals("Fresh item", texts(home, R.id.listItNm).get(0));

		((ViewGroup) list.getChildAt(1)).getChildAt(0).performClick();
		Intent opened = shadowOf(home).getNextStartedActivity();
		// Only the target class is checked, because the detail screen itself is not started here.
		assertEquals(ItemDetailActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void unreachableServerShowsErrorThenRetryLoads() throws Exception {
		// The port is kept so the restarted server listens where the app already points.
		int port = server.port();
		server.stop();
		HomeActivity home = start(HomeActivity.class, new Intent());
		idleUntil(() -> home.findViewById(R.id.error_retry) != null && home.findViewById(R.id.error_retry).isShown());
		// A failed load shows the disconnected toast and a retry view instead of the list.
		assertEquals(home.getString(R.string.disconnected), ShadowToast.getTextOfLatestToast());
		assertTrue(home.findViewById(R.id.error_retry).isShown());

		server = MarketServer.start(port, "stubs/server/data.txt");
		phoneInIndonesia();
		home.findViewById(R.id.error_retry).performClick();
		// Retry reloads from the restarted server's seed data, which has three items.
		idleUntil(() -> texts(home, R.id.listItNm).size() == 3);
		assertEquals(3, texts(home, R.id.listItNm).size());
	}

	@Test
	public void twoBackPressesCloseEveryScreen() {
		HomeActivity home = start(HomeActivity.class, new Intent());
		ItemDetailActivity detail = start(ItemDetailActivity.class, new Intent().putExtra("eid", "i1"));
		home.onBackPressed();
		// The first press only warns and keeps the home screen open.
		assertEquals(home.getString(R.string.press_back_again), ShadowToast.getTextOfLatestToast());
		assertTrue(!home.isFinishing());
		home.onBackPressed();
		// The second press finishes the home screen and also the detail screen opened above it.
		assertTrue(home.isFinishing() && detail.isFinishing());
	}
}
