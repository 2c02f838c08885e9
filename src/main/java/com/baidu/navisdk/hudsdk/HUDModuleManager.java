/*
 * Keeps one Context and one Activity in static fields so other code can fetch them later. Both are
 * null until set, and each later call replaces the earlier value.
 */
package com.baidu.navisdk.hudsdk;

import android.app.Activity;
import android.content.Context;

public class HUDModuleManager {

    private static Context sCachedContext = null;
    private static Activity sCachedActivity = null;

    public static void setContext(Context context) {
        sCachedContext = context;
    }

    public static Context getContext() {
        return sCachedContext;
    }

    public static void setActivity(Activity activity) {
        sCachedActivity = activity;
    }

    public static Activity getActivity() {
        return sCachedActivity;
    }
}
