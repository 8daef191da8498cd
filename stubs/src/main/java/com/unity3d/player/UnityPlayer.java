// Stand-in for the Unity host engine's player view: holds the game activity and records the messages sent to the game.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The game activity sets currentActivity and may hold an instance (the bridges find it by
 * reflection). Each message to the game is printed as one line and kept for tests to read.
 */
public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    private static final List<String> MESSAGES = Collections.synchronizedList(new ArrayList<String>());

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String msg) {
        String line = gameObject + " " + method + " " + msg;
        MESSAGES.add(line);
        System.out.println("UnitySendMessage " + line);
    }

    /** The messages sent so far, each "gameObject method msg", oldest first; clear() it between tests. */
    public static List<String> messages() {
        return MESSAGES;
    }
}
