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
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A system content provider in tests (the media store, the address book), holding rows as the system would: inserted
 * per table (the uri's path), read by table or row uri with an optional "column = value" selection and a one-column
 * sort; a media scan answers the file's uri.
 */
public class DeviceProvider extends ContentProvider {

	private final Map<String, List<ContentValues>> tables = new HashMap<>();
	private long lastId;

	public static DeviceProvider install(String authority) {
		return Robolectric.setupContentProvider(DeviceProvider.class, authority);
	}

	/** Adds a file to a media table as the media scanner would; returns its content uri. */
	public Uri addFile(Uri table, java.io.File file) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getPath());
		return insert(table, values);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.put(BaseColumns._ID, ++lastId);
		tables.computeIfAbsent(uri.getPath(), k -> new ArrayList<>()).add(row);
		return ContentUris.withAppendedId(uri, lastId);
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		String table = uri.getPath();
		String id = null;
		if (uri.getLastPathSegment().matches("\\d+")) {
			id = uri.getLastPathSegment();
			table = table.substring(0, table.lastIndexOf('/'));
		}
		Matcher where = Pattern.compile("(\\w+) = (\\S+)").matcher(selection == null ? "" : selection);
		List<ContentValues> rows = new ArrayList<>();
		for (ContentValues row : tables.getOrDefault(table, new ArrayList<>())) {
			if ((id == null || id.equals(row.getAsString(BaseColumns._ID)))
					&& (!where.matches() || where.group(2).equals(row.getAsString(where.group(1))))) {
				rows.add(row);
			}
		}
		if (sort != null) {
			String column = sort.split(" ")[0];
			Comparator<ContentValues> order = Comparator.comparing(r -> String.valueOf(r.get(column)));
			rows.sort(sort.contains("DESC") ? order.reversed() : order);
		}
		Set<String> columns = new LinkedHashSet<>();
		if (projection == null) {
			rows.forEach(r -> columns.addAll(r.keySet()));
		} else {
			columns.addAll(java.util.Arrays.asList(projection));
		}
		MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
		for (ContentValues row : rows) {
			List<Object> values = new ArrayList<>();
			columns.forEach(c -> values.add(row.get(c)));
			cursor.addRow(values);
		}
		return cursor;
	}

	/** A scan of a file's path answers its content uri, adding the file if it isn't held yet. */
	@Override
	public synchronized Bundle call(String method, String path, Bundle extras) {
		Uri files = MediaStore.Files.getContentUri("external");
		Uri found = null;
		for (ContentValues row : tables.getOrDefault(files.getPath(), new ArrayList<>())) {
			if (path.equals(row.getAsString(MediaStore.MediaColumns.DATA))) {
				found = ContentUris.withAppendedId(files, row.getAsLong(BaseColumns._ID));
			}
		}
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, found != null ? found : addFile(files, new java.io.File(path)));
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
