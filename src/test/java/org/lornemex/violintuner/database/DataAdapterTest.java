/*
 * Tests DataAdapter against the settings database copied from the assets. A fresh install reads
 * version 1, and a row updated to 2 is read back and survives a second createDatabase.
 */
package org.lornemex.violintuner.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataAdapterTest {

	private static int version(DataAdapter db) {
		Cursor cursor = db.getsetting();
		// getInt is called without moving the cursor, so getsetting must return it already on the
		// row.
		int version = cursor.getInt(cursor.getColumnIndex("version"));
		cursor.close();
		return version;
	}

	@Test
	public void freshInstallReadsTheShippedSetting() {
		DataAdapter db = new DataAdapter(RuntimeEnvironment.getApplication()).createDatabase().open("read");
		assertEquals(1, version(db));
		db.close();
	}

	@Test
	public void updatedRowIsReadBackAndKeptByASecondCreate() {
		DataAdapter db = new DataAdapter(RuntimeEnvironment.getApplication()).createDatabase().open("write");
		ContentValues values = new ContentValues();
		values.put("version", 2);
		// A null where clause updates every row; the count of 1 is the table's single row.
		assertEquals(1, db.updaterow("tbl_setting", null, values));
		assertEquals(2, version(db));
		db.close();

		db = new DataAdapter(RuntimeEnvironment.getApplication()).createDatabase().open("read");
		// A second createDatabase leaves the existing file in place, so the update is still there.
		assertEquals(2, version(db));
		db.close();
	}
}
