/*
 * Base activity that builds shared helpers in onCreate and exposes them to subclasses through
 * protected fields: server URL, session, AQuery, a loading progress dialog, network monitor, toast
 * helper, the application's image loader and the action bar. onCreate also sets the picture width
 * from resources and drops it to 200 on low-memory devices. onStart reapplies the session language
 * as the locale. onStop tears down the network monitor and dismisses the progress dialog.
 */
package com.fenvenor.tokoplus.widget;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.actionbarsherlock.app.ActionBar;
import com.android.volley.toolbox.ImageLoader;
import com.androidquery.AQuery;
import com.navercorp.utilset.network.NetworkMonitor;
import com.fenvenor.tokoplus.GlobalApplication;
import com.fenvenor.tokoplus.R;
import com.fenvenor.tokoplus.util.DebugUtil;
import com.fenvenor.tokoplus.util.DialogUtil;
import com.fenvenor.tokoplus.util.EtcUtil;
import com.fenvenor.tokoplus.util.SessionUtil;
import com.fenvenor.tokoplus.util.TestUtil;
import com.fenvenor.tokoplus.util.ToastUtil;

public class RunResourceActivity extends ParentActivity
{
	protected Application app;
	protected DialogUtil dialog = new DialogUtil();
	protected ProgressDialog pd;
	protected AQuery aq;
	protected Context ctx;
	protected String aUrl;
	protected SessionUtil session;
	protected ActionBar actionbar;
	protected ImageLoader mImageLoader;

	/**
	 * This default holds only until onCreate replaces it with the pic_width resource value.
	 */
	protected int picWidth = 640;
	/**
	 * 1000 × 60 × 15 = 900,000 milliseconds.
	 */
	protected long aq_cache_expire = 1000 * 60 * 15; // 15 mins

	protected NetworkMonitor networkUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	    aUrl = DebugUtil.getServerUrl(this);
	    session = new SessionUtil(getApplicationContext());
		aq = new AQuery(this);

		ctx = this;
		// The loading dialog is shown as soon as the activity is created and is dismissed in
		// onStop.
		pd = dialog.showProgressDialog(this, getResources().getString(R.string.loading));

		networkUtils = NetworkMonitor.getInstance(ctx);
		picWidth = getResources().getInteger(R.integer.pic_width);

		toast = new ToastUtil(ctx);

		// app must be assigned here, before the isLowMemoryDevice call below, because that method
		// casts app and calls it.
		app = GlobalApplication.getGlobalApplicationContext();
		
		mImageLoader = ((GlobalApplication) app).getImageLoader();
		
	    actionbar = getSupportActionBar();
	    
	    // On a low-memory device the width is 200, whatever pic_width holds.
	    if(isLowMemoryDevice())
	    {
	    	picWidth = 200;
	    }
	}

	@Override
	public void onStart()	
	{
		super.onStart();
		TestUtil.flurryStart(this);

		// Runs on every start, so a saved language takes effect on return to the activity. A null
		// or empty value leaves the locale unchanged.
		String l = session.getLanguage();

	    if(!TextUtils.isEmpty(l))
	    {
	    	EtcUtil.setLocale(l);
	    }
		
	}

	@Override
	public void onStop()	
	{
		super.onStop();
		TestUtil.flurryStop(this);

		// Destroy some resources 
		NetworkMonitor.destroy();
		if(dialog != null)
		pd.dismiss();
	}

	
	// Asks the launcher to install a home screen shortcut for this activity
	private void addShortcut(Context c)
	{
	    Intent shortcutIntent = new Intent();
	    shortcutIntent.setAction(Intent.ACTION_MAIN);
	    shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	    shortcutIntent.setClassName(c,getClass().getName());
	    shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

	    Intent.ShortcutIconResource iconResource;
	    iconResource =
	    Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
	//    collect datas
	    Intent intent = new Intent();
	    intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
	    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,getResources().getString(R.string.app_name));
	    intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
	    intent.putExtra("duplicate", false);
	    intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
	    //    send it
	    sendBroadcast(intent);
	}

	private ToastUtil toast;
	
	/**
	 * Uses the toast helper created in onCreate, so call it only after onCreate has run.
	 */
	public void showToast(String msg)
	{
		toast.showToast(msg);
	}
	
	//--Method for checking if device is low memory device.----

	public boolean isLowMemoryDevice()
	{
		return ((GlobalApplication) app).isLowMemoryDevice();
	}
	
}
