/*
 * Runs an HTTP POST off the main thread through HttpPost.getHttpPostResponseData and passes the
 * response string to the callback given at construction.
 */
package com.renralia.vlink.sdk;

import android.os.AsyncTask;

public class AsyncPost extends AsyncTask<String, Void, String> {

	private AsyncPostCallback asyncPostCallback;

	public AsyncPost(AsyncPostCallback callback) {
		asyncPostCallback = callback;
	}

	@Override
	protected String doInBackground(String... params) {
		
		// Any null parameter makes the result null, and the callback still receives it.
		for (String param : params) {
			if(param == null){
				return null;
			}
		}
		
		// Needs at least three parameters; any beyond the third are ignored.
		return HttpPost.getHttpPostResponseData(
				params[0],
				params[1],
				params[2]
				);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

    @Override
	protected void onPostExecute(String result){
    	super.onPostExecute(result);
    	asyncPostCallback.onPostExecute(result);
    }

    public static interface AsyncPostCallback {
    	public void onPostExecute (String result);
    }
}
