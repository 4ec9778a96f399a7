/*
 * Robolectric tests of the shop screens. Each test drives MyShopActivity, or a screen opened from
 * its header, and compares what the views show with data the backend is expected to hold; after an
 * edit it also reads the stored value back through post. Robolectric does not launch an activity
 * that a click starts, so open and the first test take the recorded intent with
 * getNextStartedActivity and start the target themselves. Screens load asynchronously, so every
 * check on loaded content first waits for a condition with idleUntil.
 */
package com.fenvenor.tokoplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RatingBar;

import com.fenvenor.tokoplus.home.HomeActivity;
import com.fenvenor.tokoplus.myshop.AllCommentActivity;
import com.fenvenor.tokoplus.myshop.FollowerActivity;
import com.fenvenor.tokoplus.myshop.FollowingActivity;
import com.fenvenor.tokoplus.myshop.MyShopActivity;
import com.fenvenor.tokoplus.myshop.ReviewActivity;
import com.fenvenor.tokoplus.util.SessionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ShopTest extends AppTestBase {

	/**
	 * Opens the shop of the given user id through the shopUid extra. It returns once the user name
	 * view is filled, which the tests take as the sign that the shop info has loaded. Callers that
	 * need the item, comment or review lists must still wait for those.
	 */
	MyShopActivity shop(String shopUid) {
		MyShopActivity shop = start(MyShopActivity.class, new Intent().putExtra("shopUid", shopUid));
		idleUntil(() -> !ItemDetailTest.text(shop, R.id.myshop_username).isEmpty());
		return shop;
	}

	// The screen a button of the shop's header opens
	<T extends Activity> T open(MyShopActivity shop, int button, Class<T> type) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each call of open
		// consumes the launch made by its own click.
		shop.findViewById(button).performClick();
		return start(type, shadowOf(shop).getNextStartedActivity());
	}

	@Test
	public void myShopShowsItsInfoAndItemsAndTakesNewInfoAndPicture() throws Exception {
		// The expected texts and counts below depend on the starting data the backend holds for
		// u1: 2 followers, 1 followed shop, the shop info and two item names in this order.
		signIn("u1", "Budi", "budi@example.com");
		HomeActivity home = start(HomeActivity.class, new Intent());
		home.findViewById(R.id.ivMyShop).performClick();
		MyShopActivity shop = start(MyShopActivity.class, shadowOf(home).getNextStartedActivity());
		// Waiting for exactly two item names makes the list assertions run on the loaded list
		// rather than on an empty or partial one.
		idleUntil(() -> texts(shop, R.id.listItNm).size() == 2);
		assertEquals("Budi", ItemDetailTest.text(shop, R.id.myshop_username));
		assertEquals("2", ItemDetailTest.text(shop, R.id.myshop_followCnt));
		assertEquals("1", ItemDetailTest.text(shop, R.id.myshop_followingCnt));
		assertEquals("Used bikes and phones", ItemDetailTest.text(shop, R.id.myshop_shopInfo));
		assertEquals(Arrays.asList("Samsung Galaxy S3", "Polygon mountain bike"), texts(shop, R.id.listItNm));

		// The edit button opens a dialog whose popup_input field takes the new shop info, and the
		// positive button submits it. The test then checks both the screen and the shopInfo the
		// backend stored.
		shop.findViewById(R.id.ms_modify).performClick();
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.popup_input)).setText("Bikes only");
		ItemDetailTest.clickPositive();
		idleUntil(() -> "Bikes only".equals(ItemDetailTest.text(shop, R.id.myshop_shopInfo)));
		assertEquals("Bikes only", post("/shopinfo", "shopUid", "u1").getString("shopInfo"));

		// Entry 0 of the profile dialog must launch an ACTION_PICK intent, that is, the album.
		shop.findViewById(R.id.myShopProfile).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent album = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		Uri chosen = Uri.fromFile(new File(SellTest.picture("me.png")));
		// Robolectric's content resolver has no data for a file Uri on its own, so the picture's
		// stream is registered for that Uri before the result reaches the activity.
		shadowOf(app.getContentResolver()).registerInputStream(chosen, new FileInputStream(chosen.getPath()));
		// receiveResult hands the activity the picked Uri as if the album had returned it with
		// RESULT_OK.
		shadowOf(shop).receiveResult(album, Activity.RESULT_OK, new Intent().setData(chosen));
		// The test goes on by pressing the negative button of the dialog shown after the pick. It
		// then waits until the session holds a non-empty profile image URL.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		idleUntil(() -> !new SessionUtil(app).getProfileImageURL().isEmpty());
		assertEquals(new SessionUtil(app).getProfileImageURL(), post("/shopinfo", "shopUid", "u1").getString("userImg").replace("0.0.0.0", "127.0.0.1"));
	}

	@Test
	public void anotherUsersShopWithoutItemsSaysSo() {
		// Signed in as u1 but viewing u3, so the modify button must not be shown. u3 is expected
		// to have no items, which the screen reports with the no_items title.
		signIn("u1", "Budi", "budi@example.com");
		MyShopActivity shop = shop("u3");
		idleUntil(() -> !texts(shop, R.id.noItemTitle).isEmpty());
		assertEquals(Arrays.asList(shop.getString(R.string.no_items)), texts(shop, R.id.noItemTitle));
		assertEquals("Andi", ItemDetailTest.text(shop, R.id.myshop_username));
		assertFalse(shop.findViewById(R.id.ms_modify).isShown());
	}

	@Test
	public void shopCommentsAreThoseAddressedToItsOwner() throws Exception {
		// Both comments come from u3, one to u1 and one to u2. The shop of u1 must count and list
		// only the comment whose touid is u1, so "Is it clean?" must not appear.
		post("/commentinspost", "itemeid", "i1", "touid", "u1", "uid", "u3", "nm", "Andi", "comment", "Nice bike");
		post("/commentinspost", "itemeid", "i3", "touid", "u2", "uid", "u3", "nm", "Andi", "comment", "Is it clean?");
		MyShopActivity shop = shop("u1");
		assertEquals("1", ItemDetailTest.text(shop, R.id.myshop_cmtCnt));
		AllCommentActivity comments = open(shop, R.id.myshop_all_comment, AllCommentActivity.class);
		idleUntil(() -> !texts(comments, R.id.commentText).isEmpty());
		assertEquals(Arrays.asList("Nice bike"), texts(comments, R.id.commentText));
	}

	@Test
	public void reviewsAreListedAndWrittenWithAStarRating() throws Exception {
		// A review rated 2.0 is stored first. After the second review with 4 stars, the expected
		// reviewCnt is 2 and reviewAvg is 3, that is (2 + 4) / 2.
		post("/reviewinspost", "shopUid", "u1", "uid", "u3", "nm", "Andi", "review", "Fast reply", "rating", "2.0");
		ReviewActivity reviews = open(shop("u1"), R.id.myshop_btn_review, ReviewActivity.class);
		idleUntil(() -> !texts(reviews, R.id.myshopReviewText).isEmpty());
		assertEquals(Arrays.asList("Fast reply"), texts(reviews, R.id.myshopReviewText));
		// No user is signed in at this point, so sending must be refused with the must_login
		// toast.
		reviews.findViewById(R.id.mr_btnSendMessage).performClick();
		assertEquals(reviews.getString(R.string.must_login), ShadowToast.getTextOfLatestToast());

		signIn("u2", "Sari", "sari@example.com");
		// Signed in now, but the message box is still empty, so this press only shows the
		// send_message toast. The rating and text are then filled in and sent.
		reviews.findViewById(R.id.mr_btnSendMessage).performClick();
		assertEquals(reviews.getString(R.string.send_message), ShadowToast.getTextOfLatestToast());
		((RatingBar) reviews.findViewById(R.id.mr_rating)).setRating(4);
		((EditText) reviews.findViewById(R.id.mr_messagebox)).setText("Honest seller");
		reviews.findViewById(R.id.mr_btnSendMessage).performClick();
		idleUntil(() -> texts(reviews, R.id.myshopReviewText).size() == 2);
		// The newest review is expected first.
		assertEquals(Arrays.asList("Honest seller", "Fast reply"), texts(reviews, R.id.myshopReviewText));
		assertEquals(2, post("/shopinfo", "shopUid", "u1").getInt("reviewCnt"));
		assertEquals(3, post("/shopinfo", "shopUid", "u1").getInt("reviewAvg"));
	}

	@Test
	public void followersAndFollowedShopsAreListed() {
		// Followers are expected as Sari then Andi, with their dates as yyyy-MM-dd. The followed
		// list of u1 holds Andi, whose item count is expected to be "0".
		MyShopActivity shop = shop("u1");
		FollowerActivity followers = open(shop, R.id.myshop_follow, FollowerActivity.class);
		idleUntil(() -> !texts(followers, R.id.mf_shopname).isEmpty());
		assertEquals(Arrays.asList("Sari", "Andi"), texts(followers, R.id.mf_shopname));
		assertEquals(Arrays.asList("2014-04-15", "2014-05-20"), texts(followers, R.id.mf_since_dt));
		FollowingActivity following = open(shop, R.id.myshop_following, FollowingActivity.class);
		idleUntil(() -> !texts(following, R.id.mf_shopname).isEmpty());
		assertEquals(Arrays.asList("Andi"), texts(following, R.id.mf_shopname));
		assertTrue(texts(following, R.id.mf_item_cnt).contains("0"));
	}
}
