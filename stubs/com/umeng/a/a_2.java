// Stand-in for the analytics service's agent: hands on to the real MobclickAgent where a member matches.
package com.umeng.a;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class a_2 {

    public static void a() {
    }

    public static void b() {
    }

    /** Page paused. */
    public static void a(Context context) {
        MobclickAgent.onPause(context);
    }

    /** Page resumed. */
    public static void b(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void c(Context context) {
    }

    /** The process is about to be killed. */
    public static void d(Context context) {
        MobclickAgent.onKillProcess(context);
    }

    public static void a(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }

    public static void a(Context context, String event, String value) {
        MobclickAgent.onEvent(context, event, value);
    }
}
