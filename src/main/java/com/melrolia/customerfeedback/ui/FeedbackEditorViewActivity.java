/*
 * Builds and sends one customer feedback report from a form with a category label, a required
 * description, up to five contact rows and an optional screenshot. onCreate reads the caller's
 * bundle, starts a file observer on the passed screenshot path and builds the views; onResume
 * refreshes the date text and the labels. The screenshot path is changed by the gallery picker, by
 * the remove option and by observer events, and each change is followed by
 * updateScreenshotImageView. The Send button validates the form, then sendByUploadAgent writes
 * report files, zips them, hands the zip to an upload agent and broadcasts an upload request, and
 * then the activity closes.
 */
package com.melrolia.customerfeedback.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrolia.UploadAgentService.IUploadAgent;
import com.melrolia.UploadAgentService.UploadAgent;
import com.melrolia.customerfeedback.InfoCollector.InfoCollector;
import com.melrolia.customerfeedback.R;
import com.melrolia.customerfeedback.converter.Convert;
import com.melrolia.customerfeedback.database.DatabaseHelper;
import com.melrolia.customerfeedback.debug.DBLog;
import com.melrolia.customerfeedback.dto.FihErrorReport;
import com.melrolia.customerfeedback.dto.PhoneInfo;
import com.melrolia.customerfeedback.service.UploadService;
import com.melrolia.customerfeedback.utils.Util;
import com.melrolia.customerfeedback.view.ContactsView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Form screen for one feedback report. The screenshot and contact state lives in fields shared by
 * the UI callbacks, the file observer thread and the send path.
 */
@SuppressLint("ResourceAsColor")
public class FeedbackEditorViewActivity extends ActivityBase {

	private final String TAG = "FeedbackEditorViewActivity";

	/**
	 * Category label from the caller. It is stored but not read again in this class;
	 * CATEGORY_TYPE_KEY drives both the displayed category and the report type.
	 */
	private String CATEGORY_TYPE = null;
	private String CATEGORY_TYPE_KEY = null;
	/**
	 * Working screenshot path: null means no picture. It is replaced by a gallery pick or restored
	 * state, and gets ".jpg" appended on the first redraw while it still equals
	 * TMP_SCREENSHOT_PATH.
	 */
	private String SCREENSHOT_PATH = null;
	/**
	 * Keeps the path exactly as the caller passed it, so the raw file can still be read and
	 * deleted after SCREENSHOT_PATH gains its ".jpg" suffix.
	 */
	private String TMP_SCREENSHOT_PATH = null;
	private TextView FeedbackCategoryTextView;
	private EditText FeedbackEditText;
	private ImageView ScreenshotImageView;
	private Button CancelButton;
	private Button SendButton;
	private TextView pictureload;
	private CompleteScreenshotObserver comobserver;
	private static Resources sResource = null;
	private Context mContext = null;

	private Convert convert = null;
	private Handler mUI_Handler = new Handler();
	/**
	 * One entry per contact row on screen, in display order. The delete handler never removes the
	 * last entry, so the list stays non-empty after initComponents.
	 */
	private ArrayList<ContactsView> mContactsViewList = null;

	private LinearLayout mEditor = null;
	private TextView mAddContactTV = null;
	public String db_name = "AppComments.db";
	/**
	 * Built during construction against db_name, which is initialized first because field
	 * initializers run in textual order.
	 */
	@SuppressLint("NewApi")
	DatabaseHelper helper = new DatabaseHelper(this, db_name);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		DBLog.d(TAG, "onCreate");
		mContactsViewList = new ArrayList<ContactsView>();
		
		sResource = getResources();
		mContext = getApplicationContext();
		setContentView(R.layout.activity_feedback_editor_view);
		getActionBar()
				.setTitle(getResources().getString(R.string.feedback_editor));

		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Receive Data from Parents Activity
		Bundle bundle = getIntent().getBundleExtra(
				"ACTIVITY_COMMUNICATION_BUNDLE_KEY");
		if (bundle != null) {
			CATEGORY_TYPE = bundle.getString("CATEGORY_TYPE");
			CATEGORY_TYPE_KEY = bundle.getString("CATEGORY_TYPE_KEY");
			SCREENSHOT_PATH = bundle.getString("SCREENSHOT_PATH");

			// Both paths start equal; that equality is what makes updateScreenshotImageView append
			// ".jpg" exactly once.
			TMP_SCREENSHOT_PATH = bundle.getString("SCREENSHOT_PATH");
			// The observer reports only CLOSE_WRITE, so the image is redrawn once the writer has
			// closed the file. With no path it is given an empty string.
			if (SCREENSHOT_PATH == null){
				comobserver = new CompleteScreenshotObserver("");
			}
			else{
				comobserver = new CompleteScreenshotObserver(SCREENSHOT_PATH);
			}
			// Watching stops in onDestroy. The observer only exists when a bundle arrived, so
			// onDestroy checks it for null.
			comobserver.startWatching();
		}
		if (savedInstanceState != null) {
			DBLog.d(TAG, "savedInstanceState");
			DBLog.d(TAG, "SCREENSHOT_PATH " + SCREENSHOT_PATH);
			// A restored path replaces the bundle path. If it already carries ".jpg", it no longer
			// equals TMP_SCREENSHOT_PATH, so the suffix is not added a second time.
			SCREENSHOT_PATH = savedInstanceState.getString("SCREENSHOT_PATH");
		}

