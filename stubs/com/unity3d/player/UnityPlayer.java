package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity's UnityPlayer: UnitySendMessage prints each message and keeps it in
 * sentMessages.
 */
public class UnityPlayer {
    /** Every message sent, oldest first, as "object.method:message". */
    public static final List<String> sentMessages = new ArrayList<>();

    public static void UnitySendMessage(String object, String method, String message) {
        System.out.println("UnitySendMessage " + object + "." + method + "(" + message + ")");
        sentMessages.add(object + "." + method + ":" + message);
    }
}
