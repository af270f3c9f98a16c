// Stand-in for the i-mobile ad SDK, which no registry serves: no ad is ever loaded; requests end in the failure callback.
package jp.co.imobile.sdkads.android;

import android.view.View;

/** One native ad of the SDK: a() is its title, b() its description, c() its sponsor, a(View) reports a click. */
public class e {
    private final String a;
    private final String b;
    private final String c;
    private String e;
    private int clicks;

    public e(String title, String description, String sponsored, String imageUrl) {
        a = title;
        b = description;
        c = sponsored;
        e = imageUrl;
    }

    public String a() {
        return a;
    }

    public String b() {
        return b;
    }

    public String c() {
        return c;
    }

    public synchronized void a(View view) {
        clicks++;
    }
}
