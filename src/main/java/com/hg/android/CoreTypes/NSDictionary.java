package com.hg.android.CoreTypes;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * A dictionary read from an XML property list: nested dict, array, string, integer, real, true and
 * false. Integers are kept as Long, reals as Double, arrays as ArrayList.
 */
public class NSDictionary {

    private final LinkedHashMap<String, Object> entries = new LinkedHashMap<String, Object>();

    /** Returns null when the asset is missing or is no property list with a dict at its top. */
    public static NSDictionary dictionaryWithAsset(Context context, String assetName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            return dictionaryWithInputStream(context, in);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** Parses the stream, which the caller closes; a malformed document throws IOException. */
    public static NSDictionary dictionaryWithInputStream(Context context, InputStream in) throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            while (parser.next() != XmlPullParser.START_TAG) {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    throw new IOException("empty property list");
                }
            }
            if ("plist".equals(parser.getName())) {
                parser.nextTag();
            }
            Object root = readValue(parser);
            if (!(root instanceof NSDictionary)) {
                throw new IOException("property list has no dict at its top");
            }
            return (NSDictionary) root;
        } catch (XmlPullParserException e) {
            throw new IOException("malformed property list", e);
        } catch (RuntimeException e) {
            throw new IOException("malformed property list", e);
        }
    }

    /** Reads the element the parser stands on and leaves the parser on its end tag. */
    private static Object readValue(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, null);
        String tag = parser.getName();
        if ("dict".equals(tag)) {
            NSDictionary dict = new NSDictionary();
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                parser.require(XmlPullParser.START_TAG, null, "key");
                String key = parser.nextText();
                parser.nextTag();
                dict.entries.put(key, readValue(parser));
            }
            return dict;
        }
        if ("array".equals(tag)) {
            List<Object> list = new ArrayList<Object>();
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                list.add(readValue(parser));
            }
            return list;
        }
        if ("true".equals(tag) || "false".equals(tag)) {
            parser.nextTag();
            return Boolean.valueOf(tag);
        }
        String text = parser.nextText().trim();
        if ("integer".equals(tag)) {
            return Long.valueOf(text);
        }
        if ("real".equals(tag)) {
            return Double.valueOf(text);
        }
        if ("string".equals(tag) || "date".equals(tag) || "data".equals(tag)) {
            return text;
        }
        throw new XmlPullParserException("unknown property list element " + tag);
    }

    public Object objectForKey(String key) {
        return entries.get(key);
    }

    /** The value when it is of the given type, else null. */
    public <T> T objectForKey(Class<T> type, String key) {
        Object value = entries.get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    public String getStringValue(String key) {
        Object value = entries.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /** An integer's value; a string is parsed and throws NumberFormatException when it is none. */
    public int getIntValue(String key) {
        Object value = entries.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return Integer.parseInt(getStringValue(key));
    }

    public Set<String> getKeys() {
        return entries.keySet();
    }
}
