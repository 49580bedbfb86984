/*
 * Every call first goes through table(), which creates or widens the table it needs, and then runs
 * the matching SQLiteDatabase operation, with where() and args() adding the _id match as the last
 * placeholder and argument.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the device's media store (authority "media") and contacts provider (authority
 * "com.android.contacts"), which Robolectric lacks. One SQLite table per URI path; a trailing
 * number selects the row with that _id. Columns are added as callers name them.
 */
public class DeviceStoreProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		values = new ContentValues(values);
		String table = table(uri, values.keySet());
		if ("media".equals(uri.getAuthority()) && !values.containsKey("_data")) {
			// The device's media store gives a new row a file under external storage.
			String name = values.getAsString(values.containsKey("_display_name") ? "_display_name" : "title");
			values.put("_data", new File(Environment.getExternalStorageDirectory(), "DCIM/" + name).getPath());
			table(uri, values.keySet());
		}
		return ContentUris.withAppendedId(uri, db.insertOrThrow(table, null, values));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Set<String> columns = new HashSet<String>();
		if (projection != null) {
			for (String column : projection) {
				columns.add(column);
			}
		}
		String table = table(uri, columns);
		return db.query(table, projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri, values.keySet()), values, where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri, new HashSet<String>()), where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		// Always null here, while the device's media store and contacts provider report a MIME
		// type for their URIs.
		return null;
	}

	private static boolean hasId(Uri uri) {
		return uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+");
	}

	private static String where(Uri uri, String selection) {
		if (!hasId(uri)) {
			return selection;
		}
		return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		if (!hasId(uri)) {
			return selectionArgs;
		}
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, args, 0, n);
		}
		args[n] = uri.getLastPathSegment();
		return args;
	}

	/** The uri's table, created with the given columns and _id, or widened by the missing ones. */
	private String table(Uri uri, Set<String> columns) {
		List<String> segments = uri.getPathSegments();
		String table = String.join("_", hasId(uri) ? segments.subList(0, segments.size() - 1) : segments);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
		Set<String> existing = new HashSet<String>();
		Cursor info = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		while (info.moveToNext()) {
			existing.add(info.getString(1));
		}
		info.close();
		for (String column : columns) {
			if (!existing.contains(column)) {
				db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column);
			}
		}
		return table;
	}
}
