package com.unity3d.player;

/**
 * Stand-in for Unity's player class (the engine that loads this SDK is not rebuilt here): it prints
 * each message the SDK sends to the game, one line each.
 */
public class UnityPlayer {

    public static void UnitySendMessage(String obj, String method, String param) {
        System.out.println("UnitySendMessage " + obj + " " + method + " " + param);
    }
}
