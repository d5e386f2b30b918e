// Stand-in for the ad library's initialisation listener: the ads are an outside service and are not rebuilt here.
package com.google.android.gms.ads.y;

public interface c_2 {
    void a(b_2 status);
}
