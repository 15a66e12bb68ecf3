/*
 * Converts FooterImageSetting objects to and from JSON with the jsonpullparser library. Every
 * String and InputStream overload builds a parser and hands off to the parser-based getList or
 * get. getList walks an array and calls get for each element; get reads one hash and passes each
 * key to parseValue, skipping unknown keys. The encode side mirrors this: the list writers call
 * encodeNullToNull for each element, which writes the hash through encodeValue.
 */
package com.renralia.joshige.ouji2.footer;

import java.util.List;

public class FooterImageSettingGen {
    public static List<FooterImageSetting> getList(java.lang.String json)
            throws java.io.IOException,
            net.vvakame.util.jsonpullparser.JsonFormatException {
        // No listener is passed, so no onAdd callbacks fire.
        return getList(net.vvakame.util.jsonpullparser.JsonPullParser
                .newParser(json), null);
    }

    public static List<FooterImageSetting> getList(java.lang.String json,
            net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener)
            throws java.io.IOException,
            net.vvakame.util.jsonpullparser.JsonFormatException {
        return getList(net.vvakame.util.jsonpullparser.JsonPullParser
                .newParser(json), listener);
    }

    public static List<FooterImageSetting> getList(java.io.InputStream is)
            throws java.io.IOException,
            net.vvakame.util.jsonpullparser.JsonFormatException {
        return getList(net.vvakame.util.jsonpullparser.JsonPullParser
                .newParser(is), null);
    }

    public static List<FooterImageSetting> getList(java.io.InputStream is,
            net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener)
            throws java.io.IOException,
            net.vvakame.util.jsonpullparser.JsonFormatException {
        return getList(net.vvakame.util.jsonpullparser.JsonPullParser
                .newParser(is), listener);
    }

    public static List<FooterImageSetting> getList(
            net.vvakame.util.jsonpullparser.JsonPullParser jpp)
            throws java.io.IOException,
            net.vvakame.util.jsonpullparser.JsonFormatException {
        return getList(jpp, null);
    }

    /**
     * For a JSON null this returns null rather than an empty list, after calling onAdd(null). Any
     * token other than '[' raises JsonFormatException, with a hint when a '{' was found instead.
     */
    public static List<FooterImageSetting> getList(
            net.vvakame.util.jsonpullparser.JsonPullParser jpp,
            net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener)
            throws java.io.IOException,
            net.vvakame.util.jsonpullparser.JsonFormatException {

        final java.util.ArrayList<FooterImageSetting> list = new java.util.ArrayList<FooterImageSetting>();

        // getEventType advances the parser, so this call consumes the opening token.
        net.vvakame.util.jsonpullparser.JsonPullParser.State next = jpp
                .getEventType();
        if (next == net.vvakame.util.jsonpullparser.JsonPullParser.State.VALUE_NULL) {
            if (listener != null) {
                listener.onAdd(null);
            }
            return null;
        } else if (next != net.vvakame.util.jsonpullparser.JsonPullParser.State.START_ARRAY) {
            if (next == net.vvakame.util.jsonpullparser.JsonPullParser.State.START_HASH) {
                throw new net.vvakame.util.jsonpullparser.JsonFormatException(
                        "not started '['!, Do you want the json hash?");
            } else {
                throw new net.vvakame.util.jsonpullparser.JsonFormatException(
                        "not started '['!");
            }
        }

        while (true) {
            // lookAhead peeks without consuming. END_ARRAY is therefore left for the read after
            // the loop, and each element's first token is left for get to consume. An empty array
            // "[]" yields an empty list.
            net.vvakame.util.jsonpullparser.JsonPullParser.State state = jpp
                    .lookAhead();
            if (state == net.vvakame.util.jsonpullparser.JsonPullParser.State.END_ARRAY) {
                break;
            }

            // A null element is added as null, since get returns null for it.
            list.add(get(jpp, listener));
        }
        // Consumes the closing ']' so the parser ends just past this array, which matters when the
        // array sits inside a larger document.
        next = jpp.getEventType();// end array

        return list;
    }

    public static FooterImageSetting get(java.lang.String json)
            throws java.io.IOException,
            net.vvakame.util.jsonpullparser.JsonFormatException {
        return get(net.vvakame.util.jsonpullparser.JsonPullParser
                .newParser(json));
    }

