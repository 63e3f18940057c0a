/*
 * Checks the ViewHelper dialogs against a plain Activity: the waiting dialog's layout and padding,
 * with and without an EMUI 3 property. It also checks that error dialogs post the caller's
 * runnable on both OK and cancel, that nothing is shown for a null or finishing activity, and the
 * two outcomes of the need-download dialog.
 */
package com.huawei.android.sdk.drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class ViewHelperTest {
	private Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Counts the runs of the runnable; each test compares it only after idling the main looper.
	 */
	private final AtomicInteger runs = new AtomicInteger();
	private final Runnable run = new Runnable() {
		@Override
		public void run() {
			runs.incrementAndGet();
		}
	};

	@Before
	public void startActivity() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Posted runnables run only when the main looper is idled, so every count check follows a call
	 * to this.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void waitingDialogShowsLoadingTextBesideSpinnerAndCancelPostsRunnable() {
		AlertDialog dialog = ViewHelper.showWaitingDialog(activity, handler, run);
		assertTrue(dialog.isShowing());
		ViewGroup layout = (ViewGroup) shadowOf(dialog).getView();
		ProgressBar spinner = (ProgressBar) layout.getChildAt(0);
		TextView message = (TextView) layout.getChildAt(1);
		assertEquals(activity.getString(DrmResouce.getIdByName(activity, "string", "drm_message_dialog_loading")),
				message.getText().toString());
		// The spinner needs an id for the text's LEFT_OF rule to point at.
		assertNotEquals(View.NO_ID, spinner.getId());
		int[] rules = ((RelativeLayout.LayoutParams) message.getLayoutParams()).getRules();
		assertEquals(spinner.getId(), rules[RelativeLayout.LEFT_OF]);
		// Padding is given in dp, so at density 1.5, for example, 16 dp becomes Math.round(24.0) =
		// 24 px.
		float density = activity.getResources().getDisplayMetrics().density;
		assertEquals(Math.round(16 * density), layout.getPaddingLeft());

		dialog.cancel();
		idle();
		assertEquals(1, runs.get());
	}

	@Test
	public void waitingDialogOnEmui3DropsSidePadding() {
		// With a 3.x value set, isEMUI3 is true and the layout drops its side padding but keeps 20
		// dp on top.
		ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_3.0");
		ViewGroup layout = (ViewGroup) shadowOf(ViewHelper.showWaitingDialog(activity, handler, run)).getView();
		float density = activity.getResources().getDisplayMetrics().density;
		assertEquals(0, layout.getPaddingLeft());
		assertEquals(0, layout.getPaddingRight());
		assertEquals(Math.round(20 * density), layout.getPaddingTop());
	}

	@Test
	public void errorDialogPostsRunnableOnOkAndCancelAndShowsNothingForFinishingActivity() {
		// OK on this dialog posts the runnable once.
		ViewHelper.showGetDrmSignFailedNoInternetDialog(activity, handler, run);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(DrmResouce.getIdByName(activity, "string",
				"drm_message_dialog_get_drm_sign_failed_no_internet")), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, runs.get());

		// A different error dialog, this time cancelled, also posts the runnable, bringing the
		// count to 2.
		ViewHelper.showCheckFailedDialog(activity, handler, run);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle();
		assertEquals(2, runs.get());

		// reset clears the latest dialog, so the final null proves that neither of the following
		// calls showed one.
		ShadowAlertDialog.reset();
		// A null activity must neither throw nor show a dialog.
		ViewHelper.showCommonErrorDailog(null, 0, handler, run);
		// After finish, isFinishing is true and the not-logged dialog is skipped.
		activity.finish();
		ViewHelper.showNotLoggedDialog(activity, handler, run);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void needDownloadDialogOkOpensUrlAndCancelFinishesActivity() {
		String url = "https://appstore.example/app";
		// OK starts a view intent for the URL and posts the runnable once.
		ViewHelper.showHiAppOrGameBoxNotInstalledDialog(activity, url, handler, run);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals(1, runs.get());

		// Cancel finishes the activity instead and does not post the runnable, so runs stays at 1.
		ViewHelper.showHiAppOrGameBoxNotInstalledDialog(activity, url, handler, run);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle();
		assertTrue(activity.isFinishing());
		assertEquals(1, runs.get());
	}
}
