/*
 * Builds and sends one form-encoded HTTP request with the Apache HttpClient API and returns either
 * the body or the Location header as a string. Callers set the method, a URL resolved from a
 * HttpRequestUrlType and path, parameters, and flags for sending the stored cookie and for taking
 * the redirect target as the result. execute() creates a fresh client per call, does not follow
 * redirects, records the Set-Cookie name=value pairs in cookie, and reports any failure as "".
 * Parameters accumulate, so executing the same instance again resends them.
 */
package com.renralia.joshige.ouji2.task;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.util.JsgCommonHelper;
import com.renralia.joshige.ouji2.util.Preference;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * JSG API・サイトへのHTTPリクエスト
 * 同じインスタンスを再実行できる(リトライ用)
 */
public class BaseHttpRequest {

    private final RequestMethod method;
    private final String url;
    /**
     * Kept in insertion order. addParams only appends, so repeated keys are all sent.
     */
    private final List<NameValuePair> params = new ArrayList<NameValuePair>();

    /** 保存済みCookieを送信するか */
    private boolean isAddCookie = false;
    /** 結果をリダイレクト先URLとするか */
    private boolean isResponseUrl = false;
    /** レスポンスでセットされたCookie */
    private String cookie = "";

    public BaseHttpRequest(RequestMethod method, HttpRequestUrlType type, String path) {
        this.method = method;
        this.url = HttpRequestUrlType.getUrl(type, path);
    }

    /**
     * パラメータの追加(POST:フォーム、GET:クエリ)
     */
    public void addParams(String key, String value) {
        params.add(new BasicNameValuePair(key, value));
    }

    /**
     * 保存済みのCookieを送信する
     */
    public void setAddCookie() {
        isAddCookie = true;
    }

    /**
     * レスポンスのリダイレクト先URL(Location)を結果とする
     */
    public void setResponseUrl() {
        isResponseUrl = true;
    }

    /**
     * レスポンスでセットされたCookie(name=value; name=value)
     */
    public String getCookie() {
        return cookie;
    }

    /**
     * 通信実行
     * @return レスポンスボディ、setResponseUrl()時はリダイレクト先URL、失敗時は""
     */
    public String execute() {
        String result = "";
        cookie = "";

        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParams = httpClient.getParams();
        // リダイレクトは追わない
        httpParams.setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
        HttpProtocolParams.setUseExpectContinue(httpParams, false);
        // Connect timeout is 5 s and socket read timeout is 10 s, both in milliseconds. Hitting
        // either throws, and the result becomes "".
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, 10000);
        httpParams.setParameter(CoreProtocolPNames.USER_AGENT, new JsgCommonHelper(App.getInstance()).getUA());

        try {
            HttpRequestBase request;
            if (method == RequestMethod.POST) {
                HttpPost httpPost = new HttpPost(url);
                // POST sends the params as an application/x-www-form-urlencoded UTF-8 body.
                httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                request = httpPost;
            } else {
                String query = URLEncodedUtils.format(params, "UTF-8");
                String getUrl = url;
                if (query.length() > 0) {
                    // Uses & when the URL already has a query: a path ending in ?a=1 plus param
                    // b=2 gives ?a=1&b=2. An empty param list leaves the URL unchanged.
                    getUrl += (url.contains("?") ? "&" : "?") + query;
                }
                request = new HttpGet(getUrl);
            }

            if (isAddCookie) {
                String loadCookie = Preference.getLoadCookie();
                // A null or empty stored cookie sends no Cookie header at all.
                if (loadCookie != null && loadCookie.length() > 0) {
                    request.setHeader("Cookie", loadCookie);
                }
            }

            HttpResponse response = httpClient.execute(request);

            // セットされたCookieを「name=value; name=value」の形で保持
            StringBuilder cookies = new StringBuilder();
            for (Header header : response.getHeaders("Set-Cookie")) {
                // Keeps only the text before the first semicolon, dropping attributes: "sid=abc;
                // Path=/; HttpOnly" contributes "sid=abc". Empty pairs are skipped so no stray
                // separators appear.
                String pair = header.getValue().split(";", 2)[0].trim();
                if (pair.length() > 0) {
                    if (cookies.length() > 0) {
                        cookies.append("; ");
                    }
                    cookies.append(pair);
                }
            }
            cookie = cookies.toString();

            int status = response.getStatusLine().getStatusCode();
            // In redirect mode the status and body are ignored, and a response without Location
            // gives "".
            if (isResponseUrl) {
                Header location = response.getFirstHeader("Location");
                if (location != null) {
                    result = location.getValue();
                }
            } else if (status < HttpStatus.SC_BAD_REQUEST && response.getEntity() != null) {
                InputStream in = response.getEntity().getContent();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
                in.close();
                // The whole body is decoded as UTF-8 whatever charset the response declares.
                result = out.toString("UTF-8");
            }
        } catch (Exception e) {
            result = "";
        } finally {
            // Shut down in finally because each call builds its own client and nothing is reused
            // between executions.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }
}
