// Stand-in for xUtils 2.x BitmapUtils: display() loads an image (http(s) URL via HttpURLConnection,
// or a local file path) off the main thread and hands it to the callback on the main thread.
// Each downloaded picture is also kept as a file (named by the MD5 of its URL) in the loader's disk
// cache folder (the constructor's diskCachePath), which is read before the network.
// Bitmaps are kept in a small in-memory cache of the loader; a view that was given a newer uri
// meanwhile (a recycled list row) does not get the older image.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {

	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final BitmapDisplayConfig config = new BitmapDisplayConfig();
	/** The uri each view was last asked to show (touched on the main thread only). */
	private final Map<View, String> pending = new WeakHashMap<View, String>();

	private final File diskCachePath;

	public BitmapUtils(Context context, String diskCachePath) {
		this.diskCachePath = new File(diskCachePath);
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, new DefaultBitmapLoadCallBack<T>());
	}

	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		if (TextUtils.isEmpty(uri)) {
			pending.remove(container);
			return;
		}
		Bitmap cached = cache.get(uri);
		if (cached != null) {
			pending.remove(container);
			callBack.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		pending.put(container, uri);
		HttpUtils.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				File file = uri.startsWith("http://") || uri.startsWith("https://") ? cacheFile(uri) : null;
				byte[] saved = file != null && file.isFile() ? read(file.getPath()) : null;
				final BitmapLoadFrom from = saved != null ? BitmapLoadFrom.DISK_CACHE : BitmapLoadFrom.URI;
				final byte[] bytes = saved != null ? saved : read(uri);
				final Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				if (bitmap != null) {
					cache.put(uri, bitmap);
					if (saved == null && file != null) {
						save(file, bytes);
					}
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!uri.equals(pending.get(container))) {
							return;
						}
						pending.remove(container);
						if (bitmap == null) {
							return;
						}
						callBack.onLoading(container, uri, config, bytes.length, bytes.length);
						callBack.onLoadCompleted(container, uri, bitmap, config, from);
					}
				});
			}
		});
	}

	/** The disk cache file of a URL, or null where MD5 is missing. */
	private File cacheFile(String uri) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
			return new File(diskCachePath, String.format("%032x", new BigInteger(1, md5)));
		} catch (Exception e) {
			return null;
		}
	}

	/** Writes a picture to a temporary file of the folder and renames it into place. */
	private void save(File file, byte[] bytes) {
		File tmp = null;
		try {
			diskCachePath.mkdirs();
			tmp = File.createTempFile(file.getName(), ".tmp", diskCachePath);
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			if (tmp.renameTo(file)) {
				tmp = null;
			}
		} catch (IOException e) {
			// not cached; the next display downloads it again
		} finally {
			if (tmp != null) {
				tmp.delete();
			}
		}
	}

	private static byte[] read(String uri) {
		HttpURLConnection conn = null;
		try {
			InputStream in;
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				conn = (HttpURLConnection) new URL(uri).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				in = conn.getInputStream();
			} else {
				in = new FileInputStream(uri);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
