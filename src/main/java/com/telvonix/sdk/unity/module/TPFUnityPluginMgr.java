/*
 * Keeps one shared instance that stores a Context for later reads through getContext. getInstance
 * creates the instance on first use under a class lock, and checks again inside the lock so that
 * racing first callers end up with the same object. getContext returns null until setContext has
 * run, and each later setContext replaces the stored value.
 */
package com.telvonix.sdk.unity.module;

import android.content.Context;

/**
 * The plugin manager Unity gets from TPFUnitySdk.getTPFPluginMgr, holding the game's Context.
 */
public class TPFUnityPluginMgr {

    private static TPFUnityPluginMgr instance;

    public static TPFUnityPluginMgr getInstance() {
        if (instance == null) {
            synchronized (TPFUnityPluginMgr.class) {
                if (instance == null) {
                    instance = new TPFUnityPluginMgr();
                }
            }
        }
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