    public static FooterImageSetting get(java.lang.String json,
            net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener)
            throws java.io.IOException,
            net.vvakame.util.jsonpullparser.JsonFormatException {
        return get(net.vvakame.util.jsonpullparser.JsonPullParser
                .newParser(json), listener);
    }

    public static FooterImageSetting get(java.io.InputStream is)
            throws java.io.IOException,
            net.vvakame.util.jsonpullparser.JsonFormatException {
        return get(net.vvakame.util.jsonpullparser.JsonPullParser
                .newParser(is));
    }

    public static FooterImageSetting get(java.io.InputStream is,
            net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener)
            throws java.io.IOException,
            net.vvakame.util.jsonpullparser.JsonFormatException {
        return get(net.vvakame.util.jsonpullparser.JsonPullParser
                .newParser(is), listener);
    }

    public static FooterImageSetting get(
            net.vvakame.util.jsonpullparser.JsonPullParser jpp)
            throws java.io.IOException,
            net.vvakame.util.jsonpullparser.JsonFormatException {
        return get(jpp, null);
    }

    /**
     * Creates the object first, fills it key by key, and reports it to the listener only after the
     * closing '}' is read, so the listener sees a complete object. A JSON null returns null after
     * onAdd(null).
     */
    public static FooterImageSetting get(
            net.vvakame.util.jsonpullparser.JsonPullParser jpp,
            net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener)
            throws java.io.IOException, java.lang.IllegalStateException,
            net.vvakame.util.jsonpullparser.JsonFormatException {

        final FooterImageSetting obj = new FooterImageSetting();

        final net.vvakame.util.jsonpullparser.JsonPullParser.State next = jpp
                .getEventType();
        if (next == net.vvakame.util.jsonpullparser.JsonPullParser.State.VALUE_NULL) {
            if (listener != null) {
                listener.onAdd(null);
            }
            return null;
        } else if (next != net.vvakame.util.jsonpullparser.JsonPullParser.State.START_HASH) {
            if (next == net.vvakame.util.jsonpullparser.JsonPullParser.State.START_ARRAY) {
                throw new net.vvakame.util.jsonpullparser.JsonFormatException(
                        "not started '{'! Do you want the json array?");
            } else {
                throw new net.vvakame.util.jsonpullparser.JsonFormatException(
                        "not started '{'!");
            }
        }

        while (true) {
            // Each pass consumes either the closing '}' or the next key. Values are consumed
            // inside parseValue or by discardValue, so the next call lands on a key again.
            final net.vvakame.util.jsonpullparser.JsonPullParser.State nextState = jpp
                    .getEventType();
            if (nextState == net.vvakame.util.jsonpullparser.JsonPullParser.State.END_HASH) {
                break;
            } else if (nextState != net.vvakame.util.jsonpullparser.JsonPullParser.State.KEY) {
                // この時点でJSONが壊れている
                throw new net.vvakame.util.jsonpullparser.JsonFormatException(
                        "expect KEY. we got unexpected value. " + nextState);
            }

            // For input such as {"file_name":"a.png","x":1}, "file_name" is stored while "x" and
            // its value are skipped.
            final java.lang.String key = jpp.getValueString();

            if (!parseValue(jpp, listener, key, obj)) {
                // Skips the unclaimed value so that the next getEventType lands on a key.
                jpp.discardValue(); // 受け皿がなかった
            }
        }

        if (listener != null) {
            listener.onAdd(obj);
        }
        return obj;
    }

    /**
     * Returns true only when the key names a known field, matched case-sensitively. The value
     * token is consumed with getEventType and read as a string, so both fields are stored exactly
     * as they appear in the JSON.
     */
    public static boolean parseValue(
            final net.vvakame.util.jsonpullparser.JsonPullParser jpp,
            final net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener,
            final java.lang.String key,
            final com.renralia.joshige.ouji2.footer.FooterImageSetting obj)
            throws java.io.IOException,
            net.vvakame.util.jsonpullparser.JsonFormatException {
        if ("file_name".equals(key)) {
            jpp.getEventType();
            obj.setFileName(jpp.getValueString());
        } else if ("update_at".equals(key)) {
            jpp.getEventType();
            obj.setUpdateAt(jpp.getValueString());
        } else {
            return false;
        }
        return true;
    }

