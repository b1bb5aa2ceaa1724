/*
 * Plain stand-in for Unity's UnityPlayer, which a game's own classes.jar supplies. It holds only
 * what the plug-ins call: the current activity, and UnitySendMessage, which prints the message
 * it would hand to the game object instead of sending it.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + methodName + "(\"" + message + "\")");
    }
}
