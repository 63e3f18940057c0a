/*
 * Starts GameActivity, then makes the same unitycall calls the engine's bridge would. For each it
 * prints what was posted and whether it ran after 500 ms, and finally destroys the activity.
 * queued and unitycall are shared with GameActivityTest.
 */
package com.pelmetec.game;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import com.pelmetec.sdk.SDKcall;
import com.pelmetec.unitycall.SDKBase;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the game as Unity does: Android creates GameActivity, then Unity's JNI bridge calls
 * SDKcall's private unitycall(funname, jsonText). Run with: mvn -q test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	/** Calls the bridge as Unity's JNI does, by name. */
	static void unitycall(String funname, String jsonText) throws Exception {
		// unitycall is private on SDKBase and is invoked on the SDKcall singleton that the
		// activity set up.
		Method unitycall = SDKBase.class.getDeclaredMethod("unitycall", String.class, String.class);
		unitycall.setAccessible(true);
		unitycall.invoke(SDKcall.getinstance(), funname, jsonText);
	}

	@Test
	public void start() throws Exception {
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		ShadowActivity activity = shadowOf(game.get());
		System.out.println("GameActivity started; SDKcall holds it: " + (SDKcall.getinstance().gameActivity == game.get()));

		// The first call asks for INTERNET; after it is granted, the second call asks for nothing.
		call("requestpermission", "");
		print(activity.getLastRequestedPermission());
		shadowOf(game.get().getApplication()).grantPermissions(Manifest.permission.INTERNET);
		ShadowActivity.PermissionsRequest before = activity.getLastRequestedPermission();
		call("requestpermission", "");
		System.out.println(activity.getLastRequestedPermission() == before ? "  no new permission request: all granted" : "  asked again");

		// Valid JSON posts a message, while an unknown name and broken JSON post none.
		call("init", "{\"channel\":\"test\",\"debug\":true}");
		call("nosuchfunction", "{}");
		call("init", "{bad json");

		// After destroy, SDKcall's activity prints as null.
		game.pause().stop().destroy();
		System.out.println("GameActivity destroyed; SDKcall's activity: " + SDKcall.getinstance().gameActivity);
	}

	/** The next message that the main looper will run, or null. */
	static Message queued() throws Exception {
		// mMessages is the head of the queue's list, which is kept in due-time order, so it is the
		// next message to run; null means the queue is empty.
		Field messages = MessageQueue.class.getDeclaredField("mMessages");
		messages.setAccessible(true);
		return (Message) messages.get(Looper.getMainLooper().getQueue());
	}

	private static void call(String funname, String jsonText) throws Exception {
		System.out.println("unitycall(\"" + funname + "\", \"" + jsonText + "\")");
		unitycall(funname, jsonText);
		// Assumes nothing else is pending, so the head is the message this call posted.
		Message message = queued();
		if (message == null) {
			System.out.println("  nothing was posted");
			return;
		}
		// getWhen minus the current uptime is the remaining delay, about 500 ms for a handler
		// call.
		System.out.println("  posted with " + message.obj + ", due in " + (message.getWhen() - SystemClock.uptimeMillis()) + " ms");
		// Advancing 500 ms moves the clock past the due time so the handler runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		System.out.println("  after 500 ms the handler has " + (queued() == null ? "run" : "not run"));
	}

	private static void print(ShadowActivity.PermissionsRequest request) {
		System.out.println("  permissions asked: " + Arrays.toString(request.requestedPermissions) + ", request code " + request.requestCode);
	}
}
