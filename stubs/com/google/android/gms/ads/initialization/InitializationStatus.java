// Stand-in for the ad library's initialisation status: the ads are an outside service and are not rebuilt here.
package com.google.android.gms.ads.initialization;

/**
 * A bare class here; the real one is an interface exposing adapter statuses.
 */
public class InitializationStatus {
}
