/*
 * Runs the first BaseHttpRequest on a background thread and passes its string result to
 * onPostExecute, which callers override; the default does nothing.
 */
package com.renralia.joshige.ouji2.task;

import android.os.AsyncTask;

/**
 * BaseHttpRequestを非同期で実行し、結果の文字列をonPostExecuteに渡すタスク
 */
public class BaseHttpRequestTask extends AsyncTask<BaseHttpRequest, Void, String> {

    @Override
    protected String doInBackground(BaseHttpRequest... requests) {
        return requests[0].execute();
    }

    /**
     * 通信結果(失敗時は"")を受け取る
     * @param result レスポンスボディ、またはsetResponseUrl()時はリダイレクト先URL
     */
    @Override
    protected void onPostExecute(String result) {
    }
}
