package com.norlavex.game.interfaces;

import android.os.Bundle;

import com.norlavex.game.bean.EglsGameCommander;

/**
 * Implemented by the game's activity: EglsGame.onCreate requires it. EglsGameMessager calls these
 * methods for the game commands (on the UI thread, except netConnChange), EglsGameHelper calls
 * exit() and callbackInitOK(). Each command method receives the typed command of its id.
 */
public interface EglsGameInteractionHandler {

    /** Ends the game (99, the exit dialog, a failed start). */
    void exit();

    /** The game layer has started; the game's own SDK set-up goes here. */
    void sdkInit(Bundle savedInstanceState);

    /** The engine library is loaded and the game view is about to show. */
    void callbackInitOK();

    /** 1001 */
    void sdkLogin(EglsGameCommander.LoginCmd loginCmd);

    /** 1002 */
    void sdkLogout(EglsGameCommander.LogoutCmd logoutCmd);

    /** 1003 */
    void sdkUserCenter(EglsGameCommander.UserCenterCmd userCenterCmd);

    /** 1004 */
    void sdkChangeAccount(EglsGameCommander.SwitchAccountCmd switchAccountCmd);

    /** 1005 */
    void sdkSetToolBox(EglsGameCommander.SetFloatViewCmd setFloatViewCmd);

    /** 1006 */
    void sdkPayment(EglsGameCommander.PurchaseCmd purchaseCmd);

    /** 1007 */
    void sdkCustomerService(EglsGameCommander.CustomerServiceCmd customerServiceCmd);

    /** 1011 */
    void sdkEnterGameData(EglsGameCommander.UserInfoSubmitCmd userInfoSubmitCmd);

    /** 1012 */
    void sdkCreateRoleData(EglsGameCommander.UserInfoSubmitCmd userInfoSubmitCmd);

    /** 1013 */
    void sdkLogoutData(EglsGameCommander.UserInfoSubmitCmd userInfoSubmitCmd);

    /** 1014 */
    void sdkExitGameData(EglsGameCommander.UserInfoSubmitCmd userInfoSubmitCmd);

    /** 1015 */
    void sdkRoleLevelUpData(EglsGameCommander.UserInfoSubmitCmd userInfoSubmitCmd);

    /** 1016 */
    void sdkPlayerSelectServerData(EglsGameCommander.UserInfoSubmitCmd userInfoSubmitCmd);

    /** 1017 */
    void sdkVipLevelUpData(EglsGameCommander.UserInfoSubmitCmd userInfoSubmitCmd);

    /** 1018 */
    void sdkBeginnerMissionStatus(EglsGameCommander.BeginnerMissionStatusCmd beginnerMissionStatusCmd);

    /** 1019 */
    void sdkGameResourcesStatus(EglsGameCommander.GameResourcesStatusCmd gameResourcesStatusCmd);

    /** 1021: the whole command array, id at [0]. */
    void sdkStartApp(String[] params);

    /** 1022 (login) and 1023 (registration): the whole command array, id at [0]. */
    void sdkAuthSuccess(String[] params);

    /** No command sends it yet. */
    void sdkAuthFailed(String[] params);

    /** 1024 when the SDK's exit method is used: the whole command array, id at [0]. */
    void sdkExitApp(String[] params);

    /** 1026: the whole command array, id at [0]. */
    void sdkBackLogin(String[] params);

    /** 1028 */
    void sdkShare(EglsGameCommander.SDKShareCmd sdkShareCmd);

    /** 1031 */
    void sdkWeChatShare(EglsGameCommander.ShareCmd shareCmd);

    /** 1032 */
    void sdkWeiBoShare(EglsGameCommander.ShareCmd shareCmd);

    /** 1033 */
    void sdkQQShare(EglsGameCommander.ShareCmd shareCmd);

    /** 1034 */
    void sdkFacebookShare(EglsGameCommander.ShareCmd shareCmd);

    /** 1035 */
    void sdkLINEShare(EglsGameCommander.ShareCmd shareCmd);

    /** 1036 */
    void sdkNaverCafeShare(EglsGameCommander.ShareCmd shareCmd);

    /** 1039 */
    void sdkGameActivity(EglsGameCommander.GameActivityCmd gameActivityCmd);

    /** 3969, after netState and wifi are uploaded to the engine: the whole command array. */
    void netConnChange(String[] params);
}
