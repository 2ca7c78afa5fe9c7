package com.telvonix.sdk.util;

import android.content.Context;

/**
 * Resource ids looked up by name, so the SDK's resources can be merged into any game's package.
 */
public class TPFRes {

    public static int getStyleIdByName(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getLayoutIdByName(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getResIdByName(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
