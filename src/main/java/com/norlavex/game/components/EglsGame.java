/*
 * Static entry points for the host activity. Lifecycle, key and script calls go straight to the
 * EglsGameHelper singleton, and permission results go to PermissionUtil. The game-type checks read
 * EglsGameBase.gameType. The script-name fields are public and non-final, so other code can read
 * or reassign them at runtime.
 */
package com.norlavex.game.components;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.norlavex.game.interfaces.EglsGameInitCallback;
import com.norlavex.support.utils.PermissionUtil;

/**
 * EGLS游戏Jar
 */
public class EglsGame {
	
	/**
	 * Default names of callback scripts; the pay, video, share, activity and exit names start out
	 * empty.
	 */
	public static String loginCallbackScript = "Channel_login_callback";
	public static String logoutCallbackScript = "Channel_logout_callback";
	public static String payCallbackScript = "";
	public static String videoCallbackScript = "";
	public static String shareCallbackScript = "";
	public static String operationCallbackScript = "Device_operation_callback";
	public static String activityCallbackScript = "";
	public static String backPressCallbackScript = "System_back_sdk";
	public static String exitScript = "";

	public static void initApplication(Application application, int sdkType, String sdkVersion, String clientVersion) {
		EglsGameHelper.getInstance().initApplication(application, sdkType, sdkVersion, clientVersion);
	}
	public static void onCreate(Activity activity, EglsGameMessager messager, EglsGameInitCallback listener) {
		EglsGameHelper.getInstance().onCreate(activity, messager, listener);
	}
	public static void onResume(Activity activity) {
		EglsGameHelper.getInstance().onResume(activity);
	}
	public static void onPause(Activity activity) {
		EglsGameHelper.getInstance().onPause(activity);
	}
	public static void onStop(Activity activity) {
		EglsGameHelper.getInstance().onStop(activity);
	}
	public static void onDestroy(Activity activity) {
		EglsGameHelper.getInstance().onDestroy(activity);
	}
	public static void onNewIntent(Activity activity, Intent intent) {
		EglsGameHelper.getInstance().onNewIntent(activity, intent);
	}
	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		PermissionUtil.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
	}
	/**
	 * The key methods return the helper's result unchanged; the activity passes it on as its own
	 * return value to report whether the event was consumed.
	 */
	public static boolean onKeyDown(int keyCode, KeyEvent event) {
		return EglsGameHelper.getInstance().onKeyDown(keyCode, event);
	}
	public static boolean onKeyUp(int keyCode, KeyEvent event) {
		return EglsGameHelper.getInstance().onKeyUp(keyCode, event);
	}
	public static boolean dispatchKeyEvent(KeyEvent event) {
		return EglsGameHelper.getInstance().dispatchKeyEvent(event);
	}
	
	/**
	 * Forwards the script name and its data string unchanged.
	 */
	public static void runScript(String nativeScriptName, String nativeData) {
		EglsGameHelper.getInstance().runScript(nativeScriptName, nativeData);
	}
	
	/**
	 * gameType comes from app meta-data in EglsGameBase.init(). Its default is TYPE_GAME_NORMAL,
	 * so both checks return false until init() has run.
	 */
	public static boolean isArmedWarriorsGame() {
		return EglsGameBase.gameType == EglsGameBase.TYPE_GAME_ARMED_WARRIORS;
	}
	public static boolean isMobaGame() {
		return EglsGameBase.gameType == EglsGameBase.TYPE_GAME_MOBA;
	}
}
