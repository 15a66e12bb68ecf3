/*
 * Adapts an org.json JSONObject to ParameterHolder. String values are trimmed of surrounding
 * whitespace, and the String constructor throws if the text is not valid JSON.
 */
package com.renralia.joshige.ouji2.util;

import org.json.JSONObject;

public class JSONObjectWrapper implements ParameterHolder {
	private JSONObject json;
	
	public JSONObjectWrapper(final JSONObject json) {
		this.json = json;
	}
	
	public JSONObjectWrapper(final String json) throws Exception {
		this.json = new JSONObject(json);
	}
	
	@Override
	public String getString(final String key) throws Exception {
		return this.json.getString(key).trim();
	}
	
	@Override
	public int getInt(final String key) throws Exception {
		return this.json.getInt(key);
	}


	@Override
	public boolean containsParam(String key) {
		if(this.json.has(key)){
			return true;
		}else{
			return false;
		}
	}

}
