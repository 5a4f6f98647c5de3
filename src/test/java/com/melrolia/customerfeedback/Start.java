/*
 * Finds the launcher activity from the package manager's launch intent instead of naming a class,
 * and builds it with setup(). It reads each category row by asking the list adapter for a view
 * with no recycled view and no parent. It then measures, lays out and draws the window's decor
 * view into a bitmap before writing the PNG.
 */
package com.melrolia.customerfeedback;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start: opens the launcher screen under Robolectric as a phone would, prints its title
 * and categories and saves a picture of it as target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
				.setup().get();
		System.out.println("Title: " + screen.getActionBar().getTitle());
		ListAdapter categories = ((ListView) screen.findViewById(R.id.CategoryListView)).getAdapter();
		for (int i = 0; i < categories.getCount(); i++) {
			// Passing null as the view and the parent inflates a new row for each position, so the
			// text is read from the adapter and not from rows on screen.
			View row = categories.getView(i, null, null);
			System.out.println("  " + ((TextView) row.findViewById(R.id.MediaTypeTextView)).getText());
		}
		View decor = screen.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly 480x800 by hand, so that draw renders
		// the screen at the size of the bitmap it paints into.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		// The path is relative to the working directory, and FileOutputStream creates no folders,
		// so target must already exist.
		try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved as target/launcher.png");
	}
}
