/*
 * Robolectric test that a fresh AppComments.db made by DatabaseHelper has the appCmtTable table
 * with exactly these six columns in this order.
 */
package com.melrolia.customerfeedback;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melrolia.customerfeedback.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
	@Test
	public void creatingTheDatabaseMakesTheCommentsTable() {
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "AppComments.db")
				.getWritableDatabase();
		ArrayList<String> columns = new ArrayList<String>();
		try (Cursor cursor = db.rawQuery("PRAGMA table_info(appCmtTable)", null)) {
			while (cursor.moveToNext()) {
				columns.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
			}
		}
		db.close();
		assertEquals(Arrays.asList("_ID", "pkgName", "isThumbUp", "score", "comment", "dueDate"), columns);
	}
}
