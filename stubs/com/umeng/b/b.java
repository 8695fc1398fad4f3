// Stand-in for the update service: there is never an update, so nothing is shown.
package com.umeng.b;

import android.content.Context;

public class b {

    public static void a() {
    }

    /** Checks for an update: the answer is always "no update". */
    public static void a(Context context) {
    }
}
