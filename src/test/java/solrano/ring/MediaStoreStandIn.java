/*
 * Content provider the tests register under the "media" authority, keeping every audio row in one
 * in-memory SQLite table whatever the URI path. A URI whose last segment is all digits turns
 * query, update and delete into a match on that _id, replacing the caller's selection and
 * arguments; other URIs pass those through unchanged. insert returns the given URI with the new
 * row id appended, and later calls can reach that row through it.
 */
package solrano.ring;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Test stand-in for the phone's media provider (authority "media"), which Robolectric lacks: one SQLite
 * table of audio rows for every media URI; a URI ending in a row id selects that row.
 */
public class MediaStoreStandIn extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// Passing null creates an in-memory database that lives only as long as this provider.
		db = SQLiteDatabase.create(null);
		// _data holds the file path, which the ring tests read back to see which file a default
		// sound points at.
		db.execSQL("create table audio (_id integer primary key autoincrement, _data text, _display_name text,"
				+ " title text, is_ringtone int, is_notification int, is_alarm int, is_music int)");
		return true;
	}

	private static boolean byId(Uri uri) {
		String last = uri.getLastPathSegment();
		// For example, ".../audio/media/5" selects row 5, while ".../audio/media" does not select
		// by id.
		return last != null && last.matches("\\d+");
	}

	private static String where(Uri uri, String selection) {
		return byId(uri) ? "_id=?" : selection;
	}

	private static String[] args(Uri uri, String[] args) {
		return byId(uri) ? new String[] { uri.getLastPathSegment() } : args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return db.query("audio", projection, where(uri, selection), args(uri, args), null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// If the insert fails, db.insert returns -1 and the URI ends in "-1".
		return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("audio", values, where(uri, selection), args(uri, args));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete("audio", where(uri, selection), args(uri, args));
	}

	@Override
	public String getType(Uri uri) {
		// Every URI reports the type audio/mpeg, whatever row it points at.
		return "audio/mpeg";
	}
}
