// Stand-in for the ad library's banner view: the ads are an outside service and are not rebuilt here.
// It is an empty view that shows no ad and uses no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    /**
     * The size is dropped, and loadAd never checks it; the real view needs size and unit ID first.
     */
    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String unitId) {
    }

    /** Loads a request: nothing to fetch here. */
    public void loadAd(AdRequest request) {
    }
}
