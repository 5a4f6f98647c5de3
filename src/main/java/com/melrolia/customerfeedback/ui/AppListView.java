/*
 * Activity that lists the apps returned by Util.GetAppList and opens AppCmtEditor for the tapped
 * one. onCreate copies each PInfo field into parallel arrays for AppList in the same order as
 * appList, so a click position indexes both the adapter arrays and appList. The action-bar home
 * button closes the activity.
 */
package com.melrolia.customerfeedback.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melrolia.customerfeedback.R;
import com.melrolia.customerfeedback.data.PInfo;
import com.melrolia.customerfeedback.debug.DBLog;
import com.melrolia.customerfeedback.utils.Util;

import java.util.ArrayList;

public class AppListView extends ActivityBase {
	private final String TAG = "AppListView";
	ListView list;
	/**
	 * Kept as a field because the click listener later reads it by position to build the editor's
	 * extras.
	 */
	ArrayList<PInfo> appList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		DBLog.d(TAG, "onCreate");
		setContentView(R.layout.app_comment);
		appList = Util.GetAppList(getApplicationContext());
		getActionBar().setTitle(getResources().getString(R.string.application_comment));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// All five arrays share appList's size and index, which AppList relies on when it reads
		// index position from each of them.
		String[] NameList = new String[appList.size()];
		String[] versionNameList = new String[appList.size()];
		Drawable[] imgList = new Drawable[appList.size()];
		float[] rating = new float[appList.size()];
		boolean[] thumbUp = new boolean[appList.size()];
		for (int i = 0; i < appList.size(); i++) {
			PInfo p = appList.get(i);
			NameList[i] = p.appname;
			imgList[i] = p.icon;
			versionNameList[i] = p.versionName;
			rating[i] = p.rating;
			thumbUp[i] = p.thumbUp;
		}

		AppList adapter = new AppList(this, NameList, versionNameList,
				imgList, rating , thumbUp);
		list = (ListView) findViewById(R.id.applicationListView);

		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(AppListView.this,
						AppCmtEditor.class);
				// The app's name, version and package travel in one nested Bundle under
				// APP_COMMUNICATION_BUNDLE_KEY. The receiver must read that key, not top-level
				// extras.
				Bundle bundle = new Bundle();
				PInfo p = appList.get(position);
				bundle.putString("APP_NAME", p.appname);				
				bundle.putString("APP_VERSION_NAME", p.versionName);
				bundle.putString("APP_PKG_NAME", p.pname);
				intent.putExtra("APP_COMMUNICATION_BUNDLE_KEY", bundle);
				startActivity(intent);
			}
		});	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // android.R.id.home is the action-bar up arrow enabled in onCreate. It finishes this
            // activity instead of navigating to a parent, and any other item goes to the base
            // class.
            case android.R.id.home:
        		DBLog.d(TAG, "Clicked Back Item on Action Bar");
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }	

}
