// Stand-in for Facebook's app-events logger: activation would be reported to Facebook's servers,
// which no run here may reach.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    /**
     * Empty body; the real logger records activation.
     */
    public static void activateApp(Context context) {
    }
}
