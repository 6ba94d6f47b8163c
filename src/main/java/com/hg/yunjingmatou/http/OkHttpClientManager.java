/*
 * Sends form-encoded POSTs through one shared OkHttp client and reports each outcome on the main
 * thread. post builds the body, posts onStart to the main looper, then enqueues the call; OkHttp's
 * worker thread later hands onSuccess or onFailure back through the same Handler. The caller's
 * code is echoed to every callback so one callback object can tell its requests apart.
 */
package com.hg.yunjingmatou.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form POSTs with OkHttp (used by the coin payment). Callbacks run on the main thread.
 */
public class OkHttpClientManager {

	public interface HttpCallback {
		void onStart(int code);

		void onSuccess(String result, int code);

		void onFailure(int code);
	}

	private static OkHttpClientManager instance;

	private final OkHttpClient client = new OkHttpClient();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized OkHttpClientManager getInstance() {
		if (instance == null) {
			instance = new OkHttpClientManager();
		}
		return instance;
	}

	/** POSTs params as a form to url; code is handed back to every callback. */
	public void post(String url, final int code, HashMap<String, String> params, final HttpCallback cb) {
		FormBody.Builder body = new FormBody.Builder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// A null value is sent as an empty field rather than skipped, so the server still
				// receives every key.
				body.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
			}
		}
		Request request = new Request.Builder().url(url).post(body.build()).build();
		handler.post(new Runnable() {
			@Override
			public void run() {
				cb.onStart(code);
			}
		});
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						cb.onFailure(code);
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				final boolean ok = response.isSuccessful();
				// The body is read on the OkHttp thread before posting, since a ResponseBody can
				// be read only once; a non-2xx status still ends in onFailure.
				final String result = response.body().string();
				response.close();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							cb.onSuccess(result, code);
						} else {
							cb.onFailure(code);
						}
					}
				});
			}
		});
	}
}
