/*
 * Bridges a game engine to the game and platform SDK components. The activity forwards lifecycle,
 * intent, permission and key events to them, and implements the game interaction handler so that
 * commands from the game become platform account, payment, menu and tracking calls. Startup is
 * ordered: onCreate starts EglsGame, and only its init callback runs sdkInit. sdkInit reads
 * manifest flags, registers the platform action handler and then creates the platform. Results go
 * back to the game through EglsGame.runScript as pipe-joined strings. The target script names are
 * static fields that sdkLogin and sdkPayment set before the platform reports back.
 */
package tallarex.mob.ggplay.zhanhunru;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.norlavex.game.bean.EglsGameCommander;
import com.norlavex.game.components.EglsGame;
import com.norlavex.game.components.EglsGameMessager;
import com.norlavex.game.interfaces.EglsGameInitCallback;
import com.norlavex.game.interfaces.EglsGameInteractionHandler;
import com.norlavex.game.natives.EglsGameNativeHelper;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.support.base.Settings;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.components.EglsTracker;
import com.norlavex.support.interfaces.SDKActionHandler;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;

import java.util.Map;

public class MainActivity extends Activity implements EglsGameInteractionHandler {
	/**
	 * Defaults used until initData overwrites them from application meta-data. onHandleInit copies
	 * the last four into the platform config, while isLocalMode is only read and logged here.
	 */
	private boolean isLocalMode                             = false;
    private boolean isEnableGoogleSignIn                    = false;
    private boolean isEnableFacebookSignIn                  = false;
    private boolean isEnableShowFloateMenu                  = true;
    private boolean isEnableBannerSwitch                    = false;

    /**
     * Passed to EglsGame.onCreate; each game command is left to the superclass handling.
     */
    EglsGameMessager messager = new EglsGameMessager() {
        @Override
        public void handleMessage(Activity activity, EglsGameCommander.GameCommand agmCmd) {
            super.handleMessage(activity, agmCmd);
            agmCmd.getCommandId();
        }
    };


    /**
     * Platform setup is not done here but deferred to the game SDK's init callback, so
     * EglsPlatform.onCreate only runs after EglsGame has reported init.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //核心SDK初始化
        EglsGame.onCreate(this, messager, new EglsGameInitCallback() {
            @Override
            public void onInit(int code, String result) {
	            //游戏接入方可以在这里统计开机Logo的播放
	            EglsTracker.trackEventCustom("event_one_splash_image", null);

                // The init code and result are not checked, so sdkInit runs for any reported
                // outcome. The saved state captured from onCreate is passed through.
                sdkInit(savedInstanceState);
            }
        });


    }


    protected void onResume() {
        super.onResume();
        EglsPlatform.onResume(this);
        EglsGame.onResume(this);
    }


    protected void onPause() {
        super.onPause();
        EglsPlatform.onPause(this);
        EglsGame.onPause(this);
    }


    /**
     * Only the game SDK receives onStop; the platform gets resume, pause and destroy but no stop.
     */
    protected void onStop() {
        super.onStop();
        EglsGame.onStop(this);
    }


