package com.norlavex.lib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.norlavex.lib.debug.EglsDebugUtil;
import com.norlavex.lib.notification.EglsNotificationReceiver;
import com.norlavex.lib.notification.EglsRestartService;
import com.norlavex.lib.notification.EglsServiceUtil;
import com.norlavex.lib.tool.EglsAppInfo;
import com.norlavex.lib.tool.EglsDialogUtil;
import com.norlavex.lib.tool.EglsFileUtil;
import com.norlavex.lib.tool.NetConnReceiver;

import java.util.List;

/**
 * Singleton that ties the main Activity to the native engine. The Activity forwards its lifecycle
 * and key events here, and calls into native scripts go out through runScripts.
 */
public class EglsLibController {
	
	private static EglsLibController gLibController = null;

	/**
	 * These default to 0, so setLibStatusByScript sends "0@0@0" unless the setters run first.
	 */
	private int libVersion = 0;
	private int loginMode = 0;
	private int payMode = 0;
	private int gameType = 0;
	private boolean isNeedRedo = false;
	private boolean mIsCreateShortCut = false;
	private boolean mIsEnableNotification = false;
	private boolean isOpenNetConnMonitoring = false;

	private EglsLibInterface mLibInterface = null;
	private Activity mMainActivity = null;
	private EglsResourceManager mResourceManager = null;
	private EglsActivityContainer mActivityContainer = null;
	private NativeMessageHandler mNativeMessageHandler = null;
	private EglsInputKeyControl mInputKeyControl = null;

	private WakeLock mWakeLock = null;
	private int bgImageId = R.drawable.load_bg;
    private NetConnReceiver netConnReceiver = null;
	private OrientationEventListener mOrientationListener = null;

	private EglsLibController(Activity activity) {
		EglsDebugUtil.logPrint("--------------new EglsLibController-----------");

		mMainActivity = activity;
		// This cast cannot fail, because ShareInstance checks instanceof before it constructs the
		// controller.
		mLibInterface = (EglsLibInterface) mMainActivity;

		mResourceManager = EglsResourceManager.ShareInstance();
		mActivityContainer = EglsActivityContainer.ShareInstance();
		mInputKeyControl = EglsInputKeyControl.ShareInstance();
	}

	/**
	 * Creates the instance on first use from EglsAppInfo's main activity. It returns null, and
	 * caches nothing, when that activity is missing or does not implement EglsLibInterface.
	 * Callers must check for null, and a later call tries again.
	 */
	public static EglsLibController ShareInstance() {
		if(null == gLibController)
		{
			Activity activity = EglsAppInfo.getMainActivity();
			if(null == activity)
			{
				String warningString = "Warning!!!   MainActivity is null !";
				EglsDebugUtil.logPrint(warningString);
				return null;
			}
			if (!(activity instanceof EglsLibInterface)) {
				String warningString = "Warning!!! The MainActivity must implement EglsLibInterface";
				EglsDialogUtil.showToast(activity, warningString);
				return null;
			}
			gLibController = new EglsLibController(activity);
		}
		return gLibController;
	}
	
	public EglsLibInterface getLibInterface()
	{
		return mLibInterface;
	}

	public void enableShortCut(boolean isEnable) {
		mIsCreateShortCut = isEnable;
	}

	public void enableNotification(boolean isEnable) {
		mIsEnableNotification = isEnable;
	}

	public void runScripts(String scriptsName, String para) {
		EglsDebugUtil.logPrint("runScripts: " + scriptsName + "   para:" + para);
		EglsPlatformAndroid.nativeRunScript(scriptsName, para);
	}
	public void setLibStatusByScript()
	{
		Log.e("EglsLibController", "setLibStatusByScript : libVersion -> " + libVersion);
		// The payload is libVersion, loginMode and payMode joined by '@'; for example 2, 1 and 0
		// give "2@1@0".
		runScripts("integration_lib_set", libVersion + "@" + loginMode + "@" + payMode);
	}
	
	public void restartApp() {
		// The restart service is started before exiting. onCreate stops it again if it is still
		// running when the app comes back.
		EglsServiceUtil.startRestartService(mMainActivity, 1, EglsRestartService.class, "com.norlavex.lib.notification.EglsRestartService");
		exitGame();
	}

