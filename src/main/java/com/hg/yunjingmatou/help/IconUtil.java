/*
 * Turns a picked picture's Uri into a file path: document Uris from external storage or the media
 * provider are resolved from their document id, and anything else goes to MyUtil.getRealFilePath.
 */
package com.hg.yunjingmatou.help;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/** File path of a picture picked from the gallery (API 19+ document Uris included). */
public class IconUtil {

	public static String getPath(Context context, Uri uri) {
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// Document ids have the form type:rest, so split[1] is the part after the first colon.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority) && split.length > 1) {
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
			// The id after the colon, e.g. "42" from "image:42", is looked up as _ID in the
			// external images table; no matching row gives null.
			if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
				Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media.DATA }, MediaStore.Images.Media._ID + "=?",
						new String[] { split[1] }, null);
				String path = null;
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						path = cursor.getString(0);
					}
					cursor.close();
				}
				return path;
			}
		}
		// Other authorities and ids without a colon also end here.
		return MyUtil.getRealFilePath(context, uri);
	}
}
