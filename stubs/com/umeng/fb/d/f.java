// Stand-in for the feedback service's user info (the contact map).
package com.umeng.fb.d;

import java.util.Map;

public class f {
    private Map<String, String> contact;

    public f() {
    }

    public Map<String, String> b() {
        return contact;
    }

    public void a(Map<String, String> contact) {
        this.contact = contact;
    }
}
