/*
 * Fetches the text at one URL with an HTTP GET on a background thread and hands it to the
 * subclass's onPostExecute on the UI thread. Failures and error statuses return an empty string
 * rather than an exception, so an empty result covers both failure and an empty body.
 */
package com.renralia.joshige.ouji2.task;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTPにてデータのロード処理
 *
 */
public abstract class LoadFileTask extends AsyncTask<String, Integer, String> {

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(String... param) {
		// Only the first argument is used; any further URLs are ignored.
		return getData(param[0]);
	}

	@Override
	protected abstract void onPostExecute(String result);
	
	
	private String getData(String urlStr) {
		
		String rstr = "";
		// HTTPクライアント
		DefaultHttpClient httpClient = new DefaultHttpClient();
		//タイムアウトを設定
		HttpParams params = httpClient.getParams();
		// The connect and read timeouts are both 3000 ms, so a stalled server ends in the catch
		// and the method returns "".
		HttpConnectionParams.setConnectionTimeout(params, 3000);
		HttpConnectionParams.setSoTimeout(params, 3000);
	
		try {
			HttpGet httpGet = new HttpGet(urlStr);
			// 通信実行
			HttpResponse res = httpClient.execute(httpGet);

			// 正常に通信確立したか
			int status = res.getStatusLine().getStatusCode();
			// Any status below 400 has its body read, not just 200.
			if (status < HttpStatus.SC_BAD_REQUEST) {
				InputStream in = res.getEntity().getContent();
				InputStreamReader inReader = new InputStreamReader(in);
				BufferedReader bufReader = new BufferedReader(inReader);
				StringBuilder builder = new StringBuilder();
				String line = null;
				while ((line = bufReader.readLine()) != null) {
					// Lines are joined without their line breaks, so a multi-line body comes back
					// as a single line.
					builder.append(line);
				}
				rstr = builder.toString();
				// ストリームを閉じる
				in.close();
			}
		} catch (Exception e) {
		}

		return rstr;
	}
}