	/**
	 * val[0] is not read. val[1] is the URL and val[2] must parse as an int for the show-button
	 * extra. An optional val[3] of "false" keeps the URL as given; otherwise the URL is prefixed
	 * with the resource root path. Fewer than three elements, or a non-integer val[2], logs and
	 * returns.
	 */
	public void playVideo(String[] val) {
		if (val.length < 3) {
			EglsDebugUtil.logPrint("the video length is not enough");
			return;
		}
		boolean isExistFile = true;
		if (val.length > 3) {
			String isExist = val[3].toString();
			if ("false".equals(isExist)) {
				// the video is not stored locally
				isExistFile = false;
			}
		}
		String url;
		// the open play button
		int showbtn;
		try {
			url = val[1].toString();
			showbtn = Integer.parseInt(val[2]);
		} catch (Exception e) {
			EglsDebugUtil.logPrint("the video info is not error");
			return;
		}
		Intent intent = new Intent(mMainActivity, EglsVideoPlayActivity.class);
		String videoPath = url;
		if (isExistFile) {
			videoPath = EglsFileUtil.getResRootPath() + videoPath;
		}
		intent.putExtra("videourl", videoPath);
		intent.putExtra("isshowbtn", showbtn);

		// The result comes back to the main activity's onActivityResult with request code 111.
		mMainActivity.startActivityForResult(intent, 111);
	}
	
	public void exitGame() {
		mLibInterface.exitgame();
		mActivityContainer.getGLSurfaceView().finishRender();
	}

	/**
	 * Messages are '@'-separated with a decimal message id first: "3@a@b" gives id 3 and val
	 * {"3","a","b"}. The full array, id included, goes to the handler. Nothing happens before
	 * onCreate sets the handler. A first field that is not an integer makes Integer.valueOf throw
	 * NumberFormatException to the caller.
	 */
	public void handleMessage(String message) {
		if (message == null || mNativeMessageHandler == null)
			return;
		String[] val = message.split("@");
		for(int i=0;i<val.length;i++)
		{
			Log.e("handleMessage()",""+val[i]);
		}
		int message_id = Integer.valueOf(val[0]);
		mNativeMessageHandler.handleMessage(message_id, val);
	}

	public void getRunningAppInfo(String[] val) {
		String runningAppInfo = EglsPlatformBridge.getRunnigApkName();
		// gameType 1 reports to the game script; any other value reports to the platform callback.
		// Only the first branch turns a null name into the text "null".
		if (this.gameType == 1) {
			runScripts("game_getRunningApkName", runningAppInfo+"");
		} else {
			runScripts("Platform_getRunningAppCallBack", runningAppInfo);
		}
	}

	/**
	 * The shortcut, notification, network-monitoring and background-image settings are read only
	 * here, so set them before onCreate. A null handler is replaced with a default
	 * NativeMessageHandler.
	 */
	public void onCreate(NativeMessageHandler handler) {
		
		if (handler == null) {
			mNativeMessageHandler = new NativeMessageHandler();
		} else {
			mNativeMessageHandler = handler;
		}

		EglsDebugUtil.logPrint("--------------EglsLibController onCreate-----------");
		if (EglsServiceUtil.isServiceRunning(mMainActivity,
				EglsRestartService.class.getName(), mMainActivity.getPackageName())) {
			EglsDebugUtil.logPrint("--------------EglsLibController stop retart service-----------");
			EglsServiceUtil.stopPollingService(mMainActivity, EglsRestartService.class, "com.norlavex.lib.notification.EglsRestartService");
		}

		// This check matches the GINGERBREAD target of updateRequestedOrientation. The listener is
		// enabled only when the device can report orientation, and onDestroy disables it.
		if (Build.VERSION.SDK_INT >= 9) {
			mOrientationListener = new OrientationEventListener(mMainActivity) {
				@Override
				public void onOrientationChanged(int orientation) {
					updateRequestedOrientation(orientation);
				}
			};
			if (mOrientationListener.canDetectOrientation() == true) {
				mOrientationListener.enable();
			}
		}

		mMainActivity.getWindow().setBackgroundDrawableResource(bgImageId);// Set
																	// the
																	// loading
																	// screen
																	// background
																	// image
		// create a short cut
        if (mResourceManager.isFirstStart()) {
        	// Shortcut work happens only on first start and only when enabled. If the launcher
        	// lookup fails, isShortcutInstalled returns false and a shortcut is requested anyway.
        	boolean flag = false;
        	Log.e("EglsLibController", "onCreate() : mIsCreateShortCut -> " + mIsCreateShortCut);
            if (mIsCreateShortCut) {
            	EglsDebugUtil.logPrint("EglsLibController CreateShortCut");
            	flag = isShortcutInstalled();
            	Log.e("EglsLibController", "onCreate() : isShortcutInstalled -> " + flag);
            	if(!flag){
            		addShortcutToDesktop();
            	} 
            }
        }
        mActivityContainer.init();
        // nativeStringInit swallows every exception, so mResourceManager.init still runs when
        // reading device info fails.
        nativeStringInit();
        mResourceManager.init();
        
        if(mIsEnableNotification){
        	EglsNotificationReceiver.startEglsNotifyService(mMainActivity);
        }
        
        //setting keep the user's operation not to a sleep state, you can play video screen
		mMainActivity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //This method is used to control on-screen volume
		mMainActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// onDestroy unregisters under the same flag, so keep the flag unchanged between onCreate
		// and onDestroy.
		if(isOpenNetConnMonitoring){
			registerNetConnReceiver();
		}
	}

