/*
 * Shows a login dialog that signs no one in itself: each button ends the activity with its own
 * result code for the caller to act on. Email login returns 101 with the typed email and password
 * as extras. Sign-up returns 100, Facebook 102 and forgot password 103, while the Twitter, Google
 * and Kakao buttons return 1011, 1021 and 1031. The email field is prefilled from the stored
 * session when that value looks like an email address.
 */
package com.fenvenor.tokoplus.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;

import com.androidquery.AQuery;
import com.fenvenor.tokoplus.R;
import com.fenvenor.tokoplus.util.SessionUtil;
import com.fenvenor.tokoplus.util.ToastUtil;

public class LoginActivity extends Activity {
	
	private Context ctx;
	private ToastUtil toast;
	private AQuery aq;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        ctx = this;
	        aq = new AQuery(this);
	        setContentView(R.layout.dialog_login);
	        Button btnFacebookLogin = (Button) findViewById(R.id.btnFacebookLogin);
	        toast = new ToastUtil(ctx);
	        btnFacebookLogin.setOnClickListener(new View.OnClickListener() {
				    
	        		@Override
	        		public void onClick(View v) {
	        			// Copies the launching intent so the result carries its extras back to the
	        			// caller.
	        			Intent intent = new Intent(getIntent());
				        setResult(102, intent);
	    	            finish();
	        		}
	        	});
	        SessionUtil session = new SessionUtil(this);
	        String sessionEmail = session.getEmail();
	        if(Patterns.EMAIL_ADDRESS.matcher(sessionEmail).matches()){
	    	        aq.id(R.id.loginEmail).text(sessionEmail);
	        }
	        
	        // AQuery binds these handlers by method name through reflection, so the three methods
	        // below must stay public, take a View and keep these exact names.
	        aq.id(R.id.btnTwitterLogin).clicked(this, "twitterLoginClicked");
	        aq.id(R.id.btnGoogleLogin).clicked(this, "googleLoginClicked");
	        aq.id(R.id.btnKakaoLogin).clicked(this, "kakaoLoginClicked");

	        Button btnLogin = (Button) findViewById(R.id.btnLogin);
	        btnLogin.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
				    // Concatenating with an empty string turns the field's text into a String for
				    // the pattern matcher.
				    String sEmail = ""+aq.id(R.id.loginEmail).getText();
				    String sPassword = ""+aq.id(R.id.loginPassword).getText();
				    // Checks run in order and stop at the first failure, so only one toast appears
				    // per tap.
				    if(!Patterns.EMAIL_ADDRESS.matcher(sEmail).matches()) {
	    		        toast.showToast(getString(R.string.wrong_typed_email));
	    	        }else if(TextUtils.isEmpty(sPassword.trim())) {
	    		        toast.showToast(getString(R.string.enter_password));
	    	        }else{

	    	    	        Intent intent = new Intent(getIntent());
				        intent.putExtra("email",  sEmail);
				        intent.putExtra("password", sPassword);
	    	            setResult(101, intent);
	    	            finish();
	    	        }
			    }
		    });
	        
	        Button btnSignup = (Button) findViewById(R.id.btnSignup);
	        btnSignup.setOnClickListener(new View.OnClickListener() {
				    
	        		@Override
	        		public void onClick(View v) {
	        			Intent intent = new Intent(getIntent());
	    	            setResult(100, intent);
	    	            finish();
	        		}
	        	});
	        Button btnForgotPwd = (Button) findViewById(R.id.btnForgotPwd);
	        btnForgotPwd.setOnClickListener(new View.OnClickListener() {
			    
	        		@Override
	        		public void onClick(View v) {
	    	    	        Intent intent = new Intent(getIntent());
	    	    	        setResult(103, intent);
	    	    	        finish();
	    	    	    }
		    	});
	        
	}
	public void twitterLoginClicked(View v){
		// Returns the launching intent itself rather than a copy, unlike the buttons set up in
		// onCreate.
		Intent  intent = getIntent();
		setResult( 1011, intent);
		finish();
	}
	public void googleLoginClicked(View v){
    		Intent  intent = getIntent();
    		setResult( 1021, intent);
    		finish();
    	}
	public void kakaoLoginClicked(View v){
		Intent  intent = getIntent();
		setResult( 1031, intent);
		finish();
	}
	
}
