package com.jalronex.bestfunnyringtones;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the phone's media store, which is part of the device and not rebuilt here: a
 * provider for the "media" authority that keeps its rows in memory and, like the phones the app
 * was written for, takes a file path (DATA). Launch.start() registers it.
 */
public class MediaStoreStandIn extends ContentProvider {

	private final Map<Uri, ContentValues> rows = new LinkedHashMap<Uri, ContentValues>();
	private long nextId = 1;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri row = ContentUris.withAppendedId(uri, nextId++);
		rows.put(row, new ContentValues(values));
		return row;
	}

	/** Removes the rows of the table whose DATA equals the selection's one argument. */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int deleted = 0;
		for (Iterator<Map.Entry<Uri, ContentValues>> it = rows.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Uri, ContentValues> row = it.next();
			if (ContentUris.removeId(row.getKey()).equals(uri)
					&& selectionArgs[0].equals(row.getValue().getAsString(MediaStore.MediaColumns.DATA))) {
				it.remove();
				deleted++;
			}
		}
		return deleted;
	}

	/** The stored rows of a table, with every column they hold. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Projection, selection, arguments and sort order are all ignored in this stub, unlike the
		// real media store, which filters and orders rows by them.
		List<Uri> found = new ArrayList<Uri>();
		Set<String> columns = new LinkedHashSet<String>();
		columns.add(BaseColumns._ID);
		for (Map.Entry<Uri, ContentValues> row : rows.entrySet()) {
			if (ContentUris.removeId(row.getKey()).equals(uri)) {
				found.add(row.getKey());
				columns.addAll(row.getValue().keySet());
			}
		}
		MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
		for (Uri row : found) {
			MatrixCursor.RowBuilder builder = cursor.newRow().add(BaseColumns._ID, ContentUris.parseId(row));
			for (String column : rows.get(row).keySet()) {
				builder.add(column, rows.get(row).get(column));
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		ContentValues row = rows.get(uri);
		return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Always throws in this stub, unlike the real media store, which updates the matching
		// rows.
		throw new UnsupportedOperationException("the app updates no media row");
	}
}
