/*
 * Passes Unity's push tags straight to TPFPush.addTags as the varargs array and returns its
 * boolean; the wrapper is a stateless, lazily created singleton.
 */
package com.telvonix.sdk.unity.module;

import com.telvonix.sdk.module.TPFPush;

/**
 * Unity's push tags, handed to TPFPush.
 */
public class TPFUnityPush {

    private static TPFUnityPush instance;

    public static TPFUnityPush getInstance() {
        if (instance == null) {
            synchronized (TPFUnityPush.class) {
                if (instance == null) {
                    instance = new TPFUnityPush();
                }
            }
        }
        return instance;
    }

    private TPFUnityPush() {

    }

    public boolean addTags(String... tags) {
        return TPFPush.getInstance().addTags(tags);
    }
}
