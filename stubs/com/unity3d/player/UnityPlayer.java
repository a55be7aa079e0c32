package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity's UnityPlayer. UnitySendMessage hands a message to the game: here it prints
 * it and keeps it in {@link #received}, which plays the game's side.
 */
public class UnityPlayer {
	public static Activity currentActivity;
	public static final List<String> received = new ArrayList<String>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + "." + method + ": " + message;
		System.out.println("[Unity] " + line);
		synchronized (received) {
			received.add(line);
		}
	}
}
