// Stand-in for the ad library's ad request: the ads are an outside service and are not rebuilt here.
package com.google.android.gms.ads;

public class AdRequest {
    /** Builder of a request; build() builds it. */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
