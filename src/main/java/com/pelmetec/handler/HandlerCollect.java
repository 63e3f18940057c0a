/*
 * Holds static Handlers that each cast the message's obj to a JSONObject and pass it to the
 * matching SDKcall method. Senders must put a JSONObject, or null, in obj. The no-argument Handler
 * constructor binds each one to the Looper of the thread that first initializes this class, so
 * that thread needs a Looper.
 */
package com.pelmetec.handler;

import android.os.Handler;
import android.os.Message;

import com.pelmetec.sdk.SDKcall;

import org.json.JSONObject;

public class HandlerCollect {
	// 初始化
	public static Handler handle_init = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any obj that is not a JSONObject throws ClassCastException here; null passes through
			// to SDKcall as null.
			JSONObject jsonobj = (JSONObject) msg.obj;
			SDKcall.getinstance().init(jsonobj);
		}
	};

	// 登录
	public static Handler handler_login = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonobj =(JSONObject) msg.obj;
			SDKcall.getinstance().login(jsonobj);
		}
	};
	// 登出
	public static Handler handler_logout = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonobj=(JSONObject) msg.obj;
			SDKcall.getinstance().logout(jsonobj);
		}
	};

	public static Handler handler_test=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonobj=(JSONObject) msg.obj;
			SDKcall.getinstance().test(jsonobj);
		}
	};
	
	public static Handler handler_requestpermission=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonobj=(JSONObject) msg.obj;
			SDKcall.getinstance().Request_permission(jsonobj);
		}
	};
}
