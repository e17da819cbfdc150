/*
 * Runs a native game engine inside an Android activity and connects the activity lifecycle, key
 * input, broadcasts and script commands to EglsGameNativeHelper calls. onCreate registers an init
 * listener with EglsSupport, and init action 0 then builds the hidden GL game view and a splash,
 * fills the native cache, and starts a worker thread. That thread extracts chunked assets to
 * external storage, copies the selected shared library into internal storage, and loads it. A
 * second thread waits until isEnableShowGameView is set before calling callbackInitOK and
 * revealing the game view. Static helpers cover sharing, APK install, Wi-Fi state and joining
 * asset chunks into files.
 */
package com.norlavex.game.components;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norlavex.game.activities.EglsGameVideoActivity;
import com.norlavex.game.bean.EglsGameCommander;
import com.norlavex.game.bean.ThirdApp;
import com.norlavex.game.bean.ThirdMedia;
import com.norlavex.game.interfaces.EglsGameInitCallback;
import com.norlavex.game.interfaces.EglsGameInteractionHandler;
import com.norlavex.game.natives.EglsGameNativeHelper;
import com.norlavex.game.processes.EglsProcessManager;
import com.norlavex.lib.DemoGLSurfaceView;
import com.norlavex.lib.DemoGLSurfaceViewUpFour;
import com.norlavex.speedshark.R;
import com.norlavex.support.anim.view.AnimView;
import com.norlavex.support.anim.view.EnergySplashView;
import com.norlavex.support.base.Constants;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsDialog;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.interfaces.BaseInitProcessListener;
import com.norlavex.support.interfaces.OnVideoPlayListener;
import com.norlavex.support.media.EglsVideoPlayer;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.DeviceUtil;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.InputUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.ViewUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton whose activity, view and flags come from the latest onCreate; some
 * fields, such as isEnableShowGameView, are written on the UI thread and read by background
 * threads started in prepareResources.
 */
public class EglsGameHelper {

	private static EglsGameHelper instance = null;

	/**
	 * Lazily creates the one instance on the first call; the private constructor leaves this as
	 * the only way to obtain it, and synchronized keeps two early callers from each creating one.
	 */
	public  synchronized static EglsGameHelper getInstance() {
		if (instance == null) {
			instance = new EglsGameHelper();
		}
		return instance;
	}

	/** agm message handler */
	private EglsGameMessager mEglsGameMessager = null;

	/** agm interaction listener */
	private EglsGameInteractionHandler mAgmInteractionListener = null;

	/** agm init process listener */
	private EglsGameInitCallback mAgmInitProcessListener = null;

	/** agm receiver */
	private AGMHelperReceiver mAgmHelperReceiver = null;

	/** egls observer for camera intent */
	private EglsObserver mEglsObserver = null;

	/** wake lock */
	private PowerManager.WakeLock mWakeLock = null;

	/** game activity */
	private Activity mActivity;

	/** the energy anim view */
	private EnergySplashView mEnergySplashView = null;

	/** the game view layout */
	private FrameLayout gameLayout = null;

	/** the DemoGLSurfaceView view */
	private DemoGLSurfaceView gameView;

	/**
	 * Cache of non-system installed apps, built on first use by getInstalledAppInfoList and
	 * rebuilt only when a caller passes isNeedFresh true.
	 */
	private List<ThirdApp> mThirdAppList;

	/**
	 * Set true only at the end of init action 0, after initGameView has created gameView, so
	 * onResume can call gameView without a null check.
	 */
	private boolean isInitOK = false;

	/**
	 * Makes onKeyDown send the "joypad" flag to native code only on the first gamepad key press,
	 * not on every press.
	 */
	private boolean isSetJoyPad = false;

	/** enable to show the game view control */
	private boolean isEnableShowGameView = false;

	/**
	 * Only cleared in onDestroy in this class, together with agmServiceMessenger.
	 */
	private boolean isBoundMessenger =false;

	private Messenger agmServiceMessenger =null;

	private Messenger agmClientMessenger =null;

	/**
	 * Shift state held between the ACTION_DOWN and ACTION_UP seen by dispatchKeyEvent, so later
	 * key-up translation can produce the shifted character.
	 */
	private boolean isPressShift =false;

	/**
	 * Text built from hardware keys in dispatchKeyEvent: characters are appended, and a DEL key-up
	 * removes the last one.
	 */
	private String  typeContent = "";

	/**
	 * Number of entries read from the asset file.prop; it is the denominator of the splash
	 * progress.
	 */
	private int resFileCount = 0;

	/**
	 * Incremented after each file.prop entry is copied; compared against resFileCount before the
	 * progress is updated.
	 */
	private int currentSaveFileIndex = 0;

	/**
	 * Whole-number percent pushed to the splash view, for example 3 of 8 entries copied gives 37.
	 */
	private int currentProgress =0;

	/**
	 * Set by the failure branch of the resource thread; the wait thread checks it before showing
	 * the game view and marking resources unzipped.
	 */
	private boolean isNoResources = false;

	/**
	 * constructor
	 */
	private EglsGameHelper() {

	}

	/**
	 * Forwards the app-level setup to EglsSupport and tags the caller as the game with
	 * Constants.CALLER_GAME.
	 */
	public void initApplication(Application application,int sdkType,String sdkVersion,String clientVersion){
		EglsSupport.getInstance().initApplication(application,sdkType,sdkVersion,clientVersion,Constants.CALLER_GAME);
	}

