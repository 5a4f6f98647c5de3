/*
 * Screen where the user rates one app with stars, a thumbs-up toggle, a comment and up to five
 * contact rows, then sends it as feedback. onCreate reads the app's name, package and version from
 * the intent bundle, wires the views, then refills them from a per-package draft file. Send
 * requires a non-zero rating: it saves the draft, builds a report, zips it and hands it to an
 * upload agent, using an external agent library when it is on the classpath and an in-app one
 * otherwise. The contact rows are kept in a list that mirrors the children added to the editors
 * layout.
 */
package com.melrolia.customerfeedback.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melrolia.UploadAgentService.IUploadAgent;
import com.melrolia.UploadAgentService.UploadAgent;
import com.melrolia.customerfeedback.InfoCollector.InfoCollector;
import com.melrolia.customerfeedback.R;
import com.melrolia.customerfeedback.converter.Convert;
import com.melrolia.customerfeedback.data.PInfo;
import com.melrolia.customerfeedback.data.RatingData;
import com.melrolia.customerfeedback.debug.DBLog;
import com.melrolia.customerfeedback.dto.FihErrorReport;
import com.melrolia.customerfeedback.dto.PhoneInfo;
import com.melrolia.customerfeedback.service.UploadService;
import com.melrolia.customerfeedback.utils.Util;
import com.melrolia.customerfeedback.view.ContactsView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class AppCmtEditor extends ActivityBase {
	
	private final String TAG = "AppCmtEditor";
	private Button btnSend;
	private Button btnCancel;
	private TextView tvLink;
	private EditText editComment;
	private RatingBar ratingBar;
	private String m_sTitle ;
    private String m_sPkgName;
    private String m_sVersionName;
	private TextView textViewTitle;
	private Convert convert = null;
	/**
	 * Recommend state behind the thumbs-up image; saved to the draft and sent as IsGood.
	 */
	private boolean m_bThumbUp = false;
	private ImageView img;
	private LinearLayout mEditor;
	private TextView mAddContactTV;
	/**
	 * Contact rows in the order they were added to mEditor; Send and the add-contact check both
	 * walk this list.
	 */
	private ArrayList<ContactsView> mContactsViewList;
	/**
	 * Folder that holds one draft file per rated package, named "<package>.txt".
	 */
	public static String rateFilePath = "/data/data/com.melrolia.customerfeedback/";
	private TextView textViewRateApp;  
	/**
	 * Set in onCreate and read later by ResetStringUI, so onCreate must run before that method.
	 */
	private static Resources   sResource;
	/**
	 * Field delimiter of the draft record written by saveRatingToLocalStorage and split by
	 * readRatingFromLocalStorage.
	 */
	private String separateString = "@@@";

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar Up arrow closes this screen; other items go to the base class.
		boolean bRet = false;
		switch (item.getItemId()) {

		case android.R.id.home:
			DBLog.d(TAG, "Clicked Back Item on Action Bar");
			finish();
			return true;
		default:
			bRet = super.onOptionsItemSelected(item);
			break;
		}
		return bRet;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mContactsViewList = new ArrayList<ContactsView>();
		// Show the Up button in the action bar.
		sResource = getResources();
		getActionBar().setTitle(getResources().getString(R.string.edit_cmt_title));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.app_cmt_editor);
		
	
		
		// If the bundle is absent, title, package and version stay null, and the string
		// concatenations below show them as "null".
		Bundle bAppCommunication = getIntent().getBundleExtra("APP_COMMUNICATION_BUNDLE_KEY");
		if(bAppCommunication!=null)
		{
            m_sTitle =bAppCommunication.getString("APP_NAME");
            m_sPkgName = bAppCommunication.getString("APP_PKG_NAME");
            m_sVersionName = bAppCommunication.getString("APP_VERSION_NAME");
		}
		// The views must exist before restoreData writes the saved rating, toggle and comment into
		// them.
		InitialComponent();
		restoreData();
		
	}
	
	private  View.OnClickListener SendButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DBLog.d(TAG, "Send App Comment to Server");
			// A zero rating blocks sending and only shows a warning; the screen stays open.
			if(ratingBar.getRating() == 0)
			{
				msbox(getResources().getString(R.string.alert_warning_title),
						getResources().getString(R.string.alert_rating_desc));
				DBLog.d(TAG, "Not Sending and return");
			}
			else
			{
				DBLog.d(TAG, "Starting Sending");
				// The draft is saved before Send, so reopening the editor for the same package
				// shows what was last sent.
				saveRatingToLocalStorage();
				Send();
				finish();
				DBLog.d(TAG, "End Sending");
			}
			
		}
	};
	
	private  View.OnClickListener CancelButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DBLog.d(TAG, "Cancel rating...");
			finish();
			
		}
	};
	
	/**
	 * Finds the views, attaches the click and text listeners, and adds the first contact row.
	 */
	private void InitialComponent() {
		textViewTitle = (TextView)findViewById(R.id.tvAppTitle);
		// Shows the title as name followed by version in brackets, for example "Notes(2.1)".
		String title=m_sTitle +"("+ m_sVersionName +")";
		textViewTitle.setText(title);
		
		textViewRateApp = (TextView)findViewById(R.id.tvHintRate);
		String sRate = getResources().getString(R.string.rate_app);
		textViewRateApp.setText(sRate);
		
		btnSend = (Button)findViewById(R.id.SendCmdButton);
		btnSend.setOnClickListener(SendButtonClickListener);
		
		btnCancel = (Button)findViewById(R.id.CancelCmdButton);
		btnCancel.setOnClickListener(CancelButtonClickListener);
		tvLink = (TextView)findViewById(R.id.tvPolicyLink);
		tvLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(AppCmtEditor.this, PrivacyActivity.class);
				
				startActivity(intent);
				
			}
			
			
		});
		editComment = (EditText)findViewById(R.id.etAppComment);
		
		editComment.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				DBLog.d("fafa","length:"+s.length());
				// Send is enabled only while the comment has at least one character; a restored
				// comment fires this watcher too.
				if(s.length()>0)
					btnSend.setEnabled(true);
				else
					btnSend.setEnabled(false);
					
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				
			}
			
		});
		
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		img = (ImageView) findViewById(R.id.ivRecommand);
		img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap flips the recommend flag and swaps the image to match.
                if (m_bThumbUp) {
                    m_bThumbUp = false;
                    img.setImageResource(R.drawable.thumbsup_normal);
                } else
                {
                	m_bThumbUp =true;
                	img.setImageResource(R.drawable.thumbsup_pressed);
                }
            }
        });
		
		
		mEditor = (LinearLayout) findViewById(R.id.editors);
        mAddContactTV = (TextView) findViewById(R.id.add_text);
        // One contact row always starts on screen; more are added through mAddContactTV.
        ContactsView myView = (ContactsView) LayoutInflater.from(this).inflate(R.layout.contacts_view, null);
        mContactsViewList.add(myView);
        mEditor.addView(myView);
        myView.init();
      //register editText listener
    	registerEditTextChangedListener(myView);
    	//add new contacts
    	mAddContactTV.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// A new row is added to both the list and the layout and given the same listeners,
    			// then its account field takes focus.
    			ContactsView myView = (ContactsView) LayoutInflater.from(AppCmtEditor.this).inflate(R.layout.contacts_view, null);
    			mContactsViewList.add(myView);
    			mEditor.addView(myView);
    			myView.init();
    			//register editText listener
    			registerEditTextChangedListener(myView);
    			
    			myView.mAccount.requestFocus();
    		}
    	});
		
		
	}

	
	/**
	 * Fills the rating, thumbs-up and comment from the draft file; with no draft the views keep
	 * their layout defaults.
	 */
	private void restoreData()
	{
		RatingData simpleRatingData = readRatingFromLocalStorage();
		if(simpleRatingData != null)
		{
			//show rating
			ratingBar.setRating(simpleRatingData.rating);
	
			//show whether recommend app
			if (!simpleRatingData.thumbUp) {
				m_bThumbUp = false;
				img.setImageResource(R.drawable.thumbsup_normal);
			} else
			{
				m_bThumbUp =true;
				img.setImageResource(R.drawable.thumbsup_pressed);
			}
			
			//show text
			editComment.setText(simpleRatingData.comment);
		}
		
		
	}
	/**
	 * Returns true only when the canonical path lies under rateFilePath, so a package name
	 * containing "../" cannot read or write outside the folder.
	 */
	private boolean isInsideRateFolder(String filePath)
	{
		try
		{
			// The trailing separator keeps a sibling folder whose name merely begins with the base
			// name from matching; a failure to resolve a path counts as outside.
			String basePath = new File(rateFilePath).getCanonicalPath() + File.separator;
			return new File(filePath).getCanonicalPath().startsWith(basePath);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Writes the current rating, toggle and comment as one record, replacing any earlier draft for
	 * this package.
	 */
	public void saveRatingToLocalStorage()
	{


		File folderHandle = new File(rateFilePath);
		if (!folderHandle.exists())
		{
			folderHandle.mkdirs();
		}
		// The draft is written only if its resolved path passes the folder check; otherwise
		// nothing is saved.
		String filePath = rateFilePath + m_sPkgName +".txt";
		if (!isInsideRateFolder(filePath))
		{
			DBLog.d(TAG, "Invalid rating file name");
			return;
		}
		            
		BufferedWriter bufferedWriter = null;
		try
		{
			File fileHandle = new File(filePath);

			if (fileHandle!= null)
			{	
				// The old file is deleted first, so the append-mode writer below starts from an
				// empty file and the file holds one record.
				fileHandle.delete();
			}

			// Record layout: rating with an "f" suffix, thumbs-up, an empty title, comment,
			// package, e.g. "4.0f@@@true@@@@@@Nice@@@pkg".
			bufferedWriter = new BufferedWriter(new FileWriter(filePath, true));

			// use bufferwriter to write file
			bufferedWriter.write(Float.toString(ratingBar.getRating()) +  "f" +separateString  
					+ String.valueOf(m_bThumbUp) + separateString  
					+ separateString+ editComment.getText().toString() + separateString
					+ m_sPkgName + "\n");

			bufferedWriter.close();

		}
		catch (Exception e)
		{
			e.printStackTrace();
			DBLog.d(TAG, "Write rating file error error~");
		}

		            

	}

    /**
     * Returns null when the folder or file is missing or the path fails the folder check;
     * otherwise it returns a RatingData filled with whatever fields could be parsed.
     */
    public RatingData readRatingFromLocalStorage(){
        
        // ++Check for existing Directory and rating fild, if NOT, return null directly.+++++
        File folderHandle = new File(rateFilePath);
        if (!folderHandle.exists()){
            return null;
        }
        String filePath = rateFilePath + m_sPkgName +".txt";
        if (!isInsideRateFolder(filePath)){
            return null;
        }
        // If reading fails, content stays "" and the fields below keep their defaults.
        RatingData simpleData = new RatingData();
        File tempFile = new File(filePath);
        if (!tempFile.exists())
            return null;
        // ---Check for existing Directory and rating fild, if NOT, return null directly.---

        String content = "";
        String temp;
        BufferedReader bufferedReader = null;
        try
        {

            bufferedReader = new BufferedReader(new FileReader(tempFile));            
            // readLine drops the line terminators, so the lines are joined again with "\n", which
            // keeps the line breaks of a comment.
            while ((temp = bufferedReader.readLine()) != null )
            {
                content += content.length() > 0 ? "\n" + temp : temp;
            }
        }
        catch(FileNotFoundException e)
        {
            DBLog.d(TAG, "FileNotFoundException(" + filePath + ") error for reading rating file...");
            e.printStackTrace();
        }
        catch (IOException e)
        {
            DBLog.d(TAG, "IOException(" + filePath + ") error for reading rating file...");
            e.printStackTrace();
            
        }
        finally
        {
            if (bufferedReader != null)
            {
                try
                {
                    bufferedReader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            
        }
        // Splitting "4.0f@@@true@@@@@@Nice@@@pkg" gives five parts: "4.0f", "true", "", "Nice",
        // "pkg"; an empty content gives a single "".
        String[] infos = content.split(separateString);
        
        if(infos.length>=1&&infos[0]!=null)
        {
            try{
                // Float.parseFloat accepts the trailing "f" written by the save method, so "4.0f"
                // reads as 4.0; a bad value leaves the default rating.
                simpleData.rating = Float.parseFloat(infos[0]);
            } catch(NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
            
        }
        else 
            DBLog.d(TAG, "Can't get rating scroe...");
        DBLog.d(TAG, "infos size:"+String.valueOf(infos.length));
        if(infos.length>=2&&infos[1]!=null)
            simpleData.thumbUp =Boolean.parseBoolean(infos[1]);
        else 
            DBLog.d(TAG, "Can't get thumbup status...");
        // The saved record always holds an empty title, so this field comes back as "".
        if(infos.length>=3&&infos[2]!=null)
            simpleData.title=infos[2];
        else 
            DBLog.d(TAG, "Can't get title...");
        if(infos.length>=4&&infos[3]!=null)
            simpleData.comment=infos[3];
        else 
            DBLog.d(TAG, "Can't get comment...");
        
        if(infos.length>=5&&infos[4]!=null)
            simpleData.pkgName=infos[4];
        else 
            DBLog.d(TAG, "Can't get package name...");

        return simpleData;

    }

    /**
     * Builds the feedback report from device and app info plus the form values, writes it to a
     * file, zips it and starts the upload.
     */
    public void Send()
	{
		DBLog.d(TAG, "1");
		convert = new Convert();
		PhoneInfo phoneInfo = new InfoCollector(this)
				.getPhoneInfo();
		DBLog.d(TAG,"m_sPkgName"+m_sPkgName);
		PInfo p = Util.GetAppByPkgName(getApplicationContext(),
				m_sPkgName);
		DBLog.d(TAG, "appname = "
				+ p.appname);
		DBLog.d(TAG, "pname = " + p.pname);
		DBLog.d(TAG, "versionCode = " + p.versionCode);

		FihErrorReport errorReport = convert.generateAppComment(phoneInfo,
				getApplicationContext(), p);
		errorReport.Reporter="CustomerFeedback-STM";
		
		String email = "";
		for (ContactsView contacts : mContactsViewList) 
	    {
			
			String value = contacts.mAccount.getText().toString().trim(); 
			if(!value.equals(""))
            {
    			String type = contacts.mTypeSpinner.getSelectedItem().toString(); 
    			email += type + ":" + value + ",";
            }
		}
		if(email.equals(""))
			email = "N/A";
		errorReport.Email = email;
		errorReport.Comment = editComment.getText().toString();
		errorReport.CusFeedbackType = "App Comment";
		// The formatted time has slashes, colons and the space removed, leaving the pattern
		// yyyyMMddHHmmss.
		String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Calendar.getInstance()
				.getTime());	
		date=date.replaceAll("/", "");
		date=date.replaceAll(":", "");
		date =date.replaceAll(" ", "");
		errorReport.ErrorTime =date;
		// The score is sent as plain Float text such as "4.0", without the "f" used in the draft
		// file.
		errorReport.Score = Float.toString(ratingBar.getRating());
		errorReport.Subject = "" ;
		errorReport.IsGood=String.valueOf(m_bThumbUp);
		File file = convert.GenerateFeedbackFile(errorReport, this
				.getApplicationContext().getFilesDir().getAbsolutePath(),
				"BasicInfo");
		File[] files = new File[1];
		File[] filetozip = new File[1];
		files[0] = file;
		try {
			// Checks whether the external upload agent library is present; its absence jumps to
			// the in-app agent below.
			Class.forName("com.melrolia.UploadAgentService.IUploadAgent");
			// The six-argument upload call is tried first; a NoSuchMethodError means the library
			// only has the five-argument call, and the same zip step is repeated before it.
			try {
				//Newer interface method with six parameters
				IUploadAgent agent = UploadAgent
						.getUploadAgent(getApplicationContext());
				// zip feedback file
				filetozip[0] = agent.filesToZip(files, "/data/data/com.melrolia.customerfeedback/files/",
						"tempCus.zip");

				agent.startAgentUpload(this.getApplicationContext(),
						UploadService.class, filetozip, "UMF", true, true);
				DBLog.d(TAG,"Send by six parameters");
			} catch (NoSuchMethodError ex) {
				//Older agent versions only offer the five-parameter method.
				IUploadAgent agent = UploadAgent
						.getUploadAgent(getApplicationContext());
				// zip feedback file
				filetozip[0] = agent.filesToZip(files, "/data/data/com.melrolia.customerfeedback/files/",
						"tempCus.zip");
				agent.startAgentUpload(this.getApplicationContext(),
						UploadService.class, filetozip, "UMF", true);
				DBLog.d(TAG,"Send by five parameters");
			}
		} catch (ClassNotFoundException e) {
			// Without the external library, the in-app agent zips the file and uploads with four
			// arguments.
			DBLog.d(TAG,"Can not find jar file");
			com.melrolia.customerfeedback.service.IUploadAgent agent = com.melrolia.customerfeedback.service.UploadAgent
					.getUploadAgent(getApplicationContext());
			filetozip[0] = agent.filesToZip(files, "/data/data/com.melrolia.customerfeedback/files/",
					"tempCus.zip");
			agent.startAgentUpload(this.getApplicationContext(), filetozip,
					"UMF", true);	
			DBLog.d(TAG,"Send by Inside Class");
		}
		// The generated report file is deleted once it has been handed over for zipping and
		// upload.
		file.delete();
		closeActivities();
		
		
		
	}
	
	/**
	 * Confirms the send with a short toast, then calls the inherited closeAllActivities.
	 */
	public void closeActivities()
	{
		Toast.makeText(getApplicationContext(),
				getString(R.string.msg_send),
				Toast.LENGTH_SHORT).show();
		closeAllActivities();
	}
	
	/**
	 * Shows a cancelable alert whose single button only dismisses it.
	 */
	public void msbox(String title, String mymessage) {

		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);

		dlgAlert.setTitle(title);

		dlgAlert.setMessage(mymessage);

		dlgAlert.setPositiveButton(R.string.comfirm_str,

		new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});

		dlgAlert.setCancelable(true);

		dlgAlert.create().show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Shows the add-contact entry only when every row has text and there are fewer than five rows;
	 * e.g. two filled rows show it, and one blank row among them hides it.
	 */
	private void updateAddNewContactStatus()
	{
		
		boolean isShow = true;
		for (ContactsView contacts : mContactsViewList) 
	    {
			String value = contacts.mAccount.getText().toString().trim(); 
			if(value.equals(""))
			{
				isShow = false;
				break;
			}
		}
		if(isShow && mContactsViewList.size() < 5)
		{
			mAddContactTV.setVisibility(View.VISIBLE);
		}
		else
		{
			mAddContactTV.setVisibility(View.GONE);
			
		}
	}
	
	/**
	 * Attaches the text, delete and type listeners to one contact row; the watcher is kept in a
	 * local so the delete handler can detach it.
	 */
	private void registerEditTextChangedListener( final ContactsView contactView)
	{
		final TextWatcher textWatch = new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Blank input hides the row's delete icon, any text shows it, and the add-contact
				// entry is re-evaluated after every edit.
				String value = editable.toString().trim(); 
				if(value.equals("")){		
					contactView.mDelete.setVisibility(View.INVISIBLE);
				}
				else{
					contactView.mDelete.setVisibility(View.VISIBLE);
				}
				
				//show or hide the add-contact entry
				updateAddNewContactStatus();
				
			}
		};
		
		contactView.mAccount.addTextChangedListener(textWatch);
		contactView.mDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//delete the contact, or clear it if it is the last one
				int index = mContactsViewList.indexOf(contactView);
				// The last remaining row is cleared and reset to the first type instead of
				// removed, so at least one row stays on screen.
				if(mContactsViewList.size() == 1){
					contactView.mAccount.setText("");
					contactView.mTypeSpinner.setSelection(0);
				}
				else
				{
					// Listeners are detached before the row leaves the list and the layout.
					contactView.mAccount.removeTextChangedListener(textWatch);
					contactView.mTypeSpinner.setOnItemSelectedListener(null);
					contactView.mDelete.setOnClickListener(null);
					mContactsViewList.remove(index);
					mEditor.removeView(contactView);
				}	
				
				//show or hide the add-contact entry
				updateAddNewContactStatus();
			}
        });
		
		contactView.mTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
			@Override  
		     public void onItemSelected(AdapterView<?> parent, View view,   
		            int position, long id) { 
				
			    // Changing the type clears the account text, which also fires the watcher and
			    // updates the delete icon and add entry.
			    String item = parent.getSelectedItem().toString();
			    FeedbackEditorViewActivity.AccountTypes type = FeedbackEditorViewActivity.AccountTypes.getValueOf(item);
			    contactView.mAccount.setText("");
			    switch (type) {
				case Email:
					// The chooser icon is enabled only when the device lists some accounts of this
					// kind; otherwise its click is removed and it is shown disabled.
					final ArrayList<String> emailAccounts = Util.getEmailList(AppCmtEditor.this);
					if(emailAccounts.size() > 0){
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
					contactView.mAccount.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					break;
				case WangWang:
					contactView.mChooseAccount.setImageResource(R.drawable.icon_disable); 
					contactView.mAccount.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					contactView.mChooseAccount.setOnClickListener(null);
					break;
				case Phone:
					final ArrayList<String> phoneNumbetList = Util.getDevicePhoneNumber(AppCmtEditor.this);
					if(phoneNumbetList.size() > 0){
						contactView.mChooseAccount.setImageResource(R.drawable.icon_enable); 
						contactView.mChooseAccount.setOnClickListener(new View.OnClickListener() {
				            @Override
				            public void onClick(View v) {
				           	 	createSingleChoiceDialog(contactView, phoneNumbetList.toArray(new String[0]));
				             }
				        });
					}
					else{
						contactView.mChooseAccount.setImageResource(R.drawable.icon_disable);
						contactView.mChooseAccount.setOnClickListener(null);
					}
					contactView.mAccount.setInputType(InputType.TYPE_CLASS_PHONE);
					break;
				default:
					break;
				}
			}  
		    public void onNothingSelected(AdapterView<?> parent) {  

		    }  
		}); 
	}
	
	
	/**
	 * Offers a pick list of known accounts or numbers; choosing one writes it into the row and
	 * closes the dialog.
	 */
	private void createSingleChoiceDialog(final ContactsView contactView, final String[] items){
		
		AlertDialog.Builder singleChoiceDialog = 
                new AlertDialog.Builder(AppCmtEditor.this);
       
        // preselect the entry matching the current text, or none
        int position = -1;
        String value = contactView.mAccount.getText().toString().trim(); 
        // An exact match with the trimmed current text is preselected; with no match, position
        // stays -1 and nothing is checked.
        for(int i = 0; i < items.length; i++){
        	if(items[i].equals(value)){
        		position = i;
        		break;
        	}
        }
       
        singleChoiceDialog.setSingleChoiceItems(items, 
        		position, 
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                       contactView.mAccount.setText(items[which]);
                       dialog.dismiss();
                    }
                });
        singleChoiceDialog.setNegativeButton(getResources().getString(R.string.cancel), null);
        singleChoiceDialog.show();
	}
	/**
	 * The rating hint is rebuilt on every resume, replacing the plain text set in
	 * InitialComponent.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ResetStringUI();
	}
	/**
	 * Renders the rating hint in the gray text color followed by a red asterisk marking the rating
	 * as required.
	 */
	private void ResetStringUI()
	{
		String sFirst   = sResource.getString(R.string.rate_app);
    	TextView tvSubject = (TextView)findViewById(R.id.tvHintRate);
    	// toHexString gives ARGB digits, and substring(2) drops the alpha pair; an opaque
    	// 0xFF808080 becomes "ff808080", then "808080".
    	tvSubject.setText(Html.fromHtml("<font color=\"#"+Integer.toHexString(sResource.getColor(R.color.text_gray)).substring(2)+"\">"+
    			                        sFirst+"</font> <font color=\"#ff0000\">*</font>"));
	     
	}
}
