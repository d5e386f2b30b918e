// Stand-in for the ad library's ad request: the ads are an outside service and are not rebuilt here.
package com.google.android.gms.ads;

public class e {
    /** Builder of a request; d() builds it. */
    public static class a_2 {
        public e d() {
            return new e();
        }
    }
}