	/**
	 * The activity must implement EglsGameInteractionHandler, because exit and init-complete calls
	 * go back through it. The listener is registered before EglsSupport.onCreate so it is already
	 * in place when support reports init actions.
	 */
	public void onCreate(Activity activity, EglsGameMessager messager, EglsGameInitCallback callback){
		EglsTester.printDebug("EglsGameHelper -> onCreate()");
		if(activity==null){
			exitGame();
		}
		if(messager==null){
			exitGame();
		}
		if(!(activity instanceof EglsGameInteractionHandler)){
			exitGame();
		}
		mActivity=activity;
		// getLibInterface returns this cast reference, so exitGame and callbackInitOK reach the
		// activity through it.
		mAgmInteractionListener=(EglsGameInteractionHandler)activity;
		mAgmInitProcessListener=callback;
		mEglsGameMessager=messager;
		EglsSupport.getInstance().setSpeedSharkBaseInitProcessListener(new BaseInitProcessListener() {

			@Override
			public void onInitProcess(final Activity activity, int action) {
				LogUtil.debug("EglsGameHelper -> onInitProcess(" + action + ")");
				// Action 0 runs the full game init and action 2 exits; any other action value is
				// ignored.
				switch (action) {
					case 0:
						// Order matters here. initGameView must run before prepareResources,
						// because the resource thread writes progress to mEnergySplashView and the
						// wait thread shows gameView. initNativeCache fills values that the
						// resource thread uploads after the library loads.
						EglsGameBase.init(activity);
						EglsObbHelper.getInstance().checkState();
						initGameView(activity);
						initNativeCache();
						prepareResources(activity);
						// The null check stops a repeated action 0 from registering a second
						// receiver; onDestroy unregisters it and sets the field back to null so a
						// later init can register again.
						if (mAgmHelperReceiver == null) {
							mAgmHelperReceiver = new AGMHelperReceiver();
							IntentFilter filter = new IntentFilter();
							filter.addAction(Intent.ACTION_BATTERY_CHANGED);
							filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
							filter.addAction(EglsSupport.ACTION_RECEIVER_WINDOW_DISPLAY_CHANGED);
							filter.addAction(EglsSupport.ACTION_RECEIVER_SENSOR_GYROSCOPE);
							activity.registerReceiver(mAgmHelperReceiver, filter);
						}
						// Observer on the external image store. Its handler turns message 1029
						// into the operation callback script with argument "0|" plus the media
						// data, for example "0|x" for data "x", or "0|null" when no ThirdMedia
						// object is attached.
						mEglsObserver = new EglsObserver(activity, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								String msgData = "null";
								if (msg.what == 1029) {
									if (msg.obj != null) {
										ThirdMedia agmMedia = (ThirdMedia) msg.obj;
										msgData = agmMedia.getData();
									}
									String parameter = "0|" + msgData;
									runScript(EglsGame.operationCallbackScript, parameter);
								}
							}
						}, 1029);
						Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
						// notifyForDescendants is false, so only changes reported for this exact
						// URI reach the observer.
						activity.getContentResolver().registerContentObserver(imageUri, false, mEglsObserver);
						// onInit(0, "") is reported while resources are still being extracted on
						// the worker thread; the game view is shown later by the wait thread.
						if (mAgmInitProcessListener != null) {
							mAgmInitProcessListener.onInit(0, "");
						}
						isInitOK = true;
						break;
					case 2:
						exitGame();
						break;
				}
			}
		});
		EglsSupport.getInstance().onCreate(activity,false);
	}


	/**
	 * onResume
	 */
	public void onResume(Activity activity) {
		EglsTester.printDebug("EglsGameHelper -> onResume()");
		// Immersive mode and full screen are reapplied on each resume.
		if(activity!=null) AppUtil.setImmrsiveSticky(activity);
		if (gameView != null) gameView.setFullScreen();
		if (mEglsObserver != null) mEglsObserver.onResume();
		// Native resume happens only after init, so a resume during startup does not touch an
		// engine that was never set up.
		if (isInitOK) {
			gameView.onResume();
			EglsGameNativeHelper.nativeResume();
		}
	}

	/**
	 * onPause
	 */
	public void onPause(Activity activity) {
		EglsTester.printDebug("EglsGameHelper -> onPause()");
		// Released only when held, since releasing a reference-counted wake lock that is not held
		// throws.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		EglsGameNativeHelper.nativePause();
	}

	/**
	 * onStop
	 */
	public void onStop(Activity activity) {
		EglsTester.printDebug("EglsGameHelper -> onStop()");
		if (mEglsObserver != null) {mEglsObserver.onStop();}
		// The native stop call depends on the game-base flag isUseNativeStop; without it, onStop
		// only notifies the observer.
		if (EglsGameBase.isUseNativeStop) {EglsGameNativeHelper.nativeStop();}
	}

	/**
	 * onDestroy
	 */
	public void onDestroy(Activity activity) {
		EglsTester.printDebug("EglsGameHelper -> onDestroy()");
		// The receiver is unregistered and the field set to null, so a later init action 0 can
		// register a new one.
		if (mAgmHelperReceiver != null) {activity.unregisterReceiver(mAgmHelperReceiver); mAgmHelperReceiver = null;}
		if (mEglsObserver != null) {activity.getContentResolver().unregisterContentObserver(mEglsObserver);}
		// Ends GL rendering before the activity goes away.
		if (gameView != null) gameView.finishRender();
		isBoundMessenger =false;
		agmServiceMessenger =null;
	}

	/**
	 * onNewIntent
	 */
	public void onNewIntent(Activity activity, Intent intent) {
		EglsTester.printDebug("EglsGameHelper -> onNewIntent()");
		if (intent != null) {

			Uri uri = intent.getData();
			if (uri != null) {
				String scriptName = uri.getQuery();
				String scriptArg = uri.getFragment();
				runScript(scriptName, scriptArg);
			}

		}

	}

	/**
	 * Run script.
	 *
	 * @param scriptName the script name
	 * @param scriptData the script data
	 */
	public void runScript( String scriptName,String scriptData) {
		// This is the single way into native scripting; video, back-key, media and deep-link
		// callbacks all pass through it with script names stored in static EglsGame fields.
		EglsGameNativeHelper.nativeRunScript(scriptName, scriptData);
	}

	/**
	 * On command.
	 *
	 * @param activity the activity
	 * @param content the content
	 */
	public void onCommand(Activity activity,String  content){
		EglsTester.printDebug("EglsGame -> onCommand("+ content + ")");
		// The raw command text is parsed by EglsGameCommander.create and handed to the messager
		// passed into onCreate, which must already be set.
		mEglsGameMessager.handleMessage(activity, EglsGameCommander.create(content));
	}

	/**
	 * Handle input state.
	 *
	 * @param activity the activity
	 */
	public void handleInputState(final Activity activity) {
		// The native input state is read on the calling thread, and the reaction is posted to the
		// UI thread. State 2 finishes the floating input, state 3 starts the exit flow, and other
		// values do nothing.
		final int inputState = EglsGameNativeHelper.nativeGetInputState();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (inputState == 2) {
						EglsFloateInput.getInstance().finish(activity);
					} else if (inputState == 3) {
						// Both branches send command "1024" when the SDK exit method is enabled.
						// Otherwise armed-warriors games show the Java exit dialog, and other
						// games ask the script System_showExitDialog to show its own.
						switch (EglsGameBase.gameType) {
							case EglsGameBase.TYPE_GAME_ARMED_WARRIORS:
								if (EglsGameBase.isUseSDKExitMethod) {
									onCommand(activity, "1024");
								} else {
									showExitDialog(activity);
								}
								break;
							default:
								if (EglsGameBase.isUseSDKExitMethod) {
									onCommand(activity, "1024");
								} else {
									runScript("System_showExitDialog", "0");
								}
								break;
						}
					}
				}
			});
		}

	}

	/**
	 * Exit game.
	 */
	public void exitGame() {
		// Exits through the activity's EglsGameInteractionHandler.
		getLibInterface().exit();
	}

	/**
	 * play video
	 * @param msgArr
	 */
	public void playVideo(final Activity activity ,String[] msgArr) {
		// Element 0 is not read here; at least three elements are needed, [1] being the callback
		// script and [2] the video path. Optional [3]–[6] are floats that default to 0 and [7]–[9]
		// are booleans that default to false, so {"x","cb","v.mp4","0.1"} gives scaleX 0.1 and
		// everything else left at its default.
		if (msgArr == null || msgArr.length <=2) return;
		// The callback script is stored before the path check, so it stays set even if the method
		// returns on an empty path; onKeyDown also reads it for the back key.
		EglsGame.videoCallbackScript = msgArr[1];
		String videoFilePath = msgArr[2];
		if(FormatUtil.isEmpty(videoFilePath)) return;
		videoFilePath = FileUtil.absoluteToExternalFileDir(videoFilePath);
		EglsTester.printDebug("EglsGame -> videoFilePath = " + videoFilePath);
		float scaleX =0;
		if (msgArr.length > 3){
			scaleX = Float.parseFloat(msgArr[3]);
		}
		float scaleY =0;
		if (msgArr.length > 4){
			scaleY = Float.parseFloat(msgArr[4]);
		}
		float scaleW =0;
		if (msgArr.length > 5){
			scaleW = Float.parseFloat(msgArr[5]);
		}
		float scaleH =0;
		if (msgArr.length > 6){
			scaleH = Float.parseFloat(msgArr[6]);
		}
		boolean isEnableControl=false;
		if (msgArr.length > 7){
			isEnableControl = Boolean.parseBoolean(msgArr[7]);
		}
		boolean isEnableSkip=false;
		if (msgArr.length > 8){
			isEnableSkip = Boolean.parseBoolean(msgArr[8]);
		}
		boolean isEnableStretch=false;
		if (msgArr.length > 9){
			isEnableStretch = Boolean.parseBoolean(msgArr[9]);
		}
		// Both error and end run the callback script with "0" and then close the floating player.
		EglsFloateMedia.getInstance().setOnVideoPlayListener(new OnVideoPlayListener(){
			@Override
			public void onStatus(int status) {
				switch (status) {
					case EglsVideoPlayer.STATUS_ERROR:
						runScript(EglsGame.videoCallbackScript, "0");
						EglsFloateMedia.getInstance().close(activity);
						break;
					case EglsVideoPlayer.STATUS_END:
						runScript(EglsGame.videoCallbackScript, "0");
						EglsFloateMedia.getInstance().close(activity);
						break;
				}
			}
		});
		// prepare has to come before open so the player has its file and layout when it is shown.
		EglsFloateMedia.getInstance().prepare(activity,videoFilePath,scaleX,scaleY,scaleW,scaleH,isEnableControl,isEnableSkip,isEnableStretch);
		EglsFloateMedia.getInstance().open(activity);
	}

	/**
	 * Array layout: [1] path, [2] video type, [3] local flag (default true), [4] action type
	 * (default 0), [5]–[9] rectangle and mode, [10] callback script. The rectangle and mode are
	 * read only when all five are present (length > 9). Mode 0 starts EglsGameVideoActivity with
	 * extras, mode 1 uses the floating player, and any other mode does nothing.
	 */
	public void playVideoOld(final Activity activity , String[] msgArr) {
		if (msgArr.length >= 3){
			final int videoType =  Integer.parseInt(msgArr[2]);
			boolean isLocalFile = true;
			if (msgArr.length > 3){
				isLocalFile = Boolean.parseBoolean(msgArr[3]);
			}
			String videoPath = msgArr[1];
			if (isLocalFile){
				videoPath = FileUtil.absoluteToExternalFileDir(videoPath);
			}
			int actionType = 0;
			if (msgArr.length > 4){
				actionType = Integer.parseInt(msgArr[4]);
			}
			float scaleX = 0;
			float scaleY = 0;
			// Width and height default to 1 here, unlike playVideo, where every scale defaults to
			// 0.
			float scaleW = 1;
			float scaleH = 1;
			int videoMode =  0;
			if (msgArr.length > 9){
				scaleX = Float.parseFloat(msgArr[5]);
				scaleY = Float.parseFloat(msgArr[6]);
				scaleW = Float.parseFloat(msgArr[7]);
				scaleH = Float.parseFloat(msgArr[8]);
				videoMode =  Integer.parseInt(msgArr[9]);
			}
			if (msgArr.length > 10){
				EglsGame.videoCallbackScript = msgArr[10];
			}
			switch (videoMode){
				case 0:
					Intent playIntent = new Intent(activity, EglsGameVideoActivity.class);
					playIntent.putExtra("videoPath", videoPath);
					playIntent.putExtra("videoType", videoType);
					playIntent.putExtra("isLocalFile", isLocalFile);
					playIntent.putExtra("actionType", actionType);
					playIntent.putExtra("scaleX", scaleX);
					playIntent.putExtra("scaleY", scaleY);
					playIntent.putExtra("scaleW", scaleW);
					playIntent.putExtra("scaleH", scaleH);
					activity.startActivity(playIntent);
					break;
				case 1:
					// Action -1 or 0 opens the floating player and action 1 closes it. The end
					// listener here only runs the callback; it does not close the player itself.
					if (actionType==-1||actionType==0) {
						EglsFloateMedia.getInstance().setOnVideoPlayListener(new OnVideoPlayListener() {
							@Override
							public void onStatus(int status) {
								switch (status) {
									case EglsVideoPlayer.STATUS_END:
										runScript(EglsGame.videoCallbackScript, "0");
										break;
								}
							}
						});
						EglsFloateMedia.getInstance().prepare(activity, videoPath, scaleX, scaleY, scaleW, scaleH, false, false, true);
						EglsFloateMedia.getInstance().open(activity);
					} else if (actionType == 1) {
						EglsFloateMedia.getInstance().close(activity);
					}
					break;
			}
		}
	}

	/**
	 * Request system share.
	 *
	 * @param cmd the cmd
	 */
	public void requestSystemShare(EglsGameCommander.SystemShareCmd cmd) {
		// The image path is converted with FileUtil.absoluteToExternalFileDir before the share
		// mode chooses a text, image or combined share.
		int shareMode = cmd.getShareContentMode();
		String activityTitle = cmd.getSystemDialogTitle();
		String msgTitle = cmd.getShareContentTitle();
		String msgText = cmd.getShareContentText();
		String imgPath = cmd.getShareContentImage();
		imgPath = FileUtil.absoluteToExternalFileDir(imgPath);
		share(shareMode, activityTitle, msgTitle, msgText, imgPath);
	}

	/**
	 * Restart app.
	 */
	public void restartApp() {
		// Only calls exitGame; nothing in this class starts the app again.
		this.exitGame();
	}

	/**
	 * Gets the application lib interface.
	 *
	 * @return the application lib interface
	 */
	public EglsGameInteractionHandler getLibInterface() {
		return mAgmInteractionListener;
	}

	/**
	 * Gets the agm native handler.
	 *
	 * @return the agm native handler
	 */
	public EglsGameMessager getAGMNativeHandler() {
		return mEglsGameMessager;
	}

	/**
	 * Gets the game view.
	 *
	 * @return the game view
	 */
	public DemoGLSurfaceView getGameView() {
		return gameView;
	}

	/**
	 * Gets the asset manager.
	 *
	 * @return the asset manager
	 */
	public AssetManager getAssetManager() {
		return EglsSupport.getInstance().getApplication().getAssets();
	}

	/**
	 * Gets the running app info.
	 *
	 * @return the running app info
	 */
	public String getRunningAppInfo(Context context) {
		// Joins running processes with "|" and adds "@label" when a non-system installed app with
		// that package name has a different label. For example "a.b" labelled "Foo" and an
		// unmatched "c.d" give "a.b@Foo|c.d". A null or empty list gives "".
		String result = "";
		List<ActivityManager.RunningAppProcessInfo> list = EglsProcessManager.getRunningAppProcessInfo(context);
		int num = 0;
		if (list != null && !list.isEmpty()) {
			for (ActivityManager.RunningAppProcessInfo appinfo : list) {
				String tempLabel = getInstalledAppLabel(context,appinfo.processName);
				// getInstalledAppLabel returns the process name itself when there is no match, so
				// isSame is true and no "@" suffix is added; concatenating "" keeps a null label
				// from throwing in equals.
				boolean isSame = (tempLabel + "").equals(appinfo.processName);
				if (num == 0) {
					if (isSame) {
						result = appinfo.processName;
					} else {
						result = appinfo.processName + "@" + tempLabel;
					}
				} else {
					if (isSame) {
						result = result + "|" + appinfo.processName;
					} else {
						result = result + "|" + appinfo.processName + "@" + tempLabel;
					}
				}
				num++;
			}

		}

		return result;
	}

	/**
	 * Gets the installed app info.
	 *
	 * @return the installed app info
	 */
	public String getInstalledAppInfo(Context context ,boolean isNeedFresh) {
		// Pipe-joined package names of non-system apps, for example "a.b|c.d"; an empty list gives
		// "". Passing isNeedFresh true rebuilds the cached list first.
		String result = "";
		List<ThirdApp>  list= getInstalledAppInfoList(context,isNeedFresh);
		if (list.size() > 0) {
			int num = 0;
			for (ThirdApp appInfo : list) {
				if (num == 0) {
					result = appInfo.getPackageName();
				} else {
					result = result + "|" + appInfo.getPackageName();
				}
				num++;
			}
		}
		return result;
	}

	/**
	 * Gets the installed app label.
	 *
	 * @param packageName the package name
	 * @return the installed app label
	 */
	public String getInstalledAppLabel(Context context,String packageName) {
		// Linear search of the cached app list, which is built on the first call and reused after
		// that; returns the label of the first package that matches, or the input unchanged.
		for (int i = 0; i < getInstalledAppInfoList(context,false).size(); i++) {
			if (packageName.equals(getInstalledAppInfoList(context,false).get(i).getPackageName())) {
				packageName = getInstalledAppInfoList(context,false).get(i).getLabelName();
				break;
			}
		}
		return packageName;
	}

	/**
	 * Scans the providers of every installed package and returns the authority of the first one
	 * whose read or write permission equals the argument; returns null for a null argument or when
	 * nothing matches.
	 */
	private static String getAuthorityFromPermission(Context context, String permission) {
		if (permission == null) return null;
		List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
		if (packs != null) {
			for (PackageInfo pack : packs) {
				ProviderInfo[] providers = pack.providers;
				if (providers != null) {
					for (ProviderInfo provider : providers) {
						if (permission.equals(provider.readPermission)) return provider.authority;
						if (permission.equals(provider.writePermission)) return provider.authority;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Gets the process name.
	 *
	 * @param pid the pid
	 * @return the process name
	 */
	public String getProcessName(int pid) {
		// Reads the first line of /proc/<pid>/cmdline. trim strips any characters at or below
		// U+0020, which includes trailing NUL separators. Any read failure leaves null as the
		// result.
		String proName = null;
		BufferedReader localBufferedReader = null;
		try {
			localBufferedReader = new BufferedReader(new FileReader(
					"/proc/" + pid + "/" + "cmdline"));
			proName = localBufferedReader.readLine();
			if (!TextUtils.isEmpty(proName)) {
				proName = proName.trim();
			}
		} catch (Throwable localThrowable) {
			localThrowable.printStackTrace();
		} finally {
			if (localBufferedReader != null) {
				try {
					localBufferedReader.close();
				} catch (IOException localIOException) {
					localIOException.printStackTrace();
				}
			}
		}
		return proName;
	}

	/**
	 * Make version integer.
	 *
	 * @param versionStr the version code
	 * @return the int
	 */
	public int makeVersionInteger(String versionStr) {
		// Joins the numeric parts by shifting each one left by the digit count of the parts after
		// it. "1.2.10" gives 1*10^3 + 2*10^2 + 10 = 1210, and "1.2" gives 12. A single part is
		// parsed whole. A blank string, four or more parts, or a non-numeric part all give 0.
		int result = 0;
		if (!FormatUtil.isStringBlank(versionStr)) {
			String[] sts = versionStr.split("\\.");
			try {
				if (sts.length == 3) {
					result = Integer.parseInt(sts[0]) * (int) Math.pow(10, sts[2].length() + sts[1].length()) + Integer.parseInt(sts[1]) * (int) Math.pow(10, sts[2].length()) + Integer.parseInt(sts[2]);
				} else if (sts.length == 2) {
					result = Integer.parseInt(sts[0]) * (int) Math.pow(10, sts[1].length()) + Integer.parseInt(sts[1]);
				} else if (sts.length == 1) {
					result = Integer.parseInt(versionStr);
				}
			} catch (Exception e) {
			}
		}
		return result;

	}

	/**
	 * Checks whether the resources need to be released.
	 *
	 * @return true, if the resources need to be released
	 */
	public boolean isNeedRelease() {
		// On first run, a release is needed unless resources are already marked unzipped. On later
		// runs it is always needed when they are not unzipped. When they are, the SD version is
		// compared with the assets version unless the is_update_apk meta flag is set; in that case
		// version.prop is rewritten with the assets version and no release is done.
		// getAssetsVersionCode writes versiontemp.prop each time this runs.
		boolean result = true;
		if (AppUtil.isFirstRun()) {
			if (EglsGameBase.isUnziped())

			{
				result = false;
			}
		} else {
			if (EglsGameBase.isUnziped()) {
				int sdVersionCode = getSDVersionCode();
				int assetsVersionCode = getAssetsVersionCode();
				if (!AppUtil.getAppMeta(EglsSupport.getInstance().getApplication()).getBoolean("is_update_apk", false)) {

					if (sdVersionCode >= assetsVersionCode) {
						result = false;

					} else {
						result = true;

					}
				} else { //如果是从新包安装的，则将安装包里数值刷新到本地
					HashMap<String, String> prop = new HashMap<String, String>();
					prop.put("version", assetsVersionCode + "");
					FileUtil.savePropFile(new File(Settings.externalFileDir + File.separator+ "version.prop"), prop);
					result = false;

				}

			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Load shared library.
	 *
	 * @return true, if successful
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public boolean loadSharedLibrary() throws IOException {
		// Returns true at once when the library is already loaded. A missing or empty private copy
		// is rebuilt and then loaded. An existing copy is loaded only when its size equals
		// soFile's, and otherwise false is returned. Exceptions from load are printed, and the
		// result becomes false only if the private file is missing afterwards.
		boolean result = true;
		if (!EglsGameNativeHelper.isLoaded()) {
			File privateLibFile = null;
			// get the private path
			String privateLibPathString = Settings.internalFileDir + File.separator + EglsGameBase.soFile.getName();

			privateLibFile = new File(privateLibPathString);
			try {
				if (privateLibFile == null || !privateLibFile.exists() || privateLibFile.length() == 0) {
					EglsTester.printDebug("EglsGameHelper -> loadSharedLibrary():reinit privateLibFile");
					buildSharedLibrary();
					System.load(privateLibPathString);
				} else {
					EglsTester.printDebug("EglsGameHelper -> loadSharedLibrary():load privateLibFile");
					if (privateLibFile.length() == EglsGameBase.soFile.length()) {
						System.load(privateLibPathString);
					} else {
						return false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (privateLibFile == null || !privateLibFile.exists()) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Builds the shared library.
	 *
	 * @return true, if successful
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public boolean buildSharedLibrary() throws IOException {
		// Uses soFile when it is an existing file. Otherwise it joins chunked .so assets from
		// "libs" and its per-ABI subdirectories into external storage, then reselects soFile with
		// selectSharedLibrary. In both cases the chosen library is copied into the internal file
		// dir under the same name. Returns false only when no library file exists after the copy
		// attempts.
		String resPathString = EglsGameBase.soFile.getAbsolutePath();
		EglsTester.printDebug(resPathString);
		File resLibFile = new File(resPathString);
		InputStream resLibStream;
		if (resLibFile != null && resLibFile.exists() && resLibFile.isFile()) {
			EglsTester.printDebug("EglsGameHelper -> buildSharedLibrary():get the shared library in the root resource path");
			resLibStream = new FileInputStream(resLibFile);
		} else {
			EglsTester.printDebug("EglsGameHelper -> buildSharedLibrary():need to recopy the shared library from the assets dir");
			final String assetRootDirName = "assets";
			final String assetLibsDirName = "libs";
			int localSubLibNum = 0;
			boolean isFindLibInLocal = false;
			String localLibFileAssetPath = null;
			String[] libAllAssetFileString = getInstance().getAssetManager().list(assetLibsDirName);
			List<String> libFileAssetSubDirList = new ArrayList<String>();
			for (int i = 0; i < libAllAssetFileString.length; ++i) {
				// Entries containing ".so" are chunks of a library kept directly in libs; every
				// other entry is treated as a subdirectory, such as an ABI folder, and searched
				// below.
				if(libAllAssetFileString[i].contains(".so"))
				{
					localSubLibNum++;
					if(!isFindLibInLocal)
					{
						isFindLibInLocal = true;
						// Digits are stripped from the first chunk name to get the base name, for
						// example "libgame0.so" becomes "libs/libgame.so".
						// copyAssetsFileToExternalFileDir then reads "libs/libgame0.so",
						// "libs/libgame1.so" and so on, up to the chunk count.
						localLibFileAssetPath = assetLibsDirName + File.separator+ libAllAssetFileString[i].replaceAll("\\d+","");
					}
				}
				else
				{
					libFileAssetSubDirList.add(assetLibsDirName + File.separator+  libAllAssetFileString[i]);
				}
			}
			if(localSubLibNum > 0)
			{
				EglsTester.printDebug("EglsGameHelper -> buildSharedLibrary():get the shared library in the default assets dir = " + (assetRootDirName + File.separator+ assetLibsDirName));
				copyAssetsFileToExternalFileDir(localLibFileAssetPath, localSubLibNum, 3);
				EglsTester.printDebug("EglsGameHelper -> buildSharedLibrary():recopy the shared library to the root resource dir");
			}
			else
			{
				EglsTester.printDebug("EglsGameHelper -> buildSharedLibrary():can not get the shared library in the default assets dir = " + (assetRootDirName+ File.separator + assetLibsDirName));
				EglsTester.printDebug("EglsGameHelper -> buildSharedLibrary():will try to get the shared library in the abis assets dir");
			}
			if(libFileAssetSubDirList != null && libFileAssetSubDirList.size() > 0)
			{
				for (int i = 0; i < libFileAssetSubDirList.size(); ++i) {
					String[] libSubAssetFileString = getInstance().getAssetManager().list(libFileAssetSubDirList.get(i));
					if(libSubAssetFileString != null && libSubAssetFileString.length > 0)
					{
						EglsTester.printDebug("EglsGameHelper -> buildSharedLibrary():get the shared library in the abis assets dir = " + (assetRootDirName + File.separator+ libFileAssetSubDirList.get(i)));
						// Uses the first file name listed in the subdirectory with its digits
						// removed, and the number of files there as the chunk count; for example
						// two files under "libs/x" become one file "libs/x/libgame.so".
						copyAssetsFileToExternalFileDir((libFileAssetSubDirList.get(i)+ File.separator + libSubAssetFileString[0].replaceAll("\\d+","")), libSubAssetFileString.length,3);
						EglsTester.printDebug("EglsGameHelper -> buildSharedLibrary():recopy the shared library to the root resource dir");
					}
					else
					{
						EglsTester.printDebug("EglsGameHelper -> buildSharedLibrary():can not get the shared library in the abis assets dir = " + (assetRootDirName+ File.separator + libFileAssetSubDirList.get(i)));
					}
				}
			}
			else
			{
				EglsTester.printDebug("EglsGameHelper -> buildSharedLibrary():can not get the shared library in the abis assets dir");
			}
			// After copying, the library is picked again by ABI preference, so resPathString
			// points at whatever selectSharedLibrary found.
			EglsGameBase.soFile = selectSharedLibrary();
			resPathString = EglsGameBase.soFile.getAbsolutePath();
			EglsTester.printDebug("EglsGameHelper -> buildSharedLibrary():resLibFile = " + resLibFile);
			File copiedLibFile = new File(resPathString);
			if (copiedLibFile != null && copiedLibFile.exists() && copiedLibFile.isFile()) {
				resLibStream = new FileInputStream(copiedLibFile);
			}
			else
			{
				EglsTester.printDebug("EglsGameHelper -> buildSharedLibrary():fail");
				return false;
			}
		}
		String privatePathStr = Settings.internalFileDir + File.separator + EglsGameBase.soFile.getName();
		EglsTester.printDebug("EglsGameHelper -> buildSharedLibrary():privatePathStr = " + privatePathStr);
		FileUtil.saveInputStreamToFile(resLibStream, privatePathStr,false, false);
		EglsTester.printDebug("EglsGameHelper -> buildSharedLibrary():ok");
		return true;
	}

	/**
	 * Select shared library.
	 *
	 * @return the file
	 */
	public File selectSharedLibrary() {
		// The first ABI in Settings.deviceABIS order that has a non-empty subdirectory under the
		// external libs dir wins. Its type is stored and sent as PLATFORM_RUN_ABI, and its first
		// file is returned. Failing that, the first plain file directly in libs is used with type
		// "default". Otherwise the libs directory itself is returned, which the isFile checks in
		// buildSharedLibrary reject.
		String libFileDirString = Settings.externalFileDir + File.separator + "libs";
		EglsTester.printDebug("EglsGameHelper -> selectSharedLibrary():libFileDirString = " + (libFileDirString));
		File libFileDir = new File(libFileDirString);
		if (libFileDir.exists() == false) {
			// The directory is created when absent so that the asset chunks copied later have a
			// place to land.
			libFileDir.mkdirs();
		}
		File[] libAllFiles = libFileDir.listFiles();
		if (libAllFiles != null && libAllFiles.length > 0) {
			for (int i = 0; i < Settings.deviceABIS.length; i++) {
				File soFileDir = new File(libFileDirString + File.separator + Settings.deviceABIS[i]);
				if(soFileDir != null && soFileDir.exists() && soFileDir.isDirectory())
				{
					Settings.externalSoFiles = soFileDir.listFiles();
					if(Settings.externalSoFiles != null && Settings.externalSoFiles.length > 0)
					{
						Settings.soType = Settings.deviceABIS[i];
						EglsTester.printDebug("EglsGameHelper -> selectSharedLibrary():get the shared library type = " + Settings.soType);
						EglsGameNativeHelper.setNativeCache(EglsGameCache.PLATFORM_RUN_ABI, Settings.soType);
						return Settings.externalSoFiles[0];
					}
					else
					{
						EglsTester.printDebug("EglsGameHelper -> selectSharedLibrary():can not get the shared library in the root resource dir = " + soFileDir.getAbsolutePath());
					}
				}
			}
			for (File libFile : libAllFiles) {
				if (libFile != null && libFile.exists() && libFile.isFile()) {
					Settings.soType = "default";
					EglsTester.printDebug("EglsGameHelper -> selectSharedLibrary():get the shared library type = " + Settings.soType);
					return libFile;
				}
			}
		}
		EglsTester.printDebug("EglsGameHelper -> selectSharedLibrary():can not get the shared library in the root resource dir");
		return new File(libFileDirString);
	}

	/**
	 * On KeyDown.
	 *	@param keyCode the key code
	 * @param event the event
	 * @return true, if successful
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Gamepad keys are always consumed, but only real gamepad buttons are forwarded to native
		// code. A first back press (not a repeat) goes to the video callback when the floating
		// player is visible and a callback is set, closes the player when no callback is set, and
		// otherwise is forwarded to native code along with backPressCallbackScript. All other keys
		// return false so the activity handles them.
		EglsTester.printDebug("EglsGameHelper -> onKeyDown(" + keyCode	+ "," + event.toString() + ")");
		boolean result = true;
		if (EglsGameKeyer.isGamePadDevice(keyCode, event)) {
			if (!isSetJoyPad) {
				EglsGameNativeHelper.nativeSetString("joypad", "true");
				isSetJoyPad = true;
			}
			if (KeyEvent.isGamepadButton(keyCode)) {
				EglsGameNativeHelper.nativeKeyDown(keyCode);
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK	&& event.getRepeatCount() == 0) {
			if(EglsFloateMedia.getInstance().isVisibility()){
				// With a callback script set, the player is not closed here; the script decides
				// what happens.
				if(!FormatUtil.isEmpty(EglsGame.videoCallbackScript)){
					runScript(EglsGame.videoCallbackScript, "0");
				}else {
					EglsFloateMedia.getInstance().close(mActivity);
				}
			}else{
				EglsGameNativeHelper.nativeKeyDown(keyCode);
				runScript(EglsGame.backPressCallbackScript,"");
			}
		} else {
			result = false;
		}
		return result;
	}



	/**
	 * On KeyUp.
	 *
	 * @param keyCode the key code
	 * @param event the event
	 * @return true, if successful
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Mirrors onKeyDown for key-up, except that a back release is always forwarded to native
		// code, whether or not the floating player is visible.
		EglsTester.printDebug("EglsGameHelper -> onKeyUp(" + keyCode	+ "," + event.toString() + ")");
		boolean result = true;
		if (EglsGameKeyer.isGamePadDevice(keyCode, event)) {
			if (KeyEvent.isGamepadButton(keyCode)) {
				EglsGameNativeHelper.nativeKeyUp(keyCode);
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			EglsGameNativeHelper.nativeKeyUp(keyCode);
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Dispatch key event.
	 *
	 * @param event the event
	 * @return true, if successful
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		// ACTION_MULTIPLE appends its characters. Shift down and up toggle isPressShift. Home,
		// back and volume return false so the system handles them. DEL is consumed on down and
		// removes the last character on up. Any other key-up appends whatever
		// InputUtil.getKeyCodeString returns for that key and shift state. Other key-downs fall
		// through to false.
		EglsTester.printDebug("EglsGame -> dispatchKeyEvent():action = "+event.getAction());
		EglsTester.printDebug("EglsGame -> dispatchKeyEvent():keyCode = "+event.getKeyCode());
		int keyCode = event.getKeyCode();
		String tempContent= null;
		if(event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			tempContent   =  event.getCharacters();
			EglsTester.printDebug("EglsGame -> dispatchKeyEvent():tempContent = "+tempContent);
			if(tempContent!=null){
				typeContent = typeContent+tempContent;
				if (typeContent!=null && mAgmInitProcessListener!=null) {
				}
				return true;
			}
		}else if(event.getAction() == KeyEvent.ACTION_DOWN) {
			if(keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT){
				isPressShift = true;
					return true;
			}else if(keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
				return false;
			}else if(keyCode == KeyEvent.KEYCODE_DEL){
				return true;
			}
		} else if(event.getAction() == KeyEvent.ACTION_UP) {
			if(keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT){
				isPressShift = false;
				return true;
			}else if(keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
				return false;
			}else if(keyCode == KeyEvent.KEYCODE_DEL){
				if(typeContent.length()>0){
					typeContent = typeContent.substring(0, typeContent.length()-1);
					EglsTester.printDebug("EglsGame -> dispatchKeyEvent():typeContent = "+typeContent);
					if(typeContent!=null && mAgmInitProcessListener!=null) {
					}
				}
				return true;
			}
			tempContent   =  InputUtil.getKeyCodeString(event,isPressShift);
			if(tempContent!=null){
				typeContent = typeContent+tempContent;
				if (typeContent!=null && mAgmInitProcessListener!=null) {
				}
				return true;
			}
		}
		return false ;

	}

	/**
	 * Prepare ressources.
	 *
	 * @param activity the activity
	 */
	private void prepareResources(final Activity activity) {
		// With no external file dir, a blocking dialog exits the game. On first run, free space in
		// MB is checked against the meta value EGLS_LIMIT_SIZE (default 500), so 320 MB free shows
		// the message with "320.0MB" appended and stops. Everything after that runs on a worker
		// thread.
		EglsTester.printDebug("EglsGameHelper -> prepareResources()");
		if (Settings.externalFileDir == null) {
			String message = EglsSupport.getInstance().getApplication().getString(R.string.egls_agm_talk_nosdcard);
			showForbiddenDialog(activity, message);
		} else {
			//内存空间判断
			float availableSize = DeviceUtil.getAvailableSD();
			if (AppUtil.isFirstRun()) {
				int eglsLimitSize = 500;
				try {
					// If reading the meta value fails, the default of 500 MB is kept.
					eglsLimitSize = AppUtil.getAppMeta(EglsSupport.getInstance().getApplication()).getInt("EGLS_LIMIT_SIZE", 500);
				}catch (Exception e){

				}
				if (availableSize < eglsLimitSize) {
					String message = EglsSupport.getInstance().getApplication().getString(R.string.egls_agm_talk_sdcardsmall);
					message += availableSize + "MB";
					showForbiddenDialog(activity, message);
					return;
				}
			}
			// build all resources
			new Thread(new Runnable() {

				@Override
				public void run() {

					EglsGameHelper.resetGamePropFile();
					try {
						// When a release is needed, old files are removed except user.prop and
						// .roledata files. Each file.prop entry then maps an asset path to a chunk
						// count, and the chunks are joined into external storage.
						boolean isRelease = isNeedRelease();
						if (isRelease) {

							//delete old Ressources
							cleanDirWithoutUserProp(Settings.externalFileDir);

							InputStream fileInputStream = getAssetManager().open("file.prop");
							HashMap<String, String> fileProp = new HashMap<String, String>();
							if (fileInputStream != null) {
								// The whole asset is read into a buffer sized by available(), and
								// the read repeats until the buffer is full.
								byte[] fileByteArr = new byte[fileInputStream.available()];
								for (int a = 0; fileByteArr.length - a != 0; ) {
									a += fileInputStream.read(fileByteArr, a, fileByteArr.length - a);
								}
								fileInputStream.close();
								FileUtil.loadPropData(fileByteArr, fileProp);
							}
							resFileCount = fileProp.size();
							long time1 = System.currentTimeMillis();
							for (Map.Entry<String, String> entry : fileProp
									.entrySet()) {
								String keyStr = entry.getKey();
								// A value that is not an integer throws here and goes to the outer
								// catch, which wipes the extracted files.
								int fileCount = Integer.parseInt(entry.getValue());
								copyAssetsFileToExternalFileDir(keyStr, fileCount, 3);

								// update the release progress on the splash view
								currentSaveFileIndex++;
								if (currentSaveFileIndex <= resFileCount) {
									// Integer division is avoided by converting to float first; 3
									// of 8 gives 0.375 * 100 = 37.5, which is truncated to 37.
									currentProgress = (int) (((float) currentSaveFileIndex / resFileCount) * 100);
									EglsTester.printDebug("EglsGame -> prepareResources():["+currentProgress+"%]"+"[No."+currentSaveFileIndex+"]"+"["+keyStr+"]");
									mEnergySplashView.setProgress(currentProgress);
								}
							}
							long time2 = System.currentTimeMillis();
							EglsTester.printDebug("EglsGame -> prepareResources():release ressources time = " + (time2 - time1) + "ms");
							// A missing or unparsable version.prop reads as 0, so it is created
							// with version "1".
							if (getSDVersionCode() < 1) {
								HashMap<String, String> prop = new HashMap<String, String>();
								prop.put("version", "1");
								FileUtil.savePropFile(new File(Settings.externalFileDir + File.separator + "version.prop"), prop);
							}
						} else {
							// With no release, initGameView added no splash whose finish listener
							// would set this flag, so it is set here to let the wait thread go on.
							isEnableShowGameView = true;
						}

						// Select, build, then load: a failed build or load shows the exit dialog
						// and stops. An IOException is only printed, and execution continues to
						// the next step.
						EglsGameBase.soFile = selectSharedLibrary();
						// build lib
						try {
							boolean isBuild = buildSharedLibrary();
							if (!isBuild) {
								String message = EglsSupport.getInstance().getApplication().getString(R.string.egls_agm_talk_libloadfail);
								showForbiddenDialog(activity, message);
								return;
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						// load lib
						try {
							boolean isLoad = loadSharedLibrary();
							if (!isLoad) {
								String message = EglsSupport.getInstance().getApplication().getString(R.string.egls_agm_talk_libloadfail);
								showForbiddenDialog(activity, message);
								return;
							}
						} catch (IOException e) {
							e.printStackTrace();
						}

						// Once the library is marked loaded, the values stored by initNativeCache
						// and selectSharedLibrary are uploaded to it.
						EglsGameNativeHelper.setLoaded(true);
						EglsGameNativeHelper.uploadNativeCache();

						// wait until the game view may be shown
						new Thread() {
							public void run() {

								// Polls every 16 ms until the splash animation finishes on the UI
								// thread or the no-release path has set the flag.
								while (isEnableShowGameView == false) {
									try {
										sleep(16);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// Resources are marked unzipped only after the view is
										// shown, so an extraction that failed or was interrupted
										// runs again on the next launch.
										getLibInterface().callbackInitOK();
										if (!isNoResources) {
											showGameView();
											EglsGameBase.setUnziped(true);
										}
									}
								});

							}
						}.start();

					} catch (Exception e) {
						// On any failure, files in the external dir and its fonts and maps
						// subdirectories are deleted, the no-resources flag is set, and the exit
						// dialog is shown.
						FileUtil.deleteFileInDir(Settings.externalFileDir);
						FileUtil.deleteFileInDir(Settings.externalFileDir + File.separator + "fonts");
						FileUtil.deleteFileInDir(Settings.externalFileDir + File.separator + "maps");
						e.printStackTrace();
						isNoResources = true;
						showForbiddenDialog(activity, EglsSupport.getInstance().getApplication().getString(R.string.egls_agm_talk_libloadfail));

					}
				}

			}).start();

		}
	}

	/**
	 * Inits the game view.
	 *
	 * @param activity the activity
	 */
	private void initGameView(final Activity activity) {
		// game view layout
		gameLayout = new FrameLayout(activity);
		// A full-size FrameLayout is added to the activity root to hold the GL view and, on top of
		// it, the splash.
		ViewUtil.getRoot(activity).addView(gameLayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// From API 14 (ICE_CREAM_SANDWICH) the DemoGLSurfaceViewUpFour subclass is used.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			gameView = new DemoGLSurfaceViewUpFour(activity);
		}
		else
		{
			gameView = new DemoGLSurfaceView(activity);
		}
		gameView.setFocusable(true);
		gameView.setFocusableInTouchMode(true);
		gameView.setFullScreen();
		gameView.setKeepScreenOn(true);
		// The GL view stays hidden until showGameView runs after the library is loaded.
		gameView.setVisibility(View.GONE);
		gameLayout.addView(gameView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// game load energy anim
		EglsGameBase.bgImageId = R.drawable.load_bg;
		mEnergySplashView = new EnergySplashView(activity);
		mEnergySplashView.setBackgroundResource(EglsGameBase.bgImageId);

		mEnergySplashView
				.setOnAnimFinishListener(new AnimView.OnAnimFinishListener() {

					@Override
					public void onFinished() {

						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The flag is set on the UI thread when the splash animation
								// finishes; the wait thread in prepareResources is polling for it.
								isEnableShowGameView = true;
							}
						});

					}
				});
		// The splash is only added when resources must be released, because that is the only case
		// with progress to show.
		if (isNeedRelease()) {
			gameLayout.addView(mEnergySplashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		}


		// init the float input
		EglsFloateInput.getInstance().init(activity);

		// init the float media
		EglsFloateMedia.getInstance().init(activity);

	}

	/**
	 * Show game view.
	 */
	private void showGameView() {
		// Removes the splash from the layout and reveals the GL view; it is called on the UI
		// thread from the wait thread.
		if(mEnergySplashView!=null){
			mEnergySplashView.setVisibility(View.GONE);
			gameLayout.removeView(mEnergySplashView);
		}
		if (gameView != null) gameView.setVisibility(View.VISIBLE);
	}

	/**
	 * Show exit dialog.
	 *
	 * @param activity the activity
	 */
	private void showExitDialog(final Activity activity) {
		// Non-cancelable confirmation: OK dismisses and exits the game, and cancel only dismisses.
		String title =EglsSupport.getInstance().getApplication().getString(R.string.egls_agm_text_tip);
		String message = EglsSupport.getInstance().getApplication().getString(R.string.egls_agm_talk_exitgame);
		String okString = EglsSupport.getInstance().getApplication().getString(R.string.egls_support_dialog_text_2);
		String cancelString = EglsSupport.getInstance().getApplication().getString(R.string.egls_support_dialog_text_3);
		EglsDialog.Builder builder = new EglsDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(okString,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				exitGame();
			}
		});
		builder.setNegativeButton(cancelString,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Stores device and environment values as strings in the native cache, to be uploaded once the
	 * library loads. Everything is inside one try block, so an exception in any key skips all the
	 * keys after it.
	 */
	private void initNativeCache() {
		try {
			EglsGameNativeHelper.setNativeCache(EglsGameCache.MAC_ADDRESS,Settings.deviceSerialNumber + Settings.deviceUniqueNumber);
			EglsGameNativeHelper.setNativeCache(EglsGameCache.PLATFORM, "");
			EglsGameNativeHelper.setNativeCache(EglsGameCache.PLATFORM_DEVICE,Settings.deviceModel);
			EglsGameNativeHelper.setNativeCache(EglsGameCache.PLATFORM_VERSION,Settings.deviceVersion);
			EglsGameNativeHelper.setNativeCache(EglsGameCache.UID, AppUtil.getUniqueNumber(EglsSupport.getInstance().getApplication()));
			EglsGameNativeHelper.setNativeCache(EglsGameCache.WIFI,getWifiStateStr(EglsSupport.getInstance().getApplication()));
			EglsGameNativeHelper.setNativeCache(EglsGameCache.PATH,Settings.externalFileDir);
			EglsGameNativeHelper.setNativeCache(EglsGameCache.SERIAL, Build.SERIAL + "");
			EglsGameNativeHelper.setNativeCache(EglsGameCache.SDK_VERSION,Settings.sdkVersion);
			EglsGameNativeHelper.setNativeCache(EglsGameCache.EGLS_APP_ID,Settings.eglsAppId);
			EglsGameNativeHelper.setNativeCache(EglsGameCache.PLATFORM_TOTAL_MEMORY,Settings.deviceTotalRAM + "");
			EglsGameNativeHelper.setNativeCache(EglsGameCache.PLATFORM_AVAILABLE_MEMORY, Settings.deviceAvailableRAM + "");
			EglsGameNativeHelper.setNativeCache(EglsGameCache.PLATFORM_CPU,Settings.deviceCoreModel);
			EglsGameNativeHelper.setNativeCache(EglsGameCache.PLATFORM_CPU_MAX_FREQ,Settings.deviceCPUMaxFreq + "");
			EglsGameNativeHelper.setNativeCache(EglsGameCache.PLATFORM_CORE_NUM,Settings.deviceCoreNum + "");
			EglsGameNativeHelper.setNativeCache(EglsGameCache.PLATFORM_GPU_MAX_FREQ,Settings.deviceGPUMaxFreq + "");
			EglsGameNativeHelper.setNativeCache(EglsGameCache.PLATFORM_VIRTUAL_BAR_SIZE,Settings.deviceVirtualBarSize + "");
			EglsGameNativeHelper.setNativeCache(EglsGameCache.IS_ENABLE_USE_GOOGLE_OBB,EglsGameBase.googleObbEnable + "");
			EglsGameNativeHelper.setNativeCache(EglsGameCache.PLATFORM_IS_ROOT, AppUtil.isRootSystem()+"");
			EglsGameNativeHelper.setNativeCache(EglsGameCache.PLATFORM_LOCALE, Settings.locale);
			// DEFAULT_LANGUAGE_INDEX is the position of Settings.locale among the AGMGameLocale
			// values, for example "2" for the third value; when nothing matches, the key is not
			// set.
			for (int i=0;i<EglsGameBase.AGMGameLocale.values().length;i++){
				if(Settings.locale.equals(EglsGameBase.AGMGameLocale.values()[i].toString())){
					EglsGameNativeHelper.setNativeCache(EglsGameCache.DEFAULT_LANGUAGE_INDEX, i+"");
					break;
				}
			}
			EglsGameNativeHelper.setNativeCache(EglsGameCache.PLATFORM_IS_EMULATOR, AppUtil.isEmulator()+"");
			// Logging is enabled by LogUtil first. Otherwise a user prop LogPrint of "1" enables
			// it and tester printing too. Otherwise the meta value EGLS_DEBUG_MODE of 1 enables
			// it, and in every other case it is set to "false".
			if (LogUtil.isEnable()) {
				EglsGameNativeHelper.setNativeCache(EglsGameCache.LOG, "true");
			}else{
				if(EglsGameProp.getUserPropValue(false, "LogPrint").equals("1")){
					EglsTester.setPrint(true);
					EglsGameNativeHelper.setNativeCache(EglsGameCache.LOG, "true");
				}else{
					int debugMode = AppUtil.getAppMeta(EglsSupport.getInstance().getApplication()).getInt("EGLS_DEBUG_MODE",0);
					if(debugMode==1){
						EglsGameNativeHelper.setNativeCache(EglsGameCache.LOG, "true");
					}else{
						EglsGameNativeHelper.setNativeCache(EglsGameCache.LOG, "false");
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Show forbidden dialog.
	 *
	 * @param activity the activity
	 * @param message the message
	 */
	private void showForbiddenDialog(final Activity activity, final String message) {
		// Can be called from any thread because it posts to the UI thread. The dialog cannot be
		// cancelled, and OK marks native code unloaded and then exits.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String title =activity.getString(R.string.egls_agm_text_tip);
				String okString = EglsSupport.getInstance().getApplication().getString(R.string.egls_support_dialog_text_2);
				EglsDialog.Builder builder = new EglsDialog.Builder(activity);
				builder.setTitle(title);
				builder.setMessage(message);
				builder.setCancelable(false);
				builder.setPositiveButton(okString,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						EglsGameNativeHelper.setLoaded(false);
						exitGame();
					}
				});
				builder.create().show();
			}
		});
	}

	/**
	 * Keeps only packages whose ApplicationInfo.FLAG_SYSTEM bit is clear, and records label,
	 * package name, version code as a string, and version name.
	 */
	private List<ThirdApp> getInstalledAppInfoList(Context context,boolean isNeedFresh){
		if(mThirdAppList==null||isNeedFresh){
			mThirdAppList = new ArrayList<ThirdApp>();
			List<PackageInfo> list = context.getPackageManager().getInstalledPackages(0);
			for (int i = 0; i < list.size(); i++) {
				PackageInfo pinfo = list.get(i);
				ApplicationInfo appInfo = pinfo.applicationInfo;
				if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
					ThirdApp thirdApp = new ThirdApp();
					thirdApp.setLabelName(pinfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
					thirdApp.setPackageName(pinfo.applicationInfo.packageName);
					thirdApp.setVersionCode(pinfo.versionCode + "");
					thirdApp.setVersionName(pinfo.versionName);
					mThirdAppList.add(thirdApp);
				}
			}
		}

		return mThirdAppList;
	}

	/**
	 * Each byte is masked to 0–255 and written as lowercase hex, padded to two digits, so 0x0A
	 * becomes "0a".
	 */
	private static String byte2hex(byte[] b) {
		StringBuffer hs = new StringBuffer(b.length);
		String stmp = "";
		int len = b.length;
		for (int n = 0; n < len; n++) {
			stmp = Integer.toHexString(b[n] & 0xFF);
			if (stmp.length() == 1) {
				hs = hs.append("0").append(stmp);
			} else {
				hs = hs.append(stmp);
			}
		}
		hs.deleteCharAt(hs.length() - 1);
		return String.valueOf(hs);
	}

	/**
	 * Share.
	 *
	 * @param activityTitle the chooser title
	 * @param shareTitle the share title
	 * @param shareText the share text
	 * @param shareImgAbsPath the absolute path of the share image
	 */
	private static void agmShare(String activityTitle,String shareTitle,String shareText,String shareImgAbsPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		if(shareImgAbsPath==null||shareImgAbsPath.equals("")){
			intent.setType("text/plain");
		}else{
			File f = new File(shareImgAbsPath);
			if(f==null||!f.exists()||!f.isFile()){
			}else{
				intent.setType("image/*");
				Uri u = getFileUri(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		EglsSupport.getInstance().getApplication().startActivity(Intent.createChooser(intent, activityTitle));
	}

	/**
	 * Share text.
	 *
	 * @param activityTitle the activity title
	 * @param msgTitle the msg title
	 * @param msgText the msg text
	 */
	private static void shareText(String activityTitle, String msgTitle, String msgText) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		EglsSupport.getInstance().getApplication().startActivity(Intent.createChooser(intent, activityTitle));
	}

	/**
	 * Share image.
	 *
	 * @param activityTitle the activity title
	 * @param imgPath the img path
	 */
	private static void shareImage(String activityTitle, String imgPath) {
		// When the file does not exist, nothing is started.
		Intent intent = new Intent();
		File f = new File(imgPath);
		if (f == null || !f.exists() || !f.isFile()) {

		} else {
			Uri u = getFileUri(f);
			intent.putExtra(Intent.EXTRA_STREAM, u);
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, u);
			intent.setType("image/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			EglsSupport.getInstance().getApplication().startActivity(Intent.createChooser(intent, activityTitle));
		}
	}

	/**
	 * Gets the share intent.
	 *
	 * @param type the type
	 * @param msgTitle the msg title
	 * @param msgText the msg text
	 * @param imgPath the img path
	 * @return the share intent
	 */
	private static Intent getShareIntent(int type, String msgTitle, String msgText, String imgPath) {
		// Builds the same intents as shareText, shareImage and agmShare without starting them.
		// Type 2 with a missing file returns null, and an unknown type returns an empty Intent.
		Intent finalIntent = new Intent();
		switch (type) {
			case 1:
				Intent intent1 = new Intent(Intent.ACTION_SEND);
				intent1.setType("text/plain");
				intent1.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
				intent1.putExtra(Intent.EXTRA_TEXT, msgText);
				finalIntent = intent1;
				break;
			case 2:
				Intent intent2 = new Intent();
				File f = new File(imgPath);
				if (f == null || !f.exists() || !f.isFile()) {
					finalIntent = null;
				} else {
					Uri u = getFileUri(f);
					intent2.putExtra(Intent.EXTRA_STREAM, u);
					intent2.setAction(Intent.ACTION_SEND);
					intent2.putExtra(Intent.EXTRA_STREAM, u);
					intent2.setType("image/*");
					intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					finalIntent = intent2;
				}
				break;

			case 3:
				Intent intent = new Intent(Intent.ACTION_SEND);
				if(imgPath==null||imgPath.equals("")){
					intent.setType("text/plain");
				}else{
					File f1 = new File(imgPath);
					if(f1==null||!f1.exists()||!f1.isFile()){
					}else{
						intent.setType("image/*");
						Uri u = getFileUri(f1);
						intent.putExtra(Intent.EXTRA_STREAM, u);
					}
				}
				intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
				intent.putExtra(Intent.EXTRA_TEXT, msgText);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				finalIntent = intent;
				break;
		}
		return finalIntent;
	}

	/**
	 * Type 1 shares text, type 2 shares an image, type 3 shares both; any other type does nothing.
	 */
	public static void share(int type, String activityTitle, String msgTitle,String msgText, String imgPath) {
		switch (type) {
			case 1:
				shareText(activityTitle, msgTitle, msgText);
				break;
			case 2:
				shareImage(activityTitle, imgPath);
				break;
			case 3:
				agmShare(activityTitle, msgTitle, msgText, imgPath);
				break;

			default:
				break;
		}
	}

	/**
	 * Reads the "version" key of the external version.prop through makeVersionInteger, so a
	 * missing or bad value gives 0.
	 */
	public int getSDVersionCode() {
		return makeVersionInteger(EglsGameProp.getVersionPropValue(false, "version"));
	}

	/**
	 * Gets the assets version code.
	 *
	 * @return the assets version code
	 */
	public int getAssetsVersionCode() {
		// Copies the asset version0.prop to versiontemp.prop in the external dir and reads its
		// "version" key. A missing asset or any failure returns the version of "0", which is 0.
		String version = "0";
		try {
			InputStream is = getInstance().getAssetManager().open("version0.prop");
			if (is != null) {
				String filePath = Settings.externalFileDir + File.separator + "versiontemp.prop";
				FileUtil.saveInputStreamToFile(is, filePath, false, false);
				return makeVersionInteger(EglsGameProp.getVersionTempPropValue(false, "version"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return makeVersionInteger(version);
	}

	/**
	 * Acts only when the game prop is absent from the external dir. The NAME_FILE_GAME_PROP asset
	 * is written first, then the NAME_FILE_GAME0_PROP asset, if present, to the same destination
	 * path. IO failures are ignored.
	 */
	public static void resetGamePropFile() {
		File resGameFile = new File(Settings.externalFileDir + File.separator + EglsGameConsts.NAME_FILE_GAME_PROP);
		if (resGameFile == null || !resGameFile.exists()) {
			try {
				InputStream inputStream = getInstance().getAssetManager().open(EglsGameConsts.NAME_FILE_GAME_PROP);
				if (inputStream != null) {
					FileUtil.saveInputStreamToFile(inputStream, Settings.externalFileDir + File.separator+ EglsGameConsts.NAME_FILE_GAME_PROP, false, false);
				}
			} catch (IOException e) {
			}
			try {
				InputStream inputStream = getInstance().getAssetManager().open(EglsGameConsts.NAME_FILE_GAME0_PROP);
				if (inputStream != null) {
					FileUtil.saveInputStreamToFile(inputStream, Settings.externalFileDir + File.separator+ EglsGameConsts.NAME_FILE_GAME_PROP, false, false);
				}
			} catch (IOException e) {
			}
		}
	}

	// delete all files in the dir except user.prop and role data
	public static boolean cleanDirWithoutUserProp(String absoluteFileDir) {
		// Deletes every file that FileUtil.getFilesInDir collects, except "user.prop" and names
		// containing ".roledata". The result is the outcome of the last delete attempted, and
		// false when nothing was deleted.
		EglsTester.printDebug("AGMFileUtil -> cleanDirWithoutUserProp");
		boolean isClean = false;
		try {
			ArrayList<File> files = new ArrayList<File>();
			FileUtil.getFilesInDir(files, absoluteFileDir);
			for (int i = 0; i < files.size(); i++) {
				File nextFile = files.get(i);
				String fileName = nextFile.getName();
				if (fileName.equals("user.prop")) {
				} else if (fileName.contains(".roledata")) {
				} else {
					isClean = nextFile.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isClean;
	}

	/**
	 * Gets the wifi state ().
	 *
	 * @return the wifi state
	 */
	public static String getWifiStateStr(Context context) {
		// Returns the string form that is stored in the native WIFI cache entry.
		String state = "false";
		if (isWifiConnected(context)) {
			state = "true";
		}
		return state;
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// True only when there is an active network and its type is Wi-Fi; no active network gives
		// false.
		return (activeNetworkInfo != null &&
				activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * Gets the save serial number.
	 *
	 * @return the save serial number
	 */
	public static String getFreeAccount(Context context) {
		// Serial number and unique number joined with nothing between them.
		return AppUtil.getSerialNumber() + AppUtil.getUniqueNumber(context);
	}

	/**
	 * Open url
	 *
	 * @param url
	 */
	public static void openURL(String url) {
		// Starts a view intent from the application context; any failure, such as no app able to
		// handle the URL, is only printed.
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			EglsSupport.getInstance().getApplication().startActivity(browserIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Update apk
	 *
	 * @param apkFullPath apk's full path
	 */
	public static void updateApk(String apkFullPath) {
		// Installs the archive and exits only when its version code is strictly greater than the
		// installed package's. An unreadable archive gives null info, so nothing happens.
		try {
			PackageManager packageManager = EglsSupport.getInstance().getApplication().getPackageManager();
			PackageInfo newPackageInfo = packageManager.getPackageArchiveInfo(apkFullPath, PackageManager.GET_ACTIVITIES);
			if(newPackageInfo != null) {
				int newApkVersionCode = newPackageInfo.versionCode;
				PackageInfo currPackageInfo = packageManager.getPackageInfo(Settings.packageName, 0);
				int currApkVersionCode = currPackageInfo.versionCode;
				if(newApkVersionCode > currApkVersionCode) {
					installAPK(apkFullPath);
					EglsGameHelper.getInstance().exitGame();
				}
			}
		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	public static void installAPK(String apkFullPath) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The APK is passed as a FileProvider content URI with the package-archive MIME type, and
		// read permission is granted on that URI.
		i.setDataAndType(getFileUri(new File(apkFullPath)), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		EglsSupport.getInstance().getApplication().startActivity(i);
	}

	/**
	 * The content URI that another app may read the file through, once granted (a file:// URI
	 * throws on a phone at targets 24 and up).
	 *
	 * @param file the file
	 * @return the file's URI on the app's file provider
	 */
	private static Uri getFileUri(File file) {
		// The authority is the package name plus ".fileprovider", which must match the provider
		// declared for the app. FileProvider throws IllegalArgumentException for files outside its
		// configured paths.
		return FileProvider.getUriForFile(EglsSupport.getInstance().getApplication(), Settings.packageName + ".fileprovider", file);
	}

	/**
	 * copyAssetsFileToExternalFileDir
	 * @param assetsFilePath
	 * @param tryTime
	 * @throws IOException
     */
	public static void copyAssetsFileToExternalFileDir(String assetsFilePath,int count,int tryTime) throws IOException {

		// The asset path is split on backslashes. Non-empty leading segments form the parent path
		// joined with File.separator, and the last segment is the file name, which must contain a
		// dot. For example "maps\\a.dat" with count 2 reads "maps/a0.dat" and "maps/a1.dat" into
		// externalFileDir/maps/a.dat.
		String[] assetsFilePathArray = assetsFilePath.split("\\\\");
		String parentFilePath = "";
		for (int i = 0; i < assetsFilePathArray.length - 1; i++) {
			if (assetsFilePathArray[i].length() > 0)
				parentFilePath += (assetsFilePathArray[i] + File.separator);
		}
		String desFileName = assetsFilePathArray[assetsFilePathArray.length - 1];
		String[] fileNameArr = desFileName.split("\\.");
		if (fileNameArr.length < 2) {
			EglsTester.printDebug("Error! ===============the desFileAssertPath is error:"+ assetsFilePath);
			return;
		}
		String desAbsoluteFilePath = Settings.externalFileDir + File.separator + parentFilePath + desFileName;
		for(int i=0;i<count;i++){
			String srcFilePath = parentFilePath + fileNameArr[0] + i + "." + fileNameArr[1];
			try {
				InputStream is = getInstance().getAssetManager().open(srcFilePath);
				// Every chunk is written to the same destination with saveInputStreamToFile(...,
				// true, false). A chunk that fails to open is printed and skipped.
				if (is != null) {
					FileUtil.saveInputStreamToFile(is,desAbsoluteFilePath,true,false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		File f = new File(desAbsoluteFilePath);
		if (f.exists()) {
			FileInputStream fis = new FileInputStream(f);
			// A destination that exists but has zero bytes triggers the whole copy again, up to
			// tryTime more times; with tryTime 3 that is up to four attempts, and after that only
			// an error is printed. A missing destination is not retried.
			if (fis.available() == 0) {
				fis.close();
				if (tryTime > 0) {
					copyAssetsFileToExternalFileDir(assetsFilePath, count ,tryTime - 1);
				} else {
					System.out.println("error at file:" + f.getAbsolutePath());
				}
			} else {
				fis.close();
			}
		}
	}

	/**
	 * Logs the "responseResult" bundle string for message 2 and passes every other message to the
	 * default handling.
	 */
	private static class AGMHelperHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2:
					String responseResult = msg.getData().getString("responseResult", "");
					EglsTester.printDebug("AGMHelperHandler -> handleMessage():responseResult = " + responseResult);
					break;
				default:
					super.handleMessage(msg);
					break;
			}
		}
	}

	/**
	 * The Class AGMHelperReceiver.
	 */
	private class AGMHelperReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Battery percent is computed from level and scale, for example 45 of 50 gives 90;
			// missing extras give -1. While charging, "charging" is stored instead of the number,
			// and the cache is uploaded after each battery broadcast.
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {// Battery
				int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				int level = -1;
				if (rawLevel >= 0 && scale > 0) {
					level = (rawLevel * 100) / scale;
				}
				if (intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN) == BatteryManager.BATTERY_STATUS_CHARGING) {
					EglsGameNativeHelper.setNativeCache(EglsGameCache.BATTERY_STATE, "charging");
				} else {
					EglsGameNativeHelper.setNativeCache(EglsGameCache.BATTERY_STATE, level + "");
				}
				EglsGameNativeHelper.uploadNativeCache();
			} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// A connectivity change is turned into command "3969" and sent to the messager
				// through onCommand.
				onCommand(mActivity, "3969");
			} else if (intent.getAction().equals(EglsSupport.ACTION_RECEIVER_WINDOW_DISPLAY_CHANGED)) {
				// Root and display sizes, each defaulting to 0, are passed on so the floating
				// input can lay itself out again.
				int rootWidth = intent.getIntExtra("windowRootWidth", 0);
				int rootHeight = intent.getIntExtra("windowRootHeight", 0);
				int displayWidth = intent.getIntExtra("windowDisplayWidth", 0);
				int displayHeight = intent.getIntExtra("windowDisplayHeight", 0);
				EglsFloateInput.getInstance().reset(mActivity, rootWidth, rootHeight, displayWidth, displayHeight);
			} else if (intent.getAction().equals(EglsSupport.ACTION_RECEIVER_SENSOR_GYROSCOPE)) {
				// Angular velocity on each axis, defaulting to 0, is sent straight to the native
				// gyro input.
				float avX = intent.getFloatExtra("angularVelocityX", 0);
				float avY = intent.getFloatExtra("angularVelocityY", 0);
				float avZ = intent.getFloatExtra("angularVelocityZ", 0);
				EglsGameNativeHelper.nativeSetGyro(avX, avY, avZ);
			}
		}

	}

}
