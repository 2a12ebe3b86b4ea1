// Stand-in for the ad service's AdListener: the ad network is not served here, so the app's ads
// run against these plain classes.
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * The library class has further callbacks.
     */
    public void onAdClosed() {
    }
}
