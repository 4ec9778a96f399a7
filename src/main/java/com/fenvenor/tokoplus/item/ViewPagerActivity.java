/*
 * Shows a swipeable gallery of zoomable images that starts at a given page. The images arrive in
 * the launching intent as a JSON object. onCreate copies the "file0", "file1", … values into
 * vpimgs, and the inner adapter reads that list for its page count and for each page's image. A
 * "noimage" marker stands in when no image is read, so the pager is never empty. A circle
 * indicator follows the pager. The pager's locked flag is saved in onSaveInstanceState and
 * restored in onCreate under the same key.
 */
package com.fenvenor.tokoplus.item;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import com.androidquery.AQuery;
import com.fenvenor.tokoplus.R;
import com.fenvenor.tokoplus.util.EtcUtil;
import com.fenvenor.tokoplus.widget.HackyViewPager;
import com.fenvenor.tokoplus.widget.RunResourceActivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

public class ViewPagerActivity extends RunResourceActivity {
  
  private AQuery                   aq;
  private ViewPager mViewPager;
  private ArrayList<String>        vpimgs     = new ArrayList<String>();
  private static final String ISLOCKED_ARG = "isLocked";
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.phone_item_view_pager);
    Intent intent = getIntent();
    if (intent != null) {
      String images = intent.getExtras().getString("images");
      String position = intent.getExtras().getString("position");
      
      try {
        JSONObject jo = new JSONObject(images);
        // Keys are read by index from 0 to length-1. A gap such as file0 and file2 (length 2) adds
        // file0, then throws on file1, and the catch keeps what was added.
        int itotal = jo.length();
        for (int i = 0; i < itotal; i++) {
          vpimgs.add(("" + jo.get("file" + i)).replace("0.0.0.0", EtcUtil.debug_ip));
        }
      }
      catch (JSONException e) {}
      // This covers both an empty object and a parse failure before the first entry. The single
      // marker renders as the bundled noimage drawable.
      if(vpimgs.size() == 0){
        vpimgs.add("noimage");
      }       
      // Position is parsed as a double, then truncated, so "2.0" or "2.7" both open page 2.
      int pos = (int)Double.parseDouble(position);
  
      aq = new AQuery(ViewPagerActivity.this);
  
      mViewPager = (HackyViewPager) findViewById(R.id.item_view_pager);
      mViewPager.setAdapter(new SamplePagerAdapter(ViewPagerActivity.this));
  
      CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.item_view_pager_indicator);
      indicator.setViewPager(mViewPager);
      indicator.setSnap(true);
      // The indicator moves the pager it is bound to, which opens the gallery at pos.
      indicator.setCurrentItem(pos);

      if (savedInstanceState != null) {
        boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
        ((HackyViewPager) mViewPager).setLocked(isLocked);
      }      
    }
  }
  
  
  
  class SamplePagerAdapter extends PagerAdapter {
    
    private LayoutInflater mInflater;

    public SamplePagerAdapter(Context c) {
      mInflater = LayoutInflater.from(c);
    }
    
    /**
     * Maps each page position to its inflated view. Entries are added in instantiateItem and
     * removed in destroyItem.
     */
    private SparseArray<View> views = new SparseArray<View>();

    @Override
    public int getCount() {
      return vpimgs.size();
    }

    @Override
    public View instantiateItem(View pager, int position) {
      View view = mInflater.inflate(R.layout.phone_item_view_pager_item, null);
      PhotoView photoView = (PhotoView) view.findViewById(R.id.item_view_pager_photoview);
      if(vpimgs.get(position).equals("noimage")){
        aq.id(photoView).image(R.drawable.noimage);
      }
      else{
        // The remote image is fetched through AQuery with memory and file caching and scaled to
        // picWidth.
        aq.id(photoView).image(vpimgs.get(position), true, true, picWidth, 0, null, 0,
          0.0f);
      }

      ((ViewPager) pager).addView(view, 0);
      views.put(position, view);
      return view;
    }

    @Override
    public void destroyItem(View collection, int position, Object o) {
      View view = (View) o;
      ((ViewPager) collection).removeView(view);
      views.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // instantiateItem returns the page view itself as its key object, so an identity check
      // matches a page to its view.
      return view == object;
    }

  }

  /**
   * The instanceof test is false for null as well, so this guards the casts to HackyViewPager.
   */
  private boolean isViewPagerActive() {
    return (mViewPager != null && mViewPager instanceof HackyViewPager);
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    if (isViewPagerActive()) {
      outState.putBoolean(ISLOCKED_ARG, ((HackyViewPager) mViewPager).isLocked());
    }
    super.onSaveInstanceState(outState);
  }  

}
