/*
 * Chooses a base URL by endpoint kind and puts it in front of a relative path.
 */
package com.renralia.joshige.ouji2.task;

import com.renralia.joshige.ouji2.App;

public enum HttpRequestUrlType {
    /**
     * 城主api
     */
    JOSHIGE_API,
    /**
     * 汎用サイト
     */
    SITE,
    /**
     * 決済サーバ
     */
    CHARGE;

    /**
     * CHARGE paths pass through unchanged; every other kind gets its environment base prepended. A
     * null type throws NullPointerException at the equals call.
     */
    public static String getUrl(HttpRequestUrlType type, String url){
        if(type.equals(HttpRequestUrlType.CHARGE)){
            return url;
        } else if(type.equals(HttpRequestUrlType.JOSHIGE_API)){
            return App.getEnvironmentHelper().getJoshigeApiUrl() + url;
        } else {
            return App.getEnvironmentHelper().getSiteUrl() + url;
        }
    }
}
