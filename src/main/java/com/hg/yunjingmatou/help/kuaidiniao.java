package com.hg.yunjingmatou.help;

import com.hg.yunjingmatou.http.VolleyHttp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Parcel tracking in the Kdniao JSON API form (RequestType 1002), sent to the shop server's
 * tracking address. The waybill is fixed here, since the caller passes none.
 */
public class kuaidiniao {

	private String EBusinessID = "test";
	private String ReqURL = VolleyHttp.URL + "/kdniao/track.action";
	private String ShipperCode = "EMS";
	private String LogisticCode = "118650888018";

	/** The traces JSON of the waybill (blocking; call off the main thread). */
	public String getOrderTracesByJson() throws Exception {
		JSONObject data = new JSONObject();
		data.put("OrderCode", "");
		data.put("ShipperCode", ShipperCode);
		data.put("LogisticCode", LogisticCode);
		String requestData = data.toString();

		String form = "RequestData=" + URLEncoder.encode(requestData, "UTF-8")
				+ "&EBusinessID=" + EBusinessID
				+ "&RequestType=1002"
				+ "&DataType=2";

		HttpURLConnection conn = (HttpURLConnection) new URL(ReqURL).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
