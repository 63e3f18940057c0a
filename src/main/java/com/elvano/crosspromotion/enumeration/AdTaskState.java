/*
 * Chosen per ad through AdTempData.TaskbtnState, where Download is the default.
 */
package com.elvano.crosspromotion.enumeration;

/**
 * What a click on the task image ad does: open the download link, or hand the reward to the game.
 */
public enum AdTaskState {
	Download,
	Reward
}
