/*
 * Stand-in for the uni-app runtime SDK (DCloud's, served by no registry): only the members
 * that this plug-in and its host part call.
 */
package io.dcloud.feature.uniapp.utils;

import android.content.res.Resources;

/** Sizes of the page: dp to px, and the window's size in px. */
public class UniViewUtils {

    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getWeexWidth(String instanceId) {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getUniHeight(String instanceId) {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
