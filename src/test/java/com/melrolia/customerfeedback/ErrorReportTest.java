/*
 * Robolectric tests of the error-report flow. ErrorfeedbackMain opens from an APP_ERROR intent
 * carrying an ApplicationErrorReport, or with none, and its Report button uploads a zip through
 * the upload service that Device runs. The tests check which fields and files each of the four
 * report types sends and that the system-info box adds the logs. They also cover the email picker,
 * the login and privacy screens, and the preview's groups with their full-text screens, and they
 * build the same groups through Convert without any screen.
 */
package com.melrolia.customerfeedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ApplicationErrorReport;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.melrolia.customerfeedback.converter.Convert;
import com.melrolia.customerfeedback.dto.FihErrorReport;
import com.melrolia.customerfeedback.ui.ErrorfeedbackPreview;
import com.melrolia.customerfeedback.ui.PrivacyActivity;
import com.melrolia.customerfeedback.ui.ShowTextActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {
	/**
	 * The four report types, in the order TYPE_LINES holds their expected lines.
	 */
	private static final int[] TYPES = { ApplicationErrorReport.TYPE_CRASH, ApplicationErrorReport.TYPE_ANR,
			ApplicationErrorReport.TYPE_BATTERY, ApplicationErrorReport.TYPE_RUNNING_SERVICE };
	private Application app;

	@Before
	public void setUp() {
		app = Device.setUp();
	}

	/**
	 * Builds a report for one package whose only info object is the one its type needs.
	 */
	private static ApplicationErrorReport report(int type) {
		ApplicationErrorReport report = new ApplicationErrorReport();
		report.type = type;
		report.packageName = "com.example.notes";
		report.processName = "com.example.notes";
		if (type == ApplicationErrorReport.TYPE_CRASH) {
			report.crashInfo = new ApplicationErrorReport.CrashInfo();
			report.crashInfo.exceptionClassName = "java.lang.IllegalStateException";
			report.crashInfo.throwLineNumber = 42;
		} else if (type == ApplicationErrorReport.TYPE_ANR) {
			report.anrInfo = new ApplicationErrorReport.AnrInfo();
			report.anrInfo.cause = "Input dispatching timed out";
		} else if (type == ApplicationErrorReport.TYPE_BATTERY) {
			report.batteryInfo = new ApplicationErrorReport.BatteryInfo();
			report.batteryInfo.usagePercent = 37;
			// 3600 × 1000 × 1000 microseconds is one hour, expected in BasicInfo as "1:00:00".
			report.batteryInfo.durationMicros = 3600L * 1000 * 1000;
		} else {
			report.runningServiceInfo = new ApplicationErrorReport.RunningServiceInfo();
			// 90 minutes in milliseconds, expected as "1:30:00".
			report.runningServiceInfo.durationMillis = 90L * 60 * 1000;
		}
		return report;
	}

	/** The lines of BasicInfo that only that type of report has. */
	private static final String[] TYPE_LINES = { "type:Crash\n.*CrashInfo.ExceptionClassName:java.lang.IllegalStateException\n.*CrashInfo.ThrowLineNumber:42\n",
			"type:ANR\n.*ANRInfo.ANRCause:Input dispatching timed out\n",
			"type:Battery\n.*BatteryInfo.UsagePercentage:37\nBatteryInfo.Duration:1:00:00\n",
			"type:Running Service\n.*RunningService.Duration:1:30:00\n" };

	private static ActivityController<ErrorfeedbackMain> open(ApplicationErrorReport report) {
		// The report rides as EXTRA_BUG_REPORT on an APP_ERROR intent; setup runs the activity
		// through create, start and resume.
		return Robolectric.buildActivity(ErrorfeedbackMain.class,
				new Intent("android.intent.action.APP_ERROR").putExtra(Intent.EXTRA_BUG_REPORT, report)).setup();
	}

	@Test
	public void reportWithSystemInfoUploadsTheReportTheCommentThePickedEmailAndTheLogs() throws Exception {
		// One email account makes the picker offer two entries: the anonymous choice that fills
		// the field at first, then that address.
		shadowOf(AccountManager.get(app)).addAccount(new Account("me@example.com", "com.google"));
		ActivityController<ErrorfeedbackMain> controller = open(report(ApplicationErrorReport.TYPE_CRASH));
		ErrorfeedbackMain screen = controller.get();
		EditText email = screen.findViewById(R.id.email);
		assertEquals(app.getString(R.string.feedback_anonymous), email.getText().toString());
		screen.findViewById(R.id.emaillist).performClick();
		AlertDialog emails = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, emails.getListView().getCount());
		// Picks the account, the entry after the anonymous one.
		shadowOf(emails).clickOnItem(1);
		// The picked address must survive a pause and resume of the screen.
		controller.pause().resume();
		assertEquals("me@example.com", email.getText().toString());
		((EditText) screen.findViewById(R.id.ErrFeedbackEditText)).setText("It crashed on save");
		((CheckBox) screen.findViewById(R.id.sysinfo)).setChecked(true);
		screen.findViewById(R.id.btnReport).performClick();

		assertEquals(app.getString(R.string.msg_send), ShadowToast.getTextOfLatestToast());
		// Besides starting the upload service, a report sends an UPLOAD_DATA broadcast, the first
		// one recorded.
		assertEquals("com.melrolia.pandorasbox.action.UPLOAD_DATA",
				shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertTrue(screen.isFinishing());
		Device.runStartedService(app);
		Map<String, String> zip = Device.takeUploadedZip(app);
		// With the box checked the zip holds BasicInfo and three text files; takeUploadedZip's
		// TreeMap sorts the names, so they are compared in alphabetical order.
		assertArrayEquals(new String[] { "BasicInfo", "Eventlog.txt", "RunningApps.txt", "Systemlog.txt" },
				zip.keySet().toArray());
		String basicInfo = zip.get("BasicInfo");
		// The comment line comes straight before the email line.
		assertTrue(basicInfo, basicInfo.contains("\nComment:It crashed on save\nEmail:me@example.com\n"));
		assertTrue(basicInfo, basicInfo.contains("\nCrashInfo.ExceptionClassName:java.lang.IllegalStateException\n"));
		// The system log includes a debug line logged when an onCreate starts.
		assertTrue(zip.get("Systemlog.txt"), zip.get("Systemlog.txt")
				.contains("D/com.melrolia.ApplicationErrorReportReceiver.MainActivity: onCreate Start\n"));
		assertEquals(0, Device.zipsLeft());
	}

	@Test
	public void eachTypeOfReportSendsItsOwnFieldsAndNoLogsWithoutTheBox() throws Exception {
		// Each pass uploads and takes its one zip, so the next pass again finds exactly one.
		for (int i = 0; i < TYPES.length; i++) {
			ErrorfeedbackMain screen = open(report(TYPES[i])).get();
			screen.findViewById(R.id.btnReport).performClick();
			Device.runStartedService(app);
			Map<String, String> zip = Device.takeUploadedZip(app);
			// Without the box only BasicInfo and RunningApps.txt are sent.
			assertArrayEquals(new String[] { "BasicInfo", "RunningApps.txt" }, zip.keySet().toArray());
			// Each ".*" in TYPE_LINES becomes ".*\n", allowing any whole lines in between, and
			// matches() pins the type line to the start; for Battery the duration line must
			// directly follow the usage line.
			assertTrue(zip.get("BasicInfo"),
					zip.get("BasicInfo").matches("(?s)" + TYPE_LINES[i].replace(".*", ".*\n") + ".*"));
		}
	}

	@Test
	public void cancelClosesTheJiraBoxOpensTheLoginAndThePolicyLinkTheClosablePrivacyText() {
		ErrorfeedbackMain screen = open(report(ApplicationErrorReport.TYPE_ANR)).get();
		((CheckBox) screen.findViewById(R.id.cbxJira)).setChecked(true);
		// Checking the cbxJira box starts the login screen at once.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		screen.findViewById(R.id.policy).performClick();
		Intent policy = shadowOf(screen).getNextStartedActivity();
		assertEquals(PrivacyActivity.class.getName(), policy.getComponent().getClassName());
		// The intent the policy link started is run as a real privacy screen, which shows the
		// privacy_context_wifi text and closes on its go button.
		PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, policy).setup().get();
		assertEquals(app.getString(R.string.privacy_context_wifi),
				((TextView) privacy.findViewById(R.id.privacy_context_text)).getText().toString());
		privacy.findViewById(R.id.go_button).performClick();
		assertTrue(privacy.isFinishing());

		screen.findViewById(R.id.btnCancel).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void previewShowsTheReportsGroupsAndOpensTheFullRunningAppsAndSystemLog() {
		ActivityController<ErrorfeedbackMain> controller = open(report(ApplicationErrorReport.TYPE_CRASH));
		// A second intent with an ANR report reaches the open screen; the preview that follows
		// shows ANR, so the newer report replaces the crash.
		controller.newIntent(new Intent("android.intent.action.APP_ERROR")
				.putExtra(Intent.EXTRA_BUG_REPORT, report(ApplicationErrorReport.TYPE_ANR)));
		ErrorfeedbackMain screen = controller.get();
		((EditText) screen.findViewById(R.id.ErrFeedbackEditText)).setText("Frozen");
		((CheckBox) screen.findViewById(R.id.sysinfo)).setChecked(true);
		screen.findViewById(R.id.btnPreview).performClick();

		ErrorfeedbackPreview preview = Robolectric.buildActivity(ErrorfeedbackPreview.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		ExpandableListView list = preview.findViewById(R.id.expendlist);
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		// The type's own group comes first, ahead of Basic, System and Network.
		assertEquals(Arrays.asList("ANR", "Basic", "System", "Network"), labels(groups, -1));
		// Child 1 of the ANR group holds the cause, and child 1 of Basic holds the typed comment.
		assertEquals("Input dispatching timed out", groups.getChildView(0, 1, false, null, list)
				.<TextView>findViewById(R.id.textView2).getText().toString());
		assertEquals("Frozen", groups.getChildView(1, 1, false, null, list)
				.<TextView>findViewById(R.id.textView2).getText().toString());
		List<String> system = labels(groups, 2);
		// With system info checked, children 12 to 14 of the System group are the three long
		// texts.
		assertEquals(Arrays.asList("Running Apps", "System Log", "Event Log"), system.subList(12, 15));

		// The group must be expanded for its children to have flat list positions to click.
		list.expandGroup(2);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 12)), 12);
		ShowTextActivity text = Robolectric.buildActivity(ShowTextActivity.class,
				shadowOf(preview).getNextStartedActivity()).setup().get();
		// The full-text screen reads the same static report the main screen built, whose running
		// apps include this app's own process.
		assertEquals(ErrorfeedbackMain.getReport().RunningApps,
				((TextView) text.findViewById(R.id.text)).getText().toString());
		assertTrue(ErrorfeedbackMain.getReport().RunningApps.contains("com.melrolia.customerfeedback\n"));

		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 13)), 13);
		text = Robolectric.buildActivity(ShowTextActivity.class, shadowOf(preview).getNextStartedActivity()).setup().get();
		assertEquals(ErrorfeedbackMain.getReport().SystemLog, ((TextView) text.findViewById(R.id.text)).getText().toString());
		assertTrue(ErrorfeedbackMain.getReport().SystemLog.contains(": onCreate Start\n"));
	}

	@Test
	public void startedWithoutAReportItPreviewsAndSendsTheDevicesOwnInformation() throws Exception {
		// Started with no report extra, the preview has no type group.
		ErrorfeedbackMain screen = Robolectric.buildActivity(ErrorfeedbackMain.class).setup().get();
		screen.findViewById(R.id.btnPreview).performClick();
		ErrorfeedbackPreview preview = Robolectric.buildActivity(ErrorfeedbackPreview.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		ExpandableListAdapter groups = preview.<ExpandableListView>findViewById(R.id.expendlist).getExpandableListAdapter();
		assertEquals(Arrays.asList("Basic", "System", "Network"), labels(groups, -1));
		assertEquals("Description", labels(groups, 0).get(0));

		screen.findViewById(R.id.btnReport).performClick();
		Device.runStartedService(app);
		// The uploaded BasicInfo then starts with a type of "N/A".
		assertTrue(Device.takeUploadedZip(app).get("BasicInfo").startsWith("type:N/A\n"));
	}

	/**
	 * Gives the group labels when group is negative, otherwise the child labels of that group.
	 */
	private static List<String> labels(ExpandableListAdapter adapter, int group) {
		ArrayList<String> labels = new ArrayList<String>();
		int count = group < 0 ? adapter.getGroupCount() : adapter.getChildrenCount(group);
		for (int i = 0; i < count; i++) {
			labels.add((String) (group < 0 ? adapter.getGroup(i) : adapter.getChild(group, i)));
		}
		return labels;
	}

	@Test
	public void eachTypeOfReportPreviewsItsOwnGroupWithALabelForEveryValue() {
		Convert convert = new Convert();
		for (int type : TYPES) {
			// Converts each type without a screen, from an empty PhoneInfo and two empty strings.
			FihErrorReport report = convert.convertAppErrRpt2FihErrRpt(report(type), new com.melrolia.customerfeedback.dto.PhoneInfo(), app, "", "");
			ArrayList<String> groups = convert.ConvertToCate(report);
			// ConvertToCateDetail gives two parallel lists, labels at 0 and values at 1, each with
			// one list per group; every label needs a value at the same index.
			List<List<String>> labels = convert.ConvertToCateDetail(report, false).get(0);
			List<List<String>> values = convert.ConvertToCateDetail(report, false).get(1);
			assertEquals(Arrays.asList(report.typeDesc, "Basic", "System", "Network"), groups);
			for (int g = 0; g < 4; g++) {
				assertEquals(labels.get(g).size(), values.get(g).size());
			}
			assertTrue(labels.get(0).size() >= 2);
			// The first Basic value is the type's description, the same text that names the first
			// group.
			assertEquals(report.typeDesc, values.get(1).get(0));
			// With false the System group ends at Running Apps, whereas the checked preview goes
			// on to System Log and Event Log.
			assertEquals("Running Apps", labels.get(2).get(labels.get(2).size() - 1));
		}
	}
}
