/*
 * Pull-parses footer button JSON by consuming parser events in order: a '{', then key and value
 * pairs until '}', keeping label, image and action and skipping other keys. Each reader consumes
 * exactly one value from the shared parser, so a nested read leaves the parser just after its
 * object for the outer loop.
 */
package com.renralia.joshige.ouji2.footer;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;

import java.io.IOException;

/**
 * JSON reader for FooterButtonSettings, built on JsonPullParser; its "image" part is read by
 * FooterImageSettingGen.
 */
public class FooterButtonSettingsGen {

	public static FooterButtonSettings get(String json) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(json));
	}

	/**
	 * Reads one object; a JSON null gives null.
	 */
	public static FooterButtonSettings get(JsonPullParser jpp) throws IOException, JsonFormatException {
		final FooterButtonSettings obj = new FooterButtonSettings();

		// The first event must be '{' or null; anything else, such as an array, throws.
		JsonPullParser.State next = jpp.getEventType();
		if (next == JsonPullParser.State.VALUE_NULL) {
			return null;
		} else if (next != JsonPullParser.State.START_HASH) {
			throw new JsonFormatException("not started '{'!");
		}

		while (true) {
			next = jpp.getEventType();
			if (next == JsonPullParser.State.END_HASH) {
				break;
			} else if (next != JsonPullParser.State.KEY) {
				// この時点でJSONが壊れている
				throw new JsonFormatException("expect KEY. we got unexpected value. " + next);
			}

			final String key = jpp.getValueString();
			if ("label".equals(key)) {
				// Moves the parser onto the value event so getValueString returns the label rather
				// than the key.
				jpp.getEventType();
				obj.setLabel(jpp.getValueString());
			} else if ("image".equals(key)) {
				// The nested reader consumes the whole image object, or a null, before the loop
				// continues.
				obj.setImage(FooterImageSettingGen.get(jpp));
			} else if ("action".equals(key)) {
				obj.setAction(getAction(jpp));
			} else {
				// discardValue skips the whole value, including nested objects or arrays, so
				// unknown keys do not break the event order.
				jpp.discardValue(); // 受け皿がなかった
			}
		}
		return obj;
	}

	/**
	 * Same loop as the outer object, for the keys command, url_type and url; a JSON null action
	 * gives null, and getAction then falls back to an empty Action.
	 */
	private static FooterButtonSettings.Action getAction(JsonPullParser jpp) throws IOException, JsonFormatException {
		final FooterButtonSettings.Action obj = new FooterButtonSettings.Action();

		JsonPullParser.State next = jpp.getEventType();
		if (next == JsonPullParser.State.VALUE_NULL) {
			return null;
		} else if (next != JsonPullParser.State.START_HASH) {
			throw new JsonFormatException("not started '{'!");
		}

		while (true) {
			next = jpp.getEventType();
			if (next == JsonPullParser.State.END_HASH) {
				break;
			} else if (next != JsonPullParser.State.KEY) {
				throw new JsonFormatException("expect KEY. we got unexpected value. " + next);
			}

			final String key = jpp.getValueString();
			if ("command".equals(key)) {
				jpp.getEventType();
				obj.setCommand(jpp.getValueString());
			} else if ("url_type".equals(key)) {
				jpp.getEventType();
				obj.setUrlType(jpp.getValueString());
			} else if ("url".equals(key)) {
				jpp.getEventType();
				obj.setUrl(jpp.getValueString());
			} else {
				jpp.discardValue();
			}
		}
		return obj;
	}
}
