/*
 * Activity that shows a privacy notice and closes when its done button is pressed. onCreate binds
 * the views and the shared click listener, and onResume sets the notice text each time the screen
 * returns to the front.
 */
package com.melrolia.customerfeedback.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melrolia.customerfeedback.R;

public class PrivacyActivity extends Activity {    
    private Button mDoneButton;
    private TextView mTexPrivacy;
    private View.OnClickListener ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) { 
            // The listener compares the clicked view with the done button, so only that button
            // finishes the activity.
            if (v == mDoneButton) {
                try {
                  PrivacyActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }        
        }
    };
    
    public void onCreate(Bundle savedInstanceState){        
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.privacy_layout);        
        mTexPrivacy = (TextView)findViewById(R.id.privacy_context_text);
        mDoneButton = (Button)findViewById(R.id.go_button);
        mDoneButton.setOnClickListener(ClickListener);
        mDoneButton.setEnabled(true);
    }

    @Override
    protected void onResume () {
        super.onResume();
        mTexPrivacy.setText(R.string.privacy_context_wifi);            
    }    
}
