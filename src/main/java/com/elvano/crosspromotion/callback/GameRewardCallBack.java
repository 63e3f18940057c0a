/*
 * Single-method callback through which an ad screen passes AdTempData's item_id and item_count to
 * the game.
 */
package com.elvano.crosspromotion.callback;

/**
 * Registered by the game in AdTempData.gameRewardCallBack; called when a reward ad is clicked.
 */
public interface GameRewardCallBack {
	void receiveReward(String item_id, int item_count);
}
