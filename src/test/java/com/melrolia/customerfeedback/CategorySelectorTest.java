/*
 * Robolectric tests of the category screen, which receives a screenshot path in a bundle under
 * ACTIVITY_COMMUNICATION_BUNDLE_KEY. They check that the list shows the eight category_items
 * entries with eight different icons. They also check that Cancel deletes the screenshot and
 * closes the screen. Finally, a picked category forwards its key and the screenshot path to the
 * feedback editor, while the last one opens the app list.
 */
package com.melrolia.customerfeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrolia.customerfeedback.ui.AppListView;
import com.melrolia.customerfeedback.ui.CategorySelectorViewActivity;
import com.melrolia.customerfeedback.ui.FeedbackEditorViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class CategorySelectorTest {

	private CategorySelectorViewActivity open(String screenshotPath) {
		Bundle bundle = new Bundle();
		bundle.putString("SCREENSHOT_PATH", screenshotPath);
		return Robolectric.buildActivity(CategorySelectorViewActivity.class,
				new Intent().putExtra("ACTIVITY_COMMUNICATION_BUNDLE_KEY", bundle)).setup().get();
	}

	@Test
	public void showsEightCategoriesAndCancelDeletesTheScreenshot() throws Exception {
		// A real temporary file, so the Cancel check can see it deleted.
		File screenshot = File.createTempFile("screenshot", ".png");
		CategorySelectorViewActivity screen = open(screenshot.getPath());

		ListAdapter categories = ((ListView) screen.findViewById(R.id.CategoryListView)).getAdapter();
		assertEquals(8, categories.getCount());
		HashSet<Integer> icons = new HashSet<Integer>();
		// Each row's label must equal the string array entry at the same position.
		for (int i = 0; i < 8; i++) {
			View row = categories.getView(i, null, null);
			assertEquals(screen.getResources().getStringArray(R.array.category_items)[i],
					((TextView) row.findViewById(R.id.MediaTypeTextView)).getText().toString());
			icons.add(shadowOf(((ImageView) row.findViewById(R.id.MediaIconImageView)).getDrawable())
					.getCreatedFromResId());
		}
		// The icons' resource ids go into a set, so two categories sharing an icon would drop its
		// size below eight.
		assertEquals("each category has its own icon", 8, icons.size());

		screen.findViewById(R.id.CancelButton).performClick();
		assertFalse(screenshot.exists());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aCategoryOpensTheEditorWithItsKeyAndTheScreenshotAndTheLastOneTheAppList() {
		// This path is never created; the test only checks that it reaches the editor unchanged.
		CategorySelectorViewActivity screen = open("/sdcard/shot.png");
		ListView list = screen.findViewById(R.id.CategoryListView);

		shadowOf(list).performItemClick(3);
		Intent editor = shadowOf(screen).getNextStartedActivity();
		assertEquals(FeedbackEditorViewActivity.class.getName(), editor.getComponent().getClassName());
		Bundle bundle = editor.getBundleExtra("ACTIVITY_COMMUNICATION_BUNDLE_KEY");
		// Position 3 maps to the "Internet Issue" key.
		assertEquals("Internet Issue", bundle.getString("CATEGORY_TYPE_KEY"));
		assertEquals("/sdcard/shot.png", bundle.getString("SCREENSHOT_PATH"));

		// Position 7, the last of the eight, opens the app list instead of the editor.
		shadowOf(list).performItemClick(7);
		assertEquals(AppListView.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
