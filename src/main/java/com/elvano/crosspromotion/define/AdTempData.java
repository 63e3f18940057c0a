/*
 * Static fields are the only channel between the game and the ad screens: the game sets them and
 * then starts a screen, which reads them when created and toggles adLock. Values stay until
 * overwritten, so every ad must set each field it relies on.
 */
package com.elvano.crosspromotion.define;

import com.elvano.crosspromotion.callback.GameRewardCallBack;
import com.elvano.crosspromotion.enumeration.AdTaskState;

/**
 * The ad to show next, set by the game before it starts an ad activity.
 */
public class AdTempData {
	//true为横屏,false为竖屏
	public static boolean gameactivity_orientation = true;
	//倒计时开始值及是否显示
	public static int ad_Countdown_startvalue = 10;
	public static boolean ad_Countdown_switch = true;
	//广告图片文件名,位于AdConstantData.getAdPath下
	public static String adres_name = "";
	//广告显示中为true
	public static boolean adLock = false;
	/**
	 * Opened in a browser when the plain image ad, or a Download task ad, is clicked.
	 */
	public static String ad_redirect_url = "";
	public static String ad_res_id = "";
	public static AdTaskState TaskbtnState = AdTaskState.Download;
	public static GameRewardCallBack gameRewardCallBack = null;
	/**
	 * Passed with item_count to gameRewardCallBack on a Reward click.
	 */
	public static String item_id = "";
	public static int item_count = 0;
}
