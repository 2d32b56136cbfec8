package com.lorrolin.common;

import android.content.Context;

/**
 * Tells which store the app came from.
 */
public class ImageUtility {

    /**
     * True when the Amazon Appstore installed the app, so its store links must point there.
     */
    public static boolean getAmazonMarket(Context context) {
        return "com.amazon.venezia".equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }
}
