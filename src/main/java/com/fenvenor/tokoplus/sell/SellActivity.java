/*
 * Lets a signed-in user post a new item for sale or edit an existing one, chosen by whether the
 * starting intent carries an eid. The pager shows imgs, which cbItemDetail fills with server URLs
 * and the gallery result fills with local paths. postClicked checks the form, then uploadNextImage
 * and cbImageUpload send the local pictures one at a time and swap each path for the returned URL.
 * Only after the last one does postItem send the form to the insert or update endpoint, and
 * cbItemPost closes the screen.
 */
package com.fenvenor.tokoplus.sell;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Spinner;

import com.actionbarsherlock.view.MenuItem;
import com.androidquery.callback.AjaxStatus;
import com.fenvenor.tokoplus.R;
import com.fenvenor.tokoplus.entity.ImgItem;
import com.fenvenor.tokoplus.entity.ItemEntity;
import com.fenvenor.tokoplus.entity.LocEntity;
import com.fenvenor.tokoplus.gallery.CustomGalleryActivity;
import com.fenvenor.tokoplus.util.EtcUtil;
import com.fenvenor.tokoplus.util.FileUtil;
import com.fenvenor.tokoplus.util.LocationUtil;
import com.fenvenor.tokoplus.util.SellUtil;
import com.fenvenor.tokoplus.util.StringUtil;
import com.fenvenor.tokoplus.widget.LoginResourceActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SellActivity extends LoginResourceActivity {

	/**
	 * Request code for the gallery; the category screen uses 107, which keeps the two results
	 * apart in onActivityResult.
	 */
	private static final int PICK_FROM_GALLERY = 108;

	/**
	 * Set only when editing; empty or null means a new item, which changes validation, the
	 * endpoint and the parameters sent.
	 */
	private String eid;
	/**
	 * The category as shown in the current language; postItem turns it into the server's key
	 * through EtcUtil.getCategoryValue.
	 */
	private String category = "";
	private ItemEntity ie = new ItemEntity();
	/**
	 * Pictures in pager order; a picture's position here becomes its fileN key in mainImg.
	 */
	private ArrayList<ImgItem> imgs = new ArrayList<ImgItem>();
	/**
	 * The picture being uploaded, shared between uploadNextImage and its callback cbImageUpload.
	 */
	private int uploadIndex;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_sell);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayUseLogoEnabled(false);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setTitle(getString(R.string.sell_item));

		viewPager = (ViewPager) findViewById(R.id.sell_vpager);
		viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return SellVPFragment.newInstance(imgs.get(position).url, ctx);
			}

			@Override
			public int getCount() {
				return imgs.size();
			}

			// POSITION_NONE makes notifyDataSetChanged recreate every page, so pictures added to
			// imgs show up instead of the pager keeping its old fragments.
			@Override
			public int getItemPosition(Object object) {
				return PagerAdapter.POSITION_NONE;
			}
		});

		// AQuery finds these handlers by method name, so they must stay public and keep their
		// names; the same holds for the callback names passed to ajax.
		aq.id(R.id.sell_pictures).clicked(this, "picturesClicked");
		aq.id(R.id.sell_category).clicked(this, "categoryClicked");
		aq.id(R.id.sell_post).clicked(this, "postClicked");

		eid = getIntent().getStringExtra("eid");
		if (!TextUtils.isEmpty(eid)) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("eid", eid);
			aq.progress(pd).ajax(aUrl + "/itemdtl", params, JSONObject.class, this, "cbItemDetail");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	// The form filled from the item to modify
	public void cbItemDetail(String url, JSONObject json, AjaxStatus status) {
		if (status.getCode() != 200) {
			return;
		}
		aq.id(R.id.sell_nm).text(json.optString("nm"));
		aq.id(R.id.sell_prc).text(json.optString("prc"));
		aq.id(R.id.sell_qty).text(json.optString("qty"));
		aq.id(R.id.sell_dtl).text(json.optString("dtl"));
		aq.id(R.id.sell_dealplacedtl).text(json.optString("dealplacedtl"));
		// The condition is stored as the spinner position, as postClicked writes it; a value that
		// isn't a number leaves the spinner where it is.
		try {
			((Spinner) findViewById(R.id.sell_cdtion)).setSelection(Integer.parseInt(json.optString("cdtion")));
		} catch (NumberFormatException e) {
		}
		try {
			// mainImg is a JSON string with keys file0, file1 and so on, as postItem writes it. A
			// missing or empty value gives no pictures, and a gap in the numbering stops the loop
			// with the pictures read so far. Marking them isReal "1" makes uploadNextImage skip
			// them.
			JSONObject mainImg = new JSONObject(json.optString("mainImg"));
			for (int i = 0; i < mainImg.length(); i++) {
				ImgItem img = new ImgItem();
				img.url = mainImg.getString("file" + i);
				img.isReal = "1";
				imgs.add(img);
			}
		} catch (JSONException e) {
		}
		viewPager.getAdapter().notifyDataSetChanged();
	}

	public void picturesClicked(View v) {
		Intent i = new Intent(this, CustomGalleryActivity.class);
		// The gallery is told how many pictures the item already has.
		i.putExtra("imgCnt", imgs.size());
		startActivityForResult(i, PICK_FROM_GALLERY);
	}

	public void categoryClicked(View v) {
		startActivityForResult(new Intent(this, SellCategoryActivity.class), 107);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The category screen must also answer with result code 107; any other result leaves the
		// category unchanged.
		if (requestCode == 107 && resultCode == 107) {
			category = data.getStringExtra("category");
			aq.id(R.id.sell_category).text(category);
		} else if (requestCode == PICK_FROM_GALLERY && resultCode == RESULT_OK) {
			// Picked paths go after any existing pictures and are not marked isReal here, so
			// uploadNextImage sends them when posting.
			for (String path : data.getStringArrayExtra("all_path")) {
				ImgItem img = new ImgItem();
				img.url = path;
				imgs.add(img);
			}
			viewPager.getAdapter().notifyDataSetChanged();
		}
	}

	public void postClicked(View v) {
		// The fields are trimmed, so a name or price of only spaces counts as empty.
		ie.nm = aq.id(R.id.sell_nm).getText().toString().trim();
		ie.prc = aq.id(R.id.sell_prc).getText().toString().trim();
		ie.qty = aq.id(R.id.sell_qty).getText().toString().trim();
		ie.dtl = aq.id(R.id.sell_dtl).getText().toString().trim();
		ie.dealplacedtl = aq.id(R.id.sell_dealplacedtl).getText().toString().trim();
		ie.cdtion = String.valueOf(((Spinner) findViewById(R.id.sell_cdtion)).getSelectedItemPosition());
		if (TextUtils.isEmpty(ie.nm)) {
			showToast(getString(R.string.enter_item_name));
		} else if (TextUtils.isEmpty(ie.prc)) {
			showToast(getString(R.string.enter_price));
		} else if (TextUtils.isEmpty(eid) && TextUtils.isEmpty(category)) {
			showToast(getString(R.string.choose_category));
		} else {
			// Each press starts again from the first picture, so pictures uploaded during an
			// earlier failed attempt are skipped, not sent again.
			uploadIndex = 0;
			uploadNextImage();
		}
	}

	// Uploads the pictures not yet on the server one after another, then posts the item
	private void uploadNextImage() {
		// Example: with pictures [server, local, server, local], index 1 is uploaded, the callback
		// leads to index 3, and then index 4 posts the item. With no pictures postItem runs at
		// once with an empty mainImg.
		while (uploadIndex < imgs.size() && "1".equals(imgs.get(uploadIndex).isReal)) {
			uploadIndex++;
		}
		if (uploadIndex == imgs.size()) {
			postItem();
			return;
		}
		String path = imgs.get(uploadIndex).url;
		// An IOException stops the chain with a toast, and the form can be posted again.
		try {
			Bitmap bm = BitmapFactory.decodeFile(path);
			bm = FileUtil.applyOrientation(bm, FileUtil.resolveBitmapOrientation(new File(path)));
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("img", FileUtil.bitmapToByteArray(bm));
			params.put("uid", session.getUserEID());
			aq.progress(pd).ajax(aUrl + "/itemimgpost", params, JSONObject.class, this, "cbImageUpload");
		} catch (IOException e) {
			showToast(e.getMessage());
		}
	}

	public void cbImageUpload(String url, JSONObject json, AjaxStatus status) {
		// On failure the chain stops here and uploadIndex is left as it is.
		if (status.getCode() == 200 && "success".equals(json.optString("result"))) {
			imgs.get(uploadIndex).url = json.optString("url");
			imgs.get(uploadIndex).isReal = "1";
			uploadNextImage();
		} else {
			showToast(getString(R.string.error_message));
		}
	}

	private void postItem() {
		// Builds {"file0": url, "file1": url, ...} in imgs order; by now every picture holds a
		// server URL.
		JSONObject mainImg = new JSONObject();
		try {
			for (int i = 0; i < imgs.size(); i++) {
				mainImg.put("file" + i, imgs.get(i).url);
			}
		} catch (JSONException e) {
		}
		ie.mainImg = mainImg.toString();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("nm", ie.nm);
		params.put("prc", ie.prc);
		params.put("qty", ie.qty);
		params.put("cdtion", ie.cdtion);
		params.put("dtl", ie.dtl);
		params.put("dealplacedtl", ie.dealplacedtl);
		params.put("mainImg", ie.mainImg);
		// A new item also sends the seller, the category key, and the phone's place and language.
		// An edit sends the eid, plus the category only if a new one was picked.
		if (TextUtils.isEmpty(eid)) {
			LocEntity loc = new LocationUtil(this).getLocation();
			params.put("uid", session.getUserEID());
			params.put("phone", session.getPhone());
			params.put("category", EtcUtil.getCategoryValue(category));
			params.put("loc", loc.loc);
			params.put("lat", loc.lat);
			params.put("lng", loc.lng);
			params.put("ctrycode", loc.ctrycode);
			params.put("language", Locale.getDefault().getLanguage());
			aq.progress(pd).ajax(aUrl + "/iteminspost", params, JSONObject.class, this, "cbItemPost");
		} else {
			params.put("eid", eid);
			if (!TextUtils.isEmpty(category)) {
				params.put("category", EtcUtil.getCategoryValue(category));
			}
			aq.progress(pd).ajax(aUrl + "/itemudtpost", params, JSONObject.class, this, "cbItemPost");
		}
	}

	public void cbItemPost(String url, JSONObject json, AjaxStatus status) {
		if (status.getCode() != 200 || !"success".equals(json.optString("result"))) {
			showToast(getString(R.string.error_message));
			return;
		}
		showToast(getString(R.string.saved_context));
		// Only an edit hands the saved values and pictures back, under result code 111; a new item
		// just closes.
		if (!TextUtils.isEmpty(eid)) {
			Intent data = new Intent();
			data.putExtra("images", SellUtil.encodeImgItemJson(imgs));
			data.putExtra("nm", ie.nm);
			data.putExtra("dtl", ie.dtl);
			data.putExtra("qty", ie.qty);
			data.putExtra("prc", ie.prc);
			data.putExtra("cdtion", StringUtil.defaultString(ie.cdtion));
			data.putExtra("dealplacedtl", ie.dealplacedtl);
			setResult(111, data);
		}
		finish();
	}
}
