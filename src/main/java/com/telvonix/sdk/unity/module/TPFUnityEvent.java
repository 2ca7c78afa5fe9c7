/*
 * Turns Unity's game info and tracking calls into TPFEventAgent reports, each under a fixed event
 * name.
 */
package com.telvonix.sdk.unity.module;

import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.module.TPFEventAgent;

/**
 * Unity's game info and events, handed to TPFEventAgent.
 */
public class TPFUnityEvent {

    private static TPFUnityEvent instance;

    /**
     * Created lazily under the class lock; the inner null check keeps a second thread from
     * building another.
     */
    public static TPFUnityEvent getInstance() {
        if (instance == null) {
            synchronized (TPFUnityEvent.class) {
                if (instance == null) {
                    instance = new TPFUnityEvent();
                }
            }
        }
        return instance;
    }

    private TPFUnityEvent() {

    }

    /**
     * Returns true whatever TPFEventAgent does with the info, as do the report methods below.
     */
    public boolean submitGameInfo(String json) {
        TPFEventAgent.onGameInfo(new TPFSdkInfo(json));
        return true;
    }

    /**
     * A user_event: eventId is id, eventType is name and eventExtra is param.
     */
    public boolean customEventReport(String id, String name, String param) {
        // Unlike the other reports, this one takes three plain strings and builds the info here
        // instead of parsing JSON.
        TPFSdkInfo info = new TPFSdkInfo();
        info.put("eventId", id);
        info.put("eventType", name);
        info.put("eventExtra", param);
        TPFEventAgent.eventReport("user_event", info);
        return true;
    }

    public boolean coinTradeEventReport(String json) {
        // coin_trade, item_trade and game_quest each get the caller's JSON as is, parsed into a
        // TPFSdkInfo.
        TPFEventAgent.eventReport("coin_trade", new TPFSdkInfo(json));
        return true;
    }

    public boolean propTradEvent(String json) {
        TPFEventAgent.eventReport("item_trade", new TPFSdkInfo(json));
        return true;
    }

    public boolean gameTaskEvent(String json) {
        TPFEventAgent.eventReport("game_quest", new TPFSdkInfo(json));
        return true;
    }
}
