/*
 * Robolectric tests of app comments. The app list shows each installed app with its saved stars
 * and thumb, a tapped row opens the comment editor, and a sent rating is uploaded as a zip and
 * shown again when the editor or list reopens. Device.setUp clears the app's data folder before
 * each test, and setUp then installs one Notes package for the screens to find.
 */
package com.melrolia.customerfeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melrolia.customerfeedback.ui.AppCmtEditor;
import com.melrolia.customerfeedback.ui.AppListView;
import com.melrolia.customerfeedback.ui.PrivacyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppCommentTest {
	private static final String PKG = "com.example.notes";
	private Application app;

	@Before
	public void setUp() {
		app = Device.setUp();
		PackageInfo notes = new PackageInfo();
		notes.packageName = PKG;
		notes.versionName = "2.1";
		notes.versionCode = 21;
		notes.applicationInfo = new ApplicationInfo();
		notes.applicationInfo.packageName = PKG;
		notes.applicationInfo.nonLocalizedLabel = "Notes";
		// Its label "Notes", version name "2.1" and version code 21 are what the row text and the
		// BasicInfo lines are checked against.
		shadowOf(app.getPackageManager()).installPackage(notes);
	}

	private AppCmtEditor openEditor(String pkgName) {
		Bundle bundle = new Bundle();
		bundle.putString("APP_NAME", "Notes");
		bundle.putString("APP_VERSION_NAME", "2.1");
		bundle.putString("APP_PKG_NAME", pkgName);
		// The editor finds its app in a bundle under APP_COMMUNICATION_BUNDLE_KEY, the same key
		// the list puts on the intent it starts.
		return Robolectric.buildActivity(AppCmtEditor.class,
				new Intent().putExtra("APP_COMMUNICATION_BUNDLE_KEY", bundle)).setup().get();
	}

	private static int image(View row, int id) {
		// Gives the drawable resource id the image was created from, so stars and thumb can be
		// compared with R.drawable ids.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The list's row of the Notes app, with its stars and thumb as resource ids. */
	private String notesRow(AppListView list, boolean tap) {
		ListView view = list.findViewById(R.id.applicationListView);
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			View row = view.getAdapter().getView(i, null, view);
			// The Notes row is found by its label, not its position, since other installed
			// packages may be listed too.
			if ("Notes".equals(((TextView) row.findViewById(R.id.appName)).getText().toString())) {
				if (tap) {
					shadowOf(view).performItemClick(i);
				}
				String stars = ((TextView) row.findViewById(R.id.versionName)).getText() + ":";
				for (int id : new int[] { R.id.starImg1, R.id.starImg2, R.id.starImg3, R.id.starImg4, R.id.starImg5 }) {
					int star = image(row, id);
					// Each of the five stars becomes "*" when full, "+" when half and "-"
					// otherwise; a rating of 3.5 gives "***+-".
					stars += star == R.drawable.sml_star_rated ? "*" : star == R.drawable.sml_star_rated_half ? "+" : "-";
				}
				// Ends in " up" only for the raised thumb, e.g. "2.1:***+- up".
				return stars + (image(row, R.id.thumbImg) == R.drawable.sml_thumbsup ? " up" : "");
			}
		}
		return null;
	}

	@Test
	public void theListShowsEachAppWithItsSavedStarsAndThumbAndATapOpensItsEditor() throws Exception {
		// A saved record of 3.5 stars with the thumb up; Float.parseFloat accepts the "f" suffix
		// of "3.5f".
		Files.write(new File(Device.DATA, PKG + ".txt").toPath(),
				"3.5f@@@true@@@@@@fine@@@com.example.notes\n".getBytes(StandardCharsets.UTF_8));
		AppListView list = Robolectric.buildActivity(AppListView.class).setup().get();
		assertEquals(app.getString(R.string.application_comment), list.getActionBar().getTitle());

		// 3.5 shows as three full stars, a half and an empty one; the tap then starts the editor
		// for that package.
		assertEquals("2.1:***+- up", notesRow(list, true));
		Intent editor = shadowOf(list).getNextStartedActivity();
		assertEquals(AppCmtEditor.class.getName(), editor.getComponent().getClassName());
		assertEquals(PKG, editor.getBundleExtra("APP_COMMUNICATION_BUNDLE_KEY").getString("APP_PKG_NAME"));
	}

	@Test
	public void aRatedCommentIsSentAndItsRatingShownAgain() throws Exception {
		AppCmtEditor editor = openEditor(PKG);
		assertEquals("Notes(2.1)", ((TextView) editor.findViewById(R.id.tvAppTitle)).getText().toString());
		View send = editor.findViewById(R.id.SendCmdButton);
		// Send starts disabled and must be enabled once a rating of 4, the recommend tap and a
		// comment are given.
		assertFalse(send.isEnabled());
		((RatingBar) editor.findViewById(R.id.ratingBar)).setRating(4);
		editor.findViewById(R.id.ivRecommand).performClick();
		((EditText) editor.findViewById(R.id.etAppComment)).setText("Handy");
		assertTrue(send.isEnabled());
		send.performClick();

		assertEquals(app.getString(R.string.msg_send), ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());
		// Device runs the started upload service until it stops itself; the one zip it uploaded
		// must hold each of these whole BasicInfo lines.
		Device.runStartedService(app);
		String basicInfo = Device.takeUploadedZip(app).get("BasicInfo");
		for (String line : new String[] { "pkgName:com.example.notes", "pkgVersion:21", "pkgVersionName:2.1",
				"Score:4.0", "IsGood:true", "Comment:Handy", "FeedbackType:App Comment" }) {
			// The surrounding newlines make each check match a whole line, not part of a longer
			// one.
			assertTrue(basicInfo, basicInfo.contains("\n" + line + "\n"));
		}
		assertEquals(0, Device.zipsLeft());

		// Reopening the editor restores the rating, comment and pressed thumb, and the list now
		// shows four full stars.
		AppCmtEditor again = openEditor(PKG);
		assertEquals(4f, ((RatingBar) again.findViewById(R.id.ratingBar)).getRating(), 0f);
		assertEquals("Handy", ((EditText) again.findViewById(R.id.etAppComment)).getText().toString());
		assertEquals(R.drawable.thumbsup_pressed, image(again.getWindow().getDecorView(), R.id.ivRecommand));
		assertEquals("2.1:****- up", notesRow(Robolectric.buildActivity(AppListView.class).setup().get(), false));
	}

	@Test
	public void sendWithNoStarsWarnsAndTheLinkShowsThePrivacyText() {
		AppCmtEditor editor = openEditor(PKG);
		((EditText) editor.findViewById(R.id.etAppComment)).setText("Handy");
		editor.findViewById(R.id.SendCmdButton).performClick();
		// With no stars the rating alert is shown instead of sending: no service starts and the
		// screen stays open.
		assertEquals(app.getString(R.string.alert_rating_desc),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(editor.isFinishing());

		editor.findViewById(R.id.tvPolicyLink).performClick();
		Intent privacy = shadowOf(editor).getNextStartedActivity();
		assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
	}

	@Test
	public void aPackageNameThatClimbsOutOfTheRatingFolderIsNeitherReadNorWritten() throws Exception {
		File outside = new File(Device.DATA.getParentFile(), "escape.txt");
		Files.write(outside.toPath(), "5.0f@@@true@@@@@@planted@@@x\n".getBytes(StandardCharsets.UTF_8));
		try {
			// The package name "../escape" must not reach the planted file: the comment stays
			// empty instead of "planted", and after a send the file's bytes are unchanged.
			AppCmtEditor editor = openEditor("../escape");
			assertEquals("", ((EditText) editor.findViewById(R.id.etAppComment)).getText().toString());
			((RatingBar) editor.findViewById(R.id.ratingBar)).setRating(2);
			((EditText) editor.findViewById(R.id.etAppComment)).setText("overwrite");
			editor.findViewById(R.id.SendCmdButton).performClick();
			assertEquals("5.0f@@@true@@@@@@planted@@@x\n",
					new String(Files.readAllBytes(outside.toPath()), StandardCharsets.UTF_8));
		} finally {
			// Removed even when a check fails, as the file lies outside the folder setUp clears.
			outside.delete();
		}
	}
}
