package com.bratelin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The device's media store in tests: files added with their path (DATA column), listed newest first, one row per content uri; scans. */
public class MediaStoreProvider extends ContentProvider {

	private final List<ContentValues> rows = new ArrayList<>();

	public static MediaStoreProvider install() {
		return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	/** Adds a file as the media scanner would; returns its content uri. */
	public Uri add(Uri table, java.io.File file) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getPath());
		return getContext().getContentResolver().insert(table, values);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.put(BaseColumns._ID, rows.size() + 1);
		rows.add(row);
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor cursor = new MatrixCursor(projection);
		String last = uri.getLastPathSegment();
		for (int i = rows.size() - 1; i >= 0; i--) {
			if (last.matches("\\d+") && Long.parseLong(last) != i + 1) {
				continue;
			}
			Object[] row = new Object[projection.length];
			for (int c = 0; c < row.length; c++) {
				row[c] = rows.get(i).get(projection[c]);
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	/** A scan of a file's path answers its content uri, adding the file if it isn't held yet. */
	@Override
	public synchronized Bundle call(String method, String path, Bundle extras) {
		Uri files = MediaStore.Files.getContentUri("external");
		int id = 0;
		while (id < rows.size() && !path.equals(rows.get(id).getAsString(MediaStore.MediaColumns.DATA))) {
			id++;
		}
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, id < rows.size() ? ContentUris.withAppendedId(files, id + 1) : add(files, new java.io.File(path)));
		return out;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
