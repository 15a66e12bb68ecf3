/*
 * Tells BaseHttpRequest whether params travel in a form body (POST) or the query string (GET).
 */
package com.renralia.joshige.ouji2.task;

/**
 * HTTPリクエストのメソッド
 */
public enum RequestMethod {
    GET,
    POST
}
