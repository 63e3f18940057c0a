/*
 * Hosts the Unity player and forwards each lifecycle callback to the SDKcall singleton after the
 * superclass has handled it.
 */
package com.pelmetec.game;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerNativeActivity;
import com.pelmetec.sdk.SDKcall;

public class GameActivity extends UnityPlayerNativeActivity{
	/**
	 *覆写onCreate，把当前Activity交给SDKcall并通知其onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The activity reference is stored before SDKcall.onCreate runs, so SDK code can use it
		// from that first callback onward.
		SDKcall.getinstance().gameActivity= this;
		SDKcall.getinstance().onCreate();
	}
	@Override
	protected void onStart() {
		super.onStart();
		SDKcall.getinstance().onStart();
	}
	@Override
	protected void onResume() {
		super.onResume();
		SDKcall.getinstance().onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		SDKcall.getinstance().onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
		SDKcall.getinstance().onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SDKcall.getinstance().onDestroy();
	}
}
