package com.hg.yunjingmatou.help;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.hg.yunjingmatou.http.VolleyHttp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** JSON, text checks, image and file helpers. */
public class MyUtil {

	/** Parses a JSON object; empty/bad text gives an empty object, never null. */
	public static JSONObject getJson(String s) {
		if (!TextUtils.isEmpty(s)) {
			try {
				return new JSONObject(s);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return new JSONObject();
	}

	public static JSONObject getJson() {
		return new JSONObject();
	}

	/** The objects of the array; an empty list for null. */
	public static ArrayList<JSONObject> jsonToList(JSONArray array) {
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				if (o != null) {
					list.add(o);
				}
			}
		}
		return list;
	}

	/** A server path such as /upload/goods/1.png made absolute; absolute URLs stay as they are. */
	public static String setOkUrl(String p) {
		if (p.startsWith("http")) {
			return p;
		}
		return VolleyHttp.HG + (p.startsWith("/") ? "" : "/") + p;
	}

	/** Two decimals, e.g. 12.5 gives "12.50". */
	public static String saveLastTwoNum(double d) {
		return String.format(Locale.US, "%.2f", d);
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean isPhone(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	/** A password of at least 6 characters. */
	public static boolean isPd(String s) {
		return s != null && s.length() >= 6;
	}

	/** A 6-digit zip code. */
	public static boolean isPost(String s) {
		return s != null && s.matches("\\d{6}");
	}

	/** A blurred copy (box blur of the given radius, run twice horizontally and vertically). */
	public static Bitmap fastblur(Bitmap src, int radius) {
		Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 2; pass++) {
			boxBlur(pix, w, h, radius, true);
			boxBlur(pix, w, h, radius, false);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** One box-blur pass over rows (horizontal) or columns, in place. */
	private static void boxBlur(int[] pix, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		int[] a = new int[len], rr = new int[len], g = new int[len], b = new int[len];
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < len; i++) {
				int p = pix[horizontal ? line * w + i : i * w + line];
				a[i] = p >>> 24;
				rr[i] = (p >> 16) & 0xff;
				g[i] = (p >> 8) & 0xff;
				b[i] = p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				int sa = 0, sr = 0, sg = 0, sb = 0;
				int from = Math.max(0, i - r), to = Math.min(len - 1, i + r);
				for (int k = from; k <= to; k++) {
					sa += a[k];
					sr += rr[k];
					sg += g[k];
					sb += b[k];
				}
				int n = to - from + 1;
				pix[horizontal ? line * w + i : i * w + line] = (sa / n) << 24 | (sr / n) << 16 | (sg / n) << 8 | (sb / n);
			}
		}
	}

	/** The left part of the star strip: fraction (0..1) of its width. */
	public static Bitmap setStar(Bitmap bitmap, float fraction) {
		int w = Math.round(bitmap.getWidth() * fraction);
		w = Math.max(1, Math.min(bitmap.getWidth(), w));
		return Bitmap.createBitmap(bitmap, 0, 0, w, bitmap.getHeight());
	}

	/** Scales a picture down to at most 800 px a side and JPEG-compresses it to about 100 KB. */
	public static Bitmap compressImage_s(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (max > 800) {
			float s = 800f / max;
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * s)),
					Math.max(1, (int) (bitmap.getHeight() * s)), true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > 100 * 1024 && quality > 10) {
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		byte[] data = out.toByteArray();
		Bitmap result = BitmapFactory.decodeByteArray(data, 0, data.length);
		return result != null ? result : bitmap;
	}

	/** Writes the bitmap to the file as PNG. */
	public static void copyBitmap(Bitmap bitmap, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The cached avatar picture. */
	public static File getUserIconFile(Context context) {
		return new File(context.getApplicationContext().getFilesDir(), "user_icon.png");
	}

	/** The cached QR-code picture of the user's card. */
	public static File getUserQrFile(Context context) {
		return new File(context.getApplicationContext().getFilesDir(), "user_ewm.png");
	}

	public static void deleteUserIconFile(Context context) {
		getUserIconFile(context).delete();
	}

	public static void deleteUserQrFile(Context context) {
		getUserQrFile(context).delete();
	}

	/** Downloads a picture (blocking; call off the main thread); null on any failure. */
	public static Bitmap getbitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** The file path of a file: or content: Uri, null when unknown. */
	public static String getRealFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		String path = null;
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						path = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return path;
	}
}
