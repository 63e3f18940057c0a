/*
 * Shows a full-screen task image ad whose click action depends on AdTempData.TaskbtnState. In the
 * Download state a click opens the ad link and reports the click. In the Reward state a click
 * passes the configured item to the game's reward callback. Orientation, file name and countdown
 * settings come from static AdTempData fields. adLock is set once the bitmap loads, and a
 * one-second Timer drives a main-thread Handler countdown that ends by revealing the close button.
 * The close button, a handled image click and the back key each finish the activity and clear
 * adLock.
 */
package com.elvano.crosspromotion.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvano.crosspromotion.callback.HttpCallBack;
import com.elvano.crosspromotion.define.AdConstantData;
import com.elvano.crosspromotion.define.AdTempData;
import com.elvano.crosspromotion.enumeration.AdTaskState;
import com.elvano.crosspromotion.util.BitmapUtil;
import com.elvano.crosspromotion.util.HttpUtil;
import com.elvano.crosspromotion.util.OpenBrowserUtil;
import com.elvano.crosspromotion.util.RUtil;
import com.elvano.crosspromotion.util.ToastShowUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class AdTaskImageActivity extends Activity {
	/**
	 * Starts as Download but is always replaced in onCreate by AdTempData.TaskbtnState.
	 */
	private AdTaskState TaskbtnState = AdTaskState.Download;
	private ImageButton Closebtn;
	private ImageButton adTaskbtn;
	private ImageButton adTaskimagelandscape;
	private ImageButton adTaskimageportrait;
	private TextView Countdowntextview;
	/**
	 * Seconds left on the countdown, loaded from AdTempData.ad_Countdown_startvalue.
	 */
	private int CountdowntextviewValue;
	
	/**
	 * Created with the activity, so its thread exists even if loading fails; onDestroy cancels it
	 * in every case.
	 */
	private final Timer timer = new Timer();
	
	/**
	 * The same object as this, stored so the anonymous listeners can finish it.
	 */
	private Activity adTaskImageActivity;

	protected void onCreate(Bundle savedInstanceState) {
		adTaskImageActivity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(RUtil.getLayoutRes(adTaskImageActivity, "activity_adtaskimage"));
		TaskbtnState = AdTempData.TaskbtnState;
		
		//设置横屏还是竖屏
		if (AdTempData.gameactivity_orientation)
		{
			//横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		Countdowntextview = findViewById(RUtil.getIdRes(adTaskImageActivity, "adTaskimageCountdowntextview"));
		Closebtn = findViewById(RUtil.getIdRes(adTaskImageActivity, "adTaskimageclosebtn"));
		// Both orientation buttons come from the layout; adTaskbtn aliases the one matching
		// gameactivity_orientation and the other is hidden.
		adTaskimagelandscape = findViewById(RUtil.getIdRes(adTaskImageActivity, "adTaskimagelandscape"));
		adTaskimageportrait = findViewById(RUtil.getIdRes(adTaskImageActivity, "adTaskimageportrait"));
		
		//区分横屏和竖屏
		if (AdTempData.gameactivity_orientation)
		{
			//横屏
			adTaskbtn = findViewById(RUtil.getIdRes(adTaskImageActivity, "adTaskimagelandscape"));
			adTaskimageportrait.setVisibility(View.INVISIBLE);
		} else
		{
			//竖屏
			adTaskbtn = findViewById(RUtil.getIdRes(adTaskImageActivity, "adTaskimageportrait"));
			adTaskimagelandscape.setVisibility(View.INVISIBLE);
		}
		
		CountdowntextviewValue = AdTempData.ad_Countdown_startvalue;
		
		// With the switch off only the number is hidden; the countdown still runs and reveals the
		// close button on schedule.
		if (AdTempData.ad_Countdown_switch)
		{
			Countdowntextview.setText(String.valueOf(CountdowntextviewValue));
		} else
		{
			Countdowntextview.setVisibility(View.INVISIBLE);
		}
		
		//添加图片广告
		DisplayMetrics dm = new DisplayMetrics();
		
		String imagefilePath;
		File adtaskimagepath = new File(AdConstantData.getAdPath(adTaskImageActivity)+AdTempData.adres_name);
		// A missing file closes the activity at once, without setting adLock or starting the
		// countdown.
		if (!adtaskimagepath.exists())
		{
			ToastShowUtil.show(adTaskImageActivity, "AdTaskImage资源图片不存在");
			adTaskImageActivity.finish();
		} else
		{
			// The same file is used in either orientation; only the button and the scale base
			// differ.
			imagefilePath = AdConstantData.getAdPath(adTaskImageActivity)+AdTempData.adres_name;
			ToastShowUtil.show(adTaskImageActivity, "adtaskimagepath:"+imagefilePath);
			Bitmap bm = BitmapUtil.getLoacalBitmap(imagefilePath);
			// A null bitmap means decoding failed, and the activity closes as for a missing file.
			if (null == bm)
			{
				ToastShowUtil.show(adTaskImageActivity, "获取图片失败");
				adTaskImageActivity.finish();
			} else
			{
				// adLock is set only here, once an image is ready to show.
				AdTempData.adLock = true;
				@SuppressWarnings("deprecation")
				Drawable drawable = new BitmapDrawable(bm);
				adTaskbtn.setBackground(drawable);
				getWindowManager().getDefaultDisplay().getMetrics(dm);//得到屏幕分辨率,根据dm大小缩放图片
				
				ToastShowUtil.show(this, dm.widthPixels+" "+dm.heightPixels);
				// Scales against a 960x540 base in landscape or 540x960 in portrait, keeping the
				// smaller axis ratio so the image fits. E.g. a 1080x2340 portrait screen gives
				// min(2340/960, 1080/540) = min(2.4375, 2.0) = 2.0.
				float adscale;
				//区分横屏和竖屏
				if (AdTempData.gameactivity_orientation)
				{
					//横屏
					adscale = getmin((float)dm.heightPixels/540, (float)dm.widthPixels/960);
				} else
				{
					adscale = getmin((float)dm.heightPixels/960, (float)dm.widthPixels/540);
				}
				adTaskbtn.setScaleX(adscale);
				adTaskbtn.setScaleY(adscale);
				
				//在启动显示时候关闭
				Closebtn.setVisibility(View.INVISIBLE);
				// Hidden until the countdown ends; clicking it closes the ad and clears adLock.
				Closebtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						adTaskImageActivity.finish();
						AdTempData.adLock = false;
					}
				});
				
				// Any state other than Download or Reward leaves the image without a listener, so
				// only the close button or the back key dismisses the ad.
				switch (TaskbtnState) {
				case Download:
					// Opens ad_redirect_url, reports the click for ad_res_id asynchronously with
					// an empty callback so the reply is ignored, then closes.
					adTaskbtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//跳转浏览器
							OpenBrowserUtil.openurl(adTaskImageActivity, AdTempData.ad_redirect_url);
							//上报 CLICK 事件
							HttpUtil.httpAsynRequest(HttpUtil.Post, "http://ads.example/api/click", HttpUtil.handleCLICKADAdHttpPostParm(AdTempData.ad_res_id), 10000, new HttpCallBack() {
								
								@Override
								public void httpCallBack(String result) {
									
								}
							});
							adTaskImageActivity.finish();
							AdTempData.adLock = false;
						}
					});
					break;
				case Reward:
					// A registered gameRewardCallBack receives item_id and item_count. Without
					// one, a toast is shown instead. The ad closes and adLock is cleared in both
					// cases.
					adTaskbtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (null != AdTempData.gameRewardCallBack)
							{
								AdTempData.gameRewardCallBack.receiveReward(AdTempData.item_id,AdTempData.item_count);
								adTaskImageActivity.finish();
								AdTempData.adLock = false;
							} else
							{
								ToastShowUtil.show(adTaskImageActivity, "游戏没有注册奖励回调");
								adTaskImageActivity.finish();
								AdTempData.adLock = false;
							}
						}
					});
					break;
				default:
					break;
				}
				// Scheduled only after a successful load: the first tick comes after 1 s, then one
				// every 1 s.
				timer.schedule(task, 1000, 1000);
			}
		}
	}
	
	/**
	 * Built on the main thread with the activity, so handleMessage may change views. E.g. a start
	 * value of 3 shows 3, then 2 after 1 s and 1 after 2 s; at 3 s the number hides and the close
	 * button appears above the image.
	 */
	Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The countdown stops at 1 rather than 0; cancelling the task ends the ticks, and
            // onDestroy ends the Timer thread.
            if (CountdowntextviewValue <= 1)
            {
            	//倒计时为0
            	task.cancel();
            	Countdowntextview.setVisibility(View.INVISIBLE);
            	//发送关闭按钮显示
            	Closebtn.setVisibility(View.VISIBLE);
            	Closebtn.bringToFront();
            } else
            {
            	CountdowntextviewValue--;
            	Countdowntextview.setText(String.valueOf(CountdowntextviewValue));
            }
       }
	};
	
	/**
	 * Runs on the Timer thread, so it only posts a message and leaves view changes to handler.
	 */
	TimerTask task = new TimerTask() {
        public void run() {
             Message message = new Message();
             message.what = 1;
             handler.sendMessage(message);
        }
	};
	
	/**
	 * Cancelling the Timer discards the scheduled task, so no further ticks are posted after the
	 * activity ends.
	 */
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
	
	/**
	 * Back finishes and clears adLock; false is returned for every key, reporting the event as
	 * unhandled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			adTaskImageActivity.finish();
			AdTempData.adLock = false;
		}
		return false;
	}
	
	/**
	 * getIdentifier returns 0 when no drawable with that name exists in this app's package.
	 */
	public Bitmap getRes(String name){     
	    ApplicationInfo appInfo = getApplicationInfo();     
	    int resID = getResources().getIdentifier(name,"drawable",
	            appInfo.packageName);     
	    return BitmapFactory.decodeResource(getResources(),resID);     
	} 
	
	/**
	 * Returns the smaller argument; on a tie a is returned.
	 */
	private float getmin(float a,float b)
	{
		if (a>b)
		{
			return b;
		} else
		{
			return a;
		}
	}
}
