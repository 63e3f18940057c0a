/*
 * Base for a Unity-facing SDK bridge: it maps call names to Android Handlers, sends JSON replies
 * to Unity and offers empty lifecycle and login hooks for subclasses. onCreate fills the map with
 * the base names, and before that no name is routed; subclasses add more names through
 * addhandlerMap. onDestroy nulls gameActivity and the map, so no call may be routed or added after
 * it.
 */
package com.pelmetec.unitycall;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.pelmetec.handler.HandlerCollect;
import com.pelmetec.sdk.SDKconfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SDKBase {
	public Activity gameActivity;
	private Map<String, Handler> handlerMap = new HashMap<String, Handler>();
	
	//调用指定handler的方法
	private void unitycall(String funname,String jsonparmstr) {
		// An empty string gives a null JSON object instead of a parse, while malformed JSON prints
		// a trace and dispatches nothing. A matching handler gets a message with what 0 and the
		// JSON as obj, delivered 500 ms later on that handler's thread. An unknown name does
		// nothing.
		JSONObject jsonobj = null;
		if (jsonparmstr.length() > 0) {
			try {
				jsonobj = new JSONObject(jsonparmstr);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
		}
		//调用对应的方法
		Iterator<String> handlerIterator = handlerMap.keySet().iterator();
		while (handlerIterator.hasNext()) {
			String handlerkey = handlerIterator.next();
			if (handlerkey.equals(funname)) {
				//延迟500毫秒响应
				Message msg = handlerMap.get(handlerkey).obtainMessage(0, jsonobj);
				handlerMap.get(handlerkey).sendMessageDelayed(msg, 500);
				break;
			}
		}
	}
	
	//发送信息到Unity
	protected void SendUnityMessage(JSONObject jsonobj) {
		// The object is sent as a string to the callback method on the Unity object named in
		// SDKconfig.
		UnityPlayer.UnitySendMessage(SDKconfig.callbackobjname, SDKconfig.callbackfunname, jsonobj.toString());
	}
	
	//showlongtime:true为长显示,false为短暂显示
	protected void ToastShow(final String content,final boolean showlongtime) {
		// Posts to the UI thread so a toast can be requested from any thread.
		gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = null;
				if (showlongtime) {
					toast = Toast.makeText(gameActivity, content, Toast.LENGTH_LONG);
					toast.show();												
				} else {
					toast = Toast.makeText(gameActivity, content, Toast.LENGTH_SHORT);
					toast.show();					
				}
			}
		});
	}
	
	public void init(JSONObject jsonparm) { }
	//初始化完成
	protected void initFinish() { }
	//登录
	public void login(JSONObject jsonparm) { }
	//登录成功
	protected void loginsuccess() { }
	//登录失败
	protected void loginFail() { }
	//注销
	public void logout(JSONObject jsonparm) { }
	
	//创建 初始化handler
	public void onCreate() {
		inithandlerMap();
	}
	//回到游戏界面
	public void onStart() { }
	public void onResume() { }
	//离开游戏界面
	public void onPause() { }
	public void onStop() { }
	//销毁
	public void onDestroy() {
		disposevariable();
	}
	
	protected void disposevariable() {
		gameActivity = null;
		handlerMap = null;
	}
	
	private void inithandlerMap() {
		handlerMap.put("test", HandlerCollect.handler_test);
		handlerMap.put("init", HandlerCollect.handle_init);
		handlerMap.put("login", HandlerCollect.handler_login);
		handlerMap.put("logout", HandlerCollect.handler_logout);
	}
	
	//添加handler
	protected void addhandlerMap(String funname,Handler handler) {
		// An existing name is kept, so a subclass cannot replace a base handler this way.
		if (!handlerMap.containsKey(funname)) {
			handlerMap.put(funname, handler);
		}
	}
	
}
