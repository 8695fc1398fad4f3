// Stand-in for the analytics service's set-up calls that the served MobclickAgent has no counterpart for: they do nothing.
package com.umeng.a;

import android.content.Context;

public class a_2 {

    public static void a() {
    }

    public static void b() {
    }

    public static void c(Context context) {
    }
}
