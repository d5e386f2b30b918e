// Stand-in for the ad library's interstitial ad: the ads are an outside service and are not rebuilt here.
// It counts as loaded once a request was given, and showing it closes it at once.
package com.google.android.gms.ads;

import android.content.Context;

public class k {
    public int shown = 0;
    private c_2 listener;
    private boolean loaded = false;

    public k(Context context) {
    }

    public void f(String unitId) {
    }

    public void d(c_2 listener) {
        this.listener = listener;
    }

    /** Loads a request; no network is used. */
    public void c(e request) {
        loaded = true;
    }

    /** True once a request was loaded. */
    public boolean b() {
        return loaded;
    }

    /** Shows the ad, which closes at once and tells the listener. */
    public void i() {
        shown++;
        if (listener != null) listener.f();
    }
}
