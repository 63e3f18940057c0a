/*
 * Drives both ad screens under Robolectric and checks what a game relies on: the requested
 * orientation, the countdown that hides the close button, the click outcome for each AdTaskState,
 * the toast and early finish for a missing or undecodable image, and the release of adLock and the
 * Timer thread when a screen closes. A local HTTP server, started once, receives the CLICK report
 * so its body can be checked. The shared AdTempData fields are reset before every test because
 * each screen reads them when it is created.
 */
package com.elvano.crosspromotion.activity;

import static com.elvano.crosspromotion.activity.AdExample.startAdServer;
import static com.elvano.crosspromotion.activity.AdExample.waitForCloseButton;
import static com.elvano.crosspromotion.activity.AdExample.writeAdImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elvano.crosspromotion.define.AdConstantData;
import com.elvano.crosspromotion.define.AdTempData;
import com.elvano.crosspromotion.enumeration.AdTaskState;
import com.elvano.crosspromotion.util.RUtil;

import adserver.AdClickServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdActivityTest {
	/**
	 * Runs once per class, because the proxy properties are process-wide and the server stays up
	 * for every test.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		startAdServer();
	}

	/**
	 * Resets every AdTempData field a screen reads, so no test depends on what an earlier one left
	 * behind. adres_name is set before writeAdImage, which writes the file under that name.
	 * received is cleared so a poll cannot return a report from an earlier test.
	 */
	@Before
	public void setAd() throws Exception {
		AdTempData.ad_Countdown_switch = true;
		AdTempData.ad_Countdown_startvalue = 2;
		AdTempData.adres_name = "promo.png";
		AdTempData.ad_redirect_url = "https://example.com/othergame";
		AdTempData.ad_res_id = "res 7";
		AdTempData.adLock = false;
		AdTempData.TaskbtnState = AdTaskState.Download;
		AdTempData.gameRewardCallBack = null;
		AdClickServer.received.clear();
		writeAdImage(RuntimeEnvironment.getApplication());
	}

	private static View view(Activity ad, String name) {
		return ad.findViewById(RUtil.getIdRes(ad, name));
	}

	/**
	 * Shared ending of a Download-style click. It idles the main looper so posted work runs, then
	 * expects the browser intent for ad_redirect_url and the CLICK report, where "res 7" arrives
	 * encoded as res+7. poll waits up to 10 s because the report is sent from a background thread.
	 * Finally the screen must be finishing with adLock released.
	 */
	private static void assertClosedWithReport(Activity ad) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = shadowOf(ad).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.com/othergame", browser.getDataString());
		assertEquals("event=CLICK&ad_res_id=res+7", AdClickServer.received.poll(10, TimeUnit.SECONDS));
		assertTrue(ad.isFinishing());
		assertFalse(AdTempData.adLock);
	}

	@Test
	public void imageAdCountsDownThenClickOpensBrowserReportsAndCloses() throws Exception {
		// true requests SCREEN_ORIENTATION_LANDSCAPE and leaves the portrait image hidden.
		AdTempData.gameactivity_orientation = true;
		AdImageActivity ad = Robolectric.buildActivity(AdImageActivity.class).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ad.getRequestedOrientation());
		assertEquals(View.INVISIBLE, view(ad, "adimageportrait").getVisibility());
		// With startvalue 2 the label starts at "2", and the close button stays hidden while it
		// counts.
		assertEquals("2", ((TextView) view(ad, "adimageCountdowntextview")).getText().toString());
		assertEquals(View.INVISIBLE, view(ad, "adimageclosebtn").getVisibility());
		assertTrue(AdTempData.adLock);

		// Once the countdown ends, the close button shows and the label is hidden.
		assertEquals(View.VISIBLE, waitForCloseButton(ad, "adimageclosebtn").getVisibility());
		assertEquals(View.INVISIBLE, view(ad, "adimageCountdowntextview").getVisibility());
		// The landscape image is the visible one, so it takes the click.
		view(ad, "adimagelandscape").performClick();
		assertClosedWithReport(ad);
	}

	@Test
	public void taskAdDownloadReportsAndRewardHandsItemsToTheGame() throws Exception {
		// false requests portrait and hides the landscape image; TaskbtnState is still Download
		// from setAd.
		AdTempData.gameactivity_orientation = false;
		AdTaskImageActivity ad = Robolectric.buildActivity(AdTaskImageActivity.class).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ad.getRequestedOrientation());
		assertEquals(View.INVISIBLE, view(ad, "adTaskimagelandscape").getVisibility());
		view(ad, "adTaskimageportrait").performClick();
		assertClosedWithReport(ad);

		// Same screen type again: Reward hands 50 and "gems" to the callback, then finishes and
		// releases adLock without opening a browser.
		AdTempData.TaskbtnState = AdTaskState.Reward;
		AdTempData.item_id = "gems";
		AdTempData.item_count = 50;
		final List<String> rewards = new ArrayList<String>();
		AdTempData.gameRewardCallBack = (item_id, item_count) -> rewards.add(item_count + " " + item_id);
		ad = Robolectric.buildActivity(AdTaskImageActivity.class).setup().get();
		assertTrue(AdTempData.adLock);
		view(ad, "adTaskimageportrait").performClick();
		assertEquals(List.of("50 gems"), rewards);
		assertTrue(ad.isFinishing());
		assertFalse(AdTempData.adLock);
		assertEquals(null, shadowOf(ad).getNextStartedActivity());
	}

	@Test
	public void adBranches() throws Exception {
		AdTempData.gameactivity_orientation = true;
		// With a missing file the screen shows a toast and finishes at once, leaving adLock false.
		AdTempData.adres_name = "missing.png";
		Activity ad = Robolectric.buildActivity(AdImageActivity.class).setup().get();
		assertEquals("AdImage资源图片不存在", ShadowToast.getTextOfLatestToast());
		assertTrue("missing image finishes", ad.isFinishing());
		assertFalse(AdTempData.adLock);

		// A file that exists but cannot be decoded takes a separate path, with a different toast,
		// and then finishes.
		AdTempData.adres_name = "broken.png";
		try (FileOutputStream out = new FileOutputStream(new File(AdConstantData.getAdPath(ad) + "broken.png"))) {
			out.write("not an image".getBytes());
		}
		ad = Robolectric.buildActivity(AdTaskImageActivity.class).setup().get();
		assertEquals("获取图片失败", ShadowToast.getTextOfLatestToast());
		assertTrue("unreadable image finishes", ad.isFinishing());

		// gameactivity_orientation is still true from the start of the test, so the landscape
		// image is the one clicked below.
		AdTempData.adres_name = "promo.png";
		AdTempData.TaskbtnState = AdTaskState.Reward;
		ad = Robolectric.buildActivity(AdTaskImageActivity.class).setup().get();
		view(ad, "adTaskimagelandscape").performClick();
		// A Reward click while gameRewardCallBack is still null from setAd shows a toast and
		// closes instead of calling back.
		assertEquals("游戏没有注册奖励回调", ShadowToast.getTextOfLatestToast());
		assertTrue("reward with no callback closes", ad.isFinishing());
		assertFalse(AdTempData.adLock);

		// Back is honoured even while the countdown is still running.
		ad = Robolectric.buildActivity(AdImageActivity.class).setup().get();
		assertTrue(AdTempData.adLock);
		ad.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue("Back closes before the countdown ends", ad.isFinishing());
		assertFalse(AdTempData.adLock);
	}

	/**
	 * Copies the live threads into a set that can be changed, then keeps only those named like
	 * java.util.Timer's default threads, Timer-N.
	 */
	private static Set<Thread> timerThreads() {
		Set<Thread> threads = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		threads.removeIf(thread -> !thread.getName().startsWith("Timer-"));
		return threads;
	}

	@Test
	public void closedAdsEndTheirTimerThreads() throws Exception {
		// Each screen must start exactly one new Timer thread, and that thread must end within 5 s
		// of Back plus the rest of the lifecycle.
		for (Class<? extends Activity> screen : List.of(AdImageActivity.class, AdTaskImageActivity.class)) {
			Set<Thread> before = timerThreads();
			ActivityController<? extends Activity> ad = Robolectric.buildActivity(screen).setup();
			Set<Thread> started = timerThreads();
			started.removeAll(before);
			assertEquals(1, started.size());
			ad.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Back's finish does not drive the remaining lifecycle here, so pause, stop and
			// destroy are called explicitly.
			ad.pause().stop().destroy();
			for (Thread timer : started) {
				timer.join(5000);
				assertFalse(screen.getSimpleName() + "'s Timer thread ends", timer.isAlive());
			}
		}
	}
}
