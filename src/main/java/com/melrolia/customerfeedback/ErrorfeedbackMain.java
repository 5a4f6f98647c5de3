/*
 * Collects a user's feedback about an app error and sends it as a zipped bundle of generated
 * files. onCreate and onNewIntent turn the ApplicationErrorReport from the intent extras into a
 * FihErrorReport, along with phone information and a running-apps snapshot, and keep it in a
 * static field that getReport exposes. The send, preview and e-mail picker handlers copy the
 * comment and e-mail fields into that shared report before using it. Sending writes the
 * per-section files, zips them through an upload agent, starts the upload, deletes the section
 * files, broadcasts an upload request and closes the screen.
 */
package com.melrolia.customerfeedback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ApplicationErrorReport;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrolia.UploadAgentService.IUploadAgent;
import com.melrolia.UploadAgentService.UploadAgent;
import com.melrolia.customerfeedback.InfoCollector.InfoCollector;
import com.melrolia.customerfeedback.converter.Convert;
import com.melrolia.customerfeedback.debug.DBLog;
import com.melrolia.customerfeedback.dto.FihErrorReport;
import com.melrolia.customerfeedback.dto.PhoneInfo;
import com.melrolia.customerfeedback.http.Client;
import com.melrolia.customerfeedback.service.UploadService;
import com.melrolia.customerfeedback.ui.ErrorfeedbackPreview;
import com.melrolia.customerfeedback.ui.PrivacyActivity;
import com.melrolia.customerfeedback.utils.Util;

import java.io.File;

