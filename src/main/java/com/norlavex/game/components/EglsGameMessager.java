/*
 * Routes numbered commands from the game's script layer to Android actions, helper singletons and
 * the integration library behind EglsGameHelper.getLibInterface(). handleMessage reads the id from
 * the command and takes its string arguments from getCommandArray(), starting at index 1. It
 * either acts at once on the caller's thread or posts a Runnable to the activity's UI thread for
 * anything that opens views or calls the library. Results go back in one of three ways: a script
 * function named in an argument is called through runScript with a reply string, nativeSendResult
 * is used, or the native cache is written. The permission flow is the only shared state: the check
 * command stores the callback script and index in fields that the permission callback reads later.
 */
package com.norlavex.game.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.norlavex.game.bean.EglsGameCommander;
import com.norlavex.game.bean.EglsGameRecorder;
import com.norlavex.game.natives.EglsGameNativeHelper;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.interfaces.OnPermissionCallback;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.ImageUtil;
import com.norlavex.support.utils.PermissionUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class EglsGameMessager {
	/**
	 * Command ids matched in handleMessage's switch. Each value must stay distinct, because Java
	 * rejects duplicate case labels. Ids declared here without a case, such as
	 * MESSAGE_GET_PLATFORM or MESSAGE_PLAY_SOUND, fall through to default and are only logged.
	 */
	public static final int MESSAGE_RESTART_APK = 98;
	public static final int MESSAGE_EXIT = 99;
	public static final int MESSAGE_OPEN_URL = 100;
	public static final int MESSAGE_UPDATEAPK = 101;
	public static final int MESSAGE_GET_CODE_VERSION = 102;
	public static final int MESSAGE_GET_PLATFORM = 103;
	public static final int MESSAGE_GET_RES_PATH = 104;
	public static final int MESSAGE_SHOW_MESSAGE = 105;
	public static final int MESSAGE_PLAY_SOUND_BIG = 106;
	public static final int MESSAGE_PLAY_SOUND = 107;
	public static final int MESSAGE_STOP_SOUND = 108;
	public static final int MESSAGE_STOP_ALL_SOUND = 109;
	public static final int MESSAGE_SET_LANGUAGE = 110;
	
	/**
	 * Of these two, only MESSAGE_GETMEMORYTHREAD has a case, and that case is empty;
	 * MESSAGE_VIBRATE_OLD reaches default.
	 */
	public static final int MESSAGE_VIBRATE_OLD = 120;
	public static final int MESSAGE_GETMEMORYTHREAD = 121;
	
	/**
	 * Answered through runScript with the device's time since boot and the wall-clock time, both
	 * in milliseconds.
	 */
	public static final int MESSAGE_ELAPSED_REALTIME = 144;
	/**
	 * Takes a type at index 1: 0 for a single pulse, 1 for a pattern.
	 */
	public static final int MESSAGE_VIBRATE = 142;

	// check device permission request code
	public static final int MESSAGE_CHECK_DEVICE_PERMISSION = 160;

	/**
	 * The show variants open EglsFloateInput and the close variant shuts it, all on the UI thread.
	 */
	public static final int MESSAGE_SHOW_INPUT = 300;
	public static final int MESSAGE_CLOSE_INPUT = 301;
	public static final int MESSAGE_SHOW_ECODE_INPUT = 303;

	// system messages
	public static final int MESSAGE_MAKE_PHONE_CALL = 151;
	/**
	 * Both system ids hand the work to an external app through an implicit Intent.
	 */
	public static final int MESSAGE_OPEN_EMAIL_APP = 152;

	/**
	 * Both video ids pass the whole argument array to EglsGameHelper on the UI thread; the old id
	 * goes to playVideoOld.
	 */
	public static final int MESSAGE_VIDEO_PLAY = 153;
	public static final int MESSAGE_VIDEO_PLAY_OLD = 150;
	/**
	 * One recorder per messager: start and stop reach this same instance, so a recording begun by
	 * MESSAGE_START_RECORD is ended only by MESSAGE_STOP_RECORD sent to the same messager.
	 */
	private EglsGameRecorder mAudioRecorder = new EglsGameRecorder();
	public static final int MESSAGE_START_RECORD = 140;
	public static final int MESSAGE_STOP_RECORD = 141;
	// game start up
	public static final int MESSAGE_SDK_START_APP = 1021;
	/**
	 * Login and register success both reach sdkAuthSuccess with the raw argument array.
	 */
	public static final int MESSAGE_SDK_LOGIN_SUCCEED = 1022;
	public static final int MESSAGE_SDK_REGISTER_SUCCEED = 1023;
	// collect user info
	public static final int MESSAGE_SDK_ENTER_GAME_DATA = 1011;
	/**
	 * All the collect-user-info ids pass the command's getUserInfoSubmitCmd() to their own library
	 * method.
	 */
	public static final int MESSAGE_SDK_CREATE_ROLE_DATA = 1012;
	public static final int MESSAGE_SDK_LOGOUT_DATA = 1013;
	public static final int MESSAGE_SDK_EXIT_GAME_DATA = 1014;
	public static final int MESSAGE_SDK_ROLE_LEVEL_UP_DATA = 1015;
	public static final int MESSAGE_SDK_PLAYER_SELECT_SERVER_DATA = 1016;
	public static final int MESSAGE_SDK_VIP_LEVEL_UP_DATA = 1017;
	// beginner mission status
	public static final int MESSAGE_SDK_BEGINNER_MISSION_STATUS = 1018;
	// game resources status
	public static final int MESSAGE_SDK_GAME_RSS_STATUS = 1019;

	// EG SDK interface message
	public static final int MESSAGE_SDK_LOGIN = 1001;
	/**
	 * Each SDK id maps to one library method, fed by a typed getter on the command and called on
	 * the UI thread.
	 */
	public static final int MESSAGE_SDK_LOGOUT = 1002;
	public static final int MESSAGE_SDK_USER_CENTER = 1003;
	public static final int MESSAGE_SDK_CHANGE_ACCOUNT = 1004;
	public static final int MESSAGE_SDK_SET_TOOLBOX = 1005;
	public static final int MESSAGE_SDK_PAYMENT = 1006;
	public static final int MESSAGE_SDK_CUSTOMER_SERVICE = 1007;
	public static final int MESSAGE_SDK_EXIT_APP = 1024;
	public static final int MESSAGE_SDK_BACK_LOGIN = 1026;
	// share to third part SNS
	public static final int MESSAGE_REQUEST_WECHAT_SHARE = 1031;
	/**
	 * Every share id passes getShareCmd() to the matching library method; MESSAGE_SDK_SHARE
	 * instead passes getSDKShareCmd() to sdkShare.
	 */
	public static final int MESSAGE_REQUEST_WEIBO_SHARE = 1032;
	public static final int MESSAGE_REQUEST_QQ_SHARE = 1033;
	public static final int MESSAGE_REQUEST_FACEBOOK_SHARE = 1034;
	public static final int MESSAGE_REQUEST_LINE_SHARE = 1035;
	public static final int MESSAGE_REQUEST_NAVERCAFE_SHARE = 1036;
	public static final int MESSAGE_SDK_SHARE = 1028;
	// save screenshot
	public static final int MESSAGE_SDK_SAVE_SCREENSHOTS = 1029;

	public static final int MESSAGE_GET_APK_LABEL_NAME = 1043; // 获取package包名对应的lablename标签，包名是否安装了
	// running app info
	public static final int MESSAGE_GET_RUNNING_APP_INFO = 1041;
	/**
	 * Forwards getGameActivityCmd() to the library on the UI thread.
	 */
	public static final int MESSAGE_REQUEST_GAME_ACTIVITY = 1039;
	public static final int MESSAGE_GET_INSTALLED_APP_INFO = 1042;
	public static final int MESSAGE_GET_AGM_DATA = 2001;

	/**
	 * MESSAGE_HTTPS_GET_DATA, MESSAGE_GET_INIT_DATA and both local-notify ids have empty cases, so
	 * they do nothing and are not logged as unknown.
	 */
	public static final int MESSAGE_HTTPS_GET_DATA = 2002;
	//Android通知
	public static final int MESSAGE_ADD_LOCAL_NOTIFY = 5501;
	public static final int MESSAGE_REMOVE_LOCAL_NOTIFY = 5502;
	// system share methods
	public static final int MESSAGE_SYS_SHARE = 2006;
	public static final int MESSAGE_GET_INIT_DATA = 2007;
	public static final int MESSAGE_SET_GYRO = 2010;

	public static final int MESSAGE_NET_CONN_CHANGE = 3969;//0x0F81

	/**
	 * Only starts an OBB check on EglsObbHelper; this class sends no reply for it.
	 */
	public static final int MESSAGE_GET_APK_OBB_INFO = 3001;
	//本地消息
	public static final int MESSAGE_NOTIFY_OPEN = 55;
	/**
	 * Open and close share one empty case.
	 */
	public static final int MESSAGE_NOTIFY_CLOSE = 56;

	/**
	 * Shared with mOnPermissionCallback: set by MESSAGE_CHECK_DEVICE_PERMISSION and read when the
	 * answer arrives. Only one pair is held, so if a second check arrives before the first is
	 * answered, both replies carry the second check's code and script.
	 */
	private int permissionCode = 0;
	private String callbackScriptName = "";

	/**
	 * Turns the permission outcome into a reply to callbackScriptName in the form code|result. For
	 * index 2, a grant sends "2|true" and a refusal sends "2|false".
	 */
	private OnPermissionCallback mOnPermissionCallback = new OnPermissionCallback() {

		@Override
		public void onContinue(Activity activity, String permission,
				boolean show) {
			// When show is true this reports a denial. When it is false it asks again with the
			// same request code and this same callback, so the next outcome arrives here again.
			if (show) {
				EglsGameHelper.getInstance().runScript(callbackScriptName,
						permissionCode + "|" + "false");
			} else {
				PermissionUtil.request(activity, 68686, permission,
						mOnPermissionCallback);
			}
		}

		@Override
		public void onClosed(Activity activity, String permission, boolean show) {
			// Closing always reports false, whatever show holds.
			EglsGameHelper.getInstance().runScript(callbackScriptName,
					permissionCode + "|" + "false");
		}

		@Override
		public void onActive(Activity activity, String permission) {
			EglsGameHelper.getInstance().runScript(callbackScriptName,
					permissionCode + "|" + "true");
		}
	};

	/**
	 * Called once per command. The activity supplies the Context for intents, services and
	 * metadata, and the target for runOnUiThread. Work posted with runOnUiThread runs after this
	 * method returns.
	 */
	public void handleMessage(final Activity activity, final EglsGameCommander.GameCommand cmd) {
		
		EglsTester.printDebug("EglsGameMessager -> handleMessage():cmdId = "
				+ cmd.getCommandId());
		
		// The try covers only work done before return. Parse or index errors here are printed and
		// the command is dropped without any reply. Exceptions inside a posted Runnable are thrown
		// later on the UI thread, outside this block.
		try {
			switch (cmd.getCommandId()) {
			case MESSAGE_EXIT:
				EglsGameHelper.getInstance().getLibInterface().exit();
				break;
			case MESSAGE_RESTART_APK:
				EglsGameHelper.getInstance().restartApp();
				break;
			case MESSAGE_OPEN_URL:
				// Needs the URL at index 1. If index 2 parses as true (case-insensitive), the URL
				// is percent-decoded first, so "a%20b" becomes "a b". Any other flag value, or no
				// index 2, passes the string as sent.
				if (cmd.getCommandArray().length >= 2) {
					String url = cmd.getCommandArray()[1];
					if (cmd.getCommandArray().length >= 3) {
						boolean isUrlEncode = Boolean.parseBoolean(cmd.getCommandArray()[2]);
						if (isUrlEncode) {
							url = URLDecoder.decode(url, "UTF-8");
						}
					}
					EglsGameHelper.getInstance().openURL(url);
				}
				break;
			case MESSAGE_UPDATEAPK:
				// Without an argument at index 1 the command is ignored.
				if (cmd.getCommandArray().length >= 2) {
					EglsGameHelper.getInstance().updateApk(
							cmd.getCommandArray()[1]);
				}
				break;
			case MESSAGE_GET_RES_PATH:
				// Replies at once through the native bridge with the external files directory plus
				// a trailing separator, so callers can append a file name directly.
				EglsGameNativeHelper.nativeSendResult(Settings
						.externalFileDir + File.separator);
				break;
			// Accepted but does nothing.
			case MESSAGE_GETMEMORYTHREAD:

				break;
			case MESSAGE_CLOSE_INPUT:
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						EglsFloateInput.getInstance().close(activity);
					}
				});
				break;
			case MESSAGE_START_RECORD:
				mAudioRecorder.start();
				break;
			case MESSAGE_STOP_RECORD:
				mAudioRecorder.stop();
				break;
			case MESSAGE_ELAPSED_REALTIME:
				// Index 1 names the reply script. The reply joins SystemClock.elapsedRealtime()
				// and System.currentTimeMillis() with "|", letting the script pair a monotonic
				// clock with wall time.
				EglsGameHelper.getInstance().runScript(
						cmd.getCommandArray()[1],
						(SystemClock.elapsedRealtime() + "|" + System
								.currentTimeMillis()));
				break;
			case EglsGameMessager.MESSAGE_VIBRATE:
				// At least four elements are needed: the id slot, type, time and amplitude.
				// Shorter commands and types other than 0 and 1 are ignored.
				if (cmd.getCommandArray().length > 3) {
					int type = Integer.parseInt(cmd.getCommandArray()[1]);
					if (type == 0) {
						// The duration is parsed as an int and widened to long, so a single pulse
						// accepts only values within int range.
						long time = Integer.parseInt(cmd.getCommandArray()[2]);
						int amplitude = Integer.parseInt(cmd
								.getCommandArray()[3]);
						AppUtil.vibrate(time, amplitude);
					} else if (type == 1) {
						// The pipe is escaped because split takes a regex, so "100|200|300" yields
						// {100, 200, 300}. The amplitude list at index 3 is split the same way.
						String strTime[] = cmd.getCommandArray()[2].split("\\|");
						long[] time = new long[strTime.length];
						for (int i = 0; i < time.length; i++) {
							time[i] = Long.parseLong(strTime[i]);
						}
						String strAmp[] = cmd.getCommandArray()[3].split("\\|");
						int[] amplitude = new int[strAmp.length];
						for (int i = 0; i < amplitude.length; i++) {
							amplitude[i] = Integer.parseInt(strAmp[i]);
						}
						// -1 is kept when no index 4 is sent; otherwise index 4 gives the repeat
						// value passed to AppUtil.vibrate.
						int repeat = -1;
						if (cmd.getCommandArray().length > 4) {
							repeat = Integer.parseInt(cmd.getCommandArray()[4]);
						}
						AppUtil.vibrate(time, amplitude, repeat);
					}
				}
				break;
			case EglsGameMessager.MESSAGE_REQUEST_WECHAT_SHARE:
				// Forwards getShareCmd() to the WeChat share call on the UI thread.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						EglsGameHelper.getInstance().getLibInterface()
								.sdkWeChatShare(cmd.getShareCmd());
					}
				});
				break;
			case EglsGameMessager.MESSAGE_NOTIFY_OPEN:
			case EglsGameMessager.MESSAGE_NOTIFY_CLOSE:
				break;
			case MESSAGE_SHOW_INPUT:
				EglsTester
						.printDebug("EglsGameMessager handleMessage -> MESSAGE_SHOW_INPUT:begin");
				// The last three elements are the text tail, the input type and the max length,
				// and every element from index 1 before them is joined with "@". For [id, "a",
				// "b", "c", "1", "20"] the loop runs 6 - 4 = 2 times, giving "a@b@", then appends
				// "c": text is "a@b@c", type 1, length 20. With exactly four elements the loop is
				// skipped and the text is index 1 alone.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						String text = "";
						for (int i = 0; i < cmd.getCommandArray().length - 4; i++) {
							text += cmd.getCommandArray()[i + 1] + "@";
						}
						text += cmd.getCommandArray()[cmd.getCommandArray().length - 3];
						int type = Integer.parseInt(cmd.getCommandArray()[cmd
								.getCommandArray().length - 2]);
						int len = Integer.parseInt(cmd.getCommandArray()[cmd
								.getCommandArray().length - 1]);
						EglsTester
								.printDebug("EglsGameMessager handleMessage -> MESSAGE_SHOW_INPUT:type=="
										+ type);
						EglsTester
								.printDebug("EglsGameMessager handleMessage -> MESSAGE_SHOW_INPUT:text=="
										+ text);
						EglsFloateInput.getInstance()
								.open(activity, text, type, len);
					}
				});
				break;
			case MESSAGE_SHOW_ECODE_INPUT:
				EglsTester
						.printDebug("EglsGameMessager handleMessage -> MESSAGE_SHOW_ECODE_INPUT:begin...");
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Expects [id, url-encoded text, input type, max length]. A failed decode
						// leaves the text empty but still opens the input; fewer than four
						// elements only prints an error.
						if (cmd.getCommandArray().length >= 4) {
							String text = "";
							try {
								text = URLDecoder.decode(cmd.getCommandArray()[1], "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

							int inputType = Integer
									.parseInt(cmd.getCommandArray()[2]);
							int contentLength = Integer.parseInt(cmd
									.getCommandArray()[3]);
							EglsTester
									.printDebug("EglsGameMessager handleMessage -> MESSAGE_SHOW_ECODE_INPUT:inputType=="
											+ inputType);
							EglsTester
									.printDebug("EglsGameMessager handleMessage -> MESSAGE_SHOW_ECODE_INPUT:text=="
											+ text);
							EglsFloateInput.getInstance().open(activity, text,
									inputType, contentLength);
						} else {
							System.out.println("show input error");
						}
					}
				});

				break;
			case MESSAGE_MAKE_PHONE_CALL:
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call. An empty number skips it. A failed startActivity, such as when no app
				// handles the intent, is caught here, so the switch still reaches break.
				final String phoneNumber = cmd.getCommandArray()[1];
				if (!TextUtils.isEmpty(phoneNumber)) {
					try {
						Intent intent = new Intent(Intent.ACTION_DIAL);
						Uri uri_tel = Uri.parse("tel:" + phoneNumber);
						intent.setData(uri_tel);
						activity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case MESSAGE_OPEN_EMAIL_APP:
				// The address is read from index 2 and percent-decoded. The subject is taken from
				// index 3 only when getCommandSize() is above 3, and it is not decoded. With no
				// address, no intent is sent.
				String emailAddress = cmd.getCommandArray()[2];
				String subject = "";
				emailAddress = URLDecoder.decode(emailAddress, "UTF-8");
				if (cmd.getCommandSize() > 3) {
					subject = cmd.getCommandArray()[3];
					if (TextUtils.isEmpty(subject))
						subject = "";
				}
				if (!TextUtils.isEmpty(emailAddress)) {
					try {
						Intent intent = new Intent(Intent.ACTION_SENDTO);
						// A mailto: URI with ACTION_SENDTO limits the choice to apps that handle
						// that scheme.
						intent.setData(Uri.parse("mailto:" + emailAddress));
						intent.putExtra(Intent.EXTRA_SUBJECT, subject);

						activity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case MESSAGE_VIDEO_PLAY_OLD:
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						EglsGameHelper.getInstance()
								.playVideoOld(activity, cmd.getCommandArray());
					}
				});

				break;
			case MESSAGE_VIDEO_PLAY:
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						EglsGameHelper.getInstance()
								.playVideo(activity, cmd.getCommandArray());
					}
				});
				break;
			case MESSAGE_CHECK_DEVICE_PERMISSION:
				// [1] is the callback script, [2] is an index into
				// EglsGameBase.scriptPermissionNames, and [3] is "true" to prompt the user or
				// anything else to only check. Both fields are assigned before the lookup. An
				// out-of-range index therefore throws after overwriting them and sends no
				// callback.
				callbackScriptName = cmd.getCommandArray()[1];
				permissionCode = Integer.parseInt(cmd.getCommandArray()[2]);
				String permission = EglsGameBase.scriptPermissionNames[permissionCode];
				// The prompt path answers later through mOnPermissionCallback. The check path
				// answers now, for example "3|true" when permission index 3 is granted.
				if (Boolean.parseBoolean(cmd.getCommandArray()[3])) {
					PermissionUtil.request(activity, 68686, permission,
							mOnPermissionCallback);
				} else {
					EglsGameHelper.getInstance().runScript(callbackScriptName,
							permissionCode + "|"
									+ (PermissionUtil.check(activity, permission) == PackageManager.PERMISSION_GRANTED));
				}
				break;
			case EglsGameMessager.MESSAGE_SDK_LOGIN:
				// This and each SDK case below post to the UI thread and pass a typed view of the
				// command from one of cmd's getters, so these library calls run on the UI thread.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						EglsGameHelper.getInstance().getLibInterface()
								.sdkLogin(cmd.getLoginCmd());
					}
				});
				break;
			case EglsGameMessager.MESSAGE_SDK_LOGOUT:
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						EglsGameHelper.getInstance().getLibInterface()
								.sdkLogout(cmd.getLogoutCmd());
					}
				});
				break;
			case EglsGameMessager.MESSAGE_SDK_USER_CENTER:
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						EglsGameHelper.getInstance().getLibInterface()
								.sdkUserCenter(cmd.getUserCenterCmd());
					}
				});
				break;
			case EglsGameMessager.MESSAGE_SDK_CHANGE_ACCOUNT:
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						EglsGameHelper.getInstance().getLibInterface()
								.sdkChangeAccount(cmd.getSwitchAccountCmd());
					}
				});
				break;
			case EglsGameMessager.MESSAGE_SDK_SET_TOOLBOX:
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						EglsGameHelper.getInstance().getLibInterface()
								.sdkSetToolBox(cmd.getSetFloatViewCmd());
					}
				});
				break;
			case EglsGameMessager.MESSAGE_SDK_PAYMENT:
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						EglsGameHelper.getInstance().getLibInterface()
								.sdkPayment(cmd.getPurchaseCmd());
					}
				});
				break;
			case EglsGameMessager.MESSAGE_SDK_CUSTOMER_SERVICE:
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						EglsGameHelper.getInstance().getLibInterface()
								.sdkCustomerService(cmd.getCustomerServiceCmd());
					}
				});

				break;
			case EglsGameMessager.MESSAGE_SDK_ENTER_GAME_DATA:
				// The user-info cases all pass getUserInfoSubmitCmd(); they differ only in which
				// library method records the event.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						EglsGameHelper
								.getInstance()
								.getLibInterface()
								.sdkEnterGameData(cmd.getUserInfoSubmitCmd());
					}
				});
				break;
			case EglsGameMessager.MESSAGE_SDK_CREATE_ROLE_DATA:
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						EglsGameHelper
								.getInstance()
								.getLibInterface()
								.sdkCreateRoleData(cmd.getUserInfoSubmitCmd());
					}
				});
				break;
			case EglsGameMessager.MESSAGE_SDK_LOGOUT_DATA:
				activity.runOnUiThread(new Runnable() {
					public void run() {
						EglsGameHelper.getInstance().getLibInterface()
								.sdkLogoutData(cmd.getUserInfoSubmitCmd());
					}
				});
				break;
			case EglsGameMessager.MESSAGE_SDK_EXIT_GAME_DATA:
				activity.runOnUiThread(new Runnable() {
					public void run() {
						EglsGameHelper.getInstance().getLibInterface()
								.sdkExitGameData(cmd.getUserInfoSubmitCmd());
					}
				});
				break;
			case EglsGameMessager.MESSAGE_SDK_ROLE_LEVEL_UP_DATA:
				activity.runOnUiThread(new Runnable() {
					public void run() {
						EglsGameHelper.getInstance().getLibInterface()
								.sdkRoleLevelUpData(cmd.getUserInfoSubmitCmd());
					}
				});
				break;
			case EglsGameMessager.MESSAGE_SDK_PLAYER_SELECT_SERVER_DATA:
				activity.runOnUiThread(new Runnable() {
					public void run() {
						EglsGameHelper
								.getInstance()
								.getLibInterface()
								.sdkPlayerSelectServerData(
										cmd.getUserInfoSubmitCmd());
					}
				});
				break;
			case EglsGameMessager.MESSAGE_SDK_VIP_LEVEL_UP_DATA:
				activity.runOnUiThread(new Runnable() {
					public void run() {
						EglsGameHelper.getInstance().getLibInterface()
								.sdkVipLevelUpData(cmd.getUserInfoSubmitCmd());
					}
				});
				break;
			case EglsGameMessager.MESSAGE_SDK_BEGINNER_MISSION_STATUS:
				activity.runOnUiThread(new Runnable() {
					public void run() {
						EglsGameHelper
								.getInstance()
								.getLibInterface()
								.sdkBeginnerMissionStatus(
										cmd.getBeginnerMissionStatusCmd());
					}
				});
				break;
			case EglsGameMessager.MESSAGE_SDK_GAME_RSS_STATUS:
				activity.runOnUiThread(new Runnable() {
					public void run() {
						EglsGameHelper
								.getInstance()
								.getLibInterface()
								.sdkGameResourcesStatus(
										cmd.getGameResourcesStatusCmd());
					}
				});
				break;
			case EglsGameMessager.MESSAGE_SDK_START_APP:
				activity.runOnUiThread(new Runnable() {
					public void run() {
						EglsGameHelper.getInstance().getLibInterface()
								.sdkStartApp(cmd.getCommandArray());
					}
				});
				break;
			case EglsGameMessager.MESSAGE_SDK_LOGIN_SUCCEED:
				// Login and register success share sdkAuthSuccess and pass the raw argument array
				// rather than a typed command.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						EglsGameHelper.getInstance().getLibInterface()
								.sdkAuthSuccess(cmd.getCommandArray());
					}
				});
				break;
			case EglsGameMessager.MESSAGE_SDK_REGISTER_SUCCEED:
				activity.runOnUiThread(new Runnable() {
					public void run() {
						EglsGameHelper.getInstance().getLibInterface()
								.sdkAuthSuccess(cmd.getCommandArray());
					}
				});
				break;
			case EglsGameMessager.MESSAGE_SDK_EXIT_APP:
				// With the SDK exit flag set, the library owns the exit flow. Otherwise index 1,
				// when present, replaces the stored EglsGame.exitScript; without it the previous
				// value is reused. A name that FormatUtil.isEmpty reports empty is reset to "" and
				// nothing runs; a named script is run with "0".
				if (EglsGameBase.isUseSDKExitMethod) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							EglsGameHelper.getInstance().getLibInterface()
									.sdkExitApp(cmd.getCommandArray());
						}
					});
				} else {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (cmd.getCommandArray().length > 1) {
								EglsGame.exitScript = cmd.getCommandArray()[1];
							}
							if (FormatUtil.isEmpty(EglsGame.exitScript)) {
								EglsGame.exitScript = "";
							} else
								EglsGameHelper.getInstance().runScript(EglsGame.exitScript, "0");
						}
					});
				}
				break;
			case EglsGameMessager.MESSAGE_SDK_BACK_LOGIN:
				activity.runOnUiThread(new Runnable() {
					public void run() {
						EglsGameHelper.getInstance().getLibInterface()
								.sdkBackLogin(cmd.getCommandArray());
					}
				});
				break;
			case EglsGameMessager.MESSAGE_REQUEST_WEIBO_SHARE:
				activity.runOnUiThread(new Runnable() {
					public void run() {
						EglsGameHelper.getInstance().getLibInterface()
								.sdkWeiBoShare(cmd.getShareCmd());
					}
				});
				break;
			case EglsGameMessager.MESSAGE_REQUEST_QQ_SHARE:
				activity.runOnUiThread(new Runnable() {
					public void run() {
						EglsGameHelper.getInstance().getLibInterface()
								.sdkQQShare(cmd.getShareCmd());
					}
				});
				break;
			case EglsGameMessager.MESSAGE_REQUEST_FACEBOOK_SHARE:
				activity.runOnUiThread(new Runnable() {
					public void run() {
						EglsGameHelper.getInstance().getLibInterface()
								.sdkFacebookShare(cmd.getShareCmd());
					}
				});
				break;
			case EglsGameMessager.MESSAGE_REQUEST_LINE_SHARE:
				activity.runOnUiThread(new Runnable() {
					public void run() {
						EglsGameHelper.getInstance().getLibInterface()
								.sdkLINEShare(cmd.getShareCmd());
					}
				});
				break;
			case EglsGameMessager.MESSAGE_REQUEST_NAVERCAFE_SHARE:
				activity.runOnUiThread(new Runnable() {
					public void run() {
						EglsGameHelper.getInstance().getLibInterface()
								.sdkNaverCafeShare(cmd.getShareCmd());
					}
				});
				break;
			case EglsGameMessager.MESSAGE_SDK_SAVE_SCREENSHOTS:
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// Index 1 is the image path for ImageUtil.saveGallery. A failed save is
						// only logged, with no reply to the script.
						if (cmd.getCommandArray()[1] != null) {
							String filePath = cmd.getCommandArray()[1];
							if (!ImageUtil.saveGallery(filePath)) {
								EglsTester.printDebug("保存截图失败!!!");
							}
						}
					}
				});
				break;
			case EglsGameMessager.MESSAGE_SDK_SHARE:
				activity.runOnUiThread(new Runnable() {
					public void run() {
						EglsGameHelper.getInstance().getLibInterface()
								.sdkShare(cmd.getSDKShareCmd());
					}
				});
				break;
			case EglsGameMessager.MESSAGE_GET_RUNNING_APP_INFO:
				// All whitespace is removed from the info string before the reply. "\s*" also
				// matches empty spans, but replacing those with "" changes nothing, so "a b\n c"
				// becomes "abc". The reply script is index 1 when given, else a default name
				// chosen by EglsGameBase.gameType.
				String runningAppInfoStr = EglsGameHelper.getInstance()
						.getRunningAppInfo(activity);
				if (EglsGameBase.gameType == EglsGameBase.TYPE_GAME_ARMED_WARRIORS) {
					if (cmd.getCommandArray() != null
							&& cmd.getCommandArray().length > 1) {
						EglsGameHelper.getInstance().runScript(
								cmd.getCommandArray()[1],
								runningAppInfoStr.replaceAll("\\s*", ""));
					} else {
						EglsGameHelper.getInstance().runScript(
								"game_getRunningApkName",
								runningAppInfoStr.replaceAll("\\s*", ""));
					}
				} else {
					if (cmd.getCommandArray() != null
							&& cmd.getCommandArray().length > 1) {
						EglsGameHelper.getInstance().runScript(
								cmd.getCommandArray()[1],
								runningAppInfoStr.replaceAll("\\s*", ""));
					} else {
						EglsGameHelper
								.getInstance()
								.runScript(
										"Platform_getRunningAppCallBack",
										runningAppInfoStr.replaceAll("\\s*", ""));
					}
				}
				break;
			case EglsGameMessager.MESSAGE_REQUEST_GAME_ACTIVITY:
				activity.runOnUiThread(new Runnable() {
					public void run() {
						EglsGameHelper.getInstance().getLibInterface()
								.sdkGameActivity(cmd.getGameActivityCmd());
					}
				});
				break;
			case EglsGameMessager.MESSAGE_GET_INSTALLED_APP_INFO:
				// The list is built even when no reply script is given; without index 1 nothing is
				// sent back.
				String installedAppInfoStr = EglsGameHelper.getInstance()
						.getInstalledAppInfo(activity, true);
				if (cmd.getCommandArray() != null
						&& cmd.getCommandArray().length > 1) {
					EglsGameHelper.getInstance().runScript(
							cmd.getCommandArray()[1],
							installedAppInfoStr.replaceAll("\\s*", ""));
				}
				break;
			case EglsGameMessager.MESSAGE_GET_APK_LABEL_NAME:
				// Index 1 is the reply script and index 2 the package name. The reply is
				// package@label with whitespace stripped, so a label "My App" for package p gives
				// "p@MyApp".
				if (cmd.getCommandArray() != null
						&& cmd.getCommandArray().length > 2) {
					String apkLabelName = EglsGameHelper.getInstance()
							.getInstalledAppLabel(activity,
									cmd.getCommandArray()[2]);
					String str = cmd.getCommandArray()[2] + "@" + apkLabelName;
					EglsGameHelper.getInstance().runScript(
							cmd.getCommandArray()[1],
							str.replaceAll("\\s*", ""));
				}

				break;
			case EglsGameMessager.MESSAGE_GET_AGM_DATA:
				// The manifest metadata values fall back to 3, 0 and 0, so an app with none of the
				// keys replies "3@0@0" to the fixed script integration_lib_set.
				int lib_version = AppUtil.getAppMeta(activity).getInt("lib_version", 3);
				int login_mode = AppUtil.getAppMeta(activity).getInt("login_mode", 0);
				int pay_mode = AppUtil.getAppMeta(activity).getInt("pay_mode", 0);
				EglsGameHelper.getInstance().runScript(
						"integration_lib_set",
						lib_version + "@" + login_mode + "@" + pay_mode);
				break;
			case EglsGameMessager.MESSAGE_HTTPS_GET_DATA:
				break;
			case EglsGameMessager.MESSAGE_SYS_SHARE:
				activity.runOnUiThread(new Runnable() {
					public void run() {
						EglsGameHelper.getInstance().requestSystemShare(
								cmd.getSystemShareCmd());
					}
				});
				break;
			case EglsGameMessager.MESSAGE_SET_GYRO:
				// An index 1 equal to "true" in any letter case starts sensor events; any other
				// value stops them.
				boolean isOpen = Boolean.parseBoolean(cmd.getCommandArray()[1]);
				if (isOpen) {
					EglsSupport.getInstance().startSensorEvent();
				} else {
					EglsSupport.getInstance().stopSensorEvent();
				}
				break;
			case MESSAGE_GET_INIT_DATA:
				break;
			case MESSAGE_ADD_LOCAL_NOTIFY:
				break;
			case MESSAGE_REMOVE_LOCAL_NOTIFY:
				break;
			case MESSAGE_GET_APK_OBB_INFO:
				EglsObbHelper.getInstance().checkObb();
				break;
			case EglsGameMessager.MESSAGE_NET_CONN_CHANGE:
				// All three flags are cleared before the lookup, so no earlier true survives, and
				// the null branch repeats that. A network that is neither Wi-Fi nor mobile leaves
				// STATUS_CONNECTION false and is reported as "none".
				ConnectivityManager connectivityManager = (ConnectivityManager) activity
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				EglsGameBase.STATUS_CONNECTION = false;
				EglsGameBase.STATUS_WIFI = false;
				EglsGameBase.STATUS_MOBILE = false;
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				if (info == null) {
					EglsGameBase.STATUS_CONNECTION = false;
					EglsGameBase.STATUS_WIFI = false;
					EglsGameBase.STATUS_MOBILE = false;
				} else {
					if (info.getType() == ConnectivityManager.TYPE_WIFI) {
						EglsGameBase.STATUS_CONNECTION = true;
						EglsGameBase.STATUS_WIFI = true;
					} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
						EglsGameBase.STATUS_CONNECTION = true;
						EglsGameBase.STATUS_MOBILE = true;
					}
				}
				EglsTester.printDebug("STATUS_CONNECTION : " + EglsGameBase.STATUS_CONNECTION);
				EglsTester.printDebug("STATUS_WIFI : " + EglsGameBase.STATUS_WIFI);
				EglsTester.printDebug("STATUS_MOBILE : " + EglsGameBase.STATUS_MOBILE);
				// NET_STATE gets wifi, mobile or none, and WIFI is "true" only for Wi-Fi.
				// uploadNativeCache is called once, after both keys are written.
				if(EglsGameBase.STATUS_CONNECTION){
					if(EglsGameBase.STATUS_WIFI){
						EglsGameNativeHelper.setNativeCache(EglsGameCache.NET_STATE, "wifi");
						EglsGameNativeHelper.setNativeCache(EglsGameCache.WIFI, "true");
					}else if(EglsGameBase.STATUS_MOBILE){
						EglsGameNativeHelper.setNativeCache(EglsGameCache.NET_STATE, "mobile");
						EglsGameNativeHelper.setNativeCache(EglsGameCache.WIFI, "false");
					}
				}else{
					EglsGameNativeHelper.setNativeCache(EglsGameCache.NET_STATE, "none");
					EglsGameNativeHelper.setNativeCache(EglsGameCache.WIFI, "false");
				}
				EglsGameNativeHelper.uploadNativeCache();
				// The library is notified last, on the caller's thread, with the raw arguments.
				EglsGameHelper.getInstance().getLibInterface()
						.netConnChange(cmd.getCommandArray());
				break;
			default:
				// Unknown ids, including declared ones without a case, are logged and otherwise
				// ignored.
				EglsTester.printDebug("other commandId:" + cmd.getCommandId());
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
