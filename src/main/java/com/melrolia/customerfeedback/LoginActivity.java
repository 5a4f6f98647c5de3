/*
 * Checks a user name and password against a remote login service. The login handler posts both
 * fields through Client.HTTPPostQuery and reads the "content" entry of the returned map. "true"
 * shows a success dialog and finishes the activity; any other value shows a failure dialog. A
 * missing entry or an exception only leaves a log line.
 */
package com.melrolia.customerfeedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.melrolia.customerfeedback.http.Client;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity {
    private String tag = "com.melrolia.ApplicationErrorReportReceiver.LoginActivity";
    private EditText txtUser = null, txtPassword = null;
    private Intent intent;
    private ProgressBar circleProgressBar;
	private Button btnCancel = null, btnLogin = null;
	private Client client = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag, "onCreate Start");	
        
    	intent = getIntent();
    	client = new Client();
        setContentView(R.layout.login);
        circleProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        setComponent();
        // The fields start prefilled, so pressing Login without typing submits these values.
        txtUser.setText("demo.user");
        txtPassword.setText("YOUR_PASSWORD");
        setComponentListener();
        Log.d(tag, "onCreate End");
    }
    
    private void setComponent(){
    	txtUser = (EditText) findViewById(R.id.txtUser);
    	txtPassword = (EditText) findViewById(R.id.txtPassword);
        btnCancel= (Button) findViewById(R.id.btnCancel);
        btnLogin = (Button) findViewById(R.id.btnLogin);
    }
  
    private void setComponentListener(){
        btnCancel.setOnClickListener(createBtnCencelClickListener());
        btnLogin.setOnClickListener(createBtnLoginClickListener());
     
    }    
  
    private View.OnClickListener createBtnCencelClickListener() {
    	return new View.OnClickListener() {          
               public void onClick(View view) {
  					finish();     	  
             }
    	};
    }
    
    private View.OnClickListener createBtnLoginClickListener() {
    	return new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    // The server reads the credentials under the keys UserName and PassWord, exactly as
		    // spelled here.
		    HashMap<String, String> params = new HashMap<String, String>();
		    circleProgressBar.setVisibility(View.VISIBLE);
		    params.put("UserName", txtUser.getText().toString());
		    params.put("PassWord", txtPassword.getText().toString());
		    try{		    
		    	Map<String, String> response = client.HTTPPostQuery("https://login.example:8080/PlatformTool/prt/CheckLogin.action", params);
		    	// With no "content" key in the response, no dialog appears and the screen stays
		    	// open.
		    	if (response.containsKey("content")){		    	
		    		String rt = response.get("content")  ;
		    		if("true".equals(rt)){
		    			msbox("Success", "Login Success!"); 
		    			finish();
		    		}
		    		else{		    				
		    			msbox("Fale", "Invalid Username or Password!");
		    		}
		    	}    	
		    }
		    catch(Exception ex){
		    	Log.d(tag, "Exception: " + ex.toString());
		    } 	 	    
		    
		}
    	};
	}
 
    /**
     * Shows a cancelable dialog whose OK button only dismisses it. finish() right after a success
     * dialog still closes the activity.
     */
    public void msbox(String title, String msg){
    	AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
    	dlgAlert.setTitle(title);
        dlgAlert.setMessage(msg);       
        dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
             }
        });
        dlgAlert.setCancelable(true);
        dlgAlert.create().show();
    }
    
}
