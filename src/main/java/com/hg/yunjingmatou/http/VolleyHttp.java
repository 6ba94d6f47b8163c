package com.hg.yunjingmatou.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * All requests to the shop server go through one Volley queue. Callbacks run on the main thread.
 */
public class VolleyHttp {

	/** Server base, e.g. http://host:8080/GalriVia (no trailing '/'); set by -Dyjmt.server. */
	public static String URL = System.getProperty("yjmt.server", "http://127.0.0.1:8080/GalriVia");
	/** Image host base (no trailing '/'); the server hands out paths like /upload/goods/1.png. */
	public static String HG = URL;

	private static RequestQueue queue;

	public interface doGetListener {
		void doGet(String response);
	}

	public interface doErrorListener {
		void doError(VolleyError error);
	}

	public interface doGetBitmapListener {
		void doGet(Bitmap response);
	}

	/** POST form fields to URL + path; errors are dropped. */
	public static void HttpPost(Context context, String path, doGetListener listener, HashMap<String, String> params) {
		HttpPost(context, path, listener, null, params);
	}

	/** POST form fields to URL + path. */
	public static void HttpPost(Context context, String path, doGetListener listener, doErrorListener error,
			HashMap<String, String> params) {
		add(context, new Utf8Request(Request.Method.POST, URL + path, listener, error, params));
	}

	/** GET URL + path (the path may carry its own query). */
	public static void HttpGet(Context context, String path, doGetListener listener, doErrorListener error) {
		add(context, new Utf8Request(Request.Method.GET, URL + path, listener, error, null));
	}

	/** GET a full URL. */
	public static void HttpAllUrlGet(Context context, String url, doGetListener listener, doErrorListener error) {
		add(context, new Utf8Request(Request.Method.GET, url, listener, error, null));
	}

	/** Downloads an image from a full URL. */
	public static void HttpGetBitmap(Context context, String url, final doGetBitmapListener listener,
			doErrorListener error) {
		add(context, new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap response) {
				listener.doGet(response);
			}
		}, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, errorListener(error)));
	}

	private static void add(Context context, Request<?> request) {
		if (queue == null) {
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}
		// No retry: a timed-out POST (order, cart) must not be sent twice.
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
		request.setShouldCache(false);
		queue.add(request);
	}

	private static Response.ErrorListener errorListener(final doErrorListener error) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError e) {
				if (error != null) {
					error.doError(e);
				}
			}
		};
	}

	/** A string request with form fields whose body is always read as UTF-8. */
	private static class Utf8Request extends StringRequest {
		private final Map<String, String> params;

		Utf8Request(int method, String url, final doGetListener listener, doErrorListener error,
				Map<String, String> params) {
			super(method, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					if (listener != null) {
						listener.doGet(response);
					}
				}
			}, errorListener(error));
			this.params = params;
		}

		@Override
		protected Map<String, String> getParams() {
			return params;
		}

		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse response) {
			String s;
			try {
				s = new String(response.data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				s = new String(response.data);
			}
			return Response.success(s, HttpHeaderParser.parseCacheHeaders(response));
		}
	}
}
