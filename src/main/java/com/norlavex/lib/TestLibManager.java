/*
 * Builds a new EglsGameMessager on every call. Its handleMessage runs the base class handling
 * first, then switches on the command id, which has only a default branch.
 */
package com.norlavex.lib;

import android.app.Activity;

import com.norlavex.game.bean.EglsGameCommander;
import com.norlavex.game.components.EglsGameMessager;

public class TestLibManager {

	public static final int MESSAGE_EXTRA = 1100;

	public static EglsGameMessager getEglsGameMessager() {
		return new EglsGameMessager() {
			@Override
			public void handleMessage(Activity activity, EglsGameCommander.GameCommand agmCmd) {
				super.handleMessage(activity, agmCmd);
				switch (agmCmd.getCommandId()) {
				default:
					break;
				}
			}
		};
	}
}
