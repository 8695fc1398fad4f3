// Stand-in for the feedback service's conversation: the messages are kept in the app's own SharedPreferences.
package com.umeng.fb.d;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class a {
    /** Called back when a sync has ended. */
    public interface c {
        void a();
    }

    private final SharedPreferences prefs;

    public a(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    private JSONArray load() {
        try {
            return new JSONArray(prefs.getString("conversation", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** Adds a message from the user, not sent yet. */
    public void a(String text) {
        JSONArray messages = load();
        try {
            messages.put(new JSONObject().put("text", text)
                    .put("time", System.currentTimeMillis()).put("sent", false));
        } catch (JSONException ignore) {
        }
        prefs.edit().putString("conversation", messages.toString()).commit();
    }

    /** Syncs: marks every message sent, then calls back. */
    public void a(c callback) {
        JSONArray messages = load();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            if (message != null) {
                try {
                    message.put("sent", true);
                } catch (JSONException ignore) {
                }
            }
        }
        prefs.edit().putString("conversation", messages.toString()).commit();
        if (callback != null) {
            callback.a();
        }
    }
}
