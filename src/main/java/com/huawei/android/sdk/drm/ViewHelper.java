/*
 * Builds the DRM flow's dialogs in code: a waiting dialog with a spinner and loading text, a
 * prompt that opens a download URL, and error messages. Message text is looked up by resource name
 * through DrmResouce when each dialog is built. The error-specific helpers only pick a string name
 * and hand off to showCommonErrorDailog or showNeedDownloadDailog, which post their work to the UI
 * thread with runOnUiThread. Results go back to the caller by posting a Runnable to a Handler the
 * caller supplies, never by return value, except that showWaitingDialog returns its dialog so the
 * caller can dismiss it.
 */
package com.huawei.android.sdk.drm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewHelper {
    // API level 17以上调用系统的generateViewId(17以下自己实现)
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    @SuppressLint("NewApi")
    public static int generateViewId() {
        // Below API 17 View.generateViewId is unavailable, so IDs come from a local counter; the
        // annotation only silences the lint check for the newer call below.
        if (Build.VERSION.SDK_INT < 17) {
            // Compare-and-set retry loop: a value is returned only if no other thread advanced the
            // counter since it was read, otherwise the loop reads again. Example: with the counter
            // at 0x00FFFFFF, that value is returned and 1 is stored.
            for (;;) {
                final int result = sNextGeneratedId.get();
                // Keep generated IDs within 0x00FFFFFF.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) {
                    newValue = 1; // Roll over to 1, not 0.
                }
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }

    /**
     * The caller owns the returned dialog and must dismiss it. Cancelling it, for example with the
     * back key, posts the runnable to the handler.
     */
    public static AlertDialog showWaitingDialog(final Activity activity,
            final Handler handler, final Runnable runnable) {
        RelativeLayout layout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams msgLayout;
        msgLayout = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The metrics drive the dp-to-pixel conversions below, which scale by density and
        // truncate. At density 2.0, the sizes 8, 16 and 20 dp become 16, 32 and 40 px.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        EMUISupportUtil emuiSupport = EMUISupportUtil.getInstance();
        int messageRightMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
        int leftPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, metrics);
        int topPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
        // On EMUI 3 only the horizontal padding is dropped; the 20dp top and bottom padding stays.
        if (emuiSupport.isSupportEMUI() && emuiSupport.isEMUI3()) {
            leftPadding = 0;
        }
        layout.setPadding(leftPadding, topPadding, leftPadding, topPadding);
        ProgressBar pb = new ProgressBar(activity);
        LayoutParams pbLayout = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Pins the spinner to the right edge, vertically centred, so the message can be placed
        // relative to it.
        pbLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        pbLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.addView(pb, pbLayout);
        // The ID must be set before it is read for LEFT_OF below; otherwise the rule would
        // point at NO_ID and the text could overlap the spinner.
        pb.setId(generateViewId());
        TextView message = new TextView(activity);
        message.setText(activity.getString(DrmResouce.getIdByName(activity,
                "string", "drm_message_dialog_loading")));
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        msgLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        msgLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        // The text spans from the parent's left edge to the spinner's left side, so long text
        // wraps instead of running under the spinner. The right margin leaves an 8dp gap.
        msgLayout.addRule(RelativeLayout.LEFT_OF,pb.getId());
        Log.d("","progress.getId(): "+pb.getId());
        msgLayout.rightMargin = messageRightMargin;
        layout.addView(message, msgLayout);
        AlertDialog dialog = new Builder(activity).setView(layout).create();
        // Only outside touches are blocked; the back key can still cancel the dialog and fire the
        // listener below.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The runnable runs on the handler's thread after the cancel callback returns, not
                // inside it.
                handler.post(runnable);
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Unlike the other show methods, this one passes a URL through, so the user gets a download
     * prompt rather than a plain error.
     */
    public static void showHiAppOrGameBoxNotInstalledDialog(
            final Activity activity, final String url, final Handler handler,
            final Runnable run) {
        int resourceId = DrmResouce.getIdByName(activity,
                "string", "drm_message_dialog_hiapp_not_installed");
        showNeedDownloadDailog(activity, resourceId, url, handler, run);
    }

    /**
     * This and the wrappers below differ only in the string name they resolve before delegating to
     * showCommonErrorDailog.
     */
    public static void showGetDrmSignFailedDialog(final Activity activity,
            final Handler handler, final Runnable run) {
        int resourceId = DrmResouce.getIdByName(activity,
                "string", "drm_message_dialog_get_drm_sign_failed");
        showCommonErrorDailog(activity, resourceId, handler, run);
    }

    public static void showGetDrmSignFailedNoInternetDialog(
            final Activity activity, final Handler handler, final Runnable run) {
        int resourceId = DrmResouce.getIdByName(activity,
                "string", "drm_message_dialog_get_drm_sign_failed_no_internet");
        showCommonErrorDailog(activity, resourceId, handler, run);
    }

    public static void showHiAppProtocalNotAgreedDialog(final Activity activity,
            final Handler handler, final Runnable run) {
        int resourceId = DrmResouce.getIdByName(activity,
                "string", "drm_message_dialog_hiapp_not_agreed");
        showCommonErrorDailog(activity, resourceId, handler, run);
    }

    public static void showGameBoxProtocalNotAgreedDialog(
            final Activity activity, final Handler handler, final Runnable run) {
        int resourceId = DrmResouce.getIdByName(activity,
                "string", "drm_message_dialog_gamebox_not_agreed");
        showCommonErrorDailog(activity, resourceId, handler, run);
    }

    public static void showCheckFailedDialog(final Activity activity,
            final Handler handler, final Runnable run) {
        int resourceId = DrmResouce.getIdByName(activity,
                "string", "drm_message_dialog_check_failed");
        showCommonErrorDailog(activity, resourceId, handler, run);
    }

    public static void showUserInterruptDialog(final Activity activity,
            final Handler handler, final Runnable run) {
        int resourceId = DrmResouce.getIdByName(activity,
                "string", "drm_message_dialog_user_interrupt");
        showCommonErrorDailog(activity, resourceId, handler, run);
    }

    public static void showNotLoggedDialog(final Activity activity,
            final Handler handler, final Runnable run) {
        int resourceId = DrmResouce.getIdByName(activity,
                "string", "drm_message_dialog_not_logged");
        showCommonErrorDailog(activity, resourceId, handler, run);
    }

    /**
     * Cancelling finishes the activity and never posts run. Only the OK button opens the URL and
     * then posts run. There is no null or finishing check here, unlike showCommonErrorDailog.
     */
    public static void showNeedDownloadDailog(final Activity activity,
            final int resourceId, final String url, final Handler handler,
            final Runnable run) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                new Builder(activity)
                .setMessage(resourceId)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        activity.finish();
                    }
                })
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                Intent gotoMarket = new Intent(
                                        Intent.ACTION_VIEW, Uri.parse(url));
                                activity.startActivity(gotoMarket);
                                // Posted only after startActivity returns, so the continuation
                                // follows the launch of the viewer.
                                handler.post(run);
                            }
                        }).create().show();
            }
        });
    }

    public static void showCommonErrorDailog(final Activity activity,
            final int resourceId, final Handler handler, final Runnable run) {
        // If the activity is null or finishing, no dialog is shown and run is never posted, so the
        // caller gets no continuation.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancel and OK post the same run, so the caller sees one continuation however the
                // dialog is closed.
                new Builder(activity).setMessage(resourceId)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        handler.post(run);
                    }
                }).setPositiveButton(android.R.string.ok, 
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.post(run);
                            }
                        }).create().show();
            }

        });

    }
}
