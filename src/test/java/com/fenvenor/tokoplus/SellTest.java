/*
 * Runs the whole sell flow: login gate, name and category checks, category choice, picking two
 * pictures from a fake gallery, posting, and then finding the item in the server's item, category
 * and shop lists, on the home screen and in its detail pager. A second test stops the server
 * before posting, so the picture upload fails and the form must stay open with an error toast.
 * Results of the category and gallery screens are passed back by hand with receiveResult.
 */
package com.fenvenor.tokoplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.fenvenor.tokoplus.dialog.LoginActivity;
import com.fenvenor.tokoplus.gallery.CustomGalleryActivity;
import com.fenvenor.tokoplus.home.HomeActivity;
import com.fenvenor.tokoplus.item.ItemDetailActivity;
import com.fenvenor.tokoplus.sell.SellActivity;
import com.fenvenor.tokoplus.sell.SellCategoryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SellTest extends AppTestBase {

	// The phone's picture gallery: the files it was given
	public static class Pictures extends ContentProvider {
		/**
		 * Set before the provider is registered and read on every query. Being static, it is
		 * shared across tests.
		 */
		static String[] paths = {};

		public boolean onCreate() {
			return true;
		}

		/**
		 * The uri, projection, selection and order are ignored. Every path is returned in a single
		 * _data column, one row per path.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data" });
			for (String path : paths) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		/**
		 * The provider only answers reads: inserts return null, and deletes and updates return 0.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	// A picture file on the phone
	static String picture(String name) throws Exception {
		// Each picture is a copy of the app's default avatar image, written into the cache
		// directory under the given name.
		File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(java.nio.file.Files.readAllBytes(new File("res/drawable/default_avatar.png").toPath()));
		}
		return file.getAbsolutePath();
	}

	@Test
	public void signedInUserSellsAnItemWithTwoPicturesAndFindsItListed() throws Exception {
		HomeActivity home = start(HomeActivity.class, new Intent());
		View sellButton = ((ViewGroup) home.findViewById(R.id.wrap_bottom)).getChildAt(2);
		sellButton.performClick();
		// With no session, the sell button leads to the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		signIn("u1", "Budi", "budi@example.com");
		sellButton.performClick();
		SellActivity sell = start(SellActivity.class, shadowOf(home).getNextStartedActivity());
		sell.findViewById(R.id.sell_post).performClick();
		// An empty form is refused first for its missing name.
		assertEquals(sell.getString(R.string.enter_item_name), ShadowToast.getTextOfLatestToast());

		sell.findViewById(R.id.sell_category).performClick();
		Intent toCategory = shadowOf(sell).getNextStartedActivity();
		SellCategoryActivity category = start(SellCategoryActivity.class, toCategory);
		ListView categories = (ListView) category.findViewById(R.id.category_list);
		int perRow = ((ViewGroup) categories.getChildAt(0)).getChildCount();
		((ViewGroup) categories.getChildAt(5 / perRow)).getChildAt(5 % perRow).performClick();
		shadowOf(sell).receiveResult(toCategory, shadowOf(category).getResultCode(), shadowOf(category).getResultIntent());

		// Three files are offered, and the provider must be registered under the media authority
		// before the gallery queries it.
		Pictures.paths = new String[] { picture("a.png"), picture("b.png"), picture("c.png") };
		Robolectric.setupContentProvider(Pictures.class, "media");
		sell.findViewById(R.id.sell_pictures).performClick();
		Intent toGallery = shadowOf(sell).getNextStartedActivity();
		CustomGalleryActivity gallery = start(CustomGalleryActivity.class, toGallery);
		GridView grid = (GridView) gallery.findViewById(R.id.gallery_grid);
		for (int position : new int[] { 2, 0 }) {
			// Positions 2 and 0 are selected, so two of the three pictures end up chosen.
			grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		}
		gallery.findViewById(R.id.gallery_done).performClick();
		shadowOf(sell).receiveResult(toGallery, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		// The pager holds exactly the two chosen pictures.
		assertEquals(2, ((ViewPager) sell.findViewById(R.id.sell_vpager)).getAdapter().getCount());

		((EditText) sell.findViewById(R.id.sell_nm)).setText("Canon EOS 600D");
		((EditText) sell.findViewById(R.id.sell_prc)).setText("3900000");
		sell.findViewById(R.id.sell_post).performClick();
		idleUntil(sell::isFinishing);

		JSONObject first = post("/itemslist").getJSONArray("items").getJSONObject(0);
		assertEquals("Canon EOS 600D", first.getString("nm"));
		// The new item must lead the category and shop lists as well, with JSON identical to the
		// main list entry.
		assertEquals(first.toString(), post("/categoryitemslist", "category", "Electronics").getJSONArray("items").getJSONObject(0).toString());
		assertEquals(first.toString(), post("/shopitemslist", "shopUid", "u1").getJSONArray("items").getJSONObject(0).toString());

		HomeActivity listed = start(HomeActivity.class, new Intent());
		ListView homeList = ((PullToRefreshListView) listed.findViewById(R.id.home_pull_refresh_list)).getRefreshableView();
		idleUntil(() -> homeList.getChildCount() > 1);
		NetworkImageView thumbnail = (NetworkImageView) homeList.getChildAt(1).findViewById(R.id.listItImg);
		// The thumbnail is fetched over the network, so the test waits until a bitmap drawable is
		// set.
		idleUntil(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
		assertNotNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
		// No detail text was entered, so the first item's detail is empty.
		assertEquals("", texts(listed, R.id.listItemDetail).get(0));

		ItemDetailActivity detail = start(ItemDetailActivity.class, new Intent().putExtra("eid", first.getString("eid")));
		idleUntil(() -> "1 / 2".equals(ItemDetailTest.text(detail, R.id.main_list_indicator)));
		assertEquals("1 / 2", ItemDetailTest.text(detail, R.id.main_list_indicator));
	}

	@Test
	public void pictureUploadThatFailsIsAnsweredAndTheFormStays() throws Exception {
		signIn("u1", "Budi", "budi@example.com");
		SellActivity sell = start(SellActivity.class, new Intent());
		sell.findViewById(R.id.sell_category).performClick();
		// The category result is faked with code 107 and the Hobbies name instead of running the
		// category screen.
		shadowOf(sell).receiveResult(shadowOf(sell).getNextStartedActivity(), 107, new Intent().putExtra("category", sell.getString(R.string.Hobbies)));
		sell.findViewById(R.id.sell_pictures).performClick();
		// The gallery result is faked with RESULT_OK and a single path in all_path.
		shadowOf(sell).receiveResult(shadowOf(sell).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("all_path", new String[] { picture("a.png") }));
		((EditText) sell.findViewById(R.id.sell_nm)).setText("Desk lamp");
		((EditText) sell.findViewById(R.id.sell_prc)).setText("75000");
		// Stopping the server just before posting makes the upload fail.
		server.stop();
		sell.findViewById(R.id.sell_post).performClick();
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(sell.getString(R.string.error_message), ShadowToast.getTextOfLatestToast());
		// The failure is answered with error_message, and the form stays open for another try.
		assertFalse(sell.isFinishing());
	}
}
