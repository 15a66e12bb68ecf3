/*
 * Sends one form-encoded UTF-8 POST with HttpURLConnection and returns the body only for status
 * 200. It uses a 5 s connect and a 10 s read timeout and does not follow redirects. Every other
 * outcome returns null, including redirects, other 2xx codes and exceptions.
 */
package com.renralia.vlink.sdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * VLink APIへのPOST通信
 */
public class HttpPost {

	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 10000;

	/**
	 * フォーム形式のデータをPOSTし、レスポンスボディを返す
	 * @param urlStr 送信先URL
	 * @param postData application/x-www-form-urlencoded のデータ
	 * @param userAgent User-Agent
	 * @return レスポンスボディ。通信失敗・エラーステータス時はnull
	 */
	public static String getHttpPostResponseData(String urlStr, String postData, String userAgent) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(urlStr).openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setInstanceFollowRedirects(false);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			connection.setRequestProperty("User-Agent", userAgent);

			// A failure while opening the stream, writing the body or reading the status code
			// lands in the catch and returns null.
			OutputStream out = connection.getOutputStream();
			out.write(postData.getBytes("UTF-8"));
			out.close();

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				body.write(buffer, 0, length);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the server declares.
			return body.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			// The connection is still null if URL parsing or openConnection threw.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
