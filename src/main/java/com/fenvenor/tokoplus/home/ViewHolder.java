/*
 * Plain holder for the views of one row: an image, price, name, detail and state texts, and
 * sold-out and reserved images. It also keeps the row's eid and state strings. state starts at
 * "0", and every other field starts at null.
 */
package com.fenvenor.tokoplus.home;

import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

class ViewHolder {
  public NetworkImageView img    = null;
  public TextView         prc    = null;
  public TextView         nm     = null;
  public TextView         dtl    = null;  
  public TextView         itemstate = null;
  public ImageView        imgSoldOut  = null;
  public ImageView        imgReserved  = null;
  public String           eid    = null;
  public String           state  = "0";
}
