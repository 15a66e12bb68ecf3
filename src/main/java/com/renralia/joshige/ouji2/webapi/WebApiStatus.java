/*
 * Result codes for web API calls; the number, not the name, is what WebDTO passes to the page's
 * error and finally callbacks.
 */
package com.renralia.joshige.ouji2.webapi;

public enum WebApiStatus {

    SUCCESS(0),
    UNHANDLED_ERROR(1),
    CLASS_NOT_FOUND_ERROR(101),
    PARAM_ERROR(201);
  
    private final int statusCode;
    
    WebApiStatus(int code) {
    	this.statusCode = code;
    }
    
    public int getStatusCode() {
    	return statusCode;
    }
}
