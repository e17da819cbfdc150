/*
 * Routes integer-coded requests, each carrying a string array, to the library controller, the
 * activity container, platform bridges, the audio recorder and the vibrator. The constructor
 * captures the main activity once, and most cases post their work to that activity's UI thread
 * through runOnUiThread rather than running it on the caller's thread. A few cases run inline:
 * network change, APK update, URL open, resource path, vibrate and the recorder calls. The
 * resource-path case replies through a native result call. One try/catch wraps the switch, so a
 * bad payload is printed instead of propagating, but it covers only work done inline.
 */
package com.norlavex.lib;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

import com.norlavex.lib.debug.EglsDebugUtil;
import com.norlavex.lib.notification.EglsNotificationReceiver;
import com.norlavex.lib.tool.EglsAppInfo;
import com.norlavex.lib.tool.EglsFileUtil;

public class NativeMessageHandler 
{
    /**
     * Message type codes compared against the type argument of handleMessage; codes with no case
     * below fall through to the default log line.
     */
    public static final int MESSAGE_EXIT                     	=99;

    public static final int MESSAGE_UPDATEAPK                	=101;
    static final int MESSAGE_GET_LIB_VERSION                    =2001;
    public static final int MESSAGE_GET_RES_PATH             	=104;
    public static final int MESSAGE_OPEN_URL                    =100;
    public static final int MESSAGE_GET_CODEVERSION          	=102;
    public static final int MESSAGE_GET_PLATFORM             	=103;
    static final int MESSAGE_GET_RUNNING_APP_INFO            	=1041;

    static final int MESSAGE_NET_CONN_CHANGE                 	=3001;

    public static final int MESSAGE_RESTART_APK              	=98;
    static final int   MESSAGE_SHOW_MESSAGE                  	=105;
    static final int   MESSAGE_GET_MACADDR                   	=112;

    static final int   MESSAGE_PLAY_SOUND_BIG                	=106;
    static final int   MESSAGE_PLAY_SOUND                   	=107;
    static final int   MESSAGE_STOP_SOUND                   	=108;
    static final int   MESSAGE_STOP_ALL_SOUND               	=109;
    static final int   MESSAGE_SET_LANGUAGE                 	=110;
    static final int   MESSAGE_VIBRATE                      	=120;

    static final int   MESSAGE_SHOW_INPUT                   	=300;
    static final int   MESSAGE_CLOSE_INPUT                  	=301;

    static final int   MESSAGE_SDK_LOGIN                    	=1001;
    static final int   MESSAGE_SDK_LOGOUT                   	=1002;
    static final int   MESSAGE_SDK_USER_CENTER              	=1003;
    static final int   MESSAGE_SDK_CHANGE_ACCOUNT           	=1004;
    static final int   MESSAGE_SDK_SET_TOOLBOX              	=1005;
    static final int   MESSAGE_SDK_PAYMENT                  	=1006;
    static final int   MESSAGE_SDK_ENTER_GAME_DATA          	=1011;
    static final int   MESSAGE_SDK_CREATE_ROLE_DATA         	=1012;
    static final int   MESSAGE_SDK_STATISTIC_DATA           	=1031;
    static final int   MESSAGE_SDK_START_APP            	    =1021;
    static final int   MESSAGE_SDK_LOGIN_SUCCEED            	=1022;
    static final int   MESSAGE_SDK_REGISTER_SUCCEED         	=1023;
    static final int   MESSAGE_SDK_FEEDACTION              	 	=1013;

    static final int   MESSAGE_SDK_NOTIFY_OPEN             	 	=55;
    static final int   MESSAGE_SDK_NOTIFY_CLOSE             	=56;
    static final int   MESSAGE_VIDEO_PLAY             			=150;

    static final int   MESSAGE_START_RECORD                  	=140;
    static final int   MESSAGE_STOP_RECORD                   	=141;

    /**
     * One recorder per handler, so the start-record and stop-record messages act on the same
     * instance.
     */
    private AudioRecorder mAudioRecorder = new AudioRecorder();

    private Activity mMainActivity = null;

    /**
     * The activity is read once here; if it is null at that point, every case that posts to the UI
     * thread throws, and the catch below prints the exception.
     */
    public NativeMessageHandler()
    {
        mMainActivity=EglsAppInfo.getMainActivity();
    }

