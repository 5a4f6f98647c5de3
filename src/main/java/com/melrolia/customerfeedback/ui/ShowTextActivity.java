/*
 * Shows one long text of the shared error report on its own screen. The preview names a field, and
 * that field's running apps, system log or event log becomes the screen's title and text.
 */
package com.melrolia.customerfeedback.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.melrolia.customerfeedback.ErrorfeedbackMain;
import com.melrolia.customerfeedback.R;
import com.melrolia.customerfeedback.dto.FihErrorReport;

/**
 * Shows the full text of the report field that the preview names in "feedback.FIELD_NAME".
 */
public class ShowTextActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_text);
		String field = getIntent().getStringExtra("feedback.FIELD_NAME");
		FihErrorReport report = ErrorfeedbackMain.getReport();
		String text = null;
		// Only these three labels have a text; any other label, or no extra at all, leaves the
		// view empty.
		if ("Running Apps".equals(field)) {
			text = report.RunningApps;
		} else if ("System Log".equals(field)) {
			text = report.SystemLog;
		} else if ("Event Log".equals(field)) {
			text = report.EventLog;
		}
		setTitle(field);
		((TextView) findViewById(R.id.text)).setText(text);
	}
}
