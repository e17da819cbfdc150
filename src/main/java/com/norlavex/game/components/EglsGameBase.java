/*
 * Holds the game's global static settings and sets up the activity they apply to. init() reads the
 * game type, SDK exit, native stop and Google OBB flags from app meta-data. It also starts an
 * orientation listener that flips between the two landscape directions, keeps the screen on and
 * routes the volume keys to music. The unzip-done flag is stored separately through FileUtil, so
 * it outlives the process.
 */
package com.norlavex.game.components;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FileUtil;

import java.io.File;

/**
 * Game组件的API基类
 */
public class EglsGameBase {

	/**
	 * 游戏SO文件
	 */
	public static File soFile = null;
	/**
	 * 运行权限
	 */
	public static final String[] scriptPermissionNames = new String[]{"", Manifest.permission.RECORD_AUDIO};


	public static final int CODE_OPERATION_SCREEN_SHOT = 0;
	
	/**
	 * WIFI状态
	 */
	public static boolean STATUS_WIFI = false;
	/**
	 * 移动数据状态
	 */
	public static boolean STATUS_MOBILE = false;
	/**
	 * 网络连通状态
	 */
	public static boolean STATUS_CONNECTION = false;
	/**
	 * 游戏类型
	 */
	public static int gameType = EglsGameBase.TYPE_GAME_NORMAL;
	/**
	 * 普通游戏
	 */
	public static final int TYPE_GAME_NORMAL = 0;
	/**
	 * 军武游戏
	 */
	public static final int TYPE_GAME_ARMED_WARRIORS = 1;
	/**
	 * MOBA游戏
	 */
	public static final int TYPE_GAME_MOBA = 2;
	/**
	 * 是否使用SDK退出游戏方法
	 */
	public static boolean isUseSDKExitMethod = false;
	/**
	 * 游戏背景图
	 */
	public static int bgImageId = 0;
	/**
	 * 是否使用谷歌OBB动态加载包
	 */
	public static boolean googleObbEnable = false;
	/**
	 * 开启游戏请求广播
	 */
	public static final int CODE_REQUEST_START_NOTIFY = 1;
	/**
	 * 关闭游戏请求广播
	 */
	public static final int CODE_REQUEST_END_NOTIFY = 2;
	/**
	 * 广播内容
	 */
	public static final String ACTION_RECEIVER_WATCHER_LOG = "com.norlavex.agm.ACTION_RECEIVER_WATCHER_LOG";
	/**
	 * 游戏朝向监听
	 */
	public static OrientationEventListener orientationEventListener = null;

	public static void init(final Activity activity) {
		//游戏类型
		gameType = AppUtil.getAppMeta(activity).getInt("game_type", TYPE_GAME_NORMAL);
		//是否使用SDK退出游戏方法
		isUseSDKExitMethod = AppUtil.getAppMeta(activity).getBoolean("use_sdk_exit_method", false);
		//是否使用Native停止
		isUseNativeStop = AppUtil.getAppMeta(activity).getBoolean("is_use_native_stop", false);
		//是否开启谷歌OBB
		googleObbEnable = AppUtil.getAppMeta(activity).getBoolean("isEnableUseGoogleObb", false);
		// The second key wins: its default is the value just read, so isEnableUseGoogleObb applies
		// only when AGM_GOOGLE_OBB_ENABLE is absent.
		googleObbEnable = AppUtil.getAppMeta(activity).getBoolean("AGM_GOOGLE_OBB_ENABLE", googleObbEnable);

		//屏幕旋转监听
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			orientationEventListener = new OrientationEventListener(activity) {
				@Override
				public void onOrientationChanged(int orientation) {
					// The flag is re-read from meta-data on every sensor event, and any exception
					// while reading it counts as rotation allowed.
					boolean isCloseRotation = false;
					try {
						isCloseRotation = AppUtil.getAppMeta(activity).getBoolean("EGLS_IS_CLOSE_ROTATION", false);
					} catch (Exception e) {
					}
					// 在正反横屏之间切换
					if (!isCloseRotation) {
						// Only fixed landscape requests are flipped. Landscape with the device at
						// 70 to 110 degrees switches to reverse landscape, and reverse landscape
						// at 250 to 290 degrees switches back; any other requested orientation is
						// left alone.
						if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
							if (orientation >= 70 && orientation <= 110) {
								activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
							}
						} else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
							if (orientation >= 250 && orientation <= 290) {
								activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							}
						}
					}
				}
			};
			// Without a usable orientation sensor, the listener is created but never enabled.
			if (orientationEventListener.canDetectOrientation()){
				orientationEventListener.enable();
			}
		}
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * 解压完成
	 */
	public static void setUnziped(boolean flag) {
		// The flag is stored as the string true or false under the key isUnziped.
		FileUtil.setSPString(EglsSupport.getInstance().getApplication(), "isUnziped", String.valueOf(flag));
	}
	
	/**
	 * 是否解压完成
	 */
	public static boolean isUnziped() {
		// A missing value defaults to "false", and Boolean.parseBoolean treats any stored text
		// other than true, in any case, as false.
		return Boolean.parseBoolean(FileUtil.getSPString(EglsSupport.getInstance().getApplication(), "isUnziped", "false"));
	}

	/**
	 * 是否使用Native停止
	 */
	public static boolean isUseNativeStop = false;
	
	public enum AGMGameLocale {def, zh_CN, en_US, zh_TW, ko_KR, ja_JP, en_GB, ru_RU, de_DE, ar_AE, fr_FR, pt_BR, th_TH, ar_IQ, id_ID, vi_VN}
}
