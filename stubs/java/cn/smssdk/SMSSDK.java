// Stand-in for SMSSDK: no SMS is sent. getVerificationCode makes a random 4-digit code, prints it on
// System.out and remembers it for that phone; submitVerificationCode accepts only that code.
// Handlers are called synchronously on the calling thread.
package cn.smssdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SMSSDK {

	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	private static final List<EventHandler> HANDLERS = new ArrayList<EventHandler>();
	private static final Map<String, String> CODES = new HashMap<String, String>();
	private static final Random RANDOM = new Random();

	/** Nothing to set up in this stand-in. */
	public static void initSDK(Context context, String appKey, String appSecret, boolean warnOnReadContact) {
	}

	public static synchronized void registerEventHandler(EventHandler handler) {
		HANDLERS.add(handler);
	}

	public static synchronized void unregisterAllEventHandler() {
		HANDLERS.clear();
	}

	public static void getVerificationCode(String country, String phone) {
		String code = String.valueOf(1000 + RANDOM.nextInt(9000));
		synchronized (SMSSDK.class) {
			// Codes are kept per country and phone, and only the latest code is accepted; the
			// SMSSDK service checks a submitted code on its server instead.
			CODES.put(country + " " + phone, code);
		}
		System.out.println("SMSSDK: verification code for +" + country + " " + phone + " is " + code);
		afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		String sent;
		synchronized (SMSSDK.class) {
			sent = CODES.get(country + " " + phone);
		}
		if (sent != null && sent.equals(code)) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("country", country);
			data.put("phone", phone);
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
		} else {
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("wrong verification code"));
		}
	}

	private static void afterEvent(int event, int result, Object data) {
		List<EventHandler> handlers;
		synchronized (SMSSDK.class) {
			handlers = new ArrayList<EventHandler>(HANDLERS);
		}
		for (EventHandler h : handlers) {
			h.afterEvent(event, result, data);
		}
	}
}
