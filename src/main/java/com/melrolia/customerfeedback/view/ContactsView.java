/*
 * Holds one contact row as a LinearLayout: an account-type spinner, an account text field, and
 * delete and choose-account icons. The constructors only keep the context, so init() must be
 * called once the child views exist; it looks them up by id and fills the spinner.
 */
package com.melrolia.customerfeedback.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.melrolia.customerfeedback.R;
import com.melrolia.customerfeedback.ui.FeedbackEditorViewActivity;

public class ContactsView extends LinearLayout {
	/**
	 * Kept from whichever constructor ran; init() uses it for resources and the adapter.
	 */
	Context mContext;
	Resources mResource;
	public Spinner mTypeSpinner;
	public EditText mAccount;
	public ImageView mDelete;
	public ImageView mChooseAccount;
	
	public ContactsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public ContactsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	public ContactsView(Context context) {
		super(context);
		mContext = context;
	}
	
	/**
	 * If the child views are not there yet, findViewById returns null and setAdapter then throws.
	 */
	public void init(){
		mResource = mContext.getResources();
		mTypeSpinner = (Spinner) findViewById(R.id.account_type);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.email_spinner,
				FeedbackEditorViewActivity.AccountTypes.getArray(mContext));
		// The closed spinner uses email_spinner and the open list uses spinner_drop_down.
		adapter.setDropDownViewResource(R.layout.spinner_drop_down);
		mTypeSpinner.setAdapter(adapter);
		
		// These public fields stay null until init() has run.
		mAccount = (EditText) findViewById(R.id.account);
		mDelete = (ImageView) findViewById(R.id.delete_account);
		mChooseAccount = (ImageView) findViewById(R.id.choose_account);
	}
}
