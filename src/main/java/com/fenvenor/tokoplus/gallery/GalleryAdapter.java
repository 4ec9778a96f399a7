/*
 * Backs a grid of device images that the user picks from in tap order. addAll replaces the list,
 * and getView draws each thumbnail through AQuery with its orientation corrected and its pick
 * number overlaid. changeSelection toggles one item and keeps the pick numbers running 1 to n
 * without gaps. The picks plus the count of images already chosen elsewhere, passed in at
 * construction, may not go past six.
 */
package com.fenvenor.tokoplus.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.fenvenor.tokoplus.R;
import com.fenvenor.tokoplus.entity.CustomGalleryItem;
import com.fenvenor.tokoplus.util.FileUtil;
import com.fenvenor.tokoplus.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {

	public ArrayList<CustomGalleryItem> images = new ArrayList<CustomGalleryItem>();
	/**
	 * Picks in pick order, holding the same objects as images, so changing a num here shows in the
	 * grid.
	 */
	public ArrayList<CustomGalleryItem> selectedImages = new ArrayList<CustomGalleryItem>();
	private AQuery aq, aq2;
	
	/**
	 * Images counted against the limit of six that were chosen outside this adapter.
	 */
	private int imageCnt = 0;
	private Context mContext;
	private LayoutInflater mInflater;
	private ToastUtil toast;

	public GalleryAdapter(Context context, int imgCnt) {
		// specify the container activity to use as the context for this adapter
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        imageCnt = imgCnt;
        aq = new AQuery(context);
        aq2 = new AQuery(context);
       // Needs mContext set first, since clearCache passes it to AQuery.
       clearCache();
       toast = new ToastUtil(context);

		
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public CustomGalleryItem getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Stored as the row's tag; changeSelection reads it back, so it must be given a view made by
	 * getView.
	 */
	public class ViewHolder {
	    ImageView imageview;
	    TextView textview;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = aq.inflate(convertView, R.layout.phone_customgallery_item, parent);
			holder.imageview = (ImageView) convertView
					.findViewById(R.id.thumbImage);
			holder.textview = (TextView) convertView
					.findViewById(R.id.thumbText);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CustomGalleryItem customGallery = getItem(position);
		// Points the shared AQuery at this row so id lookups and image loads target the recycled
		// view.
		AQuery aq = aq2.recycle(convertView);
		
		final String tbUrl = customGallery.sdcardPath;
		// While the list scrolls fast, AQuery asks to delay loading; the old image is cleared so a
		// recycled row shows nothing stale.
		if(aq.shouldDelay(position, convertView, parent, tbUrl)){
 			aq.id(holder.imageview).clear();
 			
 		}else{
 			
 			final File file = aq.getCachedFile(tbUrl);
 			// Loads the file with memory caching and a 200-pixel target width, then rotates the
 			// bitmap by the file's orientation, falling back to the unrotated bitmap if reading
 			// that fails.
 			aq.id(holder.imageview).image(file, true, 200, new BitmapAjaxCallback() {
			    @Override
			    public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
			        try {
					iv.setImageBitmap(FileUtil.applyOrientation(bm, FileUtil.resolveBitmapOrientation(file)));
				} catch (IOException e) {
					e.printStackTrace();
					iv.setImageBitmap(bm);
				}
			 }
			});
 			
 		}
		 // Rows are reused, so both branches are needed to reset a label left over from another
		 // item.
		 if (customGallery.isSeleted) {
             holder.textview.setBackgroundColor(mContext.getResources().getColor(R.color.graytransparent));
             holder.textview.setText(customGallery.num);

         } else {
             holder.textview.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
             holder.textview.setText("");
         }
		return convertView;
	}

	public ArrayList<CustomGalleryItem> getSelected() {
		return selectedImages;
	}

	public void addAll(ArrayList<CustomGalleryItem> files) {
		try {
			images.clear();
			images.addAll(files);
		} catch (Exception e) {
		}
		notifyDataSetChanged();
	}

	public void changeSelection(View v, int position) {
		ViewHolder vh = (ViewHolder) v.getTag();
        TextView vhTextView = vh.textview;
        CustomGalleryItem customGallery = images.get(position);
        
        // Deselecting shifts down every pick numbered above this one: with picks A=1, B=2, C=3,
        // removing B makes C 2 and leaves A at 1, then a full refresh redraws the changed labels.
        if (customGallery.isSeleted) {
            int selectedNum = Integer.decode(customGallery.num);
            for (int i=selectedImages.size()-1; i>=0; i--) {
                int imageNum = Integer.decode(selectedImages.get(i).num + "");
                if (imageNum > selectedNum)
                    images.get(images.indexOf(selectedImages.get(i))).num = (imageNum - 1) + "";
            }
            customGallery.isSeleted = false;
            customGallery.num = "";
            vhTextView.setText(customGallery.num);
            vhTextView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            selectedImages.remove(customGallery);
            notifyDataSetChanged();
        } else {
        	int selectedSize = 0;
        	if(selectedImages != null){
				selectedSize = selectedImages.size();
			}
        	
        	// With imageCnt 2 and three picks, 3+2=5 lets a fourth pick through as number 4; the
        	// next tap gives 4+2=6 and only shows the limit toast.
        	if(selectedSize+imageCnt>=6){
        		toast.showToast(mContext.getResources().getString(R.string.limitfile));
        	}else{
        		String txtNum = (selectedSize + 1) + "";
                customGallery.isSeleted = true;
                customGallery.num = txtNum;
                 selectedImages.add(customGallery);
                vhTextView.setText(txtNum);
                vhTextView.setBackgroundColor(mContext.getResources().getColor(R.color.graytransparent));
        	}
        	
			
        }
        
	}
	public void clearCache() {
		/*
		 * Aquery에서 제공되는 Image Caching 기능
		 * */
		AQUtility.cleanCacheAsync(mContext);
		BitmapAjaxCallback.clearCache();
	}

	public void clear() {
		images.clear();
		notifyDataSetChanged();
	}
}
