// Stand-in for Unity's com.unity3d.player.UnityPlayer, the engine that loads this plug-in:
// it only shows, through android.util.Log, each message that the game would receive.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    private static final String TAG = "UnityPlayer";

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        // This only logs, while Unity delivers the message to the game object.
        Log.i(TAG, gameObject + "." + methodName + "(" + message + ")");
    }
}
