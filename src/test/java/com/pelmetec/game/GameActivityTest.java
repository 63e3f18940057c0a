/*
 * Checks how GameActivity and SDKcall cooperate. Creating the activity hands it to the SDKcall
 * singleton together with its named handlers, and destroying the activity clears both. unitycall
 * turns a name and JSON text into a message for the matching handler, due 500 ms later. The tests
 * also cover bad input, the permission request, and the two outputs back to the game and the
 * screen, reaching private members through reflection and GameStart's helpers.
 */
package com.pelmetec.game;

import static com.pelmetec.game.GameStart.queued;
import static com.pelmetec.game.GameStart.unitycall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.pelmetec.handler.HandlerCollect;
import com.pelmetec.sdk.SDKcall;
import com.pelmetec.unitycall.SDKBase;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	private ActivityController<GameActivity> game;
	/**
	 * Robolectric's main looper, advanced by hand so that delayed messages run.
	 */
	private final ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());

	@Before
	public void startGame() throws Exception {
		// The real host ends the process with the game activity; here a new SDKcall stands in.
		Field instance = SDKcall.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Built after the reset so that onCreate registers with the new SDKcall.
		game = Robolectric.buildActivity(GameActivity.class).setup();
	}

	/**
	 * handlerMap is declared on SDKBase, and it is read from the SDKcall singleton.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Handler> handlerMap() throws Exception {
		Field map = SDKBase.class.getDeclaredField("handlerMap");
		map.setAccessible(true);
		return (Map<String, Handler>) map.get(SDKcall.getinstance());
	}

	@Test
	public void gameStartHandsActivityToSDKcallAndDestroyDisposesIt() throws Exception {
		assertSame(game.get(), SDKcall.getinstance().gameActivity);
		Map<String, Handler> handlers = handlerMap();
		// Exactly these five names are registered; another name posts nothing, as a later test
		// shows.
		assertEquals(Set.of("init", "login", "logout", "test", "requestpermission"), handlers.keySet());
		assertSame(HandlerCollect.handler_requestpermission, handlers.get("requestpermission"));

		// Destroy clears both the activity reference and the handler map.
		game.pause().stop().destroy();
		assertNull(SDKcall.getinstance().gameActivity);
		assertNull(handlerMap());
	}

	@Test
	public void unitycallRunsTheNamedHandlerWithParsedJsonAfter500ms() throws Exception {
		// The parsed JSONObject travels as message.obj to handle_init.
		unitycall("init", "{\"channel\":\"test\"}");
		Message message = queued();
		assertSame(HandlerCollect.handle_init, message.getTarget());
		assertEquals("test", ((JSONObject) message.obj).getString("channel"));

		// The message is due at 500 ms: after 499 ms the same message is still at the head, and
		// one more millisecond runs it.
		mainLooper.idleFor(Duration.ofMillis(499));
		assertSame(message, queued());
		mainLooper.idleFor(Duration.ofMillis(1));
		assertNull(queued());
	}

	@Test
	public void unitycallDispatchErrorPaths() throws Exception {
		// A parse failure and an unknown name are both dropped before anything is posted.
		unitycall("init", "{bad json");
		assertNull("bad JSON posts nothing", queued());

		unitycall("nosuchfunction", "{}");
		assertNull("an unknown name posts nothing", queued());

		// Empty text is not parsed, but the handler still gets a message, with a null obj.
		unitycall("login", "");
		Message message = queued();
		assertSame(HandlerCollect.handler_login, message.getTarget());
		assertNull("empty text hands on null", message.obj);
	}

	@Test
	public void requestpermissionAsksForDeniedManifestPermissionsOnly() throws Exception {
		ShadowActivity activity = shadowOf(game.get());
		unitycall("requestpermission", "");
		// Advancing 500 ms lets the delayed handler run.
		mainLooper.idleFor(Duration.ofMillis(500));
		ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
		// Request code 1, asking only for the one manifest permission not yet granted, INTERNET.
		assertEquals(1, request.requestCode);
		assertEquals(Manifest.permission.INTERNET, String.join(",", request.requestedPermissions));

		// Once INTERNET is granted, the same call requests nothing, so the last request object
		// stays unchanged.
		shadowOf(game.get().getApplication()).grantPermissions(Manifest.permission.INTERNET);
		unitycall("requestpermission", "");
		mainLooper.idleFor(Duration.ofMillis(500));
		assertSame("nothing asked when all are granted", request, activity.getLastRequestedPermission());
	}

	@Test
	public void sendUnityMessageAndToastShowReachUnityAndTheScreen() throws Exception {
		// SendUnityMessage prints its JSON after the XPluginCallback.CallBack prefix, so stdout is
		// captured to check the output.
		Method send = SDKBase.class.getDeclaredMethod("SendUnityMessage", JSONObject.class);
		send.setAccessible(true);
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			send.invoke(SDKcall.getinstance(), new JSONObject("{\"code\":0}"));
		} finally {
			// Restored in finally, so a failing call still leaves stdout working for later tests.
			System.setOut(console);
		}
		assertTrue(printed.toString().contains("XPluginCallback.CallBack: {\"code\":0}"));

		Method toast = SDKBase.class.getDeclaredMethod("ToastShow", String.class, boolean.class);
		toast.setAccessible(true);
		// true selects LENGTH_LONG; the toast is posted, so the looper is idled before the check.
		toast.invoke(SDKcall.getinstance(), "logged in", true);
		mainLooper.idle();
		assertEquals("logged in", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}
}
