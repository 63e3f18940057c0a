/*
 * Lazily created singleton bridge whose onCreate adds a "requestpermission" entry to the handler
 * map that SDKBase fills with its base names. Request_permission reads every permission the app
 * declares, keeps those gameActivity currently lacks, and requests them together with request code
 * 1. gameActivity must be set before it is called.
 */
package com.pelmetec.sdk;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.pelmetec.handler.HandlerCollect;
import com.pelmetec.unitycall.SDKBase;

import java.util.ArrayList;

import org.json.JSONObject;

public class SDKcall  extends SDKBase{
	private static SDKcall instance = null;
	
	public static SDKcall getinstance() {
		if (null == instance) {
			instance = new SDKcall();
		}
		return instance;
	}
	
	private SDKcall() {
		
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		addhandlerMap("requestpermission",HandlerCollect.handler_requestpermission);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void test(JSONObject jsonparm) {
		
	}
	
	//请求所有声明过但尚未授予的权限
	public void Request_permission(JSONObject jsonparm) {
		// Runtime permission checks start at API 23; below that nothing is requested.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
		  try {
		    PackageManager pm = gameActivity.getPackageManager();
		    PackageInfo pi = pm.getPackageInfo(gameActivity.getPackageName(), PackageManager.GET_PERMISSIONS);
		    ArrayList<String> permiss_array = new ArrayList<String>();
		    // Any error while reading the package or requesting permissions ends the method
		    // quietly through the catch below.
		    for (String p : pi.requestedPermissions) {
		        if (gameActivity.checkSelfPermission(p) == PackageManager.PERMISSION_DENIED) {
		        	permiss_array.add(p);
		        }
		    }
		    
		    if (permiss_array.size() > 0) {
		    	String[] requestedPermissions = permiss_array.toArray(new String[permiss_array.size()]);
			    if (requestedPermissions != null) {
			        gameActivity.requestPermissions(requestedPermissions, 1);
			    }
		    }
		    
		  } catch (Throwable e) { }
		}
	}
}
