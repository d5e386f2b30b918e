// Stand-in for the ad library's interstitial ad: the ads are an outside service and are not rebuilt here.
// It counts as loaded once a request was given, and showing it closes it at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public int shown = 0;
    private AdListener listener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String unitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads a request; no network is used. */
    public void loadAd(AdRequest request) {
        loaded = true;
    }

    /** True once a request was loaded. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the ad, which closes at once and tells the listener. */
    public void show() {
        // Nothing is displayed, and onAdClosed runs at once, whereas the real ad waits for the
        // user to close it.
        shown++;
        if (listener != null) listener.onAdClosed();
    }
}
