// Stand-in for the ad library's banner size: the ads are an outside service and are not rebuilt here.
package com.google.android.gms.ads;

public class AdSize {
    /** The standard banner size. */
    public static final AdSize BANNER = new AdSize();
}
