/*
 * Names the Unity object and method that SDK callback messages are sent to.
 */
package com.pelmetec.sdk;

public class SDKconfig {
	//SDK回调函数结构:1.回调传参数  2.回调发送对象名称  3.回调函数名称
	public static final String callbackobjname = "XPluginCallback";
	
	//SDK回调函数名称
	public static final String callbackfunname = "CallBack";
}
