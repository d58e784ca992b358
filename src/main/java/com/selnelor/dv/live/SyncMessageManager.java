/*
 * Splits an "&"-separated list of key=value pairs into a map; any part without a key rejects the
 * whole message. Type "sync" becomes a SyncStateMessage, with its defaults kept for missing or
 * empty fields. Any other type carries the raw map. The Message comes from the system pool.
 */
package com.selnelor.dv.live;

import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads one pushed camera message, e.g. "type=sync&mode=20&state=1&event=0&time=12".
 */
public class SyncMessageManager {
    public static final int MSG_SYNC_STATE = 0;
    public static final int MSG_OTHER = 1;

    /**
     * what 0 with a SyncStateMessage for type "sync"; what 1 with the fields (a Map) for any other
     * type; null when data is not a message.
     */
    public static Message parseSyncMessage(String data) {
        if (data == null)
            return null;
        Map<String, String> fields = new HashMap<String, String>();
        for (String part : data.trim().split("&")) {
            int i = part.indexOf('=');
            // No '=' or an empty key, as in "flag" or "=5", makes the whole message invalid.
            if (i <= 0)
                return null;
            // Values split at the first '=', so "a=b=c" gives a the value "b=c"; a repeated key
            // keeps its last value.
            fields.put(part.substring(0, i).trim(), part.substring(i + 1).trim());
        }
        String type = fields.get("type");
        if (type == null)
            return null;

        Message msg = Message.obtain();
        if (!"sync".equals(type)) {
            msg.what = MSG_OTHER;
            msg.obj = fields;
            return msg;
        }
        SyncStateMessage s = new SyncStateMessage();
        try {
            s.mode = toInt(fields.get("mode"), s.mode);
            s.state = toInt(fields.get("state"), s.state);
            s.event = toInt(fields.get("event"), s.event);
            s.pasttime = toInt(fields.get("time"), s.pasttime);
        } catch (NumberFormatException e) {
            msg.recycle();
            return null;
        }
        msg.what = MSG_SYNC_STATE;
        msg.obj = s;
        return msg;
    }

    private static int toInt(String s, int def) {
        return s == null || s.length() == 0 ? def : Integer.parseInt(s);
    }
}
