/*
 * Shows every ViewHelper dialog on a real GameActivity in turn and prints its message, the answer
 * given, and what followed: the posted runnable, any URL opened, and whether the activity
 * finished. Each runnable goes through a main-looper Handler, so nothing prints until answer idles
 * the looper.
 */
package com.huawei.android.sdk.drm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetec.game.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Does a caller's part with the DRM dialogs on the game's activity: opens each, answers it and
 * prints what followed. Run with: mvn -q test -Dtest=DrmExample
 */
@RunWith(RobolectricTestRunner.class)
public class DrmExample {
	private Activity activity;
	/**
	 * Bound to the main looper, so runnables posted to it run only when that looper is idled.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Labels each runnable so the printout shows which dialog's answer posted it.
	 */
	private Runnable say(final String name) {
		return new Runnable() {
			@Override
			public void run() {
				System.out.println("  runnable run after " + name);
			}
		};
	}

	/** Answers the latest dialog with OK, or cancels it, and prints what followed. */
	private void answer(String name, boolean ok) {
		// Each show call leaves its dialog as the latest one, so answer must follow each show call
		// directly.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println(name + ": \"" + shadowOf(dialog).getMessage() + "\", answered " + (ok ? "OK" : "cancel"));
		if (ok) {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		} else {
			dialog.cancel();
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Prints the URL whenever the answer started an activity, as the need-download OK does.
		Intent opened = shadowOf(activity).getNextStartedActivity();
		if (opened != null) {
			System.out.println("  URL opened: " + opened.getData());
		}
		System.out.println("  activity finished: " + activity.isFinishing());
	}

	@Test
	public void run() {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();

		AlertDialog waiting = ViewHelper.showWaitingDialog(activity, handler, say("waiting dialog"));
		// The waiting dialog's layout has the spinner at child 0 and the loading text at child 1.
		TextView loading = (TextView) ((ViewGroup) shadowOf(waiting).getView()).getChildAt(1);
		System.out.println("waiting dialog: \"" + loading.getText() + "\" beside a spinner, cancelled");
		waiting.cancel();
		shadowOf(Looper.getMainLooper()).idle();

		ViewHelper.showGetDrmSignFailedDialog(activity, handler, say("sign failed"));
		answer("sign failed", true);
		ViewHelper.showGetDrmSignFailedNoInternetDialog(activity, handler, say("no internet"));
		answer("no internet", false);
		ViewHelper.showHiAppProtocalNotAgreedDialog(activity, handler, say("app store terms"));
		answer("app store terms", true);
		ViewHelper.showGameBoxProtocalNotAgreedDialog(activity, handler, say("game centre terms"));
		answer("game centre terms", true);
		ViewHelper.showCheckFailedDialog(activity, handler, say("check failed"));
		answer("check failed", true);
		ViewHelper.showUserInterruptDialog(activity, handler, say("user interrupt"));
		answer("user interrupt", true);
		ViewHelper.showNotLoggedDialog(activity, handler, say("not logged in"));
		answer("not logged in", true);

		String url = "https://appstore.example/app";
		// OK opens the URL and posts the runnable, while cancel finishes the activity without
		// posting it. That is why the cancel case comes last: a finishing activity gets no further
		// dialogs.
		ViewHelper.showHiAppOrGameBoxNotInstalledDialog(activity, url, handler, say("download"));
		answer("need download", true);
		ViewHelper.showHiAppOrGameBoxNotInstalledDialog(activity, url, handler, say("download"));
		answer("need download", false);
	}
}