    protected void onDestroy() {
        super.onDestroy();
        EglsPlatform.onDestroy(this);
        EglsGame.onDestroy(this);
    }


    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        EglsGame.onNewIntent(this, intent);
    }


    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EglsGame.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }


    /**
     * Key handling is fully delegated and super is not called, so the Activity's own default key
     * behaviour never runs. The SDK's return value alone decides whether the event is consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return EglsGame.onKeyDown(keyCode, event);
    }


    public boolean onKeyUp (int keyCode, KeyEvent event) {
        return EglsGame.onKeyUp(keyCode, event);
    }


    /**
     * Finishes only this activity; sdkExitApp uses the platform exit instead.
     */
    public void exit(){
        finish();
    }

    @Override
    public void callbackInitOK() {

    }

    /**
     * initData runs first so the flags are filled before onHandleInit reads them. The handler is
     * registered before EglsPlatform.onCreate so that the init result and all later account and
     * purchase results reach it.
     */
    @Override
	public void sdkInit(Bundle savedInstanceState) {
        //游戏接入方的SDK初始化代码在这里----------------------------------------------------- Start
        initData();
        //平台支持初始化
        EglsPlatform.setSDKActionHandler(new SDKActionHandler() {
            @Override
            public void onHandleInit(int errorCode, String msg) {
                // Applied on every init callback, whatever errorCode is.
                EglsPlatform.Config.setEnableGoogleSignIn(isEnableGoogleSignIn);
                EglsPlatform.Config.setEnableFacebookSignIn(isEnableFacebookSignIn);
                EglsPlatform.Config.setEnableBannerSwitch(isEnableBannerSwitch);
                EglsPlatform.Config.setEnableShowFloateMenu(isEnableShowFloateMenu);
            }

            @Override
            public void onHandleProfile(int errorCode, String result) {

            }

            @Override
            public void onHandleAgreement(boolean isAgreed) {
            }

            @Override
            public void onHandleLogin(int errorCode, String token, String eglsUID, String accountType, String nickName, String msg) {
	            // Only errorCode 0 reaches the game; failed logins send no script call from here.
	            if (errorCode == 0) {
		            // The account type is cached and uploaded before the login script runs.
		            EglsGameNativeHelper.setNativeCache("accountType", accountType);

		            //设置AccountType
		            EglsGameNativeHelper.uploadNativeCache();

		            // Uses the script name stored by sdkLogin. For token "t1", app id "100" and
		            // uid "42" the payload is "t1|100|42|||", six fields with the last three
		            // empty.
		            EglsGame.runScript(EglsGame.loginCallbackScript, token + "|" + Settings.eglsAppId + "|" + eglsUID + "||" + "|");
	            }
            }

            @Override
            public void onHandleLogout() {

            }

            @Override
            public void onHandleChannelBind(int errorCode, String eglsUID, String msg, String checkDetail) {

            }

            @Override
            public void onHandleTokenFailure() {
                //通知游戏Token已失效，强制登出
                EglsGame.runScript(EglsGame.logoutCallbackScript, "0|0");
            }

            @Override
	        public void onHandlePurchase(int errorCode, TradeInfo tradeInfo, String msg) {
		        // Defaults to empty so the payload keeps two fields even without trade info. With
		        // errorCode 1 and no tradeInfo it is "|1"; with order info "A9" and errorCode 0 it
		        // is "A9|0".
		        String orderID = "";
		        if (null != tradeInfo) {
			        orderID = tradeInfo.getEglsOrderInfo();
		        }

		        // The game is only called back if sdkPayment has stored a non-empty script name.
		        if (!FormatUtil.isEmpty(EglsGame.payCallbackScript)) {
			        EglsGame.runScript(EglsGame.payCallbackScript, orderID + "|" + errorCode);
		        }
            }

            @Override
            public void onHandleShare(int errorCode, int channelId, String msg) {

            }

            @Override
            public void onHandleExit(boolean isShowDialog) {

            }

            @Override
            public void onHandleAppsFlyerData(int errorCode, int channelId, Map<String, String> ret) {

            }

            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdSkip() {

            }

            @Override
            public void onAdClose() {

            }

            @Override
            public void onAdError() {

            }

        });

        //平台SDK初始化(必须在自定义的SDK初始化完成后调用初始化)
        EglsPlatform.onCreate(this);

		//游戏接入方的SDK初始化代码在这里----------------------------------------------------- End
	}


    @Override
    public void sdkLogin(EglsGameCommander.LoginCmd loginCmd) {
        // A null command is ignored. The callback script name is stored before login starts so
        // onHandleLogin can address it.
        if (loginCmd != null) {
            EglsGame.loginCallbackScript = loginCmd.getLoginCallbackScriptName();
            EglsPlatform.Account.eglsLogin(this, loginCmd.getLoginMode());
        }
    }


    @Override
    public void sdkLogout(EglsGameCommander.LogoutCmd logoutCmd) {
        EglsPlatform.Account.eglsLogout();
    }

    @Override
    public void sdkUserCenter(EglsGameCommander.UserCenterCmd userCenterCmd) {
        EglsPlatform.Account.eglsUserCenter(this);
    }

    @Override
    public void sdkChangeAccount(EglsGameCommander.SwitchAccountCmd switchAccountCmd) {
        EglsPlatform.Account.eglsSwitch(this);
    }

    @Override
    public void sdkSetToolBox(EglsGameCommander.SetFloatViewCmd cmd) {
        // A null command hides the menu, the same as an explicit hide.
        if (cmd != null && cmd.isShow()) {
            EglsPlatform.Support.showFloateMenu(this);
        } else {
            EglsPlatform.Support.hideFloateMenu(this);
        }
    }


    @Override
    public void sdkPayment(EglsGameCommander.PurchaseCmd purchaseCmd) {

        // Set before the purchase starts so onHandlePurchase targets this purchase's script. Each
        // payment overwrites the name left by the previous one.
        EglsGame.payCallbackScript = purchaseCmd.getCallbackScriptName();

		// String concatenation turns the cost into its default text form for the platform call.
		String payAmount = purchaseCmd.getPurchaseCost() + "";
		String orderName = purchaseCmd.getProductId();
		String orderDesc = purchaseCmd.getProductName();
		String orderInfo = purchaseCmd.getOrderInfo();
        String serverId = purchaseCmd.getServerId();
        String roleId = purchaseCmd.getRoleId();
        int roleLevel = purchaseCmd.getRoleLevel();
        int vipLevel = purchaseCmd.getVipLevel();
        //发起支付请求前，要通过Bundle来设置服务器,角色ID等设备相关信息
        Bundle bundle = new Bundle();
        bundle.putString("serverId", serverId);
        bundle.putString("roleId", roleId);
        bundle.putInt("roleLevel", roleLevel);
        bundle.putInt("vipLevel", vipLevel);
        EglsPlatform.Support.setRoleInfo(bundle);

        // Runs after setRoleInfo, so the server, role and level values from this command are
        // already set when the purchase starts.
        EglsPlatform.Payment.eglsPurchase(this, payAmount, orderName, orderDesc, orderInfo, 0);
    }


    @Override
    public void sdkCustomerService(EglsGameCommander.CustomerServiceCmd customerServiceCmd) {

    }


    @Override
    public void sdkEnterGameData(EglsGameCommander.UserInfoSubmitCmd userInfoSubmitCmd) {
        // Entering the game is reported to the platform's account component.
        EglsPlatform.Account.onAccountEnter(this);
    }

    @Override
    public void sdkCreateRoleData(EglsGameCommander.UserInfoSubmitCmd userInfoSubmitCmd) {
		// Role creation is only tracked as a custom event; the command's data is not read.
		EglsTracker.trackEventCustom("event_new_character", null);
    }

    @Override
    public void sdkLogoutData(EglsGameCommander.UserInfoSubmitCmd userInfoSubmitCmd) {
    }

    @Override
    public void sdkExitGameData(EglsGameCommander.UserInfoSubmitCmd userInfoSubmitCmd) {

    }

    @Override
    public void sdkRoleLevelUpData(EglsGameCommander.UserInfoSubmitCmd userInfoSubmitCmd) {

    }

    @Override
    public void sdkPlayerSelectServerData(EglsGameCommander.UserInfoSubmitCmd cmd) {
        //游戏服务器信息直接在sdkPayment时提交即可
    }

    @Override
    public void sdkVipLevelUpData(EglsGameCommander.UserInfoSubmitCmd cmd) {

    }

    @Override
    public void sdkBeginnerMissionStatus(EglsGameCommander.BeginnerMissionStatusCmd cmd) {
        // A begin point takes precedence over an end point. A command that is neither sends no
        // event.
        if (cmd != null) {
            if (cmd.isBeginPoint()) {
	            //游戏接入方可以在这里统计角色创建完毕进入教程的时长
	            EglsTracker.trackEventCustom("event_tutorial_start", null);
            } else if (cmd.isEndPoint()) {
	            //游戏接入方可以在这里统计完成教程的的时长
	            EglsTracker.trackEventCustom("event_tutorial_complete", null);
            }
        }
    }


    @Override
    public void sdkGameResourcesStatus(EglsGameCommander.GameResourcesStatusCmd cmd) {
        if (cmd != null) {
            // Only the states "update" and "load" are tracked, and only at progress exactly 0 and
            // exactly 100. Progress 50, for example, sends nothing, and any other state is
            // ignored.
            if (cmd.getState().equals("update")) {
                //资源SDK更新游戏，开始更新游戏资源
                if (cmd.getProgress() == 0) {
		            //游戏接入方可以在这里统计更新开始的统计计数器
		            EglsTracker.trackEventCustom("event_one_update_start", null);
                } else if (cmd.getProgress() == 100) {
		            //游戏接入方可以在这里统计更新完成的统计计数器
		            EglsTracker.trackEventCustom("event_one_update_complete", null);
                }
            } else if (cmd.getState().equals("load")) {
                //资源SDK文件加载
                if (cmd.getProgress() == 0) {
		            //游戏接入方可以在这里统计游戏资源加载开始的统计计数器
		            EglsTracker.trackEventCustom("event_one_load_start", null);
                } else if (cmd.getProgress() == 100) {
		            //游戏接入方可以在这里统计游戏资源加载结束的统计计数器
		            EglsTracker.trackEventCustom("event_one_load_complete", null);
                }
            }
        }
    }

    @Override
    public void sdkStartApp(String[] params) {

    }

    @Override
    public void sdkAuthSuccess(String[] params) {

    }
    @Override
    public void sdkAuthFailed(String[] params) {

    }

    @Override
    public void sdkExitApp(String[] params) {
        // The exit goes through the platform component rather than calling finish() directly.
        EglsPlatform.Support.exit(this);
    }

    @Override
    public void sdkBackLogin(String[] params) {

    }

    @Override
    public void sdkShare(EglsGameCommander.SDKShareCmd sdkShareCmd) {
        if (sdkShareCmd != null) {
            // Stores the share callback script name and copies the title, text, image and URL into
            // a Bundle under fixed keys.
            EglsGame.shareCallbackScript = sdkShareCmd.getShareCallbackScriptName();
            Bundle config = new Bundle();
            config.putString("contentTitle", sdkShareCmd.getShareContentTitle());
            config.putString("contentText", sdkShareCmd.getShareContentText());
            config.putString("contentImage", sdkShareCmd.getShareContentImage());
            config.putString("contentUrl", sdkShareCmd.getShareContentUrl());
        }
    }


    @Override
    public void sdkWeChatShare(EglsGameCommander.ShareCmd cmd) {

    }

    @Override
    public void sdkWeiBoShare(EglsGameCommander.ShareCmd cmd) {

    }

    @Override
    public void sdkQQShare(EglsGameCommander.ShareCmd cmd) {

    }

    @Override
    public void sdkFacebookShare(EglsGameCommander.ShareCmd cmd) {

    }

    @Override
    public void sdkLINEShare(EglsGameCommander.ShareCmd cmd) {

    }

    @Override
    public void sdkNaverCafeShare(EglsGameCommander.ShareCmd cmd) {

    }

    @Override
    public void sdkGameActivity(EglsGameCommander.GameActivityCmd cmd) {

    }

    @Override
    public void netConnChange(String[] params) {

    }

    //游戏参数init(可根据游戏实际情况做相应的设置)
    private void initData(){
        //设置本地测试模式开关
        try {
            // Each flag is read in its own try block so one failed read leaves the others intact.
            // Each catch assigns the same default as the getBoolean fallback, so a missing key and
            // a failed read give the same value.
            isLocalMode = AppUtil.getAppMeta(this).getBoolean("isLocalMode", false);
            EglsTester.printDebug("isLocalMode = " + isLocalMode);
        } catch (Exception e) {
            e.printStackTrace();
            isLocalMode = false;
        }

        try {
            isEnableShowFloateMenu = AppUtil.getAppMeta(this).getBoolean("isEnableShowFloateMenu", true);
            EglsTester.printDebug("MainActivity -> initData():isEnableShowFloateMenu = " + isEnableShowFloateMenu);
        } catch (Exception e) {
            e.printStackTrace();
            isEnableShowFloateMenu = true;
        }
        try {
            isEnableBannerSwitch = AppUtil.getAppMeta(this).getBoolean("isEnableBannerSwitch", false);
            EglsTester.printDebug("MainActivity -> initData():isEnableBannerSwitch = " + isEnableBannerSwitch);
        } catch (Exception e) {
            e.printStackTrace();
            isEnableBannerSwitch = false;
        }

        //设置GoogleSignIn开关
        try {
            // Defaults to true here, so a manifest without the key enables Google sign-in even
            // though the field starts as false.
            isEnableGoogleSignIn = AppUtil.getAppMeta(this).getBoolean("isEnableGoogleSignIn", true);
            EglsTester.printDebug("isEnableGoogleSignIn = " + isEnableGoogleSignIn);
        } catch (Exception e) {
            e.printStackTrace();
            isEnableGoogleSignIn = true;
        }

        //设置FacebookSignIn开关
        try {
            // Facebook sign-in stays off unless the meta-data sets it to true.
            isEnableFacebookSignIn = AppUtil.getAppMeta(this).getBoolean("isEnableFacebookSignIn", false);
            EglsTester.printDebug("isEnableFacebookSignIn = " + isEnableFacebookSignIn);
        } catch (Exception e) {
            e.printStackTrace();
            isEnableFacebookSignIn = false;
        }

    }
}
