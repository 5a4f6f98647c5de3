package com.melrolia.customerfeedback.ui;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Base of the feedback screens: keeps the live ones so that a sent feedback closes them all.
 */
public class ActivityBase extends Activity {
	private static final ArrayList<Activity> sActivities = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sActivities.add(this);
	}

	@Override
	protected void onDestroy() {
		sActivities.remove(this);
		super.onDestroy();
	}

	public void closeAllActivities() {
		for (Activity activity : new ArrayList<Activity>(sActivities)) {
			activity.finish();
		}
	}
}
