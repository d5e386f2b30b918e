// Stand-in for the ad library's ad listener: the ads are an outside service and are not rebuilt here.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** Called when the full-screen ad is closed. */
    public void onAdClosed() {
    }
}
