/*
 * Stand-in for the uni-app runtime SDK (DCloud's, served by no registry): only the members
 * that this plug-in and its host part call.
 */
package io.dcloud.feature.uniapp.utils;

import android.util.Log;

public class UniLogUtils {
    public static void e(String msg) {
        Log.e("uniapp", msg);
    }
}
