/*
 * Sends one POST over HttpURLConnection with a 10 s connect and a 20 s read timeout, and reads the
 * whole body as UTF-8.
 */
package com.brivofen.ncifaren.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP请求，失败时返回"500"
 */
public class HttpUtils {

	/** 以表单正文POST参数（调用方已自行转义），HTTP 200时返回响应文本，否则返回"500" */
	public static String doPost(String url, String param) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// setDoOutput must come before getOutputStream; the body is written before the status
			// is read.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(param.getBytes("UTF-8"));
			out.close();
			// Any status other than 200, even another 2xx, is reported as 500, the same as an
			// exception.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "500";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			in.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			L.d("HttpUtils", "doPost failed: " + e);
			return "500";
		} finally {
			// The connection is released on every path, including the early returns.
			if (conn != null)
				conn.disconnect();
		}
	}
}
