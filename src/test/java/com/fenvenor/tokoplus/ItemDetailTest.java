/*
 * Exercises the item detail screen against the test server: item fields, pictures and the pager
 * indicator, the full-screen viewer, the link to the seller's shop, the comment cycle, and the
 * seller's state change, edit and delete. It also covers contacting the seller and sharing through
 * KakaoTalk. open waits until the title is filled, and the static helpers are shared with the
 * other test classes. State is checked both on screen and through the server's own lists after
 * each action.
 */
package com.fenvenor.tokoplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.fenvenor.tokoplus.dialog.LoginActivity;
import com.fenvenor.tokoplus.item.ItemDetailActivity;
import com.fenvenor.tokoplus.item.ViewPagerActivity;
import com.fenvenor.tokoplus.myshop.MyShopActivity;
import com.fenvenor.tokoplus.sell.SellActivity;
import com.fenvenor.tokoplus.util.DialogUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ItemDetailTest extends AppTestBase {

	/**
	 * Detail data loads asynchronously, so callers get the activity only after the title is filled
	 * in.
	 */
	ItemDetailActivity open(String eid) {
		ItemDetailActivity detail = start(ItemDetailActivity.class, new Intent().putExtra("eid", eid));
		idleUntil(() -> !text(detail, R.id.item_title).isEmpty());
		return detail;
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsTheItemItsPicturesAndItsSeller() throws Exception {
		String port = String.valueOf(server.port());
		JSONObject posted = post("/iteminspost", "uid", "u1", "nm", "Vespa", "prc", "8500000", "qty", "1", "cdtion", "1",
				"loc", "Bandung", "dealplacedtl", "Dago", "mainImg",
				"{\"file0\":\"http://0.0.0.0:" + port + "/img/a\",\"file1\":\"http://0.0.0.0:" + port + "/img/b\"}");
		ItemDetailActivity detail = open(posted.getString("eid"));
		assertEquals("Vespa", text(detail, R.id.item_title));
		// The price is shown with the Rp prefix and thousands separators: 8500000 becomes Rp
		// 8,500,000.
		assertEquals("Rp 8,500,000", text(detail, R.id.item_price));
		// Condition code 1 is shown as Used.
		assertEquals("Used", text(detail, R.id.itemdtl_cdtion));
		assertEquals("1", text(detail, R.id.item_qty));
		assertEquals("Bandung", text(detail, R.id.deal_place_detail));
		assertEquals("Dago", text(detail, R.id.tvDealPlaceDtl));
		assertEquals("Budi", text(detail, R.id.mss_username));
		assertTrue(text(detail, R.id.mss_since_date).startsWith("Open for "));
		// A new item has no sold state, so the state label stays hidden.
		assertFalse(detail.findViewById(R.id.itemdtl_state).isShown());

		ViewPager pager = (ViewPager) detail.findViewById(R.id.main_list_vpager);
		// The indicator reads current page / total and follows the pager: page 0 of 2 gives 1 / 2.
		assertEquals("1 / 2", text(detail, R.id.main_list_indicator));
		pager.setCurrentItem(1);
		assertEquals("2 / 2", text(detail, R.id.main_list_indicator));

		// Tapping a picture opens the full-screen viewer with the same two images.
		pager.getChildAt(0).findViewById(R.id.vpImgView).performClick();
		Intent viewer = shadowOf(detail).getNextStartedActivity();
		ViewPagerActivity full = start(ViewPagerActivity.class, viewer);
		assertEquals(2, ((ViewPager) full.findViewById(R.id.item_view_pager)).getAdapter().getCount());

		detail.findViewById(R.id.mss_gomyshop).performClick();
		Intent shop = shadowOf(detail).getNextStartedActivity();
		assertEquals(MyShopActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("u1", shop.getStringExtra("shopUid"));
	}

	// The comment element whose text is this
	static View comment(ItemDetailActivity detail, String text) {
		ListView list = (ListView) detail.findViewById(R.id.item_dtl_list);
		// Measuring and laying out on a tall area makes the ListView create child views for all of
		// its rows, so comments further down can be found.
		list.measure(480, 4000);
		list.layout(0, 0, 480, 4000);
		for (int i = 0; i < list.getChildCount(); i++) {
			View found = list.getChildAt(i).findViewById(R.id.commentText);
			if (found != null && text.equals(((TextView) found).getText().toString())) {
				// The row two levels above the text is returned, because it is the view that can
				// be clicked and that holds the edit and delete buttons.
				return (View) found.getParent().getParent();
			}
		}
		return null;
	}

	static void clickPositive() {
		// Confirming may post work to the main thread, so the looper is drained before callers
		// check results.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	JSONArray comments(String itemeid) throws Exception {
		// The server's comment list for an item, in stored order.
		return post("/commentlist", "itemeid", itemeid).getJSONArray("items");
	}

	@Test
	public void commentsNeedLoginThenAreSentRepliedToEditedAndDeleted() throws Exception {
		post("/commentinspost", "itemeid", "i1", "touid", "u1", "uid", "u3", "nm", "Andi", "comment", "Price negotiable?");
		ItemDetailActivity detail = open("i1");
		idleUntil(() -> comment(detail, "Price negotiable?") != null);
		detail.findViewById(R.id.btnSendMessage).performClick();
		// Without a session, sending warns with must_login and starts the login screen.
		assertEquals(detail.getString(R.string.must_login), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		signIn("u2", "Sari", "sari@example.com");
		detail.findViewById(R.id.btnSendMessage).performClick();
		// Once signed in, an empty message box yields the send_message prompt instead of a post.
		assertEquals(detail.getString(R.string.send_message), ShadowToast.getTextOfLatestToast());

		comment(detail, "Price negotiable?").performClick();
		EditText box = (EditText) detail.findViewById(R.id.messagebox);
		// Tapping a comment starts a reply addressed to its author's name.
		assertEquals("@Andi: ", box.getText().toString());
		box.append("no, sorry");
		detail.findViewById(R.id.btnSendMessage).performClick();
		idleUntil(() -> comment(detail, "@Andi: no, sorry") != null);
		// The reply is sent to u3, the author of the comment being answered, and is stored second.
		assertEquals("u3", comments("i1").getJSONObject(1).getString("touid"));

		comment(detail, "@Andi: no, sorry").findViewById(R.id.commentEdit).performClick();
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.popup_input)).setText("Sold to Andi");
		clickPositive();
		idleUntil(() -> comment(detail, "Sold to Andi") != null);
		// The edit reaches the server as well as the screen.
		assertEquals("Sold to Andi", comments("i1").getJSONObject(1).getString("comment"));

		comment(detail, "Sold to Andi").findViewById(R.id.commentDel).performClick();
		clickPositive();
		idleUntil(() -> comment(detail, "Sold to Andi") == null);
		// After the delete only the original comment remains.
		assertEquals(1, comments("i1").length());
		// Sari did not write the remaining comment, so its delete button is not visible to her.
		assertTrue(comment(detail, "Price negotiable?").findViewById(R.id.commentDel).getVisibility() != View.VISIBLE);
	}

	@Test
	public void sellerChangesTheStateModifiesAndDeletesTheItem() throws Exception {
		signIn("u1", "Budi", "budi@example.com");
		ItemDetailActivity detail = open("i1");
		// The seller does not see the contact button for their own item.
		assertFalse(detail.findViewById(R.id.item_seller_contact).isShown());
		detail.findViewById(R.id.item_statemodify).performClick();
		// Picks the second entry of the state dialog, which the server records as sellstate 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idleUntil(() -> detail.findViewById(R.id.itemdtl_state).isShown());
		assertEquals("1", post("/itemdtl", "eid", "i1").getString("sellstate"));

		detail.findViewById(R.id.item_sellmodify).performClick();
		Intent modify = shadowOf(detail).getNextStartedActivity();
		SellActivity sell = start(SellActivity.class, modify);
		// The sell form fills itself from the server asynchronously, so the price is typed only
		// after the name is present.
		idleUntil(() -> ((TextView) sell.findViewById(R.id.sell_nm)).getText().length() > 0);
		((EditText) sell.findViewById(R.id.sell_prc)).setText("1250000");
		sell.findViewById(R.id.sell_post).performClick();
		idleUntil(sell::isFinishing);
		assertEquals("1250000", post("/itemdtl", "eid", "i1").getString("prc"));
		// Hands the sell form's result back so the detail screen refreshes from it.
		shadowOf(detail).receiveResult(modify, shadowOf(sell).getResultCode(), shadowOf(sell).getResultIntent());
		assertEquals("Rp 1,250,000", text(detail, R.id.item_price));
		// Only the price changed, so the title keeps its old value.
		assertEquals("Polygon mountain bike", text(detail, R.id.item_title));

		detail.findViewById(R.id.item_selldelete).performClick();
		clickPositive();
		idleUntil(detail::isFinishing);
		// A deleted item can no longer be found, so the server answers with fail.
		assertEquals("fail", post("/itemdtl", "eid", "i1").getString("result"));
	}

	@Test
	public void buyerTextsOrCallsTheSellerOrLearnsThereIsNoNumber() {
		ItemDetailActivity detail = open("i1");
		detail.findViewById(R.id.item_seller_contact).performClick();
		// The first contact choice sends a text to the seller's number, with the item name in the
		// body.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent sms = shadowOf(detail).getNextStartedActivity();
		assertEquals(Uri.parse("smsto:081234567890"), sms.getData());
		assertTrue(sms.getStringExtra("sms_body").contains("Polygon mountain bike"));

		ItemDetailActivity noPhone = open("i3");
		noPhone.findViewById(R.id.item_seller_contact).performClick();
		ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(1, choices.getAdapter().getCount());
		// Seller of i3 has no phone number, so the only choice is the not_phonenum entry.
		assertEquals(R.string.not_phonenum, ((DialogUtil.ActionItem) choices.getAdapter().getItem(0)).id);
	}

	@Test
	public void itemIsSharedToKakaoTalkAndTheLinkOpensItAgain() {
		ItemDetailActivity detail = open("i2");
		detail.findViewById(R.id.item_deatil_kakao).performClick();
		// Before KakaoTalk is installed, sharing only shows a toast.
		assertEquals(detail.getString(R.string.kakao_not_installed), ShadowToast.getTextOfLatestToast());

		ComponentName talk = new ComponentName("com.kakao.talk", "com.kakao.talk.KakaoLinkActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(talk);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("kakaolink");
		// Registering KakaoTalk's link activity with a kakaolink VIEW filter lets the share intent
		// resolve.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(talk, filter);
		detail.findViewById(R.id.item_deatil_kakao).performClick();
		Uri sent = shadowOf(detail).getNextStartedActivity().getData();
		assertTrue(sent.getQueryParameter("msg").startsWith("Samsung Galaxy S3"));

		// The url in the shared link is opened as a VIEW intent and must show the same item again.
		ItemDetailActivity again = start(ItemDetailActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(sent.getQueryParameter("url"))));
		idleUntil(() -> !text(again, R.id.item_title).isEmpty());
		assertEquals("Samsung Galaxy S3", text(again, R.id.item_title));
	}
}