		initComponents();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		// Paired with unregisterReceiver in onDestroy; the receiver rebuilds the labels when the
		// configuration changes.
		registerReceiver(receiver, intentFilter);

		Util.getWeChatAccount(getApplicationContext());

	}

	/***************************************************************************
	 * Date --- start
	 **************************************************************************/
	TextView textHappenedTime;
	/**
	 * Stores the picked date, then rebuilds a text date and parses it back into a Calendar only to
	 * get the localized short month name.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// The picker month is zero-based, hence +1. The string is unpadded, for example month
			// index 2, day 7 gives "-3-7". Numeric parsing with "yyyy-MM-dd" still accepts single
			// digits.
			String release_date = "" + mYear + "-" + (mMonth + 1) + "-" + mDay;
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			if (release_date != null) {
				try {
					cal.setTime(df.parse(release_date));
				} catch (ParseException e1) {

					// On a parse failure the calendar keeps the current time, so the month name
					// would come from today.
					e1.printStackTrace();
				}
				// "MMM" uses the default locale, so the displayed month abbreviation follows the
				// device language.
				SimpleDateFormat month_date = new SimpleDateFormat("MMM");
				month = month_date.format(cal.getTime());			
			}
			updateDisplay();
		}
	};

	/**
	 * Hidden date field. Its text is in day-monthname-year form, as written by updateDisplay.
	 */
	private EditText editDate;
	private TextView screenshot_attach;
	/**
	 * The date picked or parsed. mMonth is zero-based, as Calendar and DatePicker use it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private String month;
	private String sShowDate;
	/**
	 * Compact year-month-day digits; sendByUploadAgent puts this value into HappenedTime.
	 */
	private String sSaveDate;
	/**
	 * Dialog id shared by showDialog, onCreateDialog and onPrepareDialog.
	 */
	private final static int DATE_PICKER_DIALOG = 1;

	@SuppressWarnings("deprecation")
	private void initialDateCtrl() {

		Calendar calendar = Calendar.getInstance();

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		if (editDate.getText().toString() != null) {
			try {
				calendar.setTime(df.parse(editDate.getText().toString()));
			} catch (ParseException e1) {

				e1.printStackTrace();
			}			
			mYear = calendar.get(Calendar.YEAR);
			mMonth = calendar.get(Calendar.MONTH);
			mDay = calendar.get(Calendar.DAY_OF_MONTH);
			SimpleDateFormat month_date = new SimpleDateFormat("MMM");
			month = month_date.format(calendar.getTime());

		} else {
			mYear = calendar.get(Calendar.YEAR);
			mMonth = calendar.get(Calendar.MONTH);
			mDay = calendar.get(Calendar.DAY_OF_MONTH);
			SimpleDateFormat month_date = new SimpleDateFormat("MMM");
			month = month_date.format(calendar.getTime());
		}

		// The month is made 1-based and both parts are zero-padded, so month index 2 day 7 appends
		// "0307" to the year.
		sSaveDate = String.format(Locale.US, "%d%02d%02d", mYear, mMonth + 1, mDay);
	}

	/**
	 * Called after a date pick and on every resume; it rewrites the hidden field and sSaveDate
	 * from the current mYear, mMonth, mDay and month values.
	 */
	private void updateDisplay() {
		sShowDate = "" + mYear + "-" + (mMonth + 1) + "-" + mDay;
		editDate.setText(mDay + "-" + month + "-" + mYear);

		sSaveDate = String.format(Locale.US, "%d%02d%02d", mYear, mMonth + 1, mDay);
	}

	/**
	 * Only the screenshot path is saved. onCreate reads it back after the bundle values have been
	 * applied.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("SCREENSHOT_PATH", SCREENSHOT_PATH);
	}

	/** Create a Date-Picker Dialog */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_PICKER_DIALOG:		 
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		}
		return null;
	}

	/** Prepare the Dialog before the Dialog showed */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs before every showing, so a reused picker opens on the currently stored date, not
		// the date it was built with.
		switch (id) {
		case DATE_PICKER_DIALOG:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	@Override
	protected void onResume() {
		// The date text and the localized labels are rebuilt on each return to the screen.
		super.onResume();
		updateDisplay();
		ResetStringUI();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/*
	 * initComponents
	 */
	private void initComponents() {
		// Must run after mContactsViewList is created, because it adds the first contact row to
		// that list.
		DBLog.d(TAG, "initComponents");
		FeedbackCategoryTextView = (TextView) findViewById(R.id.FeedbackCategoryTextView);
		FeedbackEditText = (EditText) findViewById(R.id.FeedbackEditText);
		ScreenshotImageView = (ImageView) findViewById(R.id.ScreenshotImageView);
		ScreenshotImageView
				.setOnClickListener(ScreenshotImageViewClickListener);
		CancelButton = (Button) findViewById(R.id.CancelButton);
		CancelButton.setOnClickListener(CancelButtonClickListener);
		SendButton = (Button) findViewById(R.id.SendButton);
		pictureload = (TextView) findViewById(R.id.pictureload);
		SendButton.setOnClickListener(SendButtonClickListener);
		screenshot_attach = (TextView) findViewById(R.id.screenshot_attach);
		mEditor = (LinearLayout)findViewById(R.id.editors);
		mAddContactTV = (TextView) findViewById(R.id.add_text);
		
		// The first row is always present. It is added to both the list and the layout before init
		// and listener wiring, and this order is repeated for every later row.
		ContactsView mView = (ContactsView) LayoutInflater.from(this).inflate(R.layout.contacts_view, null);
		mContactsViewList.add(mView);
		mEditor.addView(mView);
		mView.init();
		registerEditTextChangedListener(mView);
		
		// Appends another row and focuses its account field. updateAddNewContactStatus hides this
		// link once five rows exist or any row is blank.
		mAddContactTV.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				ContactsView mView = (ContactsView) LayoutInflater.from(FeedbackEditorViewActivity.this).inflate(R.layout.contacts_view, null);
				mContactsViewList.add(mView);
				mEditor.addView(mView);
				mView.init();
				registerEditTextChangedListener(mView);
				mView.mAccount.requestFocus();
			}
		});
		
		
		// happened time
		textHappenedTime = (TextView) findViewById(R.id.happenedTime);
		// Editable Date UI
		editDate = (EditText) findViewById(R.id.FeedbackEditDate);
		// The date controls are hidden, but initialDateCtrl still fills sSaveDate, which goes into
		// the report.
		textHappenedTime.setVisibility(View.GONE);
		editDate.setVisibility(View.GONE);
		editDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DATE_PICKER_DIALOG);
			}
		});

		initialDateCtrl();

		// Draws the initial screenshot state and decides whether Send is enabled.
		updateScreenshotImageView();
	}	
	
	/**
	 * Shows the add link only when every row has a non-blank account and there are fewer than five
	 * rows. For example, four filled rows show it, five rows hide it, and any empty row hides it.
	 */
	private void updateAddNewContactStatus()
	{		
		boolean isEnable = true;
		
		for(ContactsView v: mContactsViewList)
		{
			if(v.mAccount.getText().toString().trim().equals(""))
			{
				isEnable = false;
				break;
			}
		}
			
		
		if(isEnable && mContactsViewList.size()<5 )
		{
			mAddContactTV.setVisibility(View.VISIBLE);
		}
		else
		{
			mAddContactTV.setVisibility(View.GONE);
		}
	}
	/**
	 * Attaches three handlers to one row: a text watcher for the delete icon and add link, a
	 * delete click and a type spinner. The delete click detaches them again.
	 */
	private void registerEditTextChangedListener(final ContactsView contactView)
	{
		final TextWatcher textWatch = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The delete icon is visible only while the account text is non-blank, and the add
				// link is rechecked on every edit.
				if(s.toString().trim().equals(""))
				{
					contactView.mDelete.setVisibility(View.INVISIBLE);
				}
				else
				{
					contactView.mDelete.setVisibility(View.VISIBLE);
				}
				updateAddNewContactStatus();
			}
		};
		contactView.mAccount.addTextChangedListener(textWatch);
		
		contactView.mDelete.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Looked up before any change, because the row is removed by this index.
				int index = mContactsViewList.indexOf(contactView);
				// The last remaining row is cleared and reset to the first type, not removed, so
				// at least one row always stays.
				if(mContactsViewList.size() == 1)
				{
					contactView.mAccount.setText("");
					contactView.mTypeSpinner.setSelection(0);
				}
				else
				{
					// Removes the row's handlers before dropping it from the list and the layout,
					// so the row stops calling updateAddNewContactStatus.
					contactView.mAccount.removeTextChangedListener(textWatch);
					contactView.mTypeSpinner.setOnItemSelectedListener(null);
					contactView.mDelete.setOnClickListener(null);
					mContactsViewList.remove(index);
					mEditor.removeView(contactView);
				}	
				updateAddNewContactStatus();
			}
		});
		
		contactView.mTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {				
				// Maps the shown label back to an enum constant by comparing it with each
				// constant's localized toString.
				String sType = parent.getSelectedItem().toString();
				AccountTypes eValue = AccountTypes.getValueOf(sType);
				// Switching type always clears the account text, which fires the watcher and
				// rechecks the add link.
				contactView.mAccount.setText("");
				switch(eValue)
				{
				case Phone:
					// The chooser icon works only when the device reports at least one number; the
					// list is captured for the click handler.
					final ArrayList<String> phoneNumbetList = Util.getDevicePhoneNumber(mContext); 
					if(phoneNumbetList.size()>0)
					{
						contactView.mChooseAccount.setImageResource(R.drawable.icon_enable);
						contactView.mChooseAccount.setOnClickListener(new View.OnClickListener() {							
							@Override
							public void onClick(View v) {
								createSingleChoiceDialog(contactView, phoneNumbetList.toArray(new String[0]));
							}
						});
					}
					else
					{
						contactView.mChooseAccount.setImageResource(R.drawable.icon_disable);
						contactView.mChooseAccount.setOnClickListener(null);
					}
					contactView.mAccount.setInputType(InputType.TYPE_CLASS_PHONE);
					break;
				case Email:
					// Same pattern as Phone, using the device's email accounts and an email
					// keyboard.
					final ArrayList<String> emailAccounts = Util.getEmailList(mContext);	
					if(emailAccounts.size()>0)
					{
						contactView.mChooseAccount.setImageResource(R.drawable.icon_enable);
						contactView.mChooseAccount.setOnClickListener(new View.OnClickListener() {							
							@Override
							public void onClick(View v) {		
								createSingleChoiceDialog(contactView, emailAccounts.toArray(new String[0]));
							}
						});
					}
					else
					{
						contactView.mChooseAccount.setOnClickListener(null);
						contactView.mChooseAccount.setImageResource(R.drawable.icon_disable);
					}
					contactView.mAccount.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					break;
				// This type never offers a chooser; the icon is disabled and its click cleared.
				case WangWang:
					contactView.mChooseAccount.setImageResource(R.drawable.icon_disable);
					contactView.mAccount.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					contactView.mChooseAccount.setOnClickListener(null);
					break;
				
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});		
	}

	/**
	 * Shows the candidates as a single-choice list. The item equal to the current trimmed text is
	 * preselected; if none matches, index stays -1 and nothing is checked.
	 */
	private void createSingleChoiceDialog(final ContactsView contactView, final String [] items) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);	
		int index = -1;
		String txt = contactView.mAccount.getText().toString().trim();
		int count = 0;
		for(String str: items)
		{
			if(str.equals(txt))
			{
				index = count;
				break;
			}
			count++;
		}
		
		builder.setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Setting the text fires the row's watcher, which updates the delete icon and the
				// add link.
				contactView.mAccount.setText(items[which]);
				dialog.dismiss();
				}
		});
		 builder.setNegativeButton(getResources().getString(R.string.cancel), null).show();
	}
	
	/*
	 * ResetStringUI
	 */
	private void ResetStringUI() {

		// Category String
		DBLog.d(TAG, "Reset String");
		// The category label is refreshed only when the caller supplied a key.
		if (CATEGORY_TYPE_KEY != null) {
			ResetCategoryString(CATEGORY_TYPE_KEY);
		}

		Resources res = getBaseContext().getResources();
		TextView pro_detail_title = (TextView) findViewById(R.id.problem_description);
		String sTemp = res.getString(R.string.problem_des);
		// The label is drawn in grey with a red asterisk after it to mark a required field; the
		// contact title uses the same markup.
		pro_detail_title.setText(Html.fromHtml("<font color=\"#B1ADAD\">"
				+ sTemp + "</font>" + " " + "<font color=\"#ff0000\">" + "*"
				+ "</font>"));

		sTemp = res.getString(R.string.contact_information);
		TextView contactTitle = (TextView) findViewById(R.id.contact_title);
		contactTitle.setText(Html.fromHtml("<font color=\"#B1ADAD\">" + sTemp
				+ "</font>" + " " + "<font color=\"#ff0000\">" + "*"
				+ "</font>"));

	}

	/*
	 * ResetCategoryString
	 */
	private void ResetCategoryString(String category_type) {
		// Chooses a position in the localized category array by testing English substrings of the
		// key. The first match wins, and a key with no match leaves the text unchanged.
		Resources res = getBaseContext().getResources();
		String[] category_items = res.getStringArray(R.array.category_items);
		if (category_type.contains("Suggestion")) {
			FeedbackCategoryTextView.setText(category_items[0]);
		} else if (category_type.contains("Power Consumption")) {
			FeedbackCategoryTextView.setText(category_items[1]);
		} else if (category_type.contains("System Reboot")) {
			FeedbackCategoryTextView.setText(category_items[2]);
		} else if (category_type.contains("Internet Issue")) {
			FeedbackCategoryTextView.setText(category_items[3]);
		} else if (category_type.contains("Phone Call Issue")) {
			FeedbackCategoryTextView.setText(category_items[4]);
		} else if (category_type.contains("Data Lose")) {
			FeedbackCategoryTextView.setText(category_items[5]);
		} else if (category_type.contains("Other")) {
			FeedbackCategoryTextView.setText(category_items[6]);
		}
	}

	/*
	 * updateScreenshotImageView
	 */
	private void updateScreenshotImageView() {
		// Posted to the UI thread because the file observer calls this from its own background
		// thread.
		runOnUiThread(new Runnable() {
			public void run() {
				File file = null;
				
				DBLog.d(TAG, "zazaza");
				// On the first call after onCreate, for example "/a/shot" becomes "/a/shot.jpg".
				// Afterwards the paths differ, so the suffix is added only once.
				if (TMP_SCREENSHOT_PATH != null
						&& TMP_SCREENSHOT_PATH.equals(SCREENSHOT_PATH)) {
					SCREENSHOT_PATH = SCREENSHOT_PATH + ".jpg";
					DBLog.d(TAG, "a");
				}

				// A null path leaves file null, and that case falls to the placeholder branch
				// below.
				if (SCREENSHOT_PATH != null) {
					file = new File(SCREENSHOT_PATH);
					DBLog.d(TAG, "b");
				}
				
				
				if (file != null) {
					DBLog.d(TAG, "c");
					if (file.exists()) {
						// An inSampleSize of 2 decodes at half width and half height, a quarter of
						// the pixels, to save memory in the preview.
						BitmapFactory.Options o2 = new BitmapFactory.Options();
						o2.inSampleSize = 2;
						o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
						
						Bitmap bitmap = BitmapFactory.decodeFile(
								SCREENSHOT_PATH, o2);
						ScreenshotImageView.setImageBitmap(bitmap);
						SendButton.setEnabled(true);
						pictureload.setVisibility(View.GONE);
						DBLog.d(TAG, "d");
					} else if (TMP_SCREENSHOT_PATH != null) {
						File tmpfile = new File(TMP_SCREENSHOT_PATH);

						if (tmpfile.exists()) {
							if (tmpfile.length() > 0) {
								BitmapFactory.Options o2 = new BitmapFactory.Options();
								o2.inSampleSize = 2;
								o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
								Bitmap bitmap = BitmapFactory.decodeFile(
										TMP_SCREENSHOT_PATH, o2);
								// Only a decodable raw file enables Send. Its bitmap is then saved
								// as JPEG at quality 80 under the ".jpg" path and the raw file is
								// deleted, so later calls take the branch above.
								if (isValidImage(tmpfile)) {
									SendButton.setEnabled(true);
									pictureload.setVisibility(View.GONE);

									try {
										if (!file.exists()) {
											FileOutputStream fos = new FileOutputStream(
													SCREENSHOT_PATH);
											try {
												bitmap.compress(Bitmap.CompressFormat.JPEG,
														80, fos);
											} finally {
												fos.close();
											}
											tmpfile.delete();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// Reached even when the raw file was not decodable; Send stays as
								// it was and the loading text stays visible.
								ScreenshotImageView.setImageBitmap(bitmap);
							}
						} else {
							DBLog.d(TAG, "File is not Exist");
						}
					}
					DBLog.d(TAG, "e");
				} else {
					DBLog.d(TAG, "SCREENSHOT_PATH is null");
					// With no attachment the placeholder image is shown and Send is enabled at
					// once.
					ScreenshotImageView
							.setImageResource(R.drawable.add_image);
					SendButton.setEnabled(true);
					pictureload.setVisibility(View.GONE);
				}
			}
		});
	}

	/*
	 * ScreenshotImageView onClick
	 */
	private View.OnClickListener ScreenshotImageViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Resources res = getResources();
			String[] screenshot_edit_options = res
					.getStringArray(R.array.screenshot_edit_options);
			String[] screenshot_edit_options_nopic = res
					.getStringArray(R.array.screenshot_edit_options_nopic);

			AlertDialog.Builder screenshotEditListDialog = new AlertDialog.Builder(
					FeedbackEditorViewActivity.this);

			// The option list depends on whether a picture is attached. Both lists share one
			// handler, which treats position 0 as pick and position 1 as remove.
			if (SCREENSHOT_PATH == null) {
				screenshotEditListDialog.setItems(
						screenshot_edit_options_nopic,
						screenshotEditListDialogOnClickListener);
			} else {
				screenshotEditListDialog.setItems(screenshot_edit_options,
						screenshotEditListDialogOnClickListener);
			}
			AlertDialog alert = screenshotEditListDialog.create();
			alert.show();
		}
	};

	/**
	 * screenshotEditListDialogOnClickListener
	 * */
	private DialogInterface.OnClickListener screenshotEditListDialogOnClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent;
			switch (which) {
			case 0:
				// Browse image from gallery
				intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// Request code 101 is matched in onActivityResult.
				startActivityForResult(Intent.createChooser(intent, getResources()
						.getString(R.string.select_picture)), 101);
				break;
			case 1:
				// Remove the attached picture
				SCREENSHOT_PATH = null;
				updateScreenshotImageView();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * CancelButtonClickListener
	 */
	private View.OnClickListener CancelButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Lists task top activities, most recent first, and skips the first entry unless only one is
	 * asked for. topN is first clamped to the task count: with ten tasks and topN 4 it lists
	 * entries 1 to 3; with one task, topN drops to 1 and entry 0 is listed; with none, only the
	 * header is returned.
	 */
	private String getTopActivities(int topN) {
		ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> RunningTask = am.getRunningTasks(Integer.MAX_VALUE);

		if (RunningTask.size() < topN) {
			topN = RunningTask.size();
		}
		int start = 1;
		if (topN == 1) {
			start = 0;
		}

		String rtnStr = "Top Activity:\n";
		for (int i = start; i < topN; i++) {
			ActivityManager.RunningTaskInfo ar = RunningTask.get(i);
			if (ar != null) {
				rtnStr += "(" + i + ")" + ar.topActivity.getClassName().toString();
				rtnStr += "\n";
			}
		}
		return rtnStr;
	}

	private void sendByUploadAgent() {

		convert = new Convert();
		InfoCollector infoCollector = new InfoCollector(this);
		PhoneInfo tmpInfo = infoCollector.getPhoneInfo();
		FihErrorReport mFihErrRpt = convert.generateFihErrRpt(tmpInfo,
				getApplicationContext());

		// Fixed reporter tag; HappenedTime takes the compact date from the date control.
		mFihErrRpt.Reporter = "CustomerFeedback-STM";
		mFihErrRpt.HappenedTime = sSaveDate;
		
		String emailAddress = "";
		
		// Joins non-blank rows as "label:value," with a trailing comma after each, so two rows
		// give "L1:a,L2:b,". Blank rows are skipped.
		for(ContactsView v: mContactsViewList)
		{
			String txt = v.mAccount.getText().toString().trim();
			if(!txt.equals(""))
			{
				emailAddress += v.mTypeSpinner.getSelectedItem().toString()+":"+txt+",";
			}			
		}

		mFihErrRpt.Email = emailAddress;
		// The comment starts with the top-activity list, followed by the description text.
		mFihErrRpt.Comment = getTopActivities(4);
		
			mFihErrRpt.Comment += ("\n\nContext: " + FeedbackEditText.getText()
			.toString());
			mFihErrRpt.CusFeedbackType = CATEGORY_TYPE_KEY;
		

		/*
		 * Add the report time 
		 */
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss");
		Calendar c = Calendar.getInstance();
		String strDate = formatter.format(c.getTime());
		strDate = strDate.replaceAll("/", "");
		strDate = strDate.replaceAll(":", "");
		strDate = strDate.replaceAll(" ", "");
		mFihErrRpt.ErrorTime = strDate;
		mFihErrRpt.RunningApps = Util.getSystemInfo(getApplicationContext());
		File BasicInfo;
		File Runningapp;

		// Both files are written to the app's files directory from the same report object and
		// deleted again after the upload has been handed off.
		BasicInfo = convert.GenerateFeedbackFile(mFihErrRpt, getApplicationContext().getFilesDir().getAbsolutePath(),
				"BasicInfo");
		Runningapp = convert.GenerateFeedbackFile(mFihErrRpt, getApplicationContext().getFilesDir().getAbsolutePath(),
				"Runningapp");
		File img = null;
		// The array has a third slot only when a picture is attached; copyImageFile fills the
		// fixed file path that slot points to.
		boolean picFlag = SCREENSHOT_PATH != null;
		File[] paths;
		if (picFlag) {
			paths = new File[3];
		} else {
			paths = new File[2];
		}
		paths[0] = BasicInfo;
		paths[1] = Runningapp;
		if (picFlag) {
			img = new File("/data/data/com.melrolia.customerfeedback/files/img.png");
			copyImageFile();
			paths[2] = img;
		}
		File[] zipfile = new File[1];

		// Probes for an external agent class. If it is found, the six-argument upload is tried
		// and, if that method is missing, the five-argument one; if the class is absent, the agent
		// bundled in the service package is used.
		try {
			Class.forName("com.melrolia.UploadAgentService.IUploadAgent");
			try {
				IUploadAgent uAgent = UploadAgent
						.getUploadAgent(getApplicationContext());
				zipfile[0] = uAgent.filesToZip(paths, "/data/data/com.melrolia.customerfeedback/files/",
						"tempCus.zip");
				uAgent.startAgentUpload(getApplicationContext(), UploadService.class,
						zipfile, "UMF", true, true);
				DBLog.d(TAG, "Send by six parameters");
			} catch (NoSuchMethodError e) {
				IUploadAgent uAgent = UploadAgent
						.getUploadAgent(getApplicationContext());
				zipfile[0] = uAgent.filesToZip(paths, "/data/data/com.melrolia.customerfeedback/files/",
						"tempCus.zip");
				uAgent.startAgentUpload(getApplicationContext(), UploadService.class,
						zipfile, "UMF", true);
				DBLog.d(TAG, "Send by five parameters");
			}
		} catch (ClassNotFoundException e) {

			DBLog.d(TAG, "Can not find jar file");
			com.melrolia.customerfeedback.service.IUploadAgent uAgent = com.melrolia.customerfeedback.service.UploadAgent
					.getUploadAgent(getApplicationContext());
			zipfile[0] = uAgent.filesToZip(paths, "/data/data/com.melrolia.customerfeedback/files/", "tempCus.zip");
			uAgent.startAgentUpload(getApplicationContext(), zipfile,
					"UMF", true);
			DBLog.d(TAG, "Send by Inside Class");
		}

		// The files are deleted right after the hand-off, so the upload depends on the zip
		// returned by filesToZip.
		Toast.makeText(getApplicationContext(), getString(R.string.msg_send),
				Toast.LENGTH_SHORT).show();
		BasicInfo.delete();
		Runningapp.delete();
		if (picFlag) {
			img.delete();
		}

		// Asks a separate receiver to upload right away; "force" is set to true.
		Intent dialogIntent = new Intent("com.melrolia.pandorasbox.action.UPLOAD_DATA");
		dialogIntent.putExtra("force", true);
		sendBroadcast(dialogIntent);
		DBLog.d(TAG, "Notify BBS to upload log");

	}

	/**
	 * Copies the screenshot bytes unchanged into the fixed file in 100 KB chunks, so the bytes are
	 * not re-encoded into the format the name suggests. An IOException is only logged.
	 */
	public void copyImageFile() {
		try {
			Log.e(TAG, "input image path = " + SCREENSHOT_PATH);
			InputStream in = new FileInputStream(SCREENSHOT_PATH);
			OutputStream out = new FileOutputStream(
					"/data/data/com.melrolia.customerfeedback/files/img.png");
			ByteArrayOutputStream bfo = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024 * 100];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			DBLog.d(TAG, "copyImageFile Fail");
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the localized labels on a configuration change broadcast.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
				DBLog.d(TAG, "action = " + action);
				ResetStringUI();
			}
		}
	};

	@Override
	public void onDestroy() {
		// Undoes the registration and the watching done in onCreate before the base class tears
		// down.
		unregisterReceiver(receiver);
		if (comobserver != null) {
			comobserver.stopWatching();
		}
		super.onDestroy();
	}

	/* SendButtonClickListener() */
	private View.OnClickListener SendButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

				DBLog.d(TAG, "Send Feedback to Server");
				
				// && binds tighter than ||, so the warning appears when the non-null description
				// is blank or when no contact row has text.
				if ((FeedbackEditText.getText() != null)
						&& "".equals(FeedbackEditText.getText().toString()
								.trim())||!checkContact()) {
					msbox(getResources().getString(
							R.string.alert_warning_title), getResources()
							.getString(R.string.alert_empty_desc));
				} else {
				
					// Sends, shows the toast, closes the activities, then clears the path so the
					// preview returns to the placeholder.
					sendByUploadAgent();
					
					closeActivities();
					
					SCREENSHOT_PATH = null;
					updateScreenshotImageView();
				}
		}
	};

	/***************************************************************************
	 * onOptionsItemSelected --- start
	 **************************************************************************/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bConsumed = true;
		switch (item.getItemId()) {
		// The action bar up arrow simply finishes this screen.
		case android.R.id.home:
			DBLog.d(TAG, "Clicked Back Item on Action Bar");
			finish();
			break;
		default:
			bConsumed = super.onOptionsItemSelected(item);
		}
		return bConsumed;
	}

	/**
	 * Reads the file path from the media DATA column of the first row, loading synchronously on
	 * the calling thread. A missing column throws, and onActivityResult catches it.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		CursorLoader loader = new CursorLoader(mContext, contentUri, proj,
				null, null, null);
		Cursor cursor = loader.loadInBackground();
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Handles only the gallery request that returned a data URI; anything else is just logged.
		if (requestCode == 101 && intent != null && intent.getData() != null) {
			Uri selectedImageUri = intent.getData();

			try {
				String tempSelectPath = getRealPathFromURI(selectedImageUri);
				if (tempSelectPath != null) {
					SCREENSHOT_PATH = tempSelectPath;
					DBLog.d(TAG, "onActivityResult  SCREENSHOT_PATH = "
							+ SCREENSHOT_PATH);
				} else {
					SCREENSHOT_PATH = null;
				}
				// Pictures under the secondary storage path are rejected with a toast, and the
				// attachment is cleared.
				if (SCREENSHOT_PATH.contains("storage/sdcard1")) {
					DBLog.d(TAG, "Select Path = " + SCREENSHOT_PATH);
					Toast.makeText(getApplicationContext(),
							getString(R.string.CannotLoadSDCardImg),
							Toast.LENGTH_SHORT).show();
					SCREENSHOT_PATH = null;
					updateScreenshotImageView();
				} else {
					updateScreenshotImageView();
				}
			} catch (Exception e) {
				DBLog.d(TAG, "Exception" + e.getMessage());
			}
		} else {
			DBLog.d(TAG, "finish");
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Plain warning dialog; the confirm button only dismisses it.
	 */
	public void msbox(String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.comfirm_str, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.setCancelable(true);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * closeAllActivities comes from ActivityBase and is called after a toast with the same sent
	 * message as sendByUploadAgent.
	 */
	public void closeActivities() {

		Toast.makeText(getApplicationContext(), getString(R.string.msg_send),
				Toast.LENGTH_SHORT).show();

		closeAllActivities();
	}

	/**
	 * Decodes the whole file; a non-null bitmap counts as a valid image.
	 */
	private boolean isValidImage(File screenshotFile) {

		String absPath = screenshotFile.getAbsolutePath();
		Bitmap b = BitmapFactory.decodeFile(absPath);

		if (b == null) {
			return false;
		}

		return true;

	}

	/***************************************************************************
	 * 
	 * private class start
	 **************************************************************************/
	/*
	 * Complete Screenshot Observer for waiting Screenshot finished
	 */
	private class CompleteScreenshotObserver extends FileObserver {
		private String mAddedPath = null;

		CompleteScreenshotObserver(String Path) {
			super(Path, FileObserver.CLOSE_WRITE);

		}

		@Override
		public void onEvent(int event, String path) {
			synchronized (this) {
				DBLog.d(TAG, "onEvent");
				DBLog.d(TAG, "path = " + path);
					updateScreenshotImageView();
				
				notify();
			}
		}
	}

	
	/**
	 * Returns true as soon as one row has a non-blank account, and false for an empty or null
	 * list.
	 */
	private boolean checkContact()
	{
		boolean returnVal = false;
		if(mContactsViewList!=null)
		{
			for(ContactsView view : mContactsViewList)
			{
				if(!view.mAccount.getText().toString().trim().equals(""))
				{
					returnVal = true;
					break;				
				}
			}
		}
		return returnVal;
	}
	
	/**
	 * Contact types offered by each row's spinner. Their labels are localized, so
	 * getArray(Context) must run once to set sResource before toString or getValueOf are used.
	 */
	public enum AccountTypes
	{
		Email,
		Phone,
		WangWang;
		
		/**
		 * Cached once by the first context passed in; later calls keep it.
		 */
		private static Resources sResource;

		/**
		 * Returns the localized labels in declaration order: Email, Phone, then the third type.
		 */
		public static String[] getArray() 
		{
	        int length = AccountTypes.values().length;
	        String[] returnValues = new String[length];

	        int i = 0;
	        for (AccountTypes item : AccountTypes.values()) 
	        {
	            returnValues[i] = item.toString();
	            i++;
	        }

	        return returnValues;
	    }
			
		public static String[] getArray(Context context) 
		{
			if(sResource == null)
			{
				sResource = context.getResources();
			}
	        return getArray();
	    }
		
		@Override
		public String toString() 
		{
			// returnVal stays "" only if no case matched, and then the constant name is returned
			// instead.
			String returnVal = "";
			switch(this)
			{
			case Phone:
				returnVal = sResource.getString(R.string.item_phone);
				break;
			case Email:
				returnVal = sResource.getString(R.string.item_email);
				break;
			case WangWang:
				returnVal = sResource.getString(R.string.im_wangwang);
				break;
			}
			if(returnVal == "")
			{
				returnVal = super.toString();
			}
			return returnVal;
		}
		
		/**
		 * Linear search by localized label; it returns null when no label equals str.
		 */
		public static AccountTypes getValueOf(String str)
		{
			AccountTypes returnVal = null;
			for(AccountTypes type :AccountTypes.values())
			{
				if(type.toString().equals(str))
				{
					returnVal = type;
					break;
				}
			}
			return returnVal;
		}
		
	}
}
