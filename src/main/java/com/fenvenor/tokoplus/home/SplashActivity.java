/*
 * Shows the splash layout with three slide-in animations and, when the last one ends, applies the
 * saved language and opens the home screen. Before the layout is set, it starts a crash-reporting
 * session unless the device is a test device, and it sets the country code. The aq and session
 * fields it uses come from the parent activity.
 */
package com.fenvenor.tokoplus.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.Animation;

import com.bugsense.trace.BugSenseHandler;
import com.fenvenor.tokoplus.R;
import com.fenvenor.tokoplus.util.EtcUtil;
import com.fenvenor.tokoplus.util.LocationUtil;
import com.fenvenor.tokoplus.util.TestUtil;
import com.fenvenor.tokoplus.widget.GcmResourceActivity;

public class SplashActivity extends GcmResourceActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
  //------ Bugsense ------------------
    if(!TestUtil.isTestDevice(this)){
      BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
    }
    // Set Country code.
    LocationUtil lc = new LocationUtil(this);
    lc.createCountryCode();
    setContentView(R.layout.phone_splash);
    // Animation
    
    aq.id(R.id.img_working_on_google)
        .animate(R.anim.slide_in_from_bottom);
    aq.id(R.id.splash_toko)
        .animate(R.anim.slide_in_left);
    
    // Go to Main Page
    aq.id(R.id.splash_plus)
      .animate(R.anim.slide_in_right, new Animation.AnimationListener() { 
  
      @Override
      public void onAnimationStart(Animation animation) {}
      @Override
      public void onAnimationRepeat(Animation animation) {}
      @Override
      public void onAnimationEnd(Animation animation) {
        
        // The language is applied before the next screen starts, so the home screen is built with
        // that locale; an empty or null value keeps the current locale.
        String lang = session.getLanguage();
        if(!TextUtils.isEmpty(lang)){
          EtcUtil.setLocale(lang);
        }
        
        Intent i = new Intent(SplashActivity.this, HomeActivity.class);
        // With CLEAR_TOP and SINGLE_TOP together, a home screen already in the task is reused and
        // the activities above it are cleared, rather than a new home screen being stacked.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);

      }
    });
     
  }
  
}
