/*
 * Stand-in for org.go3k.utilities.ZYWebView, the web view helper that the native game drives,
 * which no registry serves: only the member called here, which keeps the activity.
 */
package org.go3k.utilities;

import android.app.Activity;

public class ZYWebView {
    private static Activity sActivity;

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }
}