    // begin generate encode

    public static void encodeList(java.io.OutputStream os,
            java.util.List<? extends FooterImageSetting> objs)
            throws java.io.IOException {
        // The writer wraps the caller's stream in the parser's default charset and is never
        // closed, so the stream stays open; the methods it calls flush it.
        final java.io.OutputStreamWriter osw = new java.io.OutputStreamWriter(
                os, net.vvakame.util.jsonpullparser.JsonPullParser.DEFAULT_CHARSET);
        encodeListNullToBlank(osw, objs);
    }

    public static void encodeList(java.io.Writer out,
            java.util.List<? extends FooterImageSetting> objs)
            throws java.io.IOException {
        encodeListNullToBlank(out, objs);
    }

    public static void encodeListNullToBlank(java.io.Writer out,
            java.util.List<? extends FooterImageSetting> objs)
            throws java.io.IOException {
        // A null list is written as an empty JSON array here, whereas encodeListNullToNull writes
        // the literal null.
        if (objs == null) {
            out.write("[]");
            out.flush();
            return;
        }
        encodeListNullToNull(out, objs);
    }

    public static void encodeListNullToNull(java.io.Writer out,
            java.util.List<? extends FooterImageSetting> objs)
            throws java.io.IOException {
        if (objs == null) {
            out.write("null");
            out.flush();
            return;
        }
        net.vvakame.util.jsonpullparser.util.JsonUtil
                .startArray(out);
        final int size = objs.size();
        // A separator goes only between elements, so three objects produce two commas. Null
        // elements are written as null.
        for (int i = 0; i < size; i++) {
            encodeNullToNull(out, objs.get(i));
            if (i + 1 < size) {
                net.vvakame.util.jsonpullparser.util.JsonUtil.addSeparator(out);
            }
        }
        net.vvakame.util.jsonpullparser.util.JsonUtil
                .endArray(out);
        out.flush();
    }

    public static void encode(java.io.OutputStream os,
            FooterImageSetting obj) throws java.io.IOException {
        final java.io.OutputStreamWriter osw = new java.io.OutputStreamWriter(
                os, net.vvakame.util.jsonpullparser.JsonPullParser.DEFAULT_CHARSET);
        encodeNullToBlank(osw, obj);
    }

    public static void encode(java.io.Writer out,
            FooterImageSetting obj) throws java.io.IOException {
        encodeNullToBlank(out, obj);
    }

    public static void encodeNullToBlank(java.io.Writer out,
            FooterImageSetting obj) throws java.io.IOException {
        // A null object becomes an empty hash here, but the literal null in encodeNullToNull.
        if (obj == null) {
            out.write("{}");
            out.flush();
            return;
        }
        encodeNullToNull(out, obj);
    }

    public static void encodeNullToNull(java.io.Writer out,
            FooterImageSetting obj) throws java.io.IOException {
        if (obj == null) {
            out.write("null");
            return;
        }
        net.vvakame.util.jsonpullparser.util.JsonUtil
                .startHash(out);
        encodeValue(out, obj);
        net.vvakame.util.jsonpullparser.util.JsonUtil
                .endHash(out);
        out.flush();
    }

    /**
     * Writes the two pairs without braces so that callers can wrap them. Values come from the
     * getters, so file_name is written with the site domain added and empty fields as empty
     * strings. Decoding that output therefore yields the expanded name rather than the stored one.
     * Always returns true.
     */
    public static boolean encodeValue(java.io.Writer out,
            FooterImageSetting obj) throws java.io.IOException {
        net.vvakame.util.jsonpullparser.util.JsonUtil
                .putKey(out, "file_name");
        net.vvakame.util.jsonpullparser.util.JsonUtil.put(
                out, obj.getFileName());
        net.vvakame.util.jsonpullparser.util.JsonUtil.addSeparator(out);
        net.vvakame.util.jsonpullparser.util.JsonUtil
                .putKey(out, "update_at");
        net.vvakame.util.jsonpullparser.util.JsonUtil.put(
                out, obj.getUpdateAt());

        return true;
    }
    // end generated encode


}
