/*
 * Named parameter lookup as strings or ints, where the getters may throw.
 */
package com.renralia.joshige.ouji2.util;

public interface ParameterHolder {
    public boolean containsParam(String key);

    public String getString(String key) throws Exception;

    public int getInt(String key) throws Exception;
}