	/**
	 * Releases the wake lock taken in onResume. Native code is paused before the GL view.
	 */
	public void onPause() {
		EglsDebugUtil.logPrint("--------------EglsLibController onPause-----------");
		if(mWakeLock != null)
		{
			mWakeLock.release();
		}
		EglsPlatformAndroid.nativePause();
		if(mActivityContainer.getGLSurfaceView() != null)
		{
			mActivityContainer.getGLSurfaceView().onPause();
		}
		
	}

	public void onResume() {
		EglsDebugUtil.logPrint("--------------EglsLibController onResume-----------");
		if(mActivityContainer.getGLSurfaceView() != null)
		{
			EglsDebugUtil.logPrint("--------------glview onResume-----------");
			mActivityContainer.getGLSurfaceView().onResume();
			mActivityContainer.getGLSurfaceView().setFullScreen();
			PowerManager pm = (PowerManager)mMainActivity.getSystemService(Context.POWER_SERVICE);
			// The wake lock is created once and reused; each acquire here pairs with the release
			// in onPause. It is acquired only while a GL view exists, but nativeResume below runs
			// regardless.
			if(mWakeLock == null){
				mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,"MyActivity");
			}
			mWakeLock.acquire();
		}
		
		EglsPlatformAndroid.nativeResume();	
	}

	public void onDestroy() {
		EglsDebugUtil.logPrint("--------------EglsLibController onDestroy-----------");
		if(isOpenNetConnMonitoring && netConnReceiver != null){
			mMainActivity.unregisterReceiver(netConnReceiver);
		}
		if(mOrientationListener != null){
			mOrientationListener.disable();
		}
	}

	public int onKeyDown(int keyCode, KeyEvent event) {
		EglsDebugUtil.logPrint("--------------EglsLibController onKeyDown-----------");
		// Without key control, the key code is returned unchanged.
		return (mInputKeyControl != null) ? mInputKeyControl.onKeyDown(keyCode, event) : keyCode;
	}

	public int onKeyUp(int keyCode, KeyEvent event) {
		EglsDebugUtil.logPrint("--------------EglsLibController onKeyUp-----------");
		return (mInputKeyControl != null) ? mInputKeyControl.onKeyUp(keyCode, event) : keyCode;
	}

	/**
	 * Pushes device details to native code under fixed keys; "log" is always "false". Any
	 * exception stops the remaining keys, including the battery level, without a trace.
	 */
	private void nativeStringInit() {
		EglsDebugUtil.logPrint("EglsLibController nativeStringInit");
		try {
			DemoGLSurfaceView.setNativeString("log", "false");
			DemoGLSurfaceView
					.setNativeString("macAddress",
							EglsPlatformBridge.getMacAddress(mMainActivity));
			DemoGLSurfaceView.setNativeString("platform",
					EglsPlatformBridge.getPlatform());
			DemoGLSurfaceView.setNativeString("platformDevice",
					EglsPlatformBridge.getPlatformDevice());
			DemoGLSurfaceView.setNativeString("platformVersion",
					EglsPlatformBridge.getPlatformVersion());
			DemoGLSurfaceView.setNativeString("uid",
					EglsPlatformBridge.getUID(mMainActivity));
			DemoGLSurfaceView.setNativeString("wifi",
					EglsPlatformBridge.getWifiStateStr(mMainActivity));
			DemoGLSurfaceView.setNativeString("path",
					EglsFileUtil.getResRootPath());
			Log.e("nativeStringInit()",""+EglsFileUtil.getResRootPath());
			 setNativeBatteryLevel();
		} catch (Exception e) {

		}
	}

	/**
	 * ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state at once. The
	 * receiver unregisters itself after that first delivery, which makes this a one-shot read.
	 */
	private void setNativeBatteryLevel() {
		BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				context.unregisterReceiver(this);
				int rawlevel = intent.getIntExtra("level", -1);
				int scale = intent.getIntExtra("scale", -1);
				int level = -1;
				// The level is a percentage: raw 150 on scale 200 gives 75. Missing or invalid
				// extras send -1.
				if (rawlevel >= 0 && scale > 0) {
					level = (rawlevel * 100) / scale;
				}
				DemoGLSurfaceView.setNativeString("batteryLevel", level
						+ "");
			}
		};
		IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		mMainActivity.registerReceiver(batteryLevelReceiver, batteryLevelFilter);
	}

	/**
	 * Flips between landscape and reverse landscape when the device angle is within 20 degrees of
	 * 90 or 270, inclusive. Other requested orientations are left alone, and ORIENTATION_UNKNOWN
	 * (-1) matches neither range.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void updateRequestedOrientation(int orientation) {
		if (mMainActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			if (orientation >= 70 && orientation <= 110) {
				mMainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
		} else {
			if (mMainActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
				if (orientation >= 250 && orientation <= 290) {
					mMainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
		}
	}

	/**
	 * Sends the launcher's INSTALL_SHORTCUT broadcast with duplicate set to false. The shortcut
	 * opens the main activity's class as a MAIN/LAUNCHER start.
	 */
	private void addShortcutToDesktop() {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra("duplicate", false);
		// set application name
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, mMainActivity.getString(R.string.app_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(mMainActivity, R.drawable.icon));
		Intent startIntent = new Intent(mMainActivity, mMainActivity.getClass());
		startIntent.setAction(Intent.ACTION_MAIN);
		startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, startIntent);

		mMainActivity.sendBroadcast(shortcut);
	}

	/**
	 * Finds the launcher settings provider by its read or write permission, then looks for a
	 * favorites row whose title equals the trimmed app name. Any failure, including no matching
	 * provider, returns false. The cursor is closed on both paths.
	 */
	private boolean isShortcutInstalled() {
		boolean ret = false;
		try {
			String AUTHORITY = getAuthorityFromPermission(mMainActivity, "com.android.launcher.permission.READ_SETTINGS");
			if (AUTHORITY == null) {
				AUTHORITY = getAuthorityFromPermission(mMainActivity, "com.android.launcher.permission.WRITE_SETTINGS");
			}
			if (AUTHORITY == null) {
				EglsDebugUtil.logPrint("isShortcutInstalled AUTHORITY is null ");
				return false;
			}
			String URI = "content://" + AUTHORITY + "/favorites?notify=true";
			EglsDebugUtil.logPrint("isShortcutInstalled url:" + URI);
			Uri uri = Uri.parse(URI);
			ContentResolver resolver = mMainActivity.getContentResolver();
			EglsDebugUtil.logPrint("isShortcutInstalled AUTHORITY  begin query");
			Cursor cursor = resolver.query(uri, new String[]{"title", "iconResource"},
					"title=?", new String[]{mMainActivity.getString(R.string.app_name).trim()}, null);
			if ((cursor != null) && cursor.moveToFirst()) {
				ret = true;
				cursor.close();
				return ret;
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception ex) {
			EglsDebugUtil.logPrint("isShortcutInstalled get excettion");
		}
		return ret;
	}

	/**
	 * Returns the authority of the first provider, in getInstalledPackages order, whose read or
	 * write permission equals the given one. Returns null when nothing matches or the permission
	 * is null.
	 */
	private String getAuthorityFromPermission(Context context, String permission) {
		if (permission == null) {
			return null;
		}
		List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
		if (packInfos != null) {
			for (PackageInfo info : packInfos) {
				ProviderInfo[] providers = info.providers;
				if (providers != null) {
					for (ProviderInfo provider : providers) {
						if (permission.equals(provider.readPermission)) {
							return provider.authority;
						}
						if (permission.equals(provider.writePermission)) {
							return provider.authority;
						}
					}
				}
			}
		}
		return null;
	}
	
	public void setGameType(int type) {
		gameType = type;
	}
	
	public int getGameType() {
		return gameType;
	}


	public Activity getActivity() {
		return mMainActivity;
	}

	public int getLibVersion() {
		return libVersion;
	}

	public void setLibVersion(int libVersion) {
		this.libVersion = libVersion;
	}

	public boolean isNeedRedo() {
		return isNeedRedo;
	}

	public void setNeedRedo(boolean isNeedRedo) {
		Log.e("EglsLibController", "setNeedRedo : isNeedRedo -> " + isNeedRedo);
		this.isNeedRedo = isNeedRedo;
	}

	public int getBgImageId() {
		return bgImageId;
	}

	public void setBgImageId(int bgImageId) {
		this.bgImageId = bgImageId;
	}

	public int getLoginMode() {
		return loginMode;
	}

	public void setLoginMode(int loginMode) {
		this.loginMode = loginMode;
	}

	public int getPayMode() {
		return payMode;
	}

	public void setPayMode(int payMode) {
		this.payMode = payMode;
	}

	public boolean isOpenNetConnMonitoring() {
		return isOpenNetConnMonitoring;
	}

	public void setOpenNetConnMonitoring(boolean isOpenNetConnMonitoring) {
		this.isOpenNetConnMonitoring = isOpenNetConnMonitoring;
	}
	
	private void registerNetConnReceiver(){
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver gets the current message handler, so this must run after
		// mNativeMessageHandler is set, as onCreate does.
		netConnReceiver = new NetConnReceiver(mNativeMessageHandler);
		mMainActivity.registerReceiver(netConnReceiver, intentFilter);  
	}
	
}
