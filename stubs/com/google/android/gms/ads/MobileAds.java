// Stand-in for the ad library's entry point: the ads are an outside service and are not rebuilt here.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** Initialises the ads and reports it to the listener at once. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Reports completion synchronously, where the real initialize calls back later.
        listener.onInitializationComplete(new InitializationStatus());
    }
}
