/*
 * Single-method callback through which HttpUtil's background thread delivers its one result.
 */
package com.elvano.crosspromotion.callback;

/**
 * Receives the response text of an asynchronous request, or null when the request failed.
 */
public interface HttpCallBack {
	void httpCallBack(String result);
}
