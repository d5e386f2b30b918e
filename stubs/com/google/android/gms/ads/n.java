// Stand-in for the ad library's entry point: the ads are an outside service and are not rebuilt here.
package com.google.android.gms.ads;

import android.content.Context;

public class n {
    /** Initialises the ads and reports it to the listener at once. */
    public static void a(Context context, com.google.android.gms.ads.y.c_2 listener) {
        listener.a(new com.google.android.gms.ads.y.b_2());
    }
}
