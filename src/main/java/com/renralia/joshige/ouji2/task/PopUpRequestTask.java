/*
 * Requests the popup banner list from the API with the app id and the saved cookie, and stores the
 * ids in it through Preference.savePopupIds. The reply is a URI whose send_data parameter holds
 * JSON. Only status "0" leads to a save, and the list is pulled out as flattened text rather than
 * parsed. The delegate is called on every path.
 */
package com.renralia.joshige.ouji2.task;

import android.net.Uri;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.delegate.TaskDelegate;
import com.renralia.joshige.ouji2.util.Preference;

import org.json.JSONObject;

public class PopUpRequestTask {

    private static final String STATUS = "status";

    /**
     * httpリクエストの実行
     */
    public void execute(final TaskDelegate<Void> delegate) {

        BaseHttpRequest request = new BaseHttpRequest(
                RequestMethod.POST,
                HttpRequestUrlType.JOSHIGE_API,
                App.getInstance().getString(R.string.pop_up_banner_request_url));
        request.addParams("app_id", App.getEnvironmentHelper().getAppId());
        request.setAddCookie();
        request.setResponseUrl();
        new BaseHttpRequestTask() {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    Uri url = Uri.parse(result);
                    String sendData = url.getQueryParameter("send_data");

                    // A missing send_data or a reply without a "status" key throws here and skips
                    // the save; the finally still notifies the delegate.
                    JSONObject json = new JSONObject(sendData);
                    String status = json.getString(STATUS);
                    if (status.equals("0")) {
                        int ONE_STR_LEN = "[".length();
                        // Everything after the first "[" is taken as the list. For example,
                        // {"status":"0","list":[{"id":"1"},{"id":"2"}]} leaves
                        // {"id":"1"},{"id":"2"}]}, which the strips below turn into id:1,id:2.
                        int index = sendData.indexOf("[");
                        String json_list_data = "";
                        if (index != -1) {
                            json_list_data = sendData.substring(index + ONE_STR_LEN);
                            try {
                                json_list_data = json_list_data.replace("{","");
                                json_list_data = json_list_data.replace("}","");
                                json_list_data = json_list_data.replaceAll("\"","");
                                json_list_data = json_list_data.replace("]","");
                            } catch(IllegalArgumentException e) {
                            } catch(Exception e) {
                                throw new RuntimeException(e);
                            }
                        }
                        // With no "[" in the data, or nothing left after stripping, the ids saved
                        // earlier stay unchanged.
                        if (!json_list_data.equals("")) {
                            Preference.savePopupIds(json_list_data);
                        }
                    }
                } catch (Exception e) {
                } finally {
                    delegate.onCompleted(null);
                }
            }
        }.execute(request);
    }
}
