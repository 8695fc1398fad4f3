// Stand-in for the feedback service's agent: keeps the contact and the conversation in the app's own SharedPreferences.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.d.f;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class a_2 {
    /** The SharedPreferences file that holds the feedback data. */
    private static final String PREFS_NAME = "feedback";

    private final Context context;

    public a_2(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored user info; its map is empty when none was stored
     */
    public f b() {
        f info = new f();
        Map<String, String> map = new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject(prefs().getString("user_info", "{}"));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.getString(key));
            }
        } catch (Exception ignore) {
        }
        info.a(map);
        return info;
    }

    /** Stores the user info. */
    public void a(f info) {
        Map<String, String> map = info.b();
        JSONObject json = new JSONObject(map == null ? new HashMap<String, String>() : map);
        prefs().edit().putString("user_info", json.toString()).commit();
    }

    /** @return the conversation with the developers */
    public com.umeng.fb.d.a a() {
        return new com.umeng.fb.d.a(prefs());
    }
}
