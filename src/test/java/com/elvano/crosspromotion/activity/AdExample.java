/*
 * Runs a game's full sequence against both ad screens and prints each outcome instead of
 * asserting; it also supplies the helpers AdActivityTest reuses. Each use follows the same order:
 * set the AdTempData fields, write the image, build the screen, wait for the countdown where the
 * close button is needed, then click or press Back, and idle the main looper so posted work runs
 * before the state is printed.
 */
package com.elvano.crosspromotion.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.elvano.crosspromotion.define.AdConstantData;
import com.elvano.crosspromotion.define.AdTempData;
import com.elvano.crosspromotion.enumeration.AdTaskState;
import com.elvano.crosspromotion.util.RUtil;

import adserver.AdClickServer;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Does a game's part with the ad screens: sets AdTempData, puts the image in getAdPath, starts
 * each screen and uses its buttons. It starts the ad server stand-in and points the app's JVM at
 * it with http.proxyHost and http.proxyPort. Run with: mvn -q test -Dtest=AdExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdExample {
	/** Starts the ad server stand-in on a free loopback port and points the app's HTTP at it. */
	static void startAdServer() throws Exception {
		// Port 0 lets the system pick a free port, and the actual port is read back from the bound
		// address.
		int port = AdClickServer.start(0).getAddress().getPort();
		// HttpURLConnection reads these JVM-wide properties, so the app's HTTP requests, the CLICK
		// report among them, reach this server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Writes a 960x540 PNG named adres_name into the ad folder. */
	static void writeAdImage(Context context) throws Exception {
		// The quality argument of 100 is ignored for PNG, which is lossless.
		Bitmap image = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.BLUE);
		// Writes to the current adres_name, so that field must be set first.
		try (FileOutputStream out = new FileOutputStream(AdConstantData.getAdPath(context) + AdTempData.adres_name)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Lets the Timer's ticks run on the main looper until the close button shows. */
	static View waitForCloseButton(Activity ad, String closeId) throws InterruptedException {
		View close = ad.findViewById(RUtil.getIdRes(ad, closeId));
		// Runs at most 100 rounds of 100 ms, about 10 s. The sleep lets the Timer thread post its
		// ticks, and idle runs them on the main looper. The view is returned even if it is still
		// hidden, so callers must check it.
		for (int i = 0; i < 100 && close.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return close;
	}

	/** Clicks the view (Back where view is null) and prints what followed. */
	static void use(Activity ad, View view, String what) throws Exception {
		if (view == null) {
			ad.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} else {
			view.performClick();
		}
		// Idles so that work posted by the click runs before the state is read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("  " + what + ": finished " + ad.isFinishing() + ", adLock " + AdTempData.adLock);
		Intent browser = shadowOf(ad).getNextStartedActivity();
		// When a browser intent was started, a CLICK report is expected too; poll waits up to 10 s
		// for the background request.
		if (browser != null) {
			System.out.println("  browser intent: " + browser.getAction() + " " + browser.getData());
			System.out.println("  click report received: " + AdClickServer.received.poll(10, TimeUnit.SECONDS));
		}
	}

	@Test
	public void run() throws Exception {
		// Sets the proxy before any screen can send a report.
		startAdServer();

		AdTempData.gameactivity_orientation = true;
		AdTempData.ad_Countdown_switch = true;
		// With a countdown from 3, the close button appears only after three ticks have run.
		AdTempData.ad_Countdown_startvalue = 3;
		AdTempData.adres_name = "promo.png";
		AdTempData.ad_redirect_url = "https://example.com/othergame";
		AdTempData.ad_res_id = "res-42";
		AdTempData.item_id = "gems";
		AdTempData.item_count = 50;
		writeAdImage(RuntimeEnvironment.getApplication());

		System.out.println("AdImageActivity, landscape, countdown from 3:");
		AdImageActivity image = Robolectric.buildActivity(AdImageActivity.class).setup().get();
		System.out.println("  requested orientation " + image.getRequestedOrientation() + ", adLock " + AdTempData.adLock + ", latest toast: " + ShadowToast.getTextOfLatestToast());
		View close = waitForCloseButton(image, "adimageclosebtn");
		System.out.println("  countdown ended; close button visible: " + (close.getVisibility() == View.VISIBLE));
		use(image, image.findViewById(RUtil.getIdRes(image, "adimagelandscape")), "image clicked");

		// A fresh screen is needed because the first one has finished; this time the close button
		// is used once the countdown ends.
		image = Robolectric.buildActivity(AdImageActivity.class).setup().get();
		use(image, waitForCloseButton(image, "adimageclosebtn"), "close clicked");

		// Portrait from here on, so the task screen's portrait image is the one clicked.
		AdTempData.gameactivity_orientation = false;
		System.out.println("AdTaskImageActivity, portrait, Download:");
		AdTempData.TaskbtnState = AdTaskState.Download;
		AdTaskImageActivity task = Robolectric.buildActivity(AdTaskImageActivity.class).setup().get();
		use(task, task.findViewById(RUtil.getIdRes(task, "adTaskimageportrait")), "image clicked");

		System.out.println("AdTaskImageActivity, Reward:");
		AdTempData.TaskbtnState = AdTaskState.Reward;
		// Registered before the screen is built; the lambda prints item_count and item_id when a
		// Reward click hands them over.
		AdTempData.gameRewardCallBack = (item_id, item_count) ->
				System.out.println("  game received reward " + item_count + " x " + item_id);
		task = Robolectric.buildActivity(AdTaskImageActivity.class).setup().get();
		use(task, task.findViewById(RUtil.getIdRes(task, "adTaskimageportrait")), "image clicked");

		// Still Reward with the callback set, but this screen is closed with the button instead.
		task = Robolectric.buildActivity(AdTaskImageActivity.class).setup().get();
		use(task, waitForCloseButton(task, "adTaskimageclosebtn"), "close clicked");

		// Back is pressed without waiting for the countdown.
		task = Robolectric.buildActivity(AdTaskImageActivity.class).setup().get();
		use(task, null, "Back pressed");
	}
}
