package com.hg.yunjingmatou.help;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitMapInfo {

	/**
	 * Base64 of the bitmap; without one, of the file at path as it is; "" when there is neither.
	 */
	public static String imgToBase64(String path, Bitmap bitmap) {
		if (bitmap != null) {
			return Base64Help.imgToBase64(bitmap);
		}
		File file = new File(path);
		if (!file.isFile()) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
		} catch (IOException e) {
			return "";
		}
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
