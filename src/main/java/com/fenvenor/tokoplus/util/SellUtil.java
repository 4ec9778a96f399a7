/*
 * Converts ImgItem lists to and from JSON array text so the pictures can travel as one string.
 */
package com.fenvenor.tokoplus.util;

import com.fenvenor.tokoplus.entity.ImgItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The item's pictures as SellActivity hands them back to ItemDetailActivity
public class SellUtil {

	public static String encodeImgItemJson(List<ImgItem> items) {
		JSONArray jsa = new JSONArray();
		try {
			for (ImgItem item : items) {
				// Each item becomes an object with "url" and "isReal".
				jsa.put(new JSONObject().put("url", item.url).put("isReal", item.isReal));
			}
		} catch (JSONException e) {
		}
		// After a JSONException the array holds the items added before it.
		return jsa.toString();
	}

	public static ArrayList<ImgItem> decodeImgItemJson(String json) {
		ArrayList<ImgItem> items = new ArrayList<ImgItem>();
		try {
			JSONArray jsa = new JSONArray(json);
			for (int i = 0; i < jsa.length(); i++) {
				ImgItem item = new ImgItem();
				item.url = jsa.getJSONObject(i).getString("url");
				// An entry without isReal reads as "0", while an entry without url ends decoding
				// there.
				item.isReal = jsa.getJSONObject(i).optString("isReal", "0");
				items.add(item);
			}
		} catch (JSONException e) {
		}
		// Bad JSON gives the items decoded before the error, or an empty list if the text doesn't
		// parse at all.
		return items;
	}
}