public class ErrorfeedbackMain extends Activity {
	private ApplicationErrorReport	report;
	private EditText ErrFeedbackEditText;
	private Bundle bundle;
	private Button btnReport, btnSave, btnCancel,btnPreview;
	private CheckBox sysinfo;
	private Intent intent;
	/**
	 * Static so getReport can hand the current report to other classes; each onCreate or
	 * onNewIntent replaces it.
	 */
	private static FihErrorReport fihErrorReport = null;
	/**
	 * TAG goes to DBLog in the send path, while tag goes to Log everywhere else.
	 */
	private String TAG = "com.melrolia.customerfeedback.ErrorfeedbackMain";
	private String tag = "com.melrolia.ApplicationErrorReportReceiver.MainActivity";
	private Client client = null;
	private Convert convert = null;
	private PhoneInfo phoneInfo = null;
	private Context context = null;
	private CheckBox cbxJira = null;
	private NotificationManager notificationManager;
	private ImageView mEmaillist;
	private EditText editeamil;
	private TextView mPolicystat;
	private String[] EmailList;
	/**
	 * Refreshed by getSystemInfo before every conversion, so each report carries the running-apps
	 * text from the moment it was built.
	 */
	private String mRunningApps;
	@SuppressLint("NewApi")
	private void getSystemInfo(){
		mRunningApps = Util.getSystemInfo(context);
	}
	
	    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag, "onCreate Start");
        convert = new Convert();
        intent = getIntent();
        bundle = intent.getExtras();
        client = new Client();
        setContentView(R.layout.errfbmain);
        context=this;
        InfoCollector collector = new InfoCollector(this);
        phoneInfo = collector.getPhoneInfo();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		getSystemInfo();
        // With extras present, the report is read from EXTRA_BUG_REPORT.
        if (bundle != null) {
            report = (ApplicationErrorReport) bundle.get(Intent.EXTRA_BUG_REPORT);
            Log.d(tag, "PackageName:" + report.packageName);
            fihErrorReport = convert.convertAppErrRpt2FihErrRpt(report, phoneInfo, this.getApplicationContext(),"",mRunningApps);
        } else {
            // Started with no report: the device's own information is still reported and previewed.
            fihErrorReport = convert.convertAppErrRpt2FihErrRpt(null, phoneInfo, this.getApplicationContext(),"",mRunningApps);
            // An empty Bundle lets the preview handler store its flag without a null check.
            bundle = new Bundle();
        }
        	
        // Views must be looked up first, because setComponentListener attaches listeners to the
        // fields this fills.
        setComponent();
        setComponentListener();
        Log.d(tag, "Email:" + Util.getEmail(this.getApplicationContext()));
        Log.d(tag, "onCreate End");
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// The checkbox is looked up again and its label reset on every resume.
    	sysinfo=(CheckBox)findViewById(R.id.sysinfo);
    	sysinfo.setText(R.string.this_will_help);
    	// The address that the user typed or picked stays; an emptied field shows anonymous again.
    	if (editeamil.getText().toString().trim().length() == 0)
    		editeamil.setText(getString(R.string.feedback_anonymous));
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	Log.d(tag, "onNewIntent Start");
        super.onNewIntent(intent);
        getSystemInfo();
        // A new intent means a new report, so the comment typed for the previous one is cleared.
        ErrFeedbackEditText.setText(null);
        report = intent.getParcelableExtra(Intent.EXTRA_BUG_REPORT);
        // If the new intent has no report extra, null is passed here, as in the no-extras path of
        // onCreate.
        fihErrorReport = convert.convertAppErrRpt2FihErrRpt(report, phoneInfo, this.getApplicationContext(),"",mRunningApps);
        Log.d(tag, "onNewIntent End");
    }
    
    /**
     * Returns the shared report, which is null until the first conversion in onCreate.
     */
    public static FihErrorReport getReport(){
    	if (fihErrorReport != null)
    		return fihErrorReport;
    	return null;
    }
        
    private void setComponent(){
        btnReport = (Button) findViewById(R.id.btnReport);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnCancel= (Button) findViewById(R.id.btnCancel);
        btnPreview= (Button) findViewById(R.id.btnPreview);
        cbxJira = (CheckBox) findViewById(R.id.cbxJira);
        ErrFeedbackEditText = (EditText) findViewById(R.id.ErrFeedbackEditText);
        sysinfo=(CheckBox)findViewById(R.id.sysinfo);
        mPolicystat = (TextView)findViewById(R.id.policy);        
        mEmaillist=(ImageView)findViewById(R.id.emaillist);
        editeamil=(EditText)findViewById(R.id.email);
        // Defaults to the anonymous label; onResume puts it back whenever the field has been
        // emptied.
        editeamil.setText(getString(R.string.feedback_anonymous));
		((TextView)findViewById(R.id.tvCbx)).setText("Create JIRA Issue");
    }
    
    private void setComponentListener(){
        btnReport.setOnClickListener(createBtnReportClickListener());
        btnCancel.setOnClickListener(createBtnCencelClickListener());
        btnPreview.setOnClickListener(createBtnPreviewClickListener());
        cbxJira.setOnCheckedChangeListener(createCheckedChangeListener());
        mEmaillist.setOnClickListener(createEmailClickListener());
	}
    
	private View.OnClickListener createEmailClickListener() {
		return new View.OnClickListener(){
				public void onClick(View v){
					ShowAlertDialogAndList();
				}
		};
	}	
	
	private void ShowAlertDialogAndList(){
            AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
	    MyAlertDialog.setTitle(R.string.selemail);   
	    // The list is rebuilt each time the dialog opens, with the anonymous label passed in as
	    // one of the choices.
	    EmailList = Util.getEmailList(getString(R.string.feedback_anonymous), getApplicationContext());
        
        DialogInterface.OnClickListener ListClick = new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
		 // which indexes the array as built for this dialog. The choice is also written to the
		 // report at once, so it holds even before send or preview copy the field again.
		 editeamil.setText(EmailList[which]);
		 fihErrorReport.Email = editeamil.getText().toString();
            }
        };
    
        DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {   
            }
        };
    
        MyAlertDialog.setItems(EmailList, ListClick);
        // The listener does nothing; the button only dismisses the dialog.
        MyAlertDialog.setNeutralButton (R.string.cancel, OkClick);
        MyAlertDialog.show();
    }
	
	public void Showpolicyinfo(View view){
		// Only the privacy text opens the privacy screen; any other view passed in is ignored.
		if(view.getId()==R.id.policy){
			Intent intent=new Intent();
			intent.setClass(this, PrivacyActivity.class);
			startActivity(intent);
		}
	}
        
    private View.OnClickListener createBtnReportClickListener() {
    	return new View.OnClickListener() {          
             public void onClick(View view) {
		     // Comment and e-mail are read at send time, so edits made after a preview are still
		     // included.
		     fihErrorReport.Comment = ErrFeedbackEditText.getText().toString();
		     fihErrorReport.Email=editeamil.getText().toString();
		     File mSystemlogFile ;
		     File mEventlogFile;
			 File mBasicInfoFile = convert.GenerateFeedbackFile(fihErrorReport, getApplicationContext().getFilesDir().getAbsolutePath(),"BasicInfo");
			 File mRunningAppFile = convert.GenerateFeedbackFile(fihErrorReport, getApplicationContext().getFilesDir().getAbsolutePath(),"Runningapp");
			 File tmp[];
		     // Event and system logs are generated only when the user agrees to include system
		     // information. Otherwise just the basic-info and running-app files are sent.
		     if (sysinfo.isChecked()) { // include system info
		    	mEventlogFile = convert.GenerateFeedbackFile(fihErrorReport, getApplicationContext().getFilesDir().getAbsolutePath(),"Eventlog");
		    	mSystemlogFile = convert.GenerateFeedbackFile(fihErrorReport, getApplicationContext().getFilesDir().getAbsolutePath(),"Systemlog");
		    	tmp = new File[] { mBasicInfoFile, mRunningAppFile, mEventlogFile, mSystemlogFile};
		     } else {
		    	 tmp = new File[] { mBasicInfoFile, mRunningAppFile };
		    	 mEventlogFile = null;
		    	 mSystemlogFile = null;
		     }
		    String mZipname = "tmp.zip";
              IUploadAgent uploadAgent = null;
              File[] sendFiles = new File[1];
              // Prefer the external upload agent library; fall back to the bundled one when it is absent
              try
              {
            	  // Probes for the external upload agent class. A ClassNotFoundException routes to
            	  // the bundled agent in the catch below.
            	  Class.forName("com.melrolia.UploadAgentService.IUploadAgent");
            	  try {
            		  uploadAgent = UploadAgent.getUploadAgent(getApplicationContext());
                      sendFiles[0] = uploadAgent.filesToZip(tmp, "/data/data/com.melrolia.customerfeedback/files/", mZipname);
                      uploadAgent.startAgentUpload(getApplicationContext(), UploadService.class, sendFiles, "UMF", true, true);
                      DBLog.d(TAG, "Send by six parameters");
            	   } catch (NoSuchMethodError e) {
            		   uploadAgent = UploadAgent.getUploadAgent(getApplicationContext());
                      sendFiles[0] = uploadAgent.filesToZip(tmp, "/data/data/com.melrolia.customerfeedback/files/", mZipname);
                      uploadAgent.startAgentUpload(getApplicationContext(), UploadService.class, sendFiles, "UMF", true);
                      DBLog.d(TAG, "Send by five parameters");
            	   }
              }
              catch (ClassNotFoundException e)
              {
              	  DBLog.d(TAG, "Can not find jar file");
                  // The bundled agent takes no service class, so the upload is started with four
                  // arguments.
                  com.melrolia.customerfeedback.service.IUploadAgent innerAgent = com.melrolia.customerfeedback.service.UploadAgent.getUploadAgent(getApplicationContext());
                  sendFiles[0] = innerAgent.filesToZip(tmp, "/data/data/com.melrolia.customerfeedback/files/", mZipname);
                  innerAgent.startAgentUpload(getApplicationContext(), sendFiles, "UMF", true);
                  DBLog.d(TAG, "Send by Inside Class");
              }
              // Only the section files are removed; the zip in sendFiles stays for the upload to
              // read.
              mBasicInfoFile.delete();
              mRunningAppFile.delete();              
              // The log files are non-null only when the box is checked, so the same check guards
              // their deletion.
              if (sysinfo.isChecked()) {
           	    mEventlogFile.delete();
                mSystemlogFile.delete();
               }
              {
            	  // Asks a separate receiver to upload its collected data now; force marks the
            	  // request as immediate.
            	  Intent intent = new Intent("com.melrolia.pandorasbox.action.UPLOAD_DATA");
            	  intent.putExtra("force", true);
            	  sendBroadcast(intent);
            	  DBLog.d(TAG, "Notify BBS to upload log");
              }
              
              Toast.makeText(getApplicationContext(), getString(R.string.msg_send), Toast.LENGTH_SHORT).show();
              // Closes the screen right after the upload is handed off; the upload does not block
              // it.
              finish();
         }
     };
    }
    
    private View.OnClickListener createBtnCencelClickListener() {
        return new View.OnClickListener() {          
           public void onClick(View view) {
					finish();     	  
           }
    	};
    }
    
    private CompoundButton.OnCheckedChangeListener createCheckedChangeListener() {
    	return new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0,
					boolean isCheckedStatus) {
				// Only checking the box opens the login screen; unchecking does nothing.
				if (isCheckedStatus){
					Intent mIntent = new Intent(getApplicationContext(), LoginActivity.class);
					startActivity(mIntent);
				}
			}
    	};
    }

    private View.OnClickListener createBtnPreviewClickListener() {
    	return new View.OnClickListener() {          
             public void onClick(View view) {	
					 Intent mIntent = new Intent();
					 mIntent.setClass(getApplicationContext(), ErrorfeedbackPreview.class);
					 fihErrorReport.Comment = ErrFeedbackEditText.getText().toString();
					 fihErrorReport.Email = editeamil.getText().toString();
					 boolean mCheckstat=sysinfo.isChecked();
					 // bundle is either the launching intent's extras or the empty one from
					 // onCreate, so the preview receives the original extras plus this flag. A
					 // repeated preview overwrites the key.
					 bundle.putBoolean("sysinfo", mCheckstat);
					 mIntent.putExtras(bundle);
					 startActivity(mIntent);
                  }
    	};
    }

}
