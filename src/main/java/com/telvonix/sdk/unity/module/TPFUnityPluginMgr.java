package com.telvonix.sdk.unity.module;

import android.content.Context;

/**
 * The plugin manager Unity gets from TPFUnitySdk.getTPFPluginMgr, holding the game's Context.
 */
public class TPFUnityPluginMgr {

    private static final TPFUnityPluginMgr instance = new TPFUnityPluginMgr();

    public static TPFUnityPluginMgr getInstance() {
        return instance;
    }

    private TPFUnityPluginMgr() {

    }

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
