package com.telvonix.sdk.unity.module;

import com.telvonix.sdk.module.TPFPush;

/**
 * Unity's push tags, handed to TPFPush.
 */
public class TPFUnityPush {

    private static final TPFUnityPush instance = new TPFUnityPush();

    public static TPFUnityPush getInstance() {
        return instance;
    }

    private TPFUnityPush() {

    }

    public boolean addTags(String... tags) {
        return TPFPush.getInstance().addTags(tags);
    }
}
