package com.unity3d.player;

/**
 * Stand-in for Unity's player: UnitySendMessage prints the object, method and text that the
 * plug-in sends to the game instead of handing them to the Unity engine.
 */
public class UnityPlayer {
	/**
	 * Prints at once on the calling thread, whereas Unity queues the message and delivers it on
	 * its main thread a frame later.
	 */
	public static void UnitySendMessage(String objectName, String methodName, String text) {
		System.out.println("UnitySendMessage " + objectName + "." + methodName + ": " + text);
	}
}
