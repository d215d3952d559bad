/*
 * Stand-in for the Unity engine's player, which is not rebuilt here. A message sent to a game
 * object is only logged (tag "Unity"), so that what the game was told can be read.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer
{
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
	}
}
