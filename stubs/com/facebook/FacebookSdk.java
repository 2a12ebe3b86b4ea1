// Stand-in for Facebook's SDK start-up: its client reports to Facebook's servers, which no run here
// may reach.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    /**
     * Empty body; the real call sets up the SDK.
     */
    public static void sdkInitialize(Context context) {
    }
}
