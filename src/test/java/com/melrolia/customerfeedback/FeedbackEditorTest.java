/*
 * Drives the feedback editor screen under Robolectric and checks what reaches the upload path.
 * Each test builds the editor through start or open with a category bundle and an optional
 * screenshot path, fills the description and first contact row through describe, and clicks send.
 * It then runs the started service and reads the uploaded zip back as a map from entry name to
 * text through the Device helpers. Dialogs are answered through pickFromDialog, which clicks an
 * item and drains the main looper so that work posted by the click has run before any assertion.
 */
package com.melrolia.customerfeedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrolia.customerfeedback.ui.CategorySelectorViewActivity;
import com.melrolia.customerfeedback.ui.FeedbackEditorViewActivity;
import com.melrolia.customerfeedback.view.ContactsView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Native graphics mode makes Bitmap encoding, decoding and drawing real, which picture(), the
 * drawable width check and the JPEG check all depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackEditorTest {
	/**
	 * A fresh Application from Device.setUp for each test; toasts, broadcast intents and started
	 * services are read from it.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = Device.setUp();
	}

	/**
	 * The two category values go different ways: CATEGORY_TYPE is the label shown on screen
	 * (checked in the first test), while CATEGORY_TYPE_KEY is what appears as FeedbackType in
	 * BasicInfo. A null screenshotPath opens the editor with no screenshot, and the controller is
	 * returned so that a test can recreate the activity.
	 */
	private static ActivityController<FeedbackEditorViewActivity> start(String screenshotPath) {
		Bundle bundle = new Bundle();
		bundle.putString("CATEGORY_TYPE", "Internet issue");
		bundle.putString("CATEGORY_TYPE_KEY", "Internet Issue");
		bundle.putString("SCREENSHOT_PATH", screenshotPath);
		return Robolectric.buildActivity(FeedbackEditorViewActivity.class,
				new Intent().putExtra("ACTIVITY_COMMUNICATION_BUNDLE_KEY", bundle)).setup();
	}

	private FeedbackEditorViewActivity open(String screenshotPath) {
		return start(screenshotPath).get();
	}

	/**
	 * Contact rows are the children of R.id.editors in screen order, so index 0 is the first row,
	 * which the row test shows is never removed.
	 */
	private static ContactsView contact(Activity editor, int index) {
		return (ContactsView) ((LinearLayout) editor.findViewById(R.id.editors)).getChildAt(index);
	}

	/**
	 * Fills only the first contact row; the other rows are left as they are.
	 */
	private static void describe(Activity editor, String description, String contact) {
		((EditText) editor.findViewById(R.id.FeedbackEditText)).setText(description);
		contact(editor, 0).mAccount.setText(contact);
	}

	/**
	 * Writes a 40x30 opaque PNG to a temp file, and the gallery test expects it to be shown 20
	 * wide, that is, at half its width.
	 */
	private static File picture() throws IOException {
		File file = File.createTempFile("picture", ".png");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/**
	 * Clicks an item in the most recently shown AlertDialog and idles the main looper so that
	 * handlers posted by the click run. It returns the dialog so that the caller can count its
	 * items.
	 */
	private static AlertDialog pickFromDialog(int item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/**
	 * The category selector is built first so that the test can check that sending finishes it
	 * along with the editor.
	 */
	@Test
	public void sendUploadsTheDescriptionContactsAndCategoryAndClosesEveryScreen() throws Exception {
		CategorySelectorViewActivity selector = Robolectric.buildActivity(CategorySelectorViewActivity.class)
				.setup().get();
		FeedbackEditorViewActivity editor = open(null);
		assertEquals("Internet issue",
				((TextView) editor.findViewById(R.id.FeedbackCategoryTextView)).getText().toString());
		describe(editor, "The browser hangs", "me@example.com");
		editor.findViewById(R.id.SendButton).performClick();

		// The toast and the UPLOAD_DATA broadcast are already there right after the click, before
		// the started service has run.
		assertEquals(app.getString(R.string.msg_send), ShadowToast.getTextOfLatestToast());
		assertEquals("com.melrolia.pandorasbox.action.UPLOAD_DATA",
				shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertTrue(editor.isFinishing());
		assertTrue(selector.isFinishing());
		Device.runStartedService(app);
		Map<String, String> zip = Device.takeUploadedZip(app);
		// Expects exactly these two entry names, in this order.
		assertArrayEquals(new String[] { "BasicInfo", "RunningApps.txt" }, zip.keySet().toArray());
		String basicInfo = zip.get("BasicInfo");
		assertTrue(basicInfo, basicInfo.contains("Context: The browser hangs"));
		// The assertion pins the exact text of the contact line, including the repeated label and
		// the trailing comma.
		assertTrue(basicInfo, basicInfo.contains("\nEmail:Email:me@example.com,\n"));
		assertTrue(basicInfo, basicInfo.contains("\nFeedbackType:Internet Issue\n"));
		// After the upload no zip is left behind.
		assertEquals("the sent zip is deleted", 0, Device.zipsLeft());
	}

	@Test
	public void aGalleryPictureIsAttachedCanBeRemovedAndIsSent() throws Exception {
		File picture = picture();
		// The Uri from Device.putInGallery is returned as the data of the picker result below.
		Intent chosen = new Intent().setData(Device.putInGallery(picture));
		FeedbackEditorViewActivity editor = open(null);
		ImageView image = editor.findViewById(R.id.ScreenshotImageView);

		image.performClick();
		// With no picture attached the dialog has one item; choosing it starts a chooser for a
		// result, and the chosen Uri is fed back as RESULT_OK.
		assertEquals(1, pickFromDialog(0).getListView().getCount());
		Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
		shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, chosen);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(40 / 2, image.getDrawable().getIntrinsicWidth());

		image.performClick();
		// Once a picture is attached the dialog has two items; item 1 removes it and puts the
		// add_image drawable back.
		assertEquals(2, pickFromDialog(1).getListView().getCount());
		assertEquals(R.drawable.add_image, shadowOf(image.getDrawable()).getCreatedFromResId());

		image.performClick();
		pickFromDialog(0);
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, chosen);
		describe(editor, "Wrong colours", "me@example.com");
		editor.findViewById(R.id.SendButton).performClick();
		Device.runStartedService(app);
		// The img.png entry must be byte for byte the gallery file, which is read as ISO-8859-1 so
		// that each byte becomes one char, as in the map from takeUploadedZip.
		assertEquals(new String(Files.readAllBytes(picture.toPath()), StandardCharsets.ISO_8859_1),
				Device.takeUploadedZip(app).get("img.png"));
	}

	@Test
	public void theScreenshotHandedInIsShownKeptWhenTheScreenIsRecreatedAndSentAsJpeg() throws Exception {
		File screenshot = picture();
		ActivityController<FeedbackEditorViewActivity> controller = start(screenshot.getPath());
		// Idling lets the screenshot load finish, which hides the pictureload view and writes a
		// copy at the screenshot path plus ".jpg".
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, controller.get().findViewById(R.id.pictureload).getVisibility());
		assertTrue(new File(screenshot.getPath() + ".jpg").exists());

		// The screenshot must survive recreation without being handed in again.
		FeedbackEditorViewActivity editor = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		describe(editor, "Look at this", "me@example.com");
		editor.findViewById(R.id.SendButton).performClick();
		Device.runStartedService(app);
		Map<String, String> zip = Device.takeUploadedZip(app);
		// 0xFF 0xD8 is the JPEG start-of-image marker, so the JPEG copy is what gets sent, not the
		// PNG.
		assertTrue(zip.get("img.png").startsWith("\u00ff\u00d8"));
	}

	@Test
	public void sendWithoutDescriptionOrContactWarnsAndSendsNothing() {
		FeedbackEditorViewActivity editor = open(null);
		// A description of spaces alone counts as empty.
		describe(editor, "  ", "me@example.com");
		editor.findViewById(R.id.SendButton).performClick();
		assertEquals(app.getString(R.string.alert_empty_desc),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Resetting makes sure the next dialog read comes from the second click and not from the
		// first.
		ShadowAlertDialog.reset();
		describe(editor, "The browser hangs", " ");
		editor.findViewById(R.id.SendButton).performClick();
		assertEquals(app.getString(R.string.alert_empty_desc),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Neither refusal may start a service or close the editor.
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(editor.isFinishing());
	}

	@Test
	public void contactRowsGrowToFiveAndTheLastOneIsClearedNotRemoved() {
		FeedbackEditorViewActivity editor = open(null);
		LinearLayout rows = editor.findViewById(R.id.editors);
		View add = editor.findViewById(R.id.add_text);
		// The add button stays hidden while the last row is empty and appears once it has text,
		// for rows 0 to 3. After the fifth row is filled it stays hidden, so five is the largest
		// number of rows.
		for (int i = 0; i < 5; i++) {
			assertEquals(View.GONE, add.getVisibility());
			contact(editor, i).mAccount.setText("me" + i + "@example.com");
			if (i < 4) {
				assertEquals(View.VISIBLE, add.getVisibility());
				add.performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		assertEquals(5, rows.getChildCount());
		assertEquals(View.GONE, add.getVisibility());

		// Deleting row 2 closes the gap, so the former row 3 moves to index 2.
		contact(editor, 2).mDelete.performClick();
		assertEquals(4, rows.getChildCount());
		assertEquals("me3@example.com", contact(editor, 2).mAccount.getText().toString());
		while (rows.getChildCount() > 1) {
			contact(editor, 0).mDelete.performClick();
		}
		// With a single row left, delete only clears its text and keeps the row.
		contact(editor, 0).mDelete.performClick();
		assertEquals(1, rows.getChildCount());
		assertEquals("", contact(editor, 0).mAccount.getText().toString());
	}

	@Test
	public void aContactIsPickedFromTheDeviceAccountsOrItsOwnNumber() {
		// One device account and one line number are set up before the editor opens, so that the
		// chooser can offer them.
		shadowOf(AccountManager.get(app)).addAccount(new Account("me@example.com", "com.google"));
		shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+15550100");
		FeedbackEditorViewActivity editor = open(null);
		ContactsView row = contact(editor, 0);

		row.mChooseAccount.performClick();
		pickFromDialog(0);
		assertEquals("me@example.com", row.mAccount.getText().toString());
		// Only the class bits of the input type are compared, so any variation flags on the field
		// are ignored.
		assertEquals(InputType.TYPE_CLASS_TEXT, row.mAccount.getInputType() & InputType.TYPE_MASK_CLASS);

		// Type position 1 offers the phone's own number, and changing the type empties the row
		// first.
		row.mTypeSpinner.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("switching the type clears the row", "", row.mAccount.getText().toString());
		row.mChooseAccount.performClick();
		pickFromDialog(0);
		assertEquals("+15550100", row.mAccount.getText().toString());

		// At type position 2 the chooser shows icon_disable and loses its click listener.
		row.mTypeSpinner.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.icon_disable, shadowOf(row.mChooseAccount.getDrawable()).getCreatedFromResId());
		assertFalse(row.mChooseAccount.hasOnClickListeners());
	}
}
