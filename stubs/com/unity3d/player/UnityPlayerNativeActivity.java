package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's native player activity: a plain Activity, so that the game's activity
 * can extend it and run without the Unity engine.
 */
public class UnityPlayerNativeActivity extends Activity {
}
