/*
 * Collects name, email, password and phone number for sign-up and hands them back to the caller
 * instead of registering anything itself. A valid form ends with result code 104 and the four
 * values as extras, the Facebook button returns 105 and the terms-of-service button returns 106.
 * The phone field is prefilled from the device's line number when one is available. The email
 * field is prefilled from an account email that EtcUtil supplies.
 */
package com.fenvenor.tokoplus.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.fenvenor.tokoplus.R;
import com.fenvenor.tokoplus.util.EtcUtil;
import com.fenvenor.tokoplus.util.ToastUtil;

public class SignUpActivity extends Activity{
	private ToastUtil toast;
	private Context ctx;
	private AQuery aq;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.dialog_signup);
	        ctx = this;
        		    aq = new AQuery(this);
        		    toast = new ToastUtil(ctx);
        		    
        			
        		    // Phone Number
        		    EditText etPhoneNumber = (EditText) findViewById(R.id.signupPhoneNumber);
        		    // The watcher reformats digits as they are typed, so the returned phone string
        		    // can include separators such as spaces or dashes.
        		    etPhoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        		    TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        		    // The line number can come back null or empty; TextUtils.isEmpty covers both,
        		    // and only then is the field enabled with an editable background for manual
        		    // entry.
        		    String phoneNum = telManager.getLine1Number();
        		    
		            if(TextUtils.isEmpty(phoneNum)){
		            	etPhoneNumber.setBackgroundResource(R.drawable.eb_common);
		            	etPhoneNumber.setEnabled(true);
		            }else{    
		        		    // A known number is written into the field, which keeps whatever
		        		    // enabled state the layout gives it.
		        		    aq.id(etPhoneNumber).text(phoneNum);
		            }
		            
        		    aq.id(R.id.signupEmail).text(EtcUtil.getAccountEmail(ctx));
        		    Button btnFacebookSignup = (Button) findViewById(R.id.btnFacebookSignup);
        			
        	        btnFacebookSignup.setOnClickListener(new View.OnClickListener() {
				    
	        			@Override
	        			public void onClick(View v) {
	        				// Copies the launching intent so its extras travel back with the
	        				// result.
	        				Intent intent = new Intent(getIntent());
	        				setResult(105, intent);
	    	            	finish();
	        			}
	        		});
	        
	        
	        
	        Button btnSignup = (Button) findViewById(R.id.btnSignup);
	        btnSignup.setOnClickListener(new View.OnClickListener() {
			    
	        		@Override
	        		public void onClick(View v) {
	    	    	        	String sEmail = ""+aq.id(R.id.signupEmail).getText();
	    	    	        	String sUsername = ""+aq.id(R.id.signupName).getText();
	    	    	        	String sPassword = ""+aq.id(R.id.signupPassword).getText();
	    	    	            String sPhone = ""+aq.id(R.id.signupPhoneNumber).getText();
	    	    	            // Checks stop at the first failing field in the order name, email,
	    	    	            // password, phone, so each tap reports one problem.
	    	    	            if(TextUtils.isEmpty(sUsername.trim())) {
	    	    		            toast.showToast(getString(R.string.enter_name));
	    	    	            }else if(!Patterns.EMAIL_ADDRESS.matcher(sEmail).matches()) {
	    	    		            toast.showToast(getString(R.string.wrong_typed_email));
	    	    	            }else if(TextUtils.isEmpty(sPassword.trim())) {
	    	    		            toast.showToast(getString(R.string.enter_password));
	    	    	            }else if(TextUtils.isEmpty(sPhone.trim())) {
	    	    		            toast.showToast(getString(R.string.enter_phonenum));
	    	    	            }else{
		
	    	    	    	            // Values are returned untrimmed; trim is used only to
	    	    	    	            // reject whitespace-only input.
	    	    	    	            Intent intent = new Intent(getIntent());
	    	    	                intent.putExtra("email",  sEmail);
	    	    	                intent.putExtra("username", sUsername);
	    	    	                intent.putExtra("password", sPassword);
	    	    	                intent.putExtra("phone", sPhone);
	    	    	            	setResult( 104, intent);
	    	    	            	finish();
	    	    	            }
	        	    	}
	        	});
	        
	        
	        Button btnTermsOfService = (Button) findViewById(R.id.btnTermsOfservice);
	        btnTermsOfService.setOnClickListener(new View.OnClickListener() {
				    
	        		@Override
	        		public void onClick(View v) {
	    	    	        	Intent intent = new Intent(getIntent());
	    	    	        	setResult(106, intent);
	    	    	        	finish();
	    	    	    }
	        	});
	}
	
}