    /**
     * The array is final because the anonymous Runnables below capture it, and Java requires
     * captured locals to be final or effectively final.
     */
    public void handleMessage(int type, final String[] msgStrArr)
    {
        // Exceptions thrown inside posted Runnables happen later on the UI thread, outside this
        // try.
        try
        {
            switch(type)
            {
                case MESSAGE_NET_CONN_CHANGE:
                    // An empty array is ignored; only a non-empty one is forwarded, and it is
                    // forwarded on the calling thread.
                    if(msgStrArr.length > 0)
                    {
                        EglsDebugUtil.logPrint("MESSAGE_NET_CONN_CHANGE");
                        EglsLibController.ShareInstance().getLibInterface().netConnChange(msgStrArr);
                    }
                    break;
                case MESSAGE_GET_LIB_VERSION:
                    mMainActivity.runOnUiThread(new Runnable(){public void run() {
                        EglsLibController.ShareInstance().setLibStatusByScript();
                    }});
                    break;
                case MESSAGE_GET_RUNNING_APP_INFO:
                    mMainActivity.runOnUiThread(new Runnable(){public void run() {
                        EglsLibController.ShareInstance().getRunningAppInfo(msgStrArr);
                    }});
                    break;
                case MESSAGE_SHOW_INPUT:
                    mMainActivity.runOnUiThread(new Runnable(){public void run() {
                        // The local type declared below shadows the method parameter inside this
                        // Runnable. With six or more entries, such as x,a,b,c,1,20, the loop runs
                        // length minus 4 = 2 times, building "a@b@". Appending element 3 gives
                        // "a@b@c", and the last two parse to type 1 and len 20. Index 0 is skipped
                        // whenever there are four or more entries.
                        String texts = "";
                        for(int i = 0 ; i < msgStrArr.length - 4 ; i ++)
                        {
                            texts += msgStrArr[1+i]+"@";
                        }
                        texts += msgStrArr[msgStrArr.length - 3];
                        // A non-numeric type or length throws NumberFormatException on the UI
                        // thread.
                        int type = Integer.parseInt(msgStrArr[msgStrArr.length - 2]);
                        int len = Integer.parseInt(msgStrArr[msgStrArr.length - 1]);
                        System.out.println("text = "+texts+" type = "+type+"len = "+len);
                        EglsActivityContainer.ShareInstance().showInputView(texts,type,len);
                    }});
                    break;
                case MESSAGE_CLOSE_INPUT:
                    mMainActivity.runOnUiThread(new Runnable(){public void run() {
                        EglsActivityContainer.ShareInstance().hideInputView();
                    }});
                    break;

                case MESSAGE_VIDEO_PLAY:
                    mMainActivity.runOnUiThread(new Runnable(){public void run() {
                        EglsLibController.ShareInstance().playVideo(msgStrArr);
                    }});
                    break;
                case MESSAGE_SDK_LOGIN:
                    mMainActivity.runOnUiThread(new Runnable(){public void run() {
                        EglsLibController.ShareInstance().getLibInterface().sdkLogin(msgStrArr);
                    }});
                    break;
                case MESSAGE_SDK_LOGOUT:
                    mMainActivity.runOnUiThread(new Runnable(){public void run() {
                        EglsLibController.ShareInstance().getLibInterface().sdkLogout(msgStrArr);
                    }});
                    break;
                case MESSAGE_SDK_USER_CENTER:
                    mMainActivity.runOnUiThread(new Runnable(){public void run() {
                        EglsLibController.ShareInstance().getLibInterface().sdkUserCenter(msgStrArr);
                    }});
                    break;
                case MESSAGE_SDK_CHANGE_ACCOUNT:
                    mMainActivity.runOnUiThread(new Runnable(){public void run() {
                        EglsLibController.ShareInstance().getLibInterface().sdkChangeAccount(msgStrArr);
                    }});
                    break;
                case MESSAGE_SDK_SET_TOOLBOX:
                    mMainActivity.runOnUiThread(new Runnable(){public void run() {
                        EglsLibController.ShareInstance().getLibInterface().sdkSetToolBox(msgStrArr);
                    }});
                    break;
                case MESSAGE_SDK_PAYMENT:
                    mMainActivity.runOnUiThread(new Runnable(){public void run() {
                        EglsLibController.ShareInstance().getLibInterface().sdkPayment(msgStrArr);
                    }});
                    break;
                case MESSAGE_SDK_ENTER_GAME_DATA:
                    mMainActivity.runOnUiThread(new Runnable(){public void run() {
                        EglsLibController.ShareInstance().getLibInterface().sdkEnterGameData(msgStrArr);
                    }});
                    break;
                case MESSAGE_SDK_CREATE_ROLE_DATA:
                    mMainActivity.runOnUiThread(new Runnable(){public void run() {
                        EglsLibController.ShareInstance().getLibInterface().sdkCreateRoleData(msgStrArr);
                    }});
                    break;
                case MESSAGE_SDK_STATISTIC_DATA:
                    mMainActivity.runOnUiThread(new Runnable(){public void run() {
                        EglsLibController.ShareInstance().getLibInterface().sdkStatisticData(msgStrArr);
                    }});
                    break;

                case MESSAGE_SDK_START_APP:
                	mMainActivity.runOnUiThread(new Runnable(){public void run() {
                		 EglsLibController.ShareInstance().getLibInterface().sdkStartApp(msgStrArr);
                    }});
                    break;
                case MESSAGE_SDK_LOGIN_SUCCEED:
                	mMainActivity.runOnUiThread(new Runnable(){public void run() {
                		 EglsLibController.ShareInstance().getLibInterface().sdkLoginSucceed(msgStrArr);
                    }});
                    break;
                case MESSAGE_SDK_REGISTER_SUCCEED:
                	mMainActivity.runOnUiThread(new Runnable(){public void run() {
                		 EglsLibController.ShareInstance().getLibInterface().sdkRegisterSucceed(msgStrArr);
                    }});
                    break;
                case MESSAGE_SDK_FEEDACTION:
                	mMainActivity.runOnUiThread(new Runnable(){public void run() {
                		 EglsLibController.ShareInstance().getLibInterface().sdkFeedAction(msgStrArr);
                    }});
                    break;
                case MESSAGE_EXIT:
                    mMainActivity.runOnUiThread(new Runnable(){public void run() {
                        EglsLibController.ShareInstance().exitGame();
                    }});
                    break;
                case MESSAGE_UPDATEAPK:
                    // Runs inline and reads index 1 directly; an array shorter than two throws
                    // ArrayIndexOutOfBoundsException, which the catch below prints.
                    if(msgStrArr[1]!=null)
                        EglsPlatformBridge.updateApk(msgStrArr[1]);
                    break;

                case MESSAGE_OPEN_URL:
                    if(msgStrArr[1]!=null)
                        EglsPlatformBridge.openURL(msgStrArr[1]);
                    break;
                case MESSAGE_GET_RES_PATH:
                    // Handled inline, not posted, so the path is sent back through
                    // nativeSendResult before handleMessage returns.
                    String instring = EglsFileUtil.getResRootPath();
                    EglsDebugUtil.logPrint(instring);
                    EglsPlatformAndroid.nativeSendResult(instring);
                    break;
                case MESSAGE_RESTART_APK:
                    mMainActivity.runOnUiThread(new Runnable(){public void run() {
                        EglsLibController.ShareInstance().restartApp();
                    }});
                    break;
                case MESSAGE_VIBRATE:
                    // The duration in milliseconds comes from index 1; a value that does not parse
                    // as a long throws and is caught below.
                    if (msgStrArr.length>1)
                    {
                        long delta  = Long.parseLong(msgStrArr[1]);
                        Vibrate(mMainActivity, delta);
                    }
                    break;
                case MESSAGE_START_RECORD:
                    // Both recorder calls run on the calling thread, not the UI thread.
                    mAudioRecorder.start();
                    break;
                case MESSAGE_STOP_RECORD:
                    mAudioRecorder.stop();
                    break;
                case MESSAGE_SDK_NOTIFY_OPEN:
                    mMainActivity.runOnUiThread(new Runnable(){public void run() {
                        // The captured activity serves as the Context handed to the notification
                        // receiver.
                        EglsNotificationReceiver.openNotifyService(mMainActivity);
                    }});
                    break;
                case MESSAGE_SDK_NOTIFY_CLOSE:
                    mMainActivity.runOnUiThread(new Runnable(){public void run() {
                        EglsNotificationReceiver.closeNotifyService(mMainActivity);
                    }});
                    break;

                default:
                    // Unknown codes are only printed, and nothing is sent back to the caller.
                    System.out.println("base unknow Message::" + type);
            } // end of switch
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    } // end of handleMessage function

    /**
     * Static so it can be called without a handler; the activity is used only to look up the
     * vibrator system service.
     */
    public static void Vibrate(final Activity activity, long milliseconds)
    {
        // Service.VIBRATOR_SERVICE is the Context constant inherited by Service, and the result is
        // cast because getSystemService returns Object.
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }
}
