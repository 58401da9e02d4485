/*
 * Reads a JSON object stored as a payload in an APK signing block and turns it into a string map.
 * get builds on getMap, which builds on getRaw, and each returns null when the payload is missing
 * or cannot be parsed.
 */
package com.meituan.android.walle;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelReader {

    /**
     * The "channel" key is removed so the map passed on holds only the extra entries:
     * {"channel":"a","k":"v"} gives channel "a" and extras {k=v}.
     */
    public static ChannelInfo get(File apkFile) {
        Map<String, String> map = getMap(apkFile);
        if (map == null) {
            return null;
        }

        String channel = map.get("channel");
        map.remove("channel");
        return new ChannelInfo(channel, map);
    }

    public static Map<String, String> getMap(File apkFile) {
        try {
            String jsonStr = getRaw(apkFile);
            if (jsonStr != null) {
                JSONObject jo = new JSONObject(jsonStr);

                Iterator<?> it = jo.keys();
                Map<String, String> kvs = new HashMap<>();
                while (it.hasNext()) {
                    String key = it.next().toString();
                    String value = jo.getString(key);
                    kvs.put(key, value);
                }

                return kvs;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public static String getRaw(File apkFile) {
        return PayloadReader.getString(apkFile, 1903654775);
    }
}
