/*
 * Sends form-encoded requests off the main thread and builds the CLICK report body for them.
 * httpAsynRequest writes params as the body, reads the whole response as UTF-8, and ends by
 * calling the callback exactly once, with null for any failure.
 */
package com.elvano.crosspromotion.util;

import com.elvano.crosspromotion.callback.HttpCallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class HttpUtil {
	public static final String Post = "POST";

	/**
	 * Sends the request on a background thread and hands the response text to the callback, or
	 * null when the request failed.
	 */
	public static void httpAsynRequest(final String method, final String url, final String params,
			final int timeout, final HttpCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod(method);
					// timeout is in milliseconds for both connect and read; 0 waits without limit.
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					// Must be set before getOutputStream so that params can be sent as a body.
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(params.getBytes(StandardCharsets.UTF_8));
					out.close();
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream response = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					// read returns -1 at the end of the stream, which ends the loop.
					for (int n; (n = in.read(buffer)) > 0;) {
						response.write(buffer, 0, n);
					}
					in.close();
					result = response.toString(StandardCharsets.UTF_8);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs on the worker thread, so a callback that touches views must post to the
				// main thread itself.
				callback.httpCallBack(result);
			}
		}).start();
	}

	//CLICK 事件上报参数
	public static String handleCLICKADAdHttpPostParm(String ad_res_id) {
		// URLEncoder turns a space into '+', so ad_res_id "res 7" gives
		// event=CLICK&ad_res_id=res+7.
		return "event=CLICK&ad_res_id=" + URLEncoder.encode(ad_res_id, StandardCharsets.UTF_8);
	}
}
