/*
 * Lists the phone's pictures from MediaStore in a GalleryAdapter grid, where taps toggle selection
 * through the adapter. On Done the chosen file paths go back to the caller. The "imgCnt" extra, 0
 * if absent, goes straight to the adapter.
 */
package com.fenvenor.tokoplus.gallery;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.view.MenuItem;
import com.fenvenor.tokoplus.R;
import com.fenvenor.tokoplus.entity.CustomGalleryItem;
import com.fenvenor.tokoplus.widget.LoginResourceActivity;

import java.util.ArrayList;

// The phone's pictures in a grid; the chosen ones go back as "all_path"
public class CustomGalleryActivity extends LoginResourceActivity {

	private GalleryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_customgallery);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayUseLogoEnabled(false);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setTitle(getString(R.string.gallery));

		adapter = new GalleryAdapter(this, getIntent().getIntExtra("imgCnt", 0));
		GridView grid = (GridView) findViewById(R.id.gallery_grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter decides whether the tap selects or deselects the cell, and updates
				// the cell's view.
				adapter.changeSelection(view, position);
			}
		});
		adapter.addAll(getGalleryPhotos());
		// AQuery calls doneClicked by name, so that method must stay public and keep its name and
		// its View parameter.
		aq.id(R.id.gallery_done).clicked(this, "doneClicked");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Reports every item as handled.
		return true;
	}

	public void doneClicked(View v) {
		ArrayList<CustomGalleryItem> selected = adapter.getSelected();
		String[] allPath = new String[selected.size()];
		for (CustomGalleryItem item : selected) {
			// Each selected item's num is a 1-based string that places its path in the array, so
			// the nums must run 1 to n without repeats. Otherwise parsing or indexing throws, or a
			// slot stays null.
			allPath[Integer.parseInt(item.num) - 1] = item.sdcardPath;
		}
		setResult(RESULT_OK, new Intent().putExtra("all_path", allPath));
		finish();
	}

	// The pictures on the phone, newest first
	private ArrayList<CustomGalleryItem> getGalleryPhotos() {
		ArrayList<CustomGalleryItem> photos = new ArrayList<CustomGalleryItem>();
		// Only the file path column is requested, so column 0 is that path. Sorting by _ID
		// descending puts the most recently added pictures first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media._ID + " DESC");
		// A null cursor yields an empty list.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CustomGalleryItem item = new CustomGalleryItem();
				item.sdcardPath = cursor.getString(0);
				photos.add(item);
			}
			cursor.close();
		}
		return photos;
	}
}
