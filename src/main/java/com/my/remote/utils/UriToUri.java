/*
 * Turns a picture Uri from the gallery into a filesystem path. A file Uri gives its own path. An
 * external-storage document joins the part of its document id after the colon to the external
 * storage root. Any other document Uri looks up the image row with that id in MediaStore. Every
 * remaining Uri is queried for its own data column.
 */
package com.my.remote.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * The file path of a picture the gallery returns: a file uri, a media document uri, an external
 * storage document uri or a media content uri.
 */
public class UriToUri {

	public static String getImageAbsolutePath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// The id is split at ':' and only split[1] is used, both as a path below the storage
			// root and as the MediaStore _ID value.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
			return getDataColumn(context,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Images.Media._ID + "=?", new String[] { split[1] });
		}
		return getDataColumn(context, uri, null, null);
	}

	private static String getDataColumn(Context context, Uri uri,
			String selection, String[] args) {
		String column = MediaStore.Images.Media.DATA;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { column }, selection, args, null);
		// Returns null when the resolver gives no cursor or when the query matches no row; once a
		// cursor exists, the finally block closes it on every path.
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(cursor
					.getColumnIndexOrThrow(column)) : null;
		} finally {
			cursor.close();
		}
	}
}
