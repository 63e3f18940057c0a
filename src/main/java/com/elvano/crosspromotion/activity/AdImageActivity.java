/*
 * Shows a full-screen image ad from a file in the ad directory, scaled to the screen, with the
 * orientation taken from AdTempData. onCreate reads every setting from static AdTempData fields,
 * sets adLock once the image loads, and starts a one-second Timer. The TimerTask hands each tick
 * to a main-thread Handler, which counts down and then reveals the close button. The close button,
 * an image click and the back key each finish the activity and clear adLock, and onDestroy stops
 * the Timer.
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
import com.elvano.crosspromotion.util.BitmapUtil;
import com.elvano.crosspromotion.util.HttpUtil;
import com.elvano.crosspromotion.util.OpenBrowserUtil;
import com.elvano.crosspromotion.util.RUtil;
import com.elvano.crosspromotion.util.ToastShowUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class AdImageActivity extends Activity {
	private ImageButton closebtn;
	private ImageButton adImagebtn;
	private ImageButton adImagebtnlandscape;
	private ImageButton adImagebtnportrait;
	/**
	 * Seconds left on the countdown; the 10 is always replaced in onCreate by
	 * AdTempData.ad_Countdown_startvalue.
	 */
	private int Countdown = 10;
	
	private TextView Countdowntextview;
	
	/**
	 * Created with the activity, so its thread exists even when no task is scheduled; onDestroy
	 * cancels it in every case.
	 */
	private final Timer timer = new Timer();
	
	private AdImageActivity adImageActivity;
	
	protected void onCreate(Bundle savedInstanceState) {
		adImageActivity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(RUtil.getLayoutRes(adImageActivity, "activity_adimage"));
		// The same flag later picks which image button is used and which base size the scale is
		// computed against.
		if (AdTempData.gameactivity_orientation)
		{
			//横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else
		{//竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		Countdowntextview = findViewById(RUtil.getIdRes(adImageActivity, "adimageCountdowntextview"));
		closebtn = findViewById(RUtil.getIdRes(adImageActivity, "adimageclosebtn"));
		adImagebtnlandscape = findViewById(RUtil.getIdRes(adImageActivity, "adimagelandscape"));
		adImagebtnportrait = findViewById(RUtil.getIdRes(adImageActivity, "adimageportrait"));
		
		//区分横屏和竖屏
		if (AdTempData.gameactivity_orientation)
		{
			//横屏
			adImagebtn = findViewById(RUtil.getIdRes(adImageActivity, "adimagelandscape"));
			adImagebtnportrait.setVisibility(View.INVISIBLE);
		} else
		{
			//竖屏
			adImagebtn = findViewById(RUtil.getIdRes(adImageActivity, "adimageportrait"));
			adImagebtnlandscape.setVisibility(View.INVISIBLE);
		}
		
		Countdown = AdTempData.ad_Countdown_startvalue;
		
		// With the switch off only the number is hidden; the countdown still runs, so the close
		// button appears after the same delay.
		if (AdTempData.ad_Countdown_switch)
		{
			Countdowntextview.setText(String.valueOf(Countdown));
		} else
		{
			Countdowntextview.setVisibility(View.INVISIBLE);
		}
		
		//在启动显示时候关闭
		closebtn.setVisibility(View.INVISIBLE);
		// finish() only queues the close, so adLock is cleared right after it, in the same click.
		closebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				AdTempData.adLock = false;
			}
		});
		
		//添加图片广告
		File adimagepath = new File(AdConstantData.getAdPath(adImageActivity)+AdTempData.adres_name);
		// A missing file closes the activity at once, without setting adLock or starting the
		// countdown.
		if (!adimagepath.exists())
		{
			ToastShowUtil.show(adImageActivity, "AdImage资源图片不存在");
			adImageActivity.finish();
		} else
		{
			// Both branches build the same path, so orientation does not change which file is
			// read.
			Bitmap bm=null;
			//区分横屏和竖屏
			if (AdTempData.gameactivity_orientation)
			{
				//横屏
				String landscapefilePath = AdConstantData.getAdPath(adImageActivity)+AdTempData.adres_name;
				bm = BitmapUtil.getLoacalBitmap(landscapefilePath);
			} else
			{
				//竖屏
				String portraitfilepath = AdConstantData.getAdPath(adImageActivity)+AdTempData.adres_name;
				bm = BitmapUtil.getLoacalBitmap(portraitfilepath);
			}
			// A null bitmap means the file could not be decoded; the activity closes just as it
			// does for a missing file.
			if (null == bm)
			{
				ToastShowUtil.show(adImageActivity, "获取图片失败");
				adImageActivity.finish();
			} else
			{
				// adLock is set only here, once an image is ready to show; every exit path below
				// clears it again.
				AdTempData.adLock = true;
				DisplayMetrics dm = new DisplayMetrics();
				@SuppressWarnings("deprecation")
				Drawable drawable = new BitmapDrawable(bm);
				adImagebtn.setBackground(drawable);
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				
				ToastShowUtil.show(this, dm.widthPixels+" "+dm.heightPixels);
				// Scales against a 960x540 base in landscape or 540x960 in portrait, taking the
				// smaller axis ratio so the whole image fits. E.g. a 2400x1080 landscape screen
				// gives min(1080/540, 2400/960) = min(2.0, 2.5) = 2.0.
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
				adImagebtn.setScaleX(adscale);
				adImagebtn.setScaleY(adscale);
				
				// A click opens ad_redirect_url, reports the click for ad_res_id asynchronously
				// with an empty callback so the reply is ignored, then closes.
				adImagebtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ToastShowUtil.show(adImageActivity, "图片被点击");
						//跳转浏览器
						OpenBrowserUtil.openurl(adImageActivity, AdTempData.ad_redirect_url);
						//上报 CLICK 事件
						HttpUtil.httpAsynRequest(HttpUtil.Post, "http://ads.example/api/click", HttpUtil.handleCLICKADAdHttpPostParm(AdTempData.ad_res_id), 10000, new HttpCallBack() {
							
							@Override
							public void httpCallBack(String result) {
								
							}
						});
						//finish此activity
						finish();
						AdTempData.adLock = false;
					}
				});
				
				//开启倒计时
				timer.schedule(task, 1000, 1000);
			}
		}
	}
	
	/**
	 * Built on the main thread with the activity, so handleMessage runs where views may be
	 * changed. E.g. a start value of 3 shows 3, then 2 after 1 s and 1 after 2 s; at 3 s the task
	 * stops, the number hides and the close button appears above the image.
	 */
	Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (Countdown <= 1)
            {
            	//倒计时为0
            	task.cancel();
            	Countdowntextview.setVisibility(View.INVISIBLE);
            	//发送关闭按钮显示
            	closebtn.setVisibility(View.VISIBLE);
            	closebtn.bringToFront();
            } else
            {
            	Countdown--;
            	Countdowntextview.setText(String.valueOf(Countdown));
            }
       }
	};
	
	/**
	 * Runs on the Timer's own thread, so it only posts a message and leaves all view work to
	 * handler.
	 */
	TimerTask task = new TimerTask() {
        public void run() {
             Message message = new Message();
             message.what = 1;
             handler.sendMessage(message);
        }
	};
	
	/**
	 * Cancelling the Timer discards the scheduled task, so no further ticks are posted once the
	 * views are gone.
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
			finish();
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
