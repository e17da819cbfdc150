package com.norlavex.platform.components;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.payment.adyen.AdyenHelper;
import com.norlavex.payment.components.EglsPayment;
import com.norlavex.platform.R;
import com.norlavex.platform.account.EglsChannelBindActivity;
import com.norlavex.platform.account.EglsCheckRulesActivity;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.database.AccountDatabase;
import com.norlavex.platform.payment.EglsPurchaseActivity;
import com.norlavex.platform.userinfo.AccountInfo;
import com.norlavex.support.appsflyer.AppsFlyerHelper;
import com.norlavex.support.base.Action;
import com.norlavex.support.base.Constants;
import com.norlavex.support.base.Settings;
import com.norlavex.support.beans.AreaCodeInfo;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.crunchyroll.CrunchyRollHelper;
import com.norlavex.support.facebook.FacebookHelper;
import com.norlavex.support.facebook.FacebookLogger;
import com.norlavex.support.gameplus.GamePlusHelper;
import com.norlavex.support.google.signin.GoogleSignInHelper;
import com.norlavex.support.interfaces.BaseInitProcessListener;
import com.norlavex.support.interfaces.OnSimpleActionCallback;
import com.norlavex.support.interfaces.SDKActionHandler;
import com.norlavex.support.line.LINEHelper;
import com.norlavex.support.sina.WeiBoHelper;
import com.norlavex.support.talkingdata.TalkingDataHelper;
import com.norlavex.support.tencent.TencentHelper;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.ResUtil;
import com.norlavex.support.utils.StringUtil;
import com.norlavex.support.views.EglsWebView;
import com.norlavex.support.wechat.WeChatSocialHelper;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the login, page and request state for the SDK. Reach it only through getInstance, because
 * the constructor is private. The receiver, background threads and pages all call back into the
 * same instance.
 */
public class EglsPlatformHelper {

    /**
     * Created lazily by the first getInstance call and never replaced afterwards, so every thread
     * below reads and writes the same fields.
     */
    private static EglsPlatformHelper instance = null;

    /**
     * keepAliveRunning stops startKeepAlive from launching a second loop. keepAliveCountdown
     * counts seconds until the next keep-alive request; because it starts at 0, the first request
     * goes out as soon as the loop begins.
     */
    private boolean keepAliveRunning = false;
    private int keepAliveCountdown = 0;

    /**
     * The account query, password change, captcha reset, password reset and the four verify-code
     * listeners are read, null-checked, in the dispatch code below. The general, login, logout and
     * bind listeners are only stored and returned by their accessors here. onGameDestroy clears
     * all twelve.
     */
    private OnSimpleActionCallback generalCallback = null;
    private OnSimpleActionCallback loginCallback = null;
    private OnSimpleActionCallback logoutCallback = null;
    private OnSimpleActionCallback bindCallback = null;
    private OnSimpleActionCallback mobileRegisterCallback = null;
    private OnSimpleActionCallback mobileBindCallback = null;
    private OnSimpleActionCallback mailRegisterCallback = null;
    private OnSimpleActionCallback mailBindCallback = null;
    private OnSimpleActionCallback accountQueryCallback = null;
    private OnSimpleActionCallback passwordChangeCallback = null;
    private OnSimpleActionCallback captchaResetCallback = null;
    private OnSimpleActionCallback passwordResetCallback = null;

    /**
     * sandboxFlag makes requestProfile send server argument "0", and makes a successful profile
     * set passportUrl to a fixed sandbox host. sandboxMode is only copied into the purchase bundle
     * as isSandboxMode.
     */
    public boolean sandboxFlag = false;
    public boolean sandboxMode = false;

    /**
     * isPaused is set true by handleTokenFailure and set false by handleLoginSuccess and by the
     * channel-bind success branches. While it is true, onGameResume skips
     * LifecycleHelper.onResume.
     */
    private boolean isPaused = false;
    /**
     * Allows only one profile request at a time. requestProfile sets it, and any REQUEST_POLICY
     * result clears it, whether it succeeded or failed.
     */
    private boolean policyRequesting = false;
    /**
     * Decides who finishes a login. When true, the account-query result after a successful login
     * is saved and reported through onHandleLogin, and a failure goes to handleLoginError. When
     * false, the query result goes only to accountQueryCallback and the current page.
     */
    private boolean autoLogin = false;

    /**
     * Server override for requestProfile. A negative value, -1 by default, falls back to
     * Settings.eglsPlatformServer, and sandboxFlag takes precedence over both.
     */
    private int platformServerIndex = -1;

    /**
     * Stamped with System.currentTimeMillis by every request method just before it calls into
     * EglsNative, and by the Adyen session callback.
     */
    private long lastRequestTime = 0;
    /**
     * Incremented in onPageStart and decremented in onPageStop, so it tracks how many SDK pages
     * are started and not yet stopped.
     */
    private int pageStartCount = 0;
    /**
     * Orders the SDK pages with the one most recently created, started or resumed on top; each
     * page appears at most once. currentActivity is the page that receives handleResultFromHelper
     * forwards, and it can differ from the top after onPageResult.
     */
    private Stack<EglsBaseActivity> pageStack = new Stack<>();
    private EglsBaseActivity currentActivity = null;
    /**
     * Registered in the init listener and unregistered in release. webView exists only after
     * initWebView, which the init listener calls in web mode.
     */
    private EglsActionReceiver actionReceiver = null;
    private BaseInitProcessListener initProcessListener = null;
    private EglsWebView webView;

    /**
     * currentAccount is the account of the login, register or bind request in flight, filled in by
     * provider callbacks and server results. lastAccount is the account restored from the database
     * at init, or the one saved after a completed auto-login or guest bind. The bind, verify-code
     * and password entry points require lastAccount to exist.
     */
    private AccountInfo currentAccount = null;
    private AccountInfo lastAccount = null;

    /**
     * Set by setBannerConfig and consumed by the next onGameResume, which clears bannerPending, so
     * a queued banner is handled once.
     */
    private boolean bannerPending = false;
    private String bannerContent = "";

    /**
     * Synchronized, so first calls from the receiver, background threads and the game arriving
     * together still create only one instance.
     */
    public synchronized static EglsPlatformHelper getInstance() {
        if (instance == null) {
            instance =  new EglsPlatformHelper();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way in.
     */
    private EglsPlatformHelper() {}

    /**
     * Hands the Application to the support, native and payment modules in that order. Call this
     * before onGameCreate, whose init listener reads the application back from EglsSupport.
     */
    public void initSdk(Application application, int logStyle, String commonAppId, String theAppKey) {
        EglsSupport.getInstance().initApplication(application, logStyle, commonAppId, theAppKey, Constants.CALLER_PLATFORM);
        EglsNative.initApplication(application);
        EglsPayment.getInstance().initApplication(application);
    }

    /**
     * Registers the init-process listener before EglsSupport.onCreate runs, so it is in place when
     * initialisation reports progress. State 0 continues setup and state 2 ends the process
     * through exitGame; other states are ignored.
     */
    public void onGameCreate(Activity activity) {
        LogUtil.debug("EglsPlatformHelper -> onGameCreate(" + activity.getClass().getSimpleName() + ")");
        EglsSupport.getInstance().setPlatformBaseInitProcessListener(new BaseInitProcessListener() {
            @Override
            public void onInitProcess(Activity activity, int state) {
                LogUtil.debug("PlatformBaseInitProcessListener -> onInitProcess(" + state + ")");
                switch (state) {
                    // Continues initialisation in a fixed order: placeholder texts, sign-in
                    // channels by publishing region, device and app identity pushed into
                    // EglsNative, the last saved account, the receiver, and finally a background
                    // thread that reads the ad id and requests the profile.
                    case 0:
                        // Both texts show the loading string until loadAgreement and loadPolicy
                        // download the real text and broadcast that it has arrived.
                        Settings.agreementText = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_loading);
                        Settings.policyText = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_loading);
                        // CN publishing always enables mobile sign-in. In other regions, if mobile
                        // sign-in is already enabled, the area-code list is preset to one entry
                        // selected at index 0, until a successful profile replaces the list.
                        if(EglsSupport.getInstance().isCNPublishment()) {
                            AgreementState.isEnableMobileSignIn = true;
                        } else {
                            if(AgreementState.isEnableMobileSignIn) {
                                Settings.selectedAreaCodeIndex = 0;
                                Settings.areaCodeInfos = new AreaCodeInfo[]{new AreaCodeInfo("臺灣", "00886")};
                            }
                        }
                        // The two channel sets do not overlap. CN gets WeChat and QQ with Google
                        // and Facebook off; every other region gets the opposite.
                        if(EglsSupport.getInstance().isCNPublishment()) {
                            AgreementState.isEnableWeChatSignIn = true;
                            AgreementState.isEnableQQSignIn = true;
                            AgreementState.isEnableGoogleSignIn = false;
                            AgreementState.isEnableFacebookSignIn = false;
                        } else {
                            AgreementState.isEnableWeChatSignIn = false;
                            AgreementState.isEnableQQSignIn = false;
                            AgreementState.isEnableGoogleSignIn = true;
                            AgreementState.isEnableFacebookSignIn = true;
                        }
                        // LINE sign-in goes with its channel id, CrunchyRoll (which also brings the two-box
                        // agreement) with the meta-data isEnableCRSignIn.
                        AgreementState.isEnableLineSignIn = !FormatUtil.isEmpty(Settings.lineChannelId);
                        // Read from the app's manifest meta-data, with false when the key is
                        // absent.
                        AgreementState.isEnableCRSignIn = AppUtil.getAppMeta(activity).getBoolean("isEnableCRSignIn", false);
                        // These are the values EglsNative attaches to later requests, set before
                        // any request is sent. IMEI and Android id are sent empty. The MAC field
                        // is the serial number joined to the unique number, the same string that
                        // guest login sends as its token.
                        EglsNative.setEnableLog(LogUtil.isEnable() + "");
                        EglsNative.setPackage(Settings.packageName);
                        EglsNative.setClientVersion(AppUtil.getVersionName(EglsSupport.getInstance().getApplication()));
                        EglsNative.setSdkVersion(Settings.useSdkVersion);
                        EglsNative.setMac(Settings.deviceSerialNumber + Settings.deviceUniqueNumber);
                        EglsNative.setUdid(AppUtil.getUniqueNumber(EglsSupport.getInstance().getApplication()));
                        EglsNative.setDevice(AppUtil.getModelName());
                        EglsNative.setBrand(Settings.deviceBrand);
                        EglsNative.setChip(Settings.deviceCoreModel);
                        EglsNative.setImei("");
                        EglsNative.setAndroidId("");
                        EglsNative.setSerialNo(Settings.deviceSerialNumber);
                        EglsNative.setPlatformVersion(AppUtil.getPlatformVersion());
                        EglsNative.setPlatformIsRoot(AppUtil.isRootSystem() + "");
                        EglsNative.setLocale(Settings.locale);
                        EglsNative.setAppId(Settings.eglsAppId);
                        EglsNative.setWeChatAppId(Settings.wxAppId);
                        EglsNative.setQQAppId(Settings.qqAppId);
                        EglsNative.setGoogleClientId(Settings.googleClientId);
                        EglsNative.setFacebookApplicationId(Settings.facebookAppId);
                        EglsNative.setAliAppId(Settings.alipayAppId);
                        EglsNative.setOneStoreAppId(Settings.oneStoreAppId);
                        // Only the first row of queryAccounts becomes lastAccount. The login_type
                        // column goes into setNickname here and in handleChannelBindSuccess,
                        // extra_3 into setAccount, and extra_4 into the region that the
                        // CrunchyRoll replay in handleLoginRequest checks. Keep both readers in
                        // step if columns change.
                        AccountDatabase accountDatabase = new AccountDatabase(EglsSupport.getInstance().getApplication());
                        if(accountDatabase.hasRecord()) {
                            lastAccount = new AccountInfo();
                            Cursor cursor = accountDatabase.queryAccounts();
                            if (cursor.moveToFirst()) {
                                String accountType = cursor.getString(cursor.getColumnIndex("account_type"));
                                lastAccount.setLoginType(accountType);
                                String loginType = cursor.getString(cursor.getColumnIndex("login_type"));
                                lastAccount.setNickname(loginType);
                                String userAccount = cursor.getString(cursor.getColumnIndex("user_account"));
                                // The second argument is false for values read back from storage.
                                // startEglsLogin and the register and bind methods pass true for
                                // values that come in as user input.
                                lastAccount.setEncryptedAccount(userAccount, false);
                                String eglsAccount = cursor.getString(cursor.getColumnIndex("egls_account"));
                                lastAccount.setPassport(eglsAccount);
                                String userPassword = cursor.getString(cursor.getColumnIndex("user_password"));
                                lastAccount.setEncryptedToken(userPassword, false);
                                String eglsUid = cursor.getString(cursor.getColumnIndex("egls_uid"));
                                lastAccount.setOpenId(eglsUid);
                                String channelUid = cursor.getString(cursor.getColumnIndex("channel_uid"));
                                lastAccount.setUnionId(channelUid);
                                String eglsToken = cursor.getString(cursor.getColumnIndex("egls_token"));
                                lastAccount.setSessionId(eglsToken);
                                String channelToken = cursor.getString(cursor.getColumnIndex("channel_token"));
                                lastAccount.setAccessToken(channelToken);
                                String extra3 = cursor.getString(cursor.getColumnIndex("extra_3"));
                                lastAccount.setAccount(extra3);
                                String extra4 = cursor.getString(cursor.getColumnIndex("extra_4"));
                                lastAccount.setRegion(extra4);
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        accountDatabase.close();
                        if(EglsSupport.getInstance().isKRPublishment()) {
                            EglsPlatform.isEnableOpenNaverCafeOnEnterGame = true;
                        }
                        // One receiver takes the SDK result broadcast, the two text-loaded
                        // broadcasts sent by loadAgreement and loadPolicy, and connectivity
                        // changes. It is registered before requestProfile is reached, so the
                        // profile result has a listener when it arrives.
                        actionReceiver = new EglsActionReceiver();
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction("com.norlavex.support.RECEIVER");
                        intentFilter.addAction("com.norlavex.support.RECEIVER_LOADED_AGREEMENT");
                        intentFilter.addAction("com.norlavex.support.RECEIVER_LOADED_POLICY");
                        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                        // Android 13 added the export flag to runtime registration.
                        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            EglsSupport.getInstance().getApplication().registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                        } else {
                            // The app's own signature permission keeps other apps' broadcasts out, as the flag does above.
                            EglsSupport.getInstance().getApplication().registerReceiver(actionReceiver, intentFilter, EglsSupport.getInstance().getApplication().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
                        }
                        EglsTester.printDebug("continueInit():eglsAppId = " + Settings.eglsAppId);
                        EglsTester.printDebug("continueInit():eglsPublishmentArea = " + Settings.eglsPublishmentArea);
                        EglsTester.printDebug("continueInit():eglsPlatformServer = " + Settings.eglsPlatformServer);
                        EglsTester.printDebug("continueInit():eglsPayChannel = " + Settings.eglsPayChannel);
                        EglsTester.printDebug("continueInit():devicePhysicalWidth = " + Settings.devicePhysicalWidth);
                        EglsTester.printDebug("continueInit():devicePhysicalHeight = " + Settings.devicePhysicalHeight);
                        // In web mode the game activity's content view becomes an EglsWebView.
                        // After an auto-login, loadWebUrl points it at the portal URL taken from
                        // the profile.
                        if(EglsPlatform.isWebMode) {
                            initWebView(activity);
                        }
                        // Reads the advertising id off the main thread, then requests the profile.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // A null ad id result leaves Settings.adid as it was before it is
                                // sent. An exception sends an empty ad id instead.
                                try {
                                    AdIdHelper.AdIdInfo adIdInfo = AdIdHelper.getAdIdInfo(activity);
                                    if (adIdInfo != null) {
                                        Settings.adid = adIdInfo.getId();
                                    }
                                    EglsTester.printDebug("Runnable -> run():AAID = " + Settings.adid);
                                    EglsNative.setAdid(Settings.adid);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    EglsNative.setAdid("");
                                } finally {
                                    // Runs in finally, so the profile is requested whether or not
                                    // the ad id lookup succeeded. With sdkInitMode 1 the game
                                    // hears onHandleInit(0) here without waiting; mode 0 waits for
                                    // a successful profile in handleResultFromPlatform.
                                    EglsPlatformHelper.getInstance().requestProfile();
                                    if (Settings.sdkInitMode == 1) {
                                        if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
                                            EglsSupport.getInstance().getSDKActionHandler().onHandleInit(0, "");
                                        }
                                    }
                                }
                            }
                        }).start();
                        break;
                    // Init state 2 finishes the activity and ends the process.
                    case 2:
                        exitGame(activity);
                        break;
                    default:
                        break;
                }
            }
        });
        // Support is created before payment; the payment module is created only after the listener
        // is in place.
        EglsSupport.getInstance().onCreate(activity, true);
        EglsPayment.getInstance().onCreate(activity);
    }

    /**
     * Pause order is lifecycle tracking, payment, support, then banner. Resume runs support and
     * payment first, then lifecycle.
     */
    public void onGamePause(Activity activity) {
        LogUtil.debug("EglsPlatformHelper -> onGamePause(" + activity.getClass().getSimpleName() + ")");
        LifecycleHelper.getInstance().onPause(activity);
        EglsPayment.getInstance().onPause(activity);
        EglsSupport.getInstance().onPause(activity);

        BannerHelper.getInstance().onPause(activity);
    }

    public void onGameResume(Activity activity) {
        LogUtil.debug("EglsPlatformHelper -> onGameResume(" + activity.getClass().getSimpleName() + ")");
        EglsSupport.getInstance().onResume(activity);
        EglsPayment.getInstance().onResume(activity);

        // LifecycleHelper hears the resume only while no token failure is pending.
        // handleTokenFailure sets isPaused, and a later login or bind success clears it.
        if(!isPaused) {
            LifecycleHelper.getInstance().onResume(activity);
        }
        // A pending banner is skipped when the isEnableShowBanner meta-data is false (default
        // true). With fast login it shows only when this is not the app's first run; without fast
        // login it always shows. bannerPending is cleared either way, so a skipped banner is not
        // retried.
        if(bannerPending) {
            if (AppUtil.getAppMeta(EglsSupport.getInstance().getApplication()).getBoolean("isEnableShowBanner", true)) {
                if(EglsPlatform.isFastLogin()) {
                    if(!AppUtil.isFirstRun()) {
                        BannerHelper.getInstance().showBanner(activity, bannerContent, EglsPlatform.isEnableBannerSwitch);
                    }
                } else {
                    BannerHelper.getInstance().showBanner(activity, bannerContent, EglsPlatform.isEnableBannerSwitch);
                }
            }
            bannerPending = false;
        }
    }

    /**
     * Drops all twelve listeners, so results that arrive after the game activity is gone reach
     * none of them. The null checks in the dispatch code keep those late results from failing.
     */
    public void onGameDestroy(Activity activity) {
        LogUtil.debug("EglsPlatformHelper -> onGameDestroy(" + activity.getClass().getSimpleName() + ")");
        generalCallback = null;
        loginCallback = null;
        logoutCallback = null;
        bindCallback = null;
        mobileRegisterCallback = null;
        mobileBindCallback = null;
        mailRegisterCallback = null;
        mailBindCallback = null;
        accountQueryCallback = null;
        passwordChangeCallback = null;
        captchaResetCallback = null;
        passwordResetCallback = null;
        EglsPayment.getInstance().onDestroy(activity);
        EglsSupport.getInstance().onDestroy(activity);
    }

    /**
     * The null check means a second release does not call unregisterReceiver on a receiver that is
     * already unregistered, which would throw IllegalArgumentException. Native release runs
     * between payment and support.
     */
    public void release(Activity activity) {
        LogUtil.debug("EglsPlatformHelper -> release(" + activity.getClass().getSimpleName() + ")");
        if(actionReceiver != null) {
            EglsSupport.getInstance().getApplication().unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
        EglsPayment.getInstance().release(activity);
        EglsNative.release();
        EglsSupport.getInstance().release(activity);
    }

    /**
     * Makes the new page current and pushes it before initData, initViews and changeUI(null) run,
     * so a result dispatched during setup already reaches this page.
     */
    public void onPageCreate(EglsBaseActivity activity) {
        if (activity != null) {
            currentActivity = activity;
            pageStack.push(currentActivity);
            EglsTester.printDebug("onPageCreate():" + pageStack.peek().getClass().getSimpleName());
            currentActivity.initData();
            currentActivity.initViews();
            currentActivity.changeUI(null);
        }
    }

    /**
     * Activity results reach the WeiBo, Tencent and LINE helpers only while the current page is
     * the sign-in page or the channel-bind page. Results on other pages are dropped after
     * currentActivity is updated.
     */
    public void onPageResult(EglsBaseActivity activity, int requestCode, int resultCode, Intent data) {
        currentActivity = activity;
        if (isSignInPage() || isChannelBindPage()) {
            EglsTester.printDebug("onPageResult():" + pageStack.peek().getClass().getSimpleName());
            WeiBoHelper.getInstance().onActivityResult(requestCode, resultCode, data);
            TencentHelper.getInstance().onActivityResult(requestCode, resultCode, data);
            LINEHelper.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Keeps each page in the stack once and moves a returning page to the top. Stack.search counts
     * from the top starting at 1, so size minus search is the index from the bottom. With [A, B,
     * C] and C on top, search(A) is 3, the index is 0, and A is removed and pushed to give [B, C,
     * A].
     */
    public void onPageStart(EglsBaseActivity activity) {
        if (activity != null) {
            currentActivity = activity;
            if (!pageStack.contains(currentActivity)) {
                pageStack.push(currentActivity);
            } else {
                if (!currentActivity.equals(pageStack.peek())) {
                    int index = pageStack.size() - pageStack.search(currentActivity);
                    pageStack.remove(index);
                    pageStack.push(currentActivity);
                }
            }
            EglsTester.printDebug("onPageStart():" + pageStack.peek().getClass().getSimpleName());
            pageStartCount++;
        }
    }

    /**
     * Same move-to-top logic as onPageStart, but pageStartCount is not touched.
     */
    public void onPageResume(EglsBaseActivity activity) {
        if (activity != null) {
            currentActivity = activity;
            if (!pageStack.contains(currentActivity)) {
                pageStack.push(currentActivity);
            } else {
                if (!currentActivity.equals(pageStack.peek())) {
                    int index = pageStack.size() - pageStack.search(currentActivity);
                    pageStack.remove(index);
                    pageStack.push(currentActivity);
                }
            }
            EglsTester.printDebug("onPageResume():" + pageStack.peek().getClass().getSimpleName());
        }
    }

    /**
     * Uses the same size-minus-search index only to log the page name; the stack itself is left
     * unchanged until onPageDestroy.
     */
    public void onPageStop(EglsBaseActivity activity) {
        if (activity != null) {
            pageStartCount--;
            int index = pageStack.size() - pageStack.search(activity);
            EglsTester.printDebug("onPageStop():" + pageStack.elementAt(index).getClass().getSimpleName());
        }
    }

    /**
     * overridePendingTransition(0, 0) turns off the transition animation for the page being
     * paused.
     */
    public void onPagePause(EglsBaseActivity activity) {
        if (activity != null) {
            int index = pageStack.size() - pageStack.search(activity);
            EglsTester.printDebug("onPagePause():" + pageStack.elementAt(index).getClass().getSimpleName());
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Removes the page at its own index rather than popping, because a page being destroyed need
     * not be on top.
     */
    public void onPageDestroy(EglsBaseActivity activity) {
        if (activity != null) {
            int index = pageStack.size() - pageStack.search(activity);
            EglsTester.printDebug("onPageDestroy():" + pageStack.elementAt(index).getClass().getSimpleName());
            pageStack.remove(index);
        }
    }

    /**
     * Receives every result broadcast. States 0 and 2 are treated as failures without reading the
     * response code. Any other state dispatches on requestCode, then on responseCode: SUCCESS and
     * each failure code go to the handler for that request family, and unlisted request codes go
     * straight to the current page.
     */
    private void handleResultFromPlatform(int state, int requestCode, int responseCode, final String message) {
        EglsTester.printDebug("handleResultFromPlatfrom(" + state + "," + requestCode + "," + responseCode + (FormatUtil.isEmpty(message) ? "" : "," + message) + ")");
        if (state == 2 || state == 0) {
            // A failed profile request clears the guard and reports onHandleProfile(2). While no
            // passport host is known it retries after 3 seconds on a new thread, and each failure
            // schedules another retry until one succeeds or a host exists.
            if (requestCode == Action.Request.REQUEST_POLICY.ordinal()) {
                policyRequesting = false;
                if(EglsSupport.getInstance().isHaveSDKActionHandler()) {
                    EglsSupport.getInstance().getSDKActionHandler().onHandleProfile(2, null);
                }
                if(FormatUtil.isEmpty(Settings.passportUrl)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            EglsPlatformHelper.getInstance().requestProfile();
                        }
                    }).start();
                }
            } else {
                // Other failed requests carry a fixed string resource and response code -1. During
                // an automatic login, the failure is reported through handleLoginError and
                // autoLogin is reset; otherwise only the current page hears it.
                String networkError = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_5);
                if(autoLogin) {
                    handleLoginError(state, requestCode, -1, networkError);
                    autoLogin = false;
                } else if (currentActivity != null) {
                    currentActivity.handleResultFromHelper(state, requestCode, -1, networkError);
                }
            }
        } else {
            if(requestCode == Action.Request.REQUEST_POLICY.ordinal()) {
                policyRequesting = false;
                // A successful profile fills Settings in this order: passport host, client version
                // status, agreement URI and download, policy URI and download, area codes, SDK
                // activity request, and the portal URL in web mode. The host is a sandbox host
                // when sandboxFlag is set, otherwise the one EglsNative reports, and it is saved
                // to preferences under egls_passport_host.
                if (responseCode == Action.Response.SUCCESS.ordinal()) {
                    if(sandboxFlag) {
                        if(EglsSupport.getInstance().isTWPublishment()) {
                            Settings.passportUrl = "twsandbox.gameservice.example";
                        } else {
                            Settings.passportUrl = "sandbox.gameservice.example";
                        }
                        EglsNative.setPassportUrl(Settings.passportUrl);
                    } else {
                        Settings.passportUrl = EglsNative.getPassportUrl();
                    }
                    FileUtil.setSPString(EglsSupport.getInstance().getApplication(), "egls_passport_host", Settings.passportUrl);
                    Settings.clientVersionStatus = EglsNative.getClientVersionStatus();
                    Settings.agreementUri = EglsNative.getAgreementURI();
                    // gamePublisher depends on the agreement URI. A URI containing "egls" gives 0,
                    // one containing "elive" but not "egls" gives 1, and anything else gives 0. An
                    // empty URI leaves the previous value.
                    if(!TextUtils.isEmpty(Settings.agreementUri)) {
                        if(Settings.agreementUri.contains("egls")) {
                            Settings.gamePublisher = 0;
                        } else if(Settings.agreementUri.contains("elive")) {
                            Settings.gamePublisher = 1;
                        } else {
                            Settings.gamePublisher = 0;
                        }
                    }
                    // loadAgreement uses the agreement URI just read. loadPolicy is called only
                    // after policyUri is refreshed, so it also downloads from the new URI.
                    loadAgreement();
                    Settings.policyUri = EglsNative.getPolicyURI();
                    loadPolicy();
                    // The array is sized from the native list, 0 when that list is null. Each
                    // entry is parsed from its own JSON string with a name and a code; an entry
                    // whose JSON fails to parse stays null in the array.
                    Settings.areaCodeInfos = new AreaCodeInfo[EglsNative.getAreaCodeInfos() != null ? EglsNative.getAreaCodeInfos().length : 0];
                    for (int index = 0; index < Settings.areaCodeInfos.length; index++) {
                        try {
                            JSONObject areaCodeObject = new JSONObject(EglsNative.getAreaCodeInfos()[index]);
                            Settings.areaCodeInfos[index] = new AreaCodeInfo(areaCodeObject.optString("name"),
                                    areaCodeObject.optString("code"));
                            LogUtil.debug("areaCodeInfos[" + index + "].name = " + Settings.areaCodeInfos[index].getName());
                            LogUtil.debug("areaCodeInfos[" + index + "].code = " + Settings.areaCodeInfos[index].getCode());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Sent with an empty message. Its reply arrives as SDK_ACTIVITY, which the
                    // dispatcher does not forward.
                    requestSdkActivity("");
                    if (EglsPlatform.isWebMode) {
                        Settings.portalURL = EglsNative.getPortalURL();
                    }
                    if(EglsSupport.getInstance().isHaveSDKActionHandler()) {
                        EglsSupport.getInstance().getSDKActionHandler().onHandleProfile(0, null);
                    }
                    // With sdkInitMode 0 the game learns initialisation is done only now, after
                    // the profile. Mode 1 was already reported by the init thread.
                    if(Settings.sdkInitMode == 0) {
                        if(EglsSupport.getInstance().isHaveSDKActionHandler()) {
                            EglsSupport.getInstance().getSDKActionHandler().onHandleInit(0, "");
                        }
                    }
                } else {
                    // A profile reply with a non-success code is handled like a failed request:
                    // onHandleProfile(2) and the same 3-second retry while no passport host is
                    // known.
                    if(EglsSupport.getInstance().isHaveSDKActionHandler()) {
                        EglsSupport.getInstance().getSDKActionHandler().onHandleProfile(2, null);
                    }
                    if(FormatUtil.isEmpty(Settings.passportUrl)) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                EglsPlatformHelper.getInstance().requestProfile();
                            }
                        }).start();
                    }
                }
            } else if (requestCode == Action.Request.QUERY_ACCOUNT.ordinal()) {
                // An account query follows every login success and every channel bind. With
                // autoLogin set, the native user fields are copied into currentAccount and the
                // account is saved as the only row for its passport after resetLatest. It then
                // becomes lastAccount, is tagged in AppsFlyerHelper and TalkingDataHelper, and is
                // reported with onHandleLogin(0). Without autoLogin, a waiting
                // accountQueryCallback gets JSON with uid, token and the bound mobile and mail, ""
                // when empty.
                if (responseCode == Action.Response.SUCCESS.ordinal()) {
                    if(autoLogin) {
                        String eglsSessionId = EglsNative.getUserToken();
                        currentAccount.setSessionId(eglsSessionId);
                        String eglsOpenId = EglsNative.getUserId();
                        currentAccount.setOpenId(eglsOpenId);
                        String passport = EglsNative.getUserPassport();
                        currentAccount.setPassport(passport);
                        String boundPhone = EglsNative.getUserMobile();
                        currentAccount.setEncryptedPhone(boundPhone, true);
                        String boundEmail = EglsNative.getUserMail();
                        currentAccount.setEncryptedEmail(boundEmail, true);
                        AccountDatabase accountDatabase = new AccountDatabase(EglsSupport.getInstance().getApplication());
                        accountDatabase.resetLatest();
                        accountDatabase.removeAccount(currentAccount.getPassport());
                        accountDatabase.saveAccount(currentAccount);
                        accountDatabase.close();
                        lastAccount = currentAccount;
                        AppsFlyerHelper.getInstance().setCustomerUserId(currentAccount.getOpenId());
                        TalkingDataHelper.getInstance().setAccount(currentAccount.getLoginType(), currentAccount.getOpenId());
                        if (EglsPlatform.isWebMode) {
                            // In web mode the portal opens with the session id and open id as
                            // query parameters, so the web page sees the same session the game was
                            // given.
                            EglsPlatformHelper.getInstance().loadWebUrl(Settings.portalURL + "?eglsticket=" + currentAccount.getSessionId() + "&eglsaccount=" + currentAccount.getOpenId() + "&userToken=123456");
                        }
                        if(EglsSupport.getInstance().isHaveSDKActionHandler()) {
                            EglsSupport.getInstance().getSDKActionHandler().onHandleLogin(0, currentAccount.getSessionId(), currentAccount.getOpenId(), currentAccount.getLoginType(), currentAccount.getAccount(), message);
                        }
                        // Reset so that later queries, such as the one after a bind, go to
                        // accountQueryCallback instead of reporting a second login.
                        autoLogin = false;
                    } else {
                        if(accountQueryCallback != null) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("eglsUid", EglsNative.getUserId());
                                json.put("eglsToken", EglsNative.getUserToken());
                                json.put("bindMobile", FormatUtil.isEmpty(EglsNative.getUserMobile()) ? "" : EglsNative.getUserMobile());
                                json.put("bindEmail", FormatUtil.isEmpty(EglsNative.getUserMail()) ? "" : EglsNative.getUserMail());
                                accountQueryCallback.onAction(0, json.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                accountQueryCallback.onAction(2, "{}");
                            }
                            // Cleared after its single answer, so a later query made without a new
                            // listener reports only to the current page.
                            accountQueryCallback = null;
                        }
                    }
                    if (currentActivity != null) {
                        currentActivity.handleResultFromHelper(state, requestCode, responseCode, message);
                    }
                } else {
                    // A failed query during auto-login is reported as a login failure, with the
                    // channel type from currentAccount and null ids.
                    if(autoLogin) {
                        if(EglsSupport.getInstance().isHaveSDKActionHandler()) {
                            EglsSupport.getInstance().getSDKActionHandler().onHandleLogin(2, null, null, currentAccount.getLoginType(), null, message);
                        }
                        autoLogin = false;
                    } else {
                        if(accountQueryCallback != null) {
                            accountQueryCallback.onAction(2, "{}");
                            accountQueryCallback = null;
                        }
                    }
                    if (currentActivity != null) {
                        currentActivity.handleResultFromHelper(state, requestCode, responseCode, message);
                    }
                }
            } else if (requestCode == Action.Request.LOGIN_QUICK.ordinal()) {
                // Every LOGIN_* branch follows one shape. SUCCESS goes to handleLoginSuccess,
                // LOGIN_FAIL goes to handleTokenFailure with a built message, and any other code
                // goes to handleLoginError.
                if (responseCode == Action.Response.SUCCESS.ordinal()) {
                    handleLoginSuccess(state, requestCode, responseCode, message);
                } else if (responseCode == Action.Response.LOGIN_FAIL.ordinal()) {
                    // The token-failure text is tip_3, then the channel's name resource, then
                    // tip_4; only the middle resource changes between the branches below.
                    String expiredPrefix = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3) + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_guest);
                    handleTokenFailure(state, requestCode, responseCode, expiredPrefix + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4));
                } else {
                    handleLoginError(state, requestCode, responseCode, message);
                }
            } else if (requestCode == Action.Request.LOGIN.ordinal()) {
                if (responseCode == Action.Response.SUCCESS.ordinal()) {
                    handleLoginSuccess(state, requestCode, responseCode, message);
                } else if (responseCode == Action.Response.AUTHENTICATION_FAIL.ordinal()) {
                    // For the own-account login an authentication failure is a plain login error,
                    // so no provider is flagged for logout and isPaused stays unchanged.
                    handleLoginError(state, requestCode, responseCode, message);
                } else if (responseCode == Action.Response.LOGIN_FAIL.ordinal()) {
                    String expiredPrefix = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3) + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_egls);
                    handleTokenFailure(state, requestCode, responseCode, expiredPrefix + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4));
                } else {
                    handleLoginError(state, requestCode, responseCode, message);
                }
            } else if (requestCode == Action.Request.LOGIN_THIRD_WE_CHAT.ordinal()) {
                if (responseCode == Action.Response.SUCCESS.ordinal()) {
                    // WeChat success waits for the user-info request, so the nickname and type "4"
                    // are on currentAccount before handleLoginSuccess runs. The callback goes
                    // ahead whatever statusCode it receives.
                    String accessToken = EglsNative.getChannelAccessToken();
                    String openId = EglsNative.getChannelOpenId();
                    WeChatSocialHelper.getInstance().requestUserInfo(accessToken, openId, new WeChatSocialHelper.RequestUserInfoCallback() {
                        @Override
                        public void onResponse(String nickname, int statusCode, String result) {
                            currentAccount.setAccount(nickname);
                            currentAccount.setLoginType("4");
                            handleLoginSuccess(state, requestCode, responseCode, message);
                        }
                    });
                } else if (responseCode == Action.Response.LOGIN_FAIL.ordinal()) {
                    String expiredPrefix = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3) + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_wechat);
                    handleTokenFailure(state, requestCode, responseCode, expiredPrefix + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4));
                } else {
                    handleLoginError(state, requestCode, responseCode, message);
                }
            } else if (requestCode == Action.Request.LOGIN_THIRD_QQ.ordinal()) {
                if (responseCode == Action.Response.SUCCESS.ordinal()) {
                    handleLoginSuccess(state, requestCode, responseCode, message);
                } else if (responseCode == Action.Response.LOGIN_FAIL.ordinal()) {
                    String expiredPrefix = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3) + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_qq);
                    handleTokenFailure(state, requestCode, responseCode, expiredPrefix + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4));
                } else {
                    handleLoginError(state, requestCode, responseCode, message);
                }
            } else if (requestCode == Action.Request.LOGIN_THIRD_GOOGLE.ordinal()) {
                if (responseCode == Action.Response.SUCCESS.ordinal()) {
                    handleLoginSuccess(state, requestCode, responseCode, message);
                } else if (responseCode == Action.Response.LOGIN_FAIL.ordinal()) {
                    String expiredPrefix = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3) + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_google);
                    handleTokenFailure(state, requestCode, responseCode, expiredPrefix + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4));
                } else {
                    handleLoginError(state, requestCode, responseCode, message);
                }
            } else if (requestCode == Action.Request.LOGIN_THIRD_FACEBOOK.ordinal()) {
                if (responseCode == Action.Response.SUCCESS.ordinal()) {
                    handleLoginSuccess(state, requestCode, responseCode, message);
                } else if (responseCode == Action.Response.LOGIN_FAIL.ordinal()) {
                    String expiredPrefix = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3) + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_facebook);
                    handleTokenFailure(state, requestCode, responseCode, expiredPrefix + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4));
                } else {
                    handleLoginError(state, requestCode, responseCode, message);
                }
            } else if (requestCode == Action.Request.LOGIN_THIRD_CR.ordinal()) {
                if (responseCode == Action.Response.SUCCESS.ordinal()) {
                        handleLoginSuccess(state, requestCode, responseCode, message);
                } else if (responseCode == Action.Response.LOGIN_FAIL.ordinal()) {
                    String expiredPrefix = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3) + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_cr);
                    handleTokenFailure(state, requestCode, responseCode, expiredPrefix + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4));
                } else {
                    handleLoginError(state, requestCode, responseCode, message);
                }
            } else if (requestCode == Action.Request.LOGIN_THIRD_LINE.ordinal()) {
                if (responseCode == Action.Response.SUCCESS.ordinal()) {
                    handleLoginSuccess(state, requestCode, responseCode, message);
                } else if (responseCode == Action.Response.LOGIN_FAIL.ordinal()) {
                    String expiredPrefix = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3) + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_line);
                    handleTokenFailure(state, requestCode, responseCode, expiredPrefix + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4));
                } else {
                    handleLoginError(state, requestCode, responseCode, message);
                }
            } else if (requestCode == Action.Request.LOGIN_THIRD_GAMEPLUS.ordinal()) {
                if (responseCode == Action.Response.SUCCESS.ordinal()) {
                    handleLoginSuccess(state, requestCode, responseCode, message);
                } else if (responseCode == Action.Response.LOGIN_FAIL.ordinal()) {
                    String expiredPrefix = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3) + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_gameplus);
                    handleTokenFailure(state, requestCode, responseCode, expiredPrefix + EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4));
                } else {
                    handleLoginError(state, requestCode, responseCode, message);
                }
            } else if (requestCode == Action.Request.SEND_MOBILE_REGISTER_AUTH_CODE.ordinal()) {
                // Verify-code results go to the register listeners for the two register requests
                // and to the bind listeners for the two bind requests. Each listener gets 0 for
                // success and 2 otherwise, and the page then gets the raw result.
                if (responseCode == Action.Response.SUCCESS.ordinal()) {
                    handleRegisterVerifySuccess(state, requestCode, responseCode, message);
                } else {
                    handleRegisterVerifyError(state, requestCode, responseCode, message);
                }
            } else if (requestCode == Action.Request.SEND_MAIL_REGISTER_AUTH_CODE.ordinal()) {
                if (responseCode == Action.Response.SUCCESS.ordinal()) {
                    handleRegisterVerifySuccess(state, requestCode, responseCode, message);
                } else {
                    handleRegisterVerifyError(state, requestCode, responseCode, message);
                }
            } else if (requestCode == Action.Request.SEND_MOBILE_AUTH_CODE.ordinal()) {
                if (responseCode == Action.Response.SUCCESS.ordinal()) {
                    handleBindVerifySuccess(state, requestCode, responseCode, message);
                } else {
                    handleBindVerifyError(state, requestCode, responseCode, message);
                }
            } else if (requestCode == Action.Request.SEND_MAIL_AUTH_CODE.ordinal()) {
                if (responseCode == Action.Response.SUCCESS.ordinal()) {
                    handleBindVerifySuccess(state, requestCode, responseCode, message);
                } else {
                    handleBindVerifyError(state, requestCode, responseCode, message);
                }
            } else if (requestCode == Action.Request.REGISTER_MOBILE.ordinal()) {
                if (responseCode == Action.Response.SUCCESS.ordinal()) {
                    // After a mobile registration, the account is recorded as its phone, marked as
                    // an own account ("1"), and logged in with the decoded account and password.
                    // The LOGIN result then takes the normal success path, and because
                    // registerMobile set autoLogin, the helper reports the login itself.
                    currentAccount.setEncryptedPhone(currentAccount.getEncryptedAccount(), false);
                    currentAccount.setLoginType("1");
                    requestAccountLogin(AppUtil.deCode(currentAccount.getEncryptedAccount()), AppUtil.deCode(currentAccount.getToken()));
                } else {
                    handleLoginError(state, requestCode, responseCode, message);
                }
            } else if (requestCode == Action.Request.REGISTER_MAIL.ordinal()) {
                // Same chain as REGISTER_MOBILE, except the registered account is recorded as the
                // bound email.
                if (responseCode == Action.Response.SUCCESS.ordinal()) {
                    currentAccount.setEncryptedEmail(currentAccount.getEncryptedAccount(), false);
                    currentAccount.setLoginType("1");
                    requestAccountLogin(AppUtil.deCode(currentAccount.getEncryptedAccount()), AppUtil.deCode(currentAccount.getToken()));
                } else {
                    handleLoginError(state, requestCode, responseCode, message);
                }
            } else if (requestCode == Action.Request.BIND_MOBILE.ordinal()) {
                // Mobile and mail binds share the channel-bind handlers. handleChannelBindSuccess
                // records the bound phone or mail from currentAccount's encrypted account.
                if (responseCode == Action.Response.SUCCESS.ordinal()) {
                    handleChannelBindSuccess(state, requestCode, responseCode, message);
                } else {
                    handleChannelBindError(state, requestCode, responseCode, message);
                }
            } else if (requestCode == Action.Request.BIND_MAIL.ordinal()) {
                if (responseCode == Action.Response.SUCCESS.ordinal()) {
                    handleChannelBindSuccess(state, requestCode, responseCode, message);
                } else {
                    handleChannelBindError(state, requestCode, responseCode, message);
                }
            } else if (requestCode == Action.Request.BIND_THIRD_WE_CHAT.ordinal()) {
                if (responseCode == Action.Response.SUCCESS.ordinal()) {
                    // As with WeChat login, the bind completes only after user info returns, so
                    // the nickname that handleChannelBindSuccess reports is the fresh one.
                    // isPaused is cleared inside that callback.
                    String accessToken = EglsNative.getChannelAccessToken();
                    String openId = EglsNative.getChannelOpenId();
                    WeChatSocialHelper.getInstance().requestUserInfo(accessToken, openId, new WeChatSocialHelper.RequestUserInfoCallback() {
                        @Override
                        public void onResponse(String nickname, int statusCode, String result) {
                            setPaused(false);
                            currentAccount.setAccount(nickname);
                            handleChannelBindSuccess(state, requestCode, responseCode, message);
                        }
                    });
                } else if (responseCode == Action.Response.LOGIN_FAIL.ordinal()) {
                    handleChannelBindError(state, requestCode, responseCode, message);
                } else if (responseCode == Action.Response.BIND_CHANNEL_PRESENT.ordinal()) {
                    handleChannelBindError(state, requestCode, responseCode, EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_60));
                } else {
                    handleChannelBindError(state, requestCode, responseCode, message);
                }
            } else if (requestCode == Action.Request.BIND_THIRD_QQ.ordinal()) {
                if (responseCode == Action.Response.SUCCESS.ordinal()) {
                    // Each third-party bind success clears isPaused before the shared success
                    // handler runs.
                    setPaused(false);
                    handleChannelBindSuccess(state, requestCode, responseCode, message);
                } else if (responseCode == Action.Response.LOGIN_FAIL.ordinal()) {
                    handleChannelBindError(state, requestCode, responseCode, message);
                } else if (responseCode == Action.Response.BIND_CHANNEL_PRESENT.ordinal()) {
                    handleChannelBindError(state, requestCode, responseCode, EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_66));
                } else {
                    handleChannelBindError(state, requestCode, responseCode, message);
                }
            } else if (requestCode == Action.Request.BIND_THIRD_GOOGLE.ordinal()) {
                if (responseCode == Action.Response.SUCCESS.ordinal()) {
                    setPaused(false);
                    handleChannelBindSuccess(state, requestCode, responseCode, message);
                } else if (responseCode == Action.Response.LOGIN_FAIL.ordinal()) {
                    handleChannelBindError(state, requestCode, responseCode, message);
                } else if (responseCode == Action.Response.BIND_CHANNEL_PRESENT.ordinal()) {
                    handleChannelBindError(state, requestCode, responseCode, EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_31));
                } else {
                    handleChannelBindError(state, requestCode, responseCode, message);
                }
            } else if (requestCode == Action.Request.BIND_THIRD_FACEBOOK.ordinal()) {
                if (responseCode == Action.Response.SUCCESS.ordinal()) {
                    setPaused(false);
                    handleChannelBindSuccess(state, requestCode, responseCode, message);
                } else if (responseCode == Action.Response.LOGIN_FAIL.ordinal()) {
                    handleChannelBindError(state, requestCode, responseCode, message);
                } else if (responseCode == Action.Response.BIND_CHANNEL_PRESENT.ordinal()) {
                    handleChannelBindError(state, requestCode, responseCode, EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_32));
                } else {
                    handleChannelBindError(state, requestCode, responseCode, message);
                }
            } else if (requestCode == Action.Request.BIND_THIRD_CR.ordinal()) {
                if (responseCode == Action.Response.SUCCESS.ordinal()) {
                    setPaused(false);
                    handleChannelBindSuccess(state, requestCode, responseCode, message);
                } else if (responseCode == Action.Response.LOGIN_FAIL.ordinal()) {
                    handleChannelBindError(state, requestCode, responseCode, message);
                } else if (responseCode == Action.Response.BIND_CHANNEL_PRESENT.ordinal()) {
                    handleChannelBindError(state, requestCode, responseCode, EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_77));
                } else {
                    handleChannelBindError(state, requestCode, responseCode, message);
                }
            } else if (requestCode == Action.Request.BIND_THIRD_LINE.ordinal()) {
                if (responseCode == Action.Response.SUCCESS.ordinal()) {
                    setPaused(false);
                    handleChannelBindSuccess(state, requestCode, responseCode, message);
                } else if (responseCode == Action.Response.LOGIN_FAIL.ordinal()) {
                    handleChannelBindError(state, requestCode, responseCode, message);
                } else if (responseCode == Action.Response.BIND_CHANNEL_PRESENT.ordinal()) {
                    // Unlike the other channels, LINE keeps the server message for
                    // BIND_CHANNEL_PRESENT; it is still reported as result 3.
                    handleChannelBindError(state, requestCode, responseCode, message);
                } else {
                    handleChannelBindError(state, requestCode, responseCode, message);
                }
            } else if (requestCode == Action.Request.CHANGE_PASSWORD.ordinal()) {
                // Password change, captcha for reset and password reset each report 0 or 2 to
                // their own listener first, and then forward the raw result to the current page.
                if (responseCode == Action.Response.SUCCESS.ordinal()) {
                    if(passwordChangeCallback != null) {
                        passwordChangeCallback.onAction(0, message);
                    }
                } else {
                    if(passwordChangeCallback != null) {
                        passwordChangeCallback.onAction(2, message);
                    }
                }
                if (currentActivity != null) {
                    currentActivity.handleResultFromHelper(state, requestCode, responseCode, message);
                }
            } else if (requestCode == Action.Request.CAPTCHA_SEND_FOR_PASSWORD_RESET.ordinal()) {
                if (responseCode == Action.Response.SUCCESS.ordinal()) {
                    if(captchaResetCallback != null) {
                        captchaResetCallback.onAction(0, message);
                    }
                } else {
                    if(captchaResetCallback != null) {
                        captchaResetCallback.onAction(2, message);
                    }
                }
                if (currentActivity != null) {
                    currentActivity.handleResultFromHelper(state, requestCode, responseCode, message);
                }
            } else if (requestCode == Action.Request.RESET_PASSWORD.ordinal()) {
                if (responseCode == Action.Response.SUCCESS.ordinal()) {
                    if(passwordResetCallback != null) {
                        passwordResetCallback.onAction(0, message);
                    }
                } else {
                    if(passwordResetCallback != null) {
                        passwordResetCallback.onAction(2, message);
                    }
                }
                if (currentActivity != null) {
                    currentActivity.handleResultFromHelper(state, requestCode, responseCode, message);
                }
            } else if (requestCode == Action.Request.SDK_ACTIVITY.ordinal()) {
                // the SDK activity response is not forwarded
            } else if(requestCode == Action.Request.REAL_NAME_AUTHENTICATION.ordinal()) {
                if (currentActivity != null) {
                    // A successful identity verification is followed by a fresh account query.
                    // Both the forward and the query need a current page; without one, the result
                    // is dropped.
                    if (responseCode == Action.Response.SUCCESS.ordinal()) {
                        currentActivity.handleResultFromHelper(state, requestCode, responseCode, message);
                        requestAccountQuery();
                    } else {
                        currentActivity.handleResultFromHelper(state, requestCode, responseCode, message);
                    }
                }
            } else {
                // Any other request code, including the captcha sends for bind and rebind, goes
                // straight to the current page.
                if(currentActivity != null) {
                    currentActivity.handleResultFromHelper(state, requestCode, responseCode, message);
                }
            }
        }
    }

    /**
     * Starts a login, or a channel bind when isBind is true, for the login type on accountInfo,
     * which becomes currentAccount. Types are "0" guest, "1" own account, "2" Google, "3"
     * Facebook, "4" WeChat, "5" QQ, "6" CrunchyRoll, "8" LINE and "9" GamePlus. Third-party types
     * first run the provider sign-in, then send requestChannelAuth for a login or
     * requestChannelBind for a bind. An unlisted type sends nothing.
     */
    private void handleLoginRequest(final Activity activity, final boolean isBind, final AccountInfo accountInfo) {
        EglsTester.printDebug("handleLoginRequest(" + isBind + "):accountType = " +  accountInfo.getLoginType());
        currentAccount = accountInfo;
        final String loginType = currentAccount.getLoginType();
        // Guest login sends the device serial and unique numbers joined as its token, and shows
        // the guest name string as the account.
        if (loginType.equals("0")) {
            currentAccount.setAccount(activity.getString(R.string.egls_agp_text_guest));
            requestGuestLogin(Settings.deviceSerialNumber + Settings.deviceUniqueNumber);
        } else if (loginType.equals("1")) {
            // On the sign-in page, an own-account login with no stored password stops here. The
            // page shows a toast, hides progress, sets passwordChanged and switches back to the
            // account form, and nothing is sent. With a password, passwordChanged is cleared.
            if(isSignInPage()) {
                if (currentAccount.getToken() == null || currentAccount.getToken().length() == 0) {
                    Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_9), Toast.LENGTH_SHORT).show();
                    currentActivity.hideProgress();
                    ((EglsSignInActivity) currentActivity).setPasswordChanged(true);
                    ((EglsSignInActivity) currentActivity).setAction(Action.UI.SIGN_IN_EGLS.ordinal());
                    return;
                } else {
                    ((EglsSignInActivity) currentActivity).setPasswordChanged(false);
                }
            }
            // The account is kept encoded, and AppUtil.deCode recovers the plain form both for
            // display and for the request.
            currentAccount.setAccount(AppUtil.deCode(currentAccount.getEncryptedAccount()));
            requestAccountLogin(AppUtil.deCode(currentAccount.getEncryptedAccount()), AppUtil.deCode(currentAccount.getToken()));
        } else if (loginType.equals("4")) {
            // Provider cancel and error arrive as state 1 with response FAIL under a LOGIN_THIRD_*
            // or BIND_THIRD_* request code. They go to the bind handlers when isBind is set and to
            // the login handlers otherwise.
            WeChatSocialHelper.getInstance().requestLogin(activity, new WeChatSocialHelper.WeChatSignInCallback() {
                @Override
                public void onCancel() {
                    EglsTester.printDebug("WeChatSignInCallback -> onCancel()");
                    if (isBind) {
                        handleChannelBindCancel(1, Action.Request.LOGIN_THIRD_WE_CHAT.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                    } else {
                        handleLoginCancel(1, Action.Request.LOGIN_THIRD_WE_CHAT.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                    }
                }
                @Override
                public void onError(int errorCode, String errorType) {
                    EglsTester.printDebug("WeChatSignInCallback -> onError():errCode = " + errorCode);
                    EglsTester.printDebug("WeChatSignInCallback -> onError():message = " + errorType);
                    if(isBind) {
                        handleChannelBindError(1, Action.Request.LOGIN_THIRD_WE_CHAT.ordinal(), Action.Response.FAIL.ordinal(), errorCode + "");
                    } else {
                        handleLoginError(1, Action.Request.LOGIN_THIRD_WE_CHAT.ordinal(), Action.Response.FAIL.ordinal(), errorCode + "");
                    }
                }
                @Override
                public void onSuccess(String authCode) {
                    EglsTester.printDebug("WeChatSignInCallback -> onSuccess():data = " + authCode);
                    currentAccount.setAccessToken(authCode);
                    // WeChat returns only an auth code, so the union id and encrypted account are
                    // blanked. For a login the code is the channel token with an empty channel
                    // number; for a bind it is the token argument.
                    currentAccount.setUnionId("");
                    currentAccount.setEncryptedAccount("", false);
                    if (isBind) {
                        requestChannelBind(Action.Request.BIND_THIRD_WE_CHAT.ordinal() + "", authCode, "", "");
                    } else {
                        requestChannelAuth(Action.Request.LOGIN_THIRD_WE_CHAT.ordinal() + "", "", authCode, "");
                    }
                }
            });
        } else if (loginType.equals("5")) {
            TencentHelper.getInstance().requestLogin(activity, new TencentHelper.TencentSignInCallback() {
                @Override
                public void onCancel() {
                    EglsTester.printDebug("TencentSignInCallback -> onCancel()");
                    if (isBind) {
                        handleChannelBindCancel(1, Action.Request.LOGIN_THIRD_QQ.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                    } else {
                        handleLoginCancel(1, Action.Request.LOGIN_THIRD_QQ.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                    }
                }
                @Override
                public void onError() {
                    EglsTester.printDebug("TencentSignInCallback -> onError()");
                    if(isBind) {
                        handleChannelBindError(1, Action.Request.LOGIN_THIRD_QQ.ordinal(), Action.Response.FAIL.ordinal(), "error");
                    } else {
                        handleLoginError(1, Action.Request.LOGIN_THIRD_QQ.ordinal(), Action.Response.FAIL.ordinal(), "error");
                    }
                }
                @Override
                public void onSuccess(String uid, String authCode, String name) {
                    EglsTester.printDebug("TencentSignInCallback -> onSuccess():openId = " + uid);
                    EglsTester.printDebug("TencentSignInCallback -> onSuccess():token = " + authCode);
                    currentAccount.setAccessToken(authCode);
                    currentAccount.setUnionId(uid);
                    currentAccount.setAccount(name);
                    currentAccount.setEncryptedAccount("", false);
                    // requestChannelBind takes the token before the channel number, while
                    // requestChannelAuth takes the channel number first, so the argument order
                    // differs between the two calls.
                    if (isBind) {
                        requestChannelBind(Action.Request.BIND_THIRD_QQ.ordinal() + "", authCode, uid, "");
                    } else {
                        requestChannelAuth(Action.Request.LOGIN_THIRD_QQ.ordinal() + "", uid, authCode, "");
                    }
                }
            });
        } else if (loginType.equals("2")) {
            GoogleSignInHelper.getInstance().requestLogin(activity, new GoogleSignInHelper.GoogleSignInCallback() {
                @Override
                public void onCancel() {
                    EglsTester.printDebug("GoogleSignInCallback -> onCancel()");
                    // In bind mode a Google or Facebook cancel goes to handleChannelBindError, so
                    // the game sees result 2 for it. WeChat, QQ, CrunchyRoll and LINE report
                    // cancel as result 1.
                    if (isBind) {
                        handleChannelBindError(1, Action.Request.LOGIN_THIRD_GOOGLE.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                    } else {
                        handleLoginCancel(1, Action.Request.LOGIN_THIRD_GOOGLE.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                    }
                }
                @Override
                public void onError(String error) {
                    EglsTester.printDebug("GoogleSignInCallback -> onError()");
                    if(isBind) {
                        handleChannelBindError(1, Action.Request.LOGIN_THIRD_GOOGLE.ordinal(), Action.Response.FAIL.ordinal(), error);
                    } else {
                        handleLoginError(1, Action.Request.LOGIN_THIRD_GOOGLE.ordinal(), Action.Response.FAIL.ordinal(), error);
                    }
                }
                @Override
                public void onGetAuthCode(String authCode, String uid, String name) {
                    EglsTester.printDebug("GoogleSignInCallback -> onSuccess():authCode = " + authCode);
                    EglsTester.printDebug("GoogleSignInCallback -> onSuccess():uid = " + uid);
                    EglsTester.printDebug("GoogleSignInCallback -> onSuccess():name = " + name);
                    currentAccount.setAccessToken(authCode);
                    currentAccount.setUnionId(uid);
                    currentAccount.setAccount(name);
                    currentAccount.setEncryptedAccount("", false);
                    if (isBind) {
                        requestChannelBind(Action.Request.BIND_THIRD_GOOGLE.ordinal() + "", authCode, uid, "");
                    } else {
                        requestChannelAuth(Action.Request.LOGIN_THIRD_GOOGLE.ordinal() + "", uid, authCode, "");
                    }
                }
                // Google sign-in can return a server auth code or an ID token. Both are stored and
                // sent the same way, as the channel token.
                @Override
                public void onGetIdToken(String idToken, String uid, String name) {
                    EglsTester.printDebug("GoogleSignInCallback -> onSuccess():idToken = " + idToken);
                    EglsTester.printDebug("GoogleSignInCallback -> onSuccess():uid = " + uid);
                    EglsTester.printDebug("GoogleSignInCallback -> onSuccess():name = " + name);
                    currentAccount.setAccessToken(idToken);
                    currentAccount.setUnionId(uid);
                    currentAccount.setAccount(name);
                    currentAccount.setEncryptedAccount("", false);
                    if (isBind) {
                        requestChannelBind(Action.Request.BIND_THIRD_GOOGLE.ordinal() + "", idToken, uid, "");
                    } else {
                        requestChannelAuth(Action.Request.LOGIN_THIRD_GOOGLE.ordinal() + "", uid, idToken, "");
                    }
                }
            });
        } else if (loginType.equals("3")) {
            FacebookHelper.getInstance().requestLogin(activity, new FacebookHelper.FacebookSignInCallback() {
                @Override
                public void onCancel() {
                    EglsTester.printDebug("FacebookSignInCallback -> onCancel()");
                    if (isBind) {
                        handleChannelBindError(1, Action.Request.LOGIN_THIRD_FACEBOOK.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                    } else {
                        handleLoginCancel(1, Action.Request.LOGIN_THIRD_FACEBOOK.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                    }
                }
                @Override
                public void onError() {
                    EglsTester.printDebug("FacebookSignInCallback -> onError()");
                    if(isBind) {
                        handleChannelBindError(1, Action.Request.LOGIN_THIRD_FACEBOOK.ordinal(), Action.Response.FAIL.ordinal(), "error");
                    } else {
                        handleLoginError(1, Action.Request.LOGIN_THIRD_FACEBOOK.ordinal(), Action.Response.FAIL.ordinal(), "error");
                    }
                }
                @Override
                public void onSuccess(String accessToken, String userID, String name) {
                    EglsTester.printDebug("FacebookSignInCallback -> onSuccess():uid = " + userID);
                    EglsTester.printDebug("FacebookSignInCallback -> onSuccess():token = " + accessToken);
                    currentAccount.setAccessToken(accessToken);
                    currentAccount.setUnionId(userID);
                    currentAccount.setAccount(name);
                    currentAccount.setEncryptedAccount("", false);
                    if (isBind) {
                        requestChannelBind(Action.Request.BIND_THIRD_FACEBOOK.ordinal() + "", accessToken, userID, "");
                    } else {
                        requestChannelAuth(Action.Request.LOGIN_THIRD_FACEBOOK.ordinal() + "", userID, accessToken, "");
                    }
                }
            });
        } else if (loginType.equals("6")) {
            // A saved CrunchyRoll login is replayed without the helper's sign-in screen only when
            // the helper does not need logout, this is not a bind, and the union id, access token
            // and region are all non-empty. That holds for a lastAccount restored from
            // channel_uid, channel_token and extra_4. Otherwise the helper's sign-in runs against
            // the passport host.
            if(!CrunchyRollHelper.getInstance().isNeedLogout() && !isBind && !FormatUtil.isEmpty(currentAccount.getUnionId()) &&
                    !FormatUtil.isEmpty(currentAccount.getAccessToken()) && !FormatUtil.isEmpty(currentAccount.getRegion())) {
                String unionId = currentAccount.getUnionId();
                String accessToken = currentAccount.getAccessToken();
                String region = currentAccount.getRegion();
                requestChannelAuth(Action.Request.LOGIN_THIRD_CR.ordinal() + "", unionId, accessToken, region);
            } else {
                CrunchyRollHelper.getInstance().requestLogin(activity, EglsNative.getPassportUrl(), new CrunchyRollHelper.CRSignInCallback() {
                    @Override
                    public void onCancel() {
                        EglsTester.printDebug("CRSignInCallback -> onCancel()");
                        if (isBind) {
                            handleChannelBindCancel(1, Action.Request.BIND_THIRD_CR.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                        } else {
                            handleLoginCancel(1, Action.Request.LOGIN_THIRD_CR.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                        }
                    }

                    @Override
                    public void onError() {
                        EglsTester.printDebug("CRSignInCallback -> onError()");
                        if (isBind) {
                            handleChannelBindError(1, Action.Request.BIND_THIRD_CR.ordinal(), Action.Response.FAIL.ordinal(), "error");
                        } else {
                            handleLoginError(1, Action.Request.LOGIN_THIRD_CR.ordinal(), Action.Response.FAIL.ordinal(), "error");
                        }
                    }

                    @Override
                    public void onSuccess(String accessToken, String accountId, String region) {
                        EglsTester.printDebug("CRSignInCallback -> onSuccess()");
                        currentAccount.setAccessToken(accessToken);
                        currentAccount.setUnionId(accountId);
                        currentAccount.setAccount("Crunchyroll Player");
                        currentAccount.setEncryptedAccount("", false);
                        // Region is kept on the account for the replay check above. The login
                        // request also sends it as the extra argument; the bind request sends an
                        // empty extra.
                        currentAccount.setRegion(region);
                        if (isBind) {
                            requestChannelBind(Action.Request.BIND_THIRD_CR.ordinal() + "", accessToken, accountId, "");
                        } else {
                            requestChannelAuth(Action.Request.LOGIN_THIRD_CR.ordinal() + "", accountId, accessToken, region);
                        }
                    }
                });
            }
        } else if (loginType.equals("8")) {
            LINEHelper.getInstance().requestLogin(activity, new LINEHelper.LINESignInCallback() {
                @Override
                public void onCancel() {
                    EglsTester.printDebug("LINESignInCallback -> onCancel()");
                    if (isBind) {
                        handleChannelBindCancel(1, Action.Request.BIND_THIRD_LINE.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                    } else {
                        handleLoginCancel(1, Action.Request.LOGIN_THIRD_LINE.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
                    }
                }
                @Override
                public void onError(String message) {
                    EglsTester.printDebug("LINESignInCallback -> onError()");
                    if(isBind) {
                        handleChannelBindError(1, Action.Request.BIND_THIRD_LINE.ordinal(), Action.Response.FAIL.ordinal(), "error");
                    } else {
                        handleLoginError(1, Action.Request.LOGIN_THIRD_LINE.ordinal(), Action.Response.FAIL.ordinal(), "error");
                    }
                }
                @Override
                public void onSuccess(String accessToken, String uid, String nickname) {
                    EglsTester.printDebug("LINESignInCallback -> onSuccess()");
                    currentAccount.setAccessToken(accessToken);
                    currentAccount.setUnionId(uid);
                    currentAccount.setAccount(nickname);
                    currentAccount.setEncryptedAccount("", false);
                    if (isBind) {
                        requestChannelBind(Action.Request.BIND_THIRD_LINE.ordinal() + "", accessToken, uid, "");
                    } else {
                        requestChannelAuth(Action.Request.LOGIN_THIRD_LINE.ordinal() + "", uid, accessToken, "");
                    }
                }
            });
        } else if (loginType.equals("9")) {
            // GamePlus sign-in starts with the union id given to loginWithGamePlus. It supports
            // only login: in bind mode both callbacks do nothing. On success the returned token is
            // sent as the channel number with an empty access token.
            GamePlusHelper.getInstance().requestLogin(activity, accountInfo.getUnionId(), new GamePlusHelper.GamePlusSignInCallback() {
                @Override
                public void onError(String channelType, String errorMessage) {
                    EglsTester.printDebug("GamePlusSignInCallback -> onError()");
                    if(!isBind) {
                        handleLoginError(1, Action.Request.LOGIN_THIRD_GAMEPLUS.ordinal(), Action.Response.FAIL.ordinal(), "error");
                    }
                }
                @Override
                public void onSuccess(String token) {
                    EglsTester.printDebug("GamePlusSignInCallback -> onSuccess()");
                    currentAccount.setAccessToken("");
                    currentAccount.setUnionId(token);
                    currentAccount.setAccount("Gameplus Player");
                    currentAccount.setEncryptedAccount("", false);
                    if(!isBind) {
                        requestChannelAuth(Action.Request.LOGIN_THIRD_GAMEPLUS.ordinal() + "", token, "", "");
                    }
                }
            });
        }
    }

    /**
     * Every successful login ends up here. It clears isPaused and logs a completed-registration
     * event when the native new-user sign parses to 0. It then requests the account query that
     * finishes the login, and starts the keep-alive loop if it is not already running.
     */
    private void handleLoginSuccess(int state, int requestCode, int responseCode, final String message) {
        EglsTester.printDebug("handleLoginSuccess(" + state + "," + requestCode + "," + responseCode + "," + message + ")");
        setPaused(false);
        String newUserSign = EglsNative.getUserNewSign();
        if(!FormatUtil.isEmpty(newUserSign)) {
            if(Integer.parseInt(newUserSign) == 0) {
                FacebookLogger.getInstance().logCompletedRegistrationEvent("guest");
            }
        }
        requestAccountQuery();
        startKeepAlive(true);
    }

    /**
     * Maps the request code back to the channel-type strings that handleLoginRequest uses, "0" to
     * "8". Request codes outside this list, such as GamePlus, report a null type. The game gets
     * onHandleLogin(1) and the page gets the raw result.
     */
    private void handleLoginCancel(int state, int requestCode, int responseCode, final String message) {
        EglsTester.printDebug("handleLoginCancel(" + state + "," + requestCode + "," + responseCode + "," + message + ")");
        String channelType = null;

        if (requestCode == Action.Request.LOGIN_QUICK.ordinal()) {
            channelType = "0";
        } else if (requestCode == Action.Request.LOGIN.ordinal()) {
            channelType = "1";
        } else if (requestCode == Action.Request.LOGIN_THIRD_GOOGLE.ordinal()) {
            channelType = "2";
        } else if (requestCode == Action.Request.LOGIN_THIRD_FACEBOOK.ordinal()) {
            channelType = "3";
        } else if (requestCode == Action.Request.LOGIN_THIRD_WE_CHAT.ordinal()) {
            channelType = "4";
        } else if (requestCode == Action.Request.LOGIN_THIRD_QQ.ordinal()) {
            channelType = "5";
        } else if (requestCode == Action.Request.LOGIN_THIRD_CR.ordinal()) {
            channelType = "6";
        } else if (requestCode == Action.Request.LOGIN_THIRD_LINE.ordinal()) {
            channelType = "8";
        }

        if(EglsSupport.getInstance().isHaveSDKActionHandler()) {
            EglsSupport.getInstance().getSDKActionHandler().onHandleLogin(1, null, null, channelType, null, message);
        }
        if (currentActivity != null) {
            currentActivity.handleResultFromHelper(state, requestCode, responseCode, message);
        }
    }

    /**
     * Uses the same request-to-channel mapping as handleLoginCancel, reported as onHandleLogin(2);
     * a GamePlus failure also reports a null type.
     */
    private void handleLoginError(int state, int requestCode, int responseCode, final String message) {
        EglsTester.printDebug("handleLoginError(" + state + "," + requestCode + "," + responseCode + "," + message + ")");
        String channelType = null;
        if (requestCode == Action.Request.LOGIN_QUICK.ordinal()) {
            channelType = "0";
        } else if (requestCode == Action.Request.LOGIN.ordinal()) {
            channelType = "1";
        } else if (requestCode == Action.Request.LOGIN_THIRD_GOOGLE.ordinal()) {
            channelType = "2";
        } else if (requestCode == Action.Request.LOGIN_THIRD_FACEBOOK.ordinal()) {
            channelType = "3";
        } else if (requestCode == Action.Request.LOGIN_THIRD_WE_CHAT.ordinal()) {
            channelType = "4";
        } else if (requestCode == Action.Request.LOGIN_THIRD_QQ.ordinal()) {
            channelType = "5";
        } else if (requestCode == Action.Request.LOGIN_THIRD_CR.ordinal()) {
            channelType = "6";
        } else if (requestCode == Action.Request.LOGIN_THIRD_LINE.ordinal()) {
            channelType = "8";
        }
        if(EglsSupport.getInstance().isHaveSDKActionHandler()) {
            EglsSupport.getInstance().getSDKActionHandler().onHandleLogin(2, null, null, channelType, null, message);
        }
        if (currentActivity != null) {
            currentActivity.handleResultFromHelper(state, requestCode, responseCode, message);
        }
    }

    /**
     * Sets isPaused and flags the matching provider's need-logout state; for CrunchyRoll that flag
     * makes the next login skip the saved-credential replay. Guest and own-account requests flag
     * no provider. The game then hears onHandleTokenFailure before the page shows the built
     * message.
     */
    private void handleTokenFailure(final int state, int requestCode, int responseCode, final String message) {
        EglsTester.printDebug("handleTokenFailure(" + state + "," + requestCode + "," + responseCode + "," + message + ")");
        getInstance().setPaused(true);
        if (requestCode == Action.Request.LOGIN_QUICK.ordinal() || requestCode == Action.Request.LOGIN.ordinal()) {
            // guest and own accounts have no third-party session to clear
        } else if (requestCode == Action.Request.LOGIN_THIRD_GOOGLE.ordinal()) {
            GoogleSignInHelper.getInstance().setNeedLogout(true);
        } else if (requestCode == Action.Request.LOGIN_THIRD_FACEBOOK.ordinal()) {
            FacebookHelper.getInstance().setNeedLogout(true);
        } else if (requestCode == Action.Request.LOGIN_THIRD_WE_CHAT.ordinal()) {
            WeChatSocialHelper.getInstance().setNeedLogout(true);
        } else if (requestCode == Action.Request.LOGIN_THIRD_QQ.ordinal()) {
            TencentHelper.getInstance().setNeedLogout(true);
        } else if (requestCode == Action.Request.LOGIN_THIRD_CR.ordinal()) {
            CrunchyRollHelper.getInstance().setNeedLogout(true);
        } else if (requestCode == Action.Request.LOGIN_THIRD_LINE.ordinal()) {
            LINEHelper.getInstance().setNeedLogout(true);
        }
        if(EglsSupport.getInstance().isHaveSDKActionHandler()) {
            EglsSupport.getInstance().getSDKActionHandler().onHandleTokenFailure();
        }
        if (currentActivity != null) {
            currentActivity.handleResultFromHelper(state, requestCode, responseCode, message);
        }
    }

    /**
     * Reads the bound type and nickname from currentAccount before the database row is merged into
     * it. If the latest saved row is a guest, currentAccount takes that row's passport, uid and
     * token plus the newly bound phone or mail, replaces the row, and becomes lastAccount. A
     * non-guest row leaves the database unchanged. The game and page are told, and an account
     * query refreshes the bound state.
     */
    private void handleChannelBindSuccess(int state, int requestCode, int responseCode, final String message) {
        EglsTester.printDebug("handleChannelBindSuccess(" + state + "," + requestCode + "," + responseCode + "," + message + ")");
        String bindAccountType = currentAccount.getLoginType();
        String bindNickname = currentAccount.getAccount();
        EglsTester.printDebug("handleChannelBindSuccess():bindAccountType = " +  bindAccountType);
        EglsTester.printDebug("handleChannelBindSuccess():bindNickname = " +  bindNickname);
        AccountDatabase accountDatabase = new AccountDatabase(EglsSupport.getInstance().getApplication());
        Cursor cursor = accountDatabase.queryAccounts();
        if (cursor != null && cursor.moveToFirst()) {
            String currentAccountType = cursor.getString(cursor.getColumnIndex("account_type"));
            String currentLoginType = cursor.getString(cursor.getColumnIndex("login_type"));
            currentAccount.setNickname(currentLoginType);
            String eglsAccount = cursor.getString(cursor.getColumnIndex("egls_account"));
            currentAccount.setPassport(eglsAccount);
            String eglsUid = cursor.getString(cursor.getColumnIndex("egls_uid"));
            currentAccount.setOpenId(eglsUid);
            String eglsToken = cursor.getString(cursor.getColumnIndex("egls_token"));
            currentAccount.setSessionId(eglsToken);
            if(requestCode == Action.Request.BIND_MOBILE.ordinal()) {
                currentAccount.setEncryptedPhone(currentAccount.getEncryptedAccount(), false);
            } else if(requestCode == Action.Request.BIND_MAIL.ordinal()) {
                currentAccount.setEncryptedEmail(currentAccount.getEncryptedAccount(), false);
            }
            // Only a guest row is rewritten. After resetLatest, the rows for that passport are
            // removed and currentAccount is saved in their place.
            if(currentAccountType.equals("0")) {
                accountDatabase.resetLatest();
                accountDatabase.removeAccount(eglsAccount);
                accountDatabase.removeByColumn("egls_account", currentAccount.getPassport());
                accountDatabase.saveAccount(currentAccount);
                lastAccount = currentAccount;
                EglsTester.printDebug("handleChannelBindSuccess():guest account has changed");
            } else {
                EglsTester.printDebug("handleChannelBindSuccess():channel account has added");
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        accountDatabase.close();
        if(EglsSupport.getInstance().isHaveSDKActionHandler()) {
            EglsSupport.getInstance().getSDKActionHandler().onHandleChannelBind(0, bindAccountType, bindNickname, message);
        }
        if (currentActivity != null) {
            currentActivity.handleResultFromHelper(state, requestCode, responseCode, message);
        }
        requestAccountQuery();
    }

    /**
     * Result 3 means the mail, mobile or channel is already bound. Every other bind failure is
     * result 2, and both carry currentAccount's login type.
     */
    private void handleChannelBindError(int state, int requestCode, int responseCode, final String message) {
        EglsTester.printDebug("handleChannelBindError(" + state + "," + requestCode + "," + responseCode + "," + message + ")");
        int channelBindResult = 2;
        if(responseCode == Action.Response.MAIL_BOUND.ordinal() || responseCode == Action.Response.MOBILE_BOUND.ordinal() || responseCode == Action.Response.BIND_CHANNEL_PRESENT.ordinal()) {
            channelBindResult = 3;
        }
        if(EglsSupport.getInstance().isHaveSDKActionHandler()) {
            EglsSupport.getInstance().getSDKActionHandler().onHandleChannelBind(channelBindResult, currentAccount.getLoginType(), null, message);
        }
        if (currentActivity != null) {
            currentActivity.handleResultFromHelper(state, requestCode, responseCode, message);
        }
    }

    /**
     * A bind cancel reports result 1 with no type or nickname.
     */
    private void handleChannelBindCancel(int state, int requestCode, int responseCode, final String message) {
        EglsTester.printDebug("handleChannelBindCancel(" + state + "," + requestCode + "," + responseCode + "," + message + ")");
        if(EglsSupport.getInstance().isHaveSDKActionHandler()) {
            EglsSupport.getInstance().getSDKActionHandler().onHandleChannelBind(1, null, null, message);
        }
        if (currentActivity != null) {
            currentActivity.handleResultFromHelper(state, requestCode, responseCode, message);
        }
    }

    /**
     * Only the listener for the matching bind-code request hears the success. Register-code
     * results are handled by handleRegisterVerifySuccess instead.
     */
    private void handleBindVerifySuccess(int state, int requestCode, int responseCode, final String message) {
        EglsTester.printDebug("handleBindVerifySuccess(" + state + "," + requestCode + "," + responseCode + "," + message + ")");
        if(requestCode == Action.Request.SEND_MOBILE_AUTH_CODE.ordinal()) {
            if(mobileBindCallback != null) {
                mobileBindCallback.onAction(0, message);
            }
        } else if(requestCode == Action.Request.SEND_MAIL_AUTH_CODE.ordinal()) {
            if(mailBindCallback != null) {
                mailBindCallback.onAction(0, message);
            }
        }
        if (currentActivity != null) {
            currentActivity.handleResultFromHelper(state, requestCode, responseCode, message);
        }
    }

    private void handleBindVerifyError(int state, int requestCode, int responseCode, final String message) {
        EglsTester.printDebug("handleBindVerifyError(" + state + "," + requestCode + "," + responseCode + "," + message + ")");
        if(requestCode == Action.Request.SEND_MOBILE_AUTH_CODE.ordinal()) {
            if(mobileBindCallback != null) {
                mobileBindCallback.onAction(2, message);
            }
        } else if(requestCode == Action.Request.SEND_MAIL_AUTH_CODE.ordinal()) {
            if(mailBindCallback != null) {
                mailBindCallback.onAction(2, message);
            }
        }
        if (currentActivity != null) {
            currentActivity.handleResultFromHelper(state, requestCode, responseCode, message);
        }
    }

    /**
     * Mirrors handleBindVerifySuccess for the two register-code requests, using the register
     * listeners.
     */
    private void handleRegisterVerifySuccess(int state, int requestCode, int responseCode, final String message) {
        EglsTester.printDebug("handleRegisterVerifySuccess(" + state + "," + requestCode + "," + responseCode + "," + message + ")");
        if(requestCode == Action.Request.SEND_MOBILE_REGISTER_AUTH_CODE.ordinal()) {
            if(mobileRegisterCallback != null) {
                mobileRegisterCallback.onAction(0, message);
            }
        } else if(requestCode == Action.Request.SEND_MAIL_REGISTER_AUTH_CODE.ordinal()) {
            if(mailRegisterCallback != null) {
                mailRegisterCallback.onAction(0, message);
            }
        }
        if (currentActivity != null) {
            currentActivity.handleResultFromHelper(state, requestCode, responseCode, message);
        }
    }

    private void handleRegisterVerifyError(int state, int requestCode, int responseCode, final String message) {
        EglsTester.printDebug("handleRegisterVerifyError(" + state + "," + requestCode + "," + responseCode + "," + message + ")");
        if(requestCode == Action.Request.SEND_MOBILE_REGISTER_AUTH_CODE.ordinal()) {
            if(mobileRegisterCallback != null) {
                mobileRegisterCallback.onAction(2, message);
            }
        } else if(requestCode == Action.Request.SEND_MAIL_REGISTER_AUTH_CODE.ordinal()) {
            if(mailRegisterCallback != null) {
                mailRegisterCallback.onAction(2, message);
            }
        }
        if (currentActivity != null) {
            currentActivity.handleResultFromHelper(state, requestCode, responseCode, message);
        }
    }

    /**
     * Gates the sign-in-only steps in handleLoginRequest and the activity-result forwarding in
     * onPageResult.
     */
    private boolean isSignInPage() {
        return currentActivity != null && currentActivity instanceof EglsSignInActivity;
    }

    /**
     * instanceof is false for a null current page, so this returns false when no page is current.
     */
    private boolean isChannelBindPage() {
        return currentActivity instanceof EglsChannelBindActivity;
    }

    /**
     * Compares the major and minor parts of version with 4.8 and returns true unless version is
     * newer. "4.8" and "3.12" give true; "4.9" and "5.0" give false. Only the first two
     * dot-separated parts are read, and each must parse as an integer.
     */
    public boolean isOverVersion(String version) {
        boolean result = true;
        String[] targetArray = version.split("[.]");
        int target = Integer.parseInt(targetArray[0]);
        int targetMacro = Integer.parseInt(targetArray[1]);
        if(4 < target || (4 == target && 8 < targetMacro)) {
            result = false;
        }
        EglsTester.printDebug("isOverVersion(" + version + "):result = " + result);
        return result;
    }

    /**
     * While a profile request is outstanding, further calls do nothing. The server argument is "0"
     * in sandbox, otherwise the setPlatformServerIndex value when it is non-negative, otherwise
     * Settings.eglsPlatformServer. The result clears the guard in handleResultFromPlatform.
     */
    public void requestProfile() {
        if(!policyRequesting) {
            policyRequesting = true;
            lastRequestTime = System.currentTimeMillis();
            if (sandboxFlag) {
                EglsNative.requestEglsSdkProfile("0");
            } else if (platformServerIndex >= 0) {
                EglsNative.requestEglsSdkProfile(platformServerIndex + "");
            } else {
                EglsNative.requestEglsSdkProfile(Settings.eglsPlatformServer + "");
            }
        }
    }

    /**
     * Replaces the activity's whole content view with the web view, so in web mode the portal page
     * is what the game activity shows.
     */
    public void initWebView(Activity activity) {
        webView = new EglsWebView(activity);
        activity.setContentView(webView);
    }

    /**
     * Empty URLs are ignored. webView exists only after initWebView, so use this only in web mode.
     */
    public void loadWebUrl(String url) {
        if(!FormatUtil.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * The result arrives as QUERY_ACCOUNT in handleResultFromPlatform, where autoLogin and
     * accountQueryCallback decide who hears it.
     */
    public void requestAccountQuery() {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsAccountQuery();
    }

    /**
     * The selection is kept only outside CN publishing with mobile sign-in enabled. Otherwise it
     * becomes -1, which makes getAreaCode and getAreaCodeForUI return "".
     */
    public void setAreaCodeIndex(int selectedAreaCodeIndex) {
        if(!EglsSupport.getInstance().isCNPublishment() && AgreementState.isEnableMobileSignIn) {
            Settings.selectedAreaCodeIndex = selectedAreaCodeIndex;
        } else {
            Settings.selectedAreaCodeIndex = -1;
        }
    }

    /**
     * A non-negative index must be within Settings.areaCodeInfos, which a profile result can
     * replace with a list of a different length.
     */
    public String getAreaCode() {
            if (Settings.selectedAreaCodeIndex >= 0) {
                return Settings.areaCodeInfos[Settings.selectedAreaCodeIndex].getCode();
            }
        return "";
    }

    public String getAreaCodeForUI() {
            if (Settings.selectedAreaCodeIndex >= 0) {
                return Settings.areaCodeInfos[Settings.selectedAreaCodeIndex].getCodeForUI();
            }
        return "";
    }

    /**
     * Null input, other lengths and other area codes come back unchanged; a nine-digit number
     * under 00886 comes back as ten digits.
     */
    public String formatPhoneNumber(String phoneNumber) {
        // nine-digit numbers under area code 00886 get their leading zero back
        if (getAreaCode().equals("00886") && phoneNumber != null && phoneNumber.length() == 9) {
            phoneNumber = "0" + phoneNumber;
        }
        return phoneNumber;
    }

    public void setGeneralCallback(OnSimpleActionCallback generalCallback) {
        this.generalCallback = generalCallback;
    }

    public OnSimpleActionCallback getGeneralCallback() {
        return generalCallback;
    }

    public void setLoginCallback(OnSimpleActionCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public OnSimpleActionCallback getLoginCallback() {
        return loginCallback;
    }

    public void setLogoutCallback(OnSimpleActionCallback logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    public OnSimpleActionCallback getLogoutCallback() {
        return logoutCallback;
    }

    public void setBindCallback(OnSimpleActionCallback bindCallback) {
        this.bindCallback = bindCallback;
    }

    public OnSimpleActionCallback getBindCallback() {
        return bindCallback;
    }

    /**
     * Takes effect on the next requestProfile. A negative value restores the Settings default, and
     * sandboxFlag still takes precedence.
     */
    public void setPlatformServerIndex(int platformServerIndex) {
        this.platformServerIndex = platformServerIndex;
    }

    public void setPaused(boolean paused) {
        isPaused = paused;
    }

    public boolean isPaused() {
        return isPaused;
    }

    /**
     * Updates role data only when lastAccount exists. Missing keys fall back to "0" for server and
     * role ids and 0 for the numbers. Server id, role id, level and VIP level are also pushed to
     * EglsNative as strings; server name, role name and balance stay only on the account.
     */
    public void onGameUpdateRole(Bundle bundle) {
        if(lastAccount != null) {
            lastAccount.setServerId(bundle.getString("serverId", "0"));
            EglsNative.setUserSubgame(lastAccount.getServerId());
            lastAccount.setServerName(bundle.getString("serverName", ""));
            lastAccount.setRoleId(bundle.getString("roleId", "0"));
            EglsNative.setUserRoleId(lastAccount.getRoleId());
            lastAccount.setRoleName(bundle.getString("roleName", ""));
            lastAccount.setRoleLevel(bundle.getInt("roleLevel", 0));
            EglsNative.setUserLevel(lastAccount.getRoleLevel() + "");
            lastAccount.setRoleBalance(bundle.getInt("roleBalance", 0));
            lastAccount.setVipLevel(bundle.getInt("vipLevel", 0));
            EglsNative.setUserVipLevel(lastAccount.getVipLevel() + "");
        }
    }

    /**
     * Opens EglsPurchaseActivity only after a chain of checks. Without a native user record it
     * shows tip_78. Otherwise tip_45 appears when payments are off, the amount is empty or "0",
     * "0.0" or "0.00", the product id or name is empty, or a CP game has no cpOrderInfo. The
     * bundle carries the item, currency, sandboxMode, the manifest EGLS_PAY_OTHER_PARAM, the flag
     * and lastAccount's server, role, level and VIP values.
     */
    public void startPurchase(Activity activity, String amount, String productId, String productName, String cpOrderInfo, String purchaseType, int flag) {
        if (EglsNative.isHaveUserRecord()) {
            if(EglsSupport.getInstance().isNonePay()) {
                Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
            } else {
                if(!FormatUtil.isEmpty(amount) && !amount.equals("0") && !amount.equals("0.0") && !amount.equals("0.00")) {
                    if(FormatUtil.isEmpty(productId)) {
                        Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
                    } else {
                        if (FormatUtil.isEmpty(productName)) {
                            Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
                        } else {
                            if(EglsSupport.getInstance().isCPGame() && FormatUtil.isEmpty(cpOrderInfo)) {
                                Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
                            } else {
                                String otherParam = AppUtil.getAppMeta(activity).getString("EGLS_PAY_OTHER_PARAM", "");
                                Bundle bundle = new Bundle();
                                bundle.putString("amount", amount);
                                bundle.putString("productId", productId);
                                bundle.putString("productName", productName);
                                bundle.putString("cpOrderInfo", cpOrderInfo);
                                bundle.putString("payUnit", Settings.eglsPayCurrency);
                                bundle.putBoolean("isSandboxMode", sandboxMode);
                                bundle.putString("otherParam", otherParam);
                                bundle.putInt("flag", flag);
                                bundle.putString("serverId", EglsPlatformHelper.getInstance().getLastAccount().getServerId());
                                bundle.putString("roleId", EglsPlatformHelper.getInstance().getLastAccount().getRoleId());
                                bundle.putInt("roleLevel", EglsPlatformHelper.getInstance().getLastAccount().getRoleLevel());
                                bundle.putInt("vipLevel", EglsPlatformHelper.getInstance().getLastAccount().getVipLevel());
                                // An empty purchaseType becomes "inapp".
                                bundle.putString("purchaseType", FormatUtil.isEmpty(purchaseType) ? "inapp" : purchaseType);
                                Intent intent = new Intent(activity, EglsPurchaseActivity.class);
                                intent.putExtras(bundle);
                                activity.startActivity(intent);
                            }
                        }
                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            if(activity != null) {
                Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_78), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The starters below share one shape: a null activity is ignored, a missing or not-ready
     * tradeInfo shows tip_45, and otherwise the matching native request is sent with the trade
     * fields.
     */
    public void startAdyenPayment(Activity activity, TradeInfo tradeInfo) {
        if (activity != null) {
            if(tradeInfo != null && tradeInfo.isTradeInfoReady()) {
                requestAdyenPayment(activity, tradeInfo.getProductId(), tradeInfo.getAmount(), tradeInfo.getCpOrderInfo());
            } else {
                Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * AdyenHelper first opens a payment session. State 0 passes the session data and language
     * code, with Settings.country and Settings.locale, to EglsNative.adyenPay. Any other state
     * reports an error to the purchase handler with the state in its text.
     */
    private void requestAdyenPayment(final Activity activity, final String productId, final String amount, final String cpOrderInfo) {
        AdyenHelper.getInstance().requestPurchase(activity, new AdyenHelper.OnRequestPaymentSessionHandler() {
            @Override
            public void onRequestPaymentSession(int state, String data, String languageCode) {
                if (state == 0) {
                    lastRequestTime = System.currentTimeMillis();
                    EglsNative.adyenPay(productId, amount, cpOrderInfo, Settings.country, Settings.locale, data, languageCode);
                } else {
                    if(EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
                        EglsSupport.getInstance().getSDKPurchaseHandler().onError(activity, true, "Adyen Pay Session Error(" + state + ")", true);
                    }
                }
            }
        });
    }

    /**
     * Becomes payUnit in the bundle of the next startPurchase.
     */
    public void setPayCurrency(String payCurrency) {
        Settings.eglsPayCurrency = payCurrency;
    }

    /**
     * finish runs first, then System.exit ends the whole process, so nothing placed after a call
     * to this method runs.
     */
    public void exitGame(Activity activity) {
        if(activity != null) {
            activity.finish();
        }
        System.exit(0);
    }

    public void loadPolicy() {
        StringUtil.uriToString("http://" + Settings.passportUrl + Settings.policyUri, new StringUtil.OnLoadStringCallback() {
            @Override
            public void onLoaded(String text) {
                Settings.policyText = text;
                Intent intent = new Intent("com.norlavex.support.RECEIVER_LOADED_POLICY");
                EglsSupport.getInstance().getApplication().sendBroadcast(intent);
            }
        });
    }

    /**
     * Same as loadPolicy for the agreement text, broadcasting RECEIVER_LOADED_AGREEMENT when the
     * text arrives.
     */
    public void loadAgreement() {
        StringUtil.uriToString("http://" + Settings.passportUrl + Settings.agreementUri, new StringUtil.OnLoadStringCallback() {
            @Override
            public void onLoaded(String text) {
                Settings.agreementText = text;
                Intent intent = new Intent("com.norlavex.support.RECEIVER_LOADED_AGREEMENT");
                EglsSupport.getInstance().getApplication().sendBroadcast(intent);
            }
        });
    }

    public void requestIdentityCardVerify(String name, String identityCardNumber) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestIdentityCardVerify(name, identityCardNumber);
    }

    /**
     * Card payments check, in order: cpOrderInfo for CP games and then card number and password
     * (tip_45), extraA (tip_46), and extraB (tip_47). The pay type becomes one letter: MOBILE_PAY
     * "m", UNICOM_PAY "u", TELECOM_PAY "t", J_CARD_PAY "j". Any other type sends "".
     */
    public void startCardPay(Activity activity, int payType, String cardNumber, String cardPassword, String cpOrderInfo, String extraA, String extraB) {
        if(activity != null) {
            if(EglsSupport.getInstance().isCPGame() && FormatUtil.isEmpty(cpOrderInfo)) {
                Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
            } else {
                if(FormatUtil.isEmpty(cardNumber) || FormatUtil.isEmpty(cardPassword)) {
                    Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
                } else {
                    if(FormatUtil.isEmpty(extraA)) {
                        Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_46), Toast.LENGTH_SHORT).show();
                    } else {
                        if(FormatUtil.isEmpty(extraB)) {
                            Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_47), Toast.LENGTH_SHORT).show();
                        } else {
                            String cpPayType = "";
                            if (payType == Action.Step.MOBILE_PAY.ordinal()) {
                                cpPayType = "m";
                            } else if (payType == Action.Step.UNICOM_PAY.ordinal()) {
                                cpPayType = "u";
                            } else if (payType == Action.Step.TELECOM_PAY.ordinal()) {
                                cpPayType = "t";
                            } else if (payType == Action.Step.J_CARD_PAY.ordinal()) {
                                cpPayType = "j";
                            }
                            requestCardPay(cardNumber, cardPassword, cpOrderInfo, cpPayType, extraA, extraB);
                        }
                    }
                }
            }
        }
    }

    /**
     * Positional parameters: the caller's extraA arrives as productId and its extraB as amount.
     */
    private void requestCardPay(String cardNumber, String cardPassword, String cpOrderInfo, String cpPayType, String productId, String amount) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.cardPay(cardNumber, cardPassword, cpOrderInfo, cpPayType, productId, amount);
    }

    /**
     * Both MyCard starters call requestMyCardPay and differ only in isRequestV2, "1" here and "2"
     * in startMyCardPayV2. The sandbox choice is sent as "true" or "false".
     */
    public void startMyCardPay(Activity activity, TradeInfo tradeInfo) {
        if (activity != null) {
            if(tradeInfo != null && tradeInfo.isTradeInfoReady()) {
                requestMyCardPay(tradeInfo.getProductId(), tradeInfo.getAmount(), tradeInfo.getCpOrderInfo(), tradeInfo.getProductName(), "1", tradeInfo.isSandBox() + "");
            } else {
                Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void requestMyCardPay(String cpProductId, String productAmount, String cpOrderInfo, String productName, String isRequestV2, String useSandbox) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.myCardPay(cpProductId, productAmount, cpOrderInfo, productName, isRequestV2, useSandbox);
    }

    public void startMyCardPayV2(Activity activity, TradeInfo tradeInfo) {
        if (activity != null) {
            if(tradeInfo != null && tradeInfo.isTradeInfoReady()) {
                requestMyCardPay(tradeInfo.getProductId(), tradeInfo.getAmount(), tradeInfo.getCpOrderInfo(), tradeInfo.getProductName(), "2", tradeInfo.isSandBox() + "");
            } else {
                Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void startEcPay(Activity activity, TradeInfo tradeInfo) {
        if (activity != null) {
            if(tradeInfo != null && tradeInfo.isTradeInfoReady()) {
                requestEcPay(tradeInfo.getProductId(), tradeInfo.getAmount(), tradeInfo.getCpOrderInfo());
            } else {
                Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void requestEcPay(String payProductId, String amount, String cpOrderInfo) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.ecPay(payProductId, amount, cpOrderInfo);
    }

    public void startEbPay(Activity activity, TradeInfo tradeInfo) {
        if (activity != null) {
            if(tradeInfo != null && tradeInfo.isTradeInfoReady()) {
                requestEbPay(tradeInfo.getProductId(), tradeInfo.getAmount(), tradeInfo.getCpOrderInfo());
            } else {
                Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void requestEbPay(String payProductId, String amount, String cpOrderInfo) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.ebPay(payProductId, amount, cpOrderInfo);
    }

    /**
     * Always sends TWD as the currency, along with the device's IPv4 address from AppUtil.
     */
    public void startGashPay(Activity activity, TradeInfo tradeInfo) {
        if (activity != null) {
            if(tradeInfo != null && tradeInfo.isTradeInfoReady()) {
                requestGashPay(tradeInfo.getProductId(), tradeInfo.getAmount(), tradeInfo.getCpOrderInfo(), "TWD", AppUtil.getDeviceIPv4());
            } else {
                Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void requestGashPay(String cpProductId, String productAmount, String cpOrderInfo, String currency, String ipv4) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.gashPay(cpProductId, productAmount, cpOrderInfo, currency, ipv4);
    }

    public void startOneStorePay(Activity activity, TradeInfo tradeInfo) {
        if (activity != null) {
            if(tradeInfo != null && tradeInfo.isTradeInfoReady()) {
                requestOneStorePay(tradeInfo.getProductId(), tradeInfo.getAmount(), tradeInfo.getCpOrderInfo());
            } else {
                Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void requestOneStorePay(String payProductId, String amount, String cpOrderInfo) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.oneStorePay(payProductId, amount, cpOrderInfo);
    }

    public void startWxPay(Activity activity, TradeInfo tradeInfo) {
        if (activity != null) {
            if(tradeInfo != null && tradeInfo.isTradeInfoReady()) {
                requestWxPay(tradeInfo.getProductId(), tradeInfo.getAmount(), tradeInfo.getCpOrderInfo());
            } else {
                Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void requestWxPay(String payProductId, String amount, String cpOrderInfo) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.wxPay(payProductId, amount, cpOrderInfo);
    }

    public void startAliPay(Activity activity, TradeInfo tradeInfo) {
        if (activity != null) {
            if(tradeInfo != null && tradeInfo.isTradeInfoReady()) {
                requestAliPay(tradeInfo.getProductId(), tradeInfo.getAmount(), tradeInfo.getCpOrderInfo());
            } else {
                Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void requestAliPay(String payProductId, String amount, String cpOrderInfo) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.aliPay(payProductId, amount, cpOrderInfo);
    }

    /**
     * cpOrderInfo is sent as the developerPayload argument of the native Google payment.
     */
    public void startGooglePay(Activity activity, TradeInfo tradeInfo) {
        if (activity != null) {
            if(tradeInfo != null && tradeInfo.isTradeInfoReady()) {
                requestGooglePay(tradeInfo.getProductId(), tradeInfo.getAmount(), tradeInfo.getCpOrderInfo());
            } else {
                Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void requestGooglePay(String payProductId, String amount, String developerPayload) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.googlePay(payProductId, amount, developerPayload);
    }

    /**
     * A guest login needs no account data; handleLoginRequest builds the token from the device
     * numbers.
     */
    public void loginAsGuest(Activity activity, boolean isAutoLogin) {
        autoLogin = isAutoLogin;
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setLoginType("0");
        handleLoginRequest(activity, false, accountInfo);
    }

    /**
     * Guest, own-account and channel logins all send Settings.adFrom before their request; binds
     * do not.
     */
    private void requestGuestLogin(String token) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.setFrom(Settings.adFrom);
        EglsNative.requestEglsGuestLogin(token);
    }

    /**
     * account and auth arrive as plain input and are stored through the encrypted setters with
     * true. handleLoginRequest decodes them again for display and for the request.
     */
    public void startEglsLogin(final Activity activity, String account, String auth, boolean isAutoLogin) {
        autoLogin = isAutoLogin;
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setLoginType("1");
        accountInfo.setEncryptedAccount(account, true);
        accountInfo.setEncryptedToken(auth, true);
        handleLoginRequest(activity, false, accountInfo);
    }

    private void requestAccountLogin(String account, String password) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.setFrom(Settings.adFrom);
        EglsNative.requestEglsAccountLogin(account, password);
    }

    public void loginWithAccountInfo(Activity activity, boolean isAutoLogin, AccountInfo accountInfo) {
        this.autoLogin = isAutoLogin;
        handleLoginRequest(activity, false, accountInfo);
    }

    /**
     * Replays lastAccount with its own login type, including the CrunchyRoll credential replay.
     * When nothing was restored, it falls back to a guest login with the same autoLogin value.
     */
    public void handleLastLogin(Activity activity, boolean isAutoLogin) {
        this.autoLogin = isAutoLogin;
        if (EglsPlatformHelper.getInstance().getLastAccount() != null) {
            EglsTester.printDebug("handleLastLoginRequest():last player account type = " + EglsPlatformHelper.getInstance().getLastAccount().getLoginType());
            handleLoginRequest(activity, false, EglsPlatformHelper.getInstance().getLastAccount());
        } else {
            loginAsGuest(activity, isAutoLogin);
        }
    }

    /**
     * The start*Login methods only fix the login type on a fresh AccountInfo. handleLoginRequest
     * runs the provider sign-in and the server request.
     */
    public void startWeChatLogin(Activity activity, boolean isAutoLogin) {
        this.autoLogin = isAutoLogin;
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setLoginType("4");
        handleLoginRequest(activity, false, accountInfo);
    }

    public void startLineLogin(Activity activity, boolean isAutoLogin) {
        this.autoLogin = isAutoLogin;
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setLoginType("8");
        handleLoginRequest(activity, false, accountInfo);
    }

    public void startQqLogin(Activity activity, boolean isAutoLogin) {
        this.autoLogin = isAutoLogin;
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setLoginType("5");
        handleLoginRequest(activity, false, accountInfo);
    }

    public void startCrunchyRollLogin(Activity activity, boolean isAutoLogin) {
        this.autoLogin = isAutoLogin;
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setLoginType("6");
        handleLoginRequest(activity, false, accountInfo);
    }

    public void startFacebookLogin(Activity activity, boolean isAutoLogin) {
        this.autoLogin = isAutoLogin;
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setLoginType("3");
        handleLoginRequest(activity, false, accountInfo);
    }

    public void startGoogleLogin(Activity activity, boolean isAutoLogin) {
        this.autoLogin = isAutoLogin;
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setLoginType("2");
        handleLoginRequest(activity, false, accountInfo);
    }

    /**
     * The union id given here is what the GamePlus helper's sign-in starts from.
     */
    public void loginWithGamePlus(Activity activity, String unionId, boolean isAutoLogin) {
        this.autoLogin = isAutoLogin;
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setUnionId(unionId);
        accountInfo.setLoginType("9");
        handleLoginRequest(activity, false, accountInfo);
    }

    /**
     * The loginWith* methods for QQ, WeChat, LINE, CrunchyRoll, Facebook and Google bind a
     * provider to the signed-in account. Each needs lastAccount, flags the provider's need-logout
     * state, and calls handleLoginRequest with isBind true, so a provider success sends
     * requestChannelBind. Without lastAccount they do nothing and report nothing.
     */
    public void loginWithQQ(Activity activity) {
        if(getLastAccount() != null) {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setLoginType("5");
            currentAccount = accountInfo;
            TencentHelper.getInstance().setNeedLogout(true);
            EglsPlatformHelper.getInstance().handleLoginRequest(activity, true, accountInfo);
        }
    }

    public void loginWithWeChat(Activity activity) {
        if(getLastAccount() != null) {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setLoginType("4");
            currentAccount = accountInfo;
            WeChatSocialHelper.getInstance().setNeedLogout(true);
            EglsPlatformHelper.getInstance().handleLoginRequest(activity, true, accountInfo);
        }
    }

    public void loginWithLine(Activity activity) {
        if(getLastAccount() != null) {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setLoginType("8");
            currentAccount = accountInfo;
            LINEHelper.getInstance().setNeedLogout(true);
            EglsPlatformHelper.getInstance().handleLoginRequest(activity, true, accountInfo);
        }
    }

    public void loginWithCrunchyRoll(Activity activity) {
        if(getLastAccount() != null) {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setLoginType("6");
            currentAccount = accountInfo;
            CrunchyRollHelper.getInstance().setNeedLogout(true);
            EglsPlatformHelper.getInstance().handleLoginRequest(activity, true, accountInfo);
        }
    }

    public void loginWithFacebook(Activity activity) {
        if(getLastAccount() != null) {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setLoginType("3");
            currentAccount = accountInfo;
            FacebookHelper.getInstance().setNeedLogout(true);
            EglsPlatformHelper.getInstance().handleLoginRequest(activity, true, accountInfo);
        }
    }

    public void loginWithGoogle(Activity activity) {
        if(getLastAccount() != null) {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setLoginType("2");
            currentAccount = accountInfo;
            GoogleSignInHelper.getInstance().setNeedLogout(true);
            EglsPlatformHelper.getInstance().handleLoginRequest(activity, true, accountInfo);
        }
    }

    /**
     * Carries the login type's request ordinal as a decimal string, with adFrom set first like the
     * other logins. The reply comes back under the LOGIN_THIRD_* code it names.
     */
    private void requestChannelAuth(String createChannelType, String channelNo, String channelToken, String extra) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.setFrom(Settings.adFrom);
        EglsNative.requestChannelAuth(createChannelType, channelNo, channelToken, extra);
    }

    /**
     * Takes the token before the channel number, the reverse of requestChannelAuth. No adFrom is
     * set.
     */
    private void requestChannelBind(String bindChannelType, String channelToken, String channelNo, String extra) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestChannelBind(bindChannelType, channelToken, channelNo, extra);
    }

    /**
     * Opens the bind page only when something can still be bound. In single-bind mode only a guest
     * lastAccount gets the page, and anyone else gets onHandleChannelBind(2) with
     * CHANNEL_BIND_UNAVAILABLE. In multi-bind mode it counts enabled channels not yet bound. When
     * neither mode applies, nothing happens.
     */
    public void checkChannelBind(Activity activity) {
        if(AgreementState.isSingleBind()) {
            if (EglsPlatformHelper.getInstance().getLastAccount().isLoginType0()) {
                Intent intent = new Intent(activity, EglsChannelBindActivity.class);
                activity.startActivity(intent);
            } else {
                if(EglsSupport.getInstance().isHaveSDKActionHandler()) {
                    EglsSupport.getInstance().getSDKActionHandler().onHandleChannelBind(2, "", "", "CHANNEL_BIND_UNAVAILABLE");
                }
            }
        } else if(AgreementState.isMultiBind()) {
            // Inside this branch isMultiBind() is true, so each channel counts only when its
            // isMultiBind* check is false. The own-account channel counts only when neither mail
            // nor mobile is bound.
            int channelBindSize = 0;
            if(EglsSupport.getInstance().isCNPublishment()) {
                if(AgreementState.isEnableEglsSignIn) {
                    if(AgreementState.isMultiBind()) {
                        if (!EglsNative.isMultiBindMail() && !EglsNative.isMultiBindMobile()) {
                            channelBindSize++;
                        }
                    } else {
                        channelBindSize++;
                    }
                }
                if(AgreementState.isEnableWeChatSignIn) {
                    if (!AgreementState.isMultiBind() || !EglsNative.isMultiBindWechat()) {
                        channelBindSize++;
                    }
                }
                if(AgreementState.isEnableQQSignIn) {
                    if (!AgreementState.isMultiBind() || !EglsNative.isMultiBindQQ()) {
                        channelBindSize++;
                    }
                }
            } else if (EglsSupport.getInstance().isKRPublishment()) {
                // KR publishing counts only Google and Facebook, without the own-account channel.
                if(AgreementState.isEnableGoogleSignIn) {
                    if (!AgreementState.isMultiBind() || !EglsNative.isMultiBindGoogle()) {
                        channelBindSize++;
                    }
                }
                if(AgreementState.isEnableFacebookSignIn) {
                    if (!AgreementState.isMultiBind() || !EglsNative.isMultiBindFacebook()) {
                        channelBindSize++;
                    }
                }
            } else {
                if(AgreementState.isEnableEglsSignIn) {
                    if(AgreementState.isMultiBind()) {
                        if (!EglsNative.isMultiBindMail() && !EglsNative.isMultiBindMobile()) {
                            channelBindSize++;
                        }
                    } else {
                        channelBindSize++;
                    }
                }
                if(AgreementState.isEnableGoogleSignIn) {
                    if (!AgreementState.isMultiBind() || !EglsNative.isMultiBindGoogle()) {
                        channelBindSize++;
                    }
                }
                if(AgreementState.isEnableFacebookSignIn) {
                    if (!AgreementState.isMultiBind() || !EglsNative.isMultiBindFacebook()) {
                        channelBindSize++;
                    }
                }
                if(AgreementState.isEnableCRSignIn) {
                    if (!AgreementState.isMultiBind() || !EglsNative.isMultiBindCR()) {
                        channelBindSize++;
                    }
                }
                if(AgreementState.isEnableLineSignIn) {
                    if (!AgreementState.isMultiBind() || !EglsNative.isMultiBindLINE()) {
                        channelBindSize++;
                    }
                }
            }
            // Example outside CN and KR: own-account sign-in enabled with mail bound adds 0,
            // Google enabled and unbound adds 1, Facebook bound adds 0, so the count is 1 and the
            // page opens. A count of 0 reports CHANNEL_BIND_UNAVAILABLE instead.
            if(channelBindSize > 0) {
                Intent intent = new Intent(activity, EglsChannelBindActivity.class);
                activity.startActivity(intent);
            } else {
                if(EglsSupport.getInstance().isHaveSDKActionHandler()) {
                    EglsSupport.getInstance().getSDKActionHandler().onHandleChannelBind(2, "", "", "CHANNEL_BIND_UNAVAILABLE");
                }
            }
        }
    }

    public void setBannerConfig(boolean isPending, String content) {
        bannerPending = isPending;
        bannerContent = content;
    }

    /**
     * Null until an account is restored at init, or saved after an auto-login or a guest bind. The
     * bind, verify-code and password entry points check it before acting.
     */
    public AccountInfo getLastAccount() {
        return lastAccount;
    }

    /**
     * Replaced by each login, register or bind entry point, so it describes the latest request
     * rather than the signed-in account.
     */
    public AccountInfo getCurrentAccount() {
        return currentAccount;
    }

    /**
     * Runs on the main thread for each action registered in the init listener. Result extras
     * default to 0 when missing, and state 0 counts as a failure in handleResultFromPlatform.
     */
    private class EglsActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if(intent.getAction().equals("com.norlavex.support.RECEIVER")) {
                    final int state = intent.getIntExtra("state", 0);
                    final int requestCode = intent.getIntExtra("requestCode", 0);
                    final int responseCode = intent.getIntExtra("responseCode", 0);
                    final String message = intent.getStringExtra("message");
                    handleResultFromPlatform(state, requestCode, responseCode, message);
                } else if(intent.getAction().equals("com.norlavex.support.RECEIVER_LOADED_AGREEMENT")) {
                    // A loaded text refreshes the rules page only when that page is current.
                    // Otherwise the text waits in Settings for the page to read later.
                    if(currentActivity instanceof EglsCheckRulesActivity) {
                        ((EglsCheckRulesActivity) currentActivity).refreshAgreement();
                    }
                } else if(intent.getAction().equals("com.norlavex.support.RECEIVER_LOADED_POLICY")) {
                    if(currentActivity instanceof EglsCheckRulesActivity) {
                        ((EglsCheckRulesActivity) currentActivity).refreshOperationPolicy();
                    }
                } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    ConnectivityManager manager = (ConnectivityManager) (EglsSupport.getInstance().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
                    NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                    if (activeNetwork != null) {
                        if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        } else if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Its reply arrives as SDK_ACTIVITY, which the dispatcher does not forward to anyone.
     */
    public void requestSdkActivity(String message) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsSdkActivity(message);
    }

    public void setFlavorsBasePackage(String packageName) {
        ResUtil.setFlavorsBasePackage(packageName);
    }

    /**
     * Only the first call while the loop runs gets through the guard. The countdown starts at 0,
     * so a keep-alive goes out at once; it is then reset to 1800 and drops by one per second of
     * sleep. That gives about one request every 30 minutes for as long as keepAliveRunning stays
     * true.
     */
    private void startKeepAlive(final boolean state) {
        if(!keepAliveRunning) {
            keepAliveRunning = state;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while(keepAliveRunning) {
                        try {
                            if (keepAliveCountdown == 0) {
                                requestKeepAlive();
                                keepAliveCountdown = 30 * 60;
                            }
                            Thread.sleep(1000);
                            keepAliveCountdown--;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Calling this directly does not reset keepAliveCountdown, so the loop's schedule stays the
     * same.
     */
    public void requestKeepAlive() {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsKeepAlive();
    }

    /**
     * The listener hears 0 or 2 from the SEND_MOBILE_REGISTER_AUTH_CODE result, through
     * handleRegisterVerifySuccess or handleRegisterVerifyError.
     */
    public void sendMobileRegisterCode(String mobile, OnSimpleActionCallback callback) {
        mobileRegisterCallback = callback;
        requestMobileVerifyForRegister(mobile);
    }

    /**
     * Sets currentAccount and autoLogin before the request, because a successful registration
     * chains into an account login and then an account query. autoLogin makes the helper report
     * that login itself.
     */
    public void registerMobile(String mobile, String captcha, String password) {
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setLoginType("1");
        accountInfo.setEncryptedAccount(mobile, true);
        accountInfo.setEncryptedToken(password, true);
        currentAccount = accountInfo;
        autoLogin = true;
        requestMobileRegister(mobile, password, captcha);
    }

    private void requestMobileRegister(String mobile, String pwd, String captcha) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsMobileRegister(mobile, pwd, captcha);
    }

    /**
     * Sent as MOBILE when FormatUtil.isPhoneNumber accepts the account, otherwise as MAIL, with
     * the bind request's ordinal as a decimal string. No listener is kept; the result reaches only
     * the current page.
     */
    public void sendCaptchaForBind(String account) {
        if(FormatUtil.isPhoneNumber(account)) {
            requestCaptchaSend(account, "MOBILE", Action.Request.CAPTCHA_SEND_FOR_MOBILE_BIND.ordinal() + "");
        } else {
            requestCaptchaSend(account, "MAIL", Action.Request.CAPTCHA_SEND_FOR_MAIL_BIND.ordinal() + "");
        }
    }

    public void sendCaptchaForRebind(String account) {
        if(FormatUtil.isPhoneNumber(account)) {
            requestCaptchaSend(account, "MOBILE", Action.Request.CAPTCHA_SEND_FOR_MOBILE_REBIND.ordinal() + "");
        } else {
            requestCaptchaSend(account, "MAIL", Action.Request.CAPTCHA_SEND_FOR_MAIL_REBIND.ordinal() + "");
        }
    }

    /**
     * Both account kinds use CAPTCHA_SEND_FOR_PASSWORD_RESET, so captchaResetCallback hears the
     * result whichever kind was sent.
     */
    public void sendCaptchaForPasswordReset(String account, OnSimpleActionCallback callback) {
        captchaResetCallback = callback;
        if(FormatUtil.isPhoneNumber(account)) {
            requestCaptchaSend(account, "MOBILE", Action.Request.CAPTCHA_SEND_FOR_PASSWORD_RESET.ordinal() + "");
        } else {
            requestCaptchaSend(account, "MAIL", Action.Request.CAPTCHA_SEND_FOR_PASSWORD_RESET.ordinal() + "");
        }
    }

    private void requestCaptchaSend(String account, String accountType, String requestType) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsCaptchaSend(account, accountType, requestType);
    }

    /**
     * passwordResetCallback hears 0 or 2 from the RESET_PASSWORD result before the page gets it.
     */
    public void resetPassword(String captcha, String newPassword, OnSimpleActionCallback callback) {
        passwordResetCallback = callback;
        requestPasswordReset(captcha, newPassword);
    }

    private void requestPasswordReset(String captcha, String newPassword) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsPasswordReset(captcha, newPassword);
    }

    public void validateCaptcha(String code) {
        requestCaptchaValidate(code);
    }

    private void requestCaptchaValidate(String code) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsCaptchaValidate(code);
    }

    /**
     * Needs lastAccount. currentAccount becomes an own-account entry whose nickname is the decoded
     * mobile; handleChannelBindSuccess reports it and stores it as the bound phone.
     */
    public void bindMobileAccount(String mobile, String captcha, String password) {
        if(getLastAccount() != null) {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setLoginType("1");
            accountInfo.setEncryptedAccount(mobile, true);
            accountInfo.setEncryptedToken(password, true);
            accountInfo.setAccount(AppUtil.deCode(accountInfo.getEncryptedAccount()));
            currentAccount = accountInfo;
            requestMobileBind(mobile, password, captcha, "");
        }
    }

    public void bindMailAccount(String mail, String captcha, String password) {
        if(getLastAccount() != null) {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setLoginType("1");
            accountInfo.setEncryptedAccount(mail, true);
            accountInfo.setEncryptedToken(password, true);
            accountInfo.setAccount(AppUtil.deCode(accountInfo.getEncryptedAccount()));
            currentAccount = accountInfo;
            requestMailBind(mail, password, captcha, "");
        }
    }

    public void rebind(boolean isMobile, String account, String captcha) {
        if(isMobile) {
            requestMobileRebind(account, captcha);
        } else {
            requestMailRebind(account, captcha);
        }
    }

    /**
     * Unlike bindMobileAccount, this neither replaces currentAccount nor checks lastAccount, so a
     * successful result is handled with whatever currentAccount already holds.
     */
    public void channelAuth(boolean isMobile, String account, String password, String captcha) {
        if(isMobile) {
            requestMobileBind(account, password, captcha, "");
        } else {
            requestMailBind(account, password, captcha, "");
        }
    }

    /**
     * The auth-token argument is "" from every caller here.
     */
    private void requestMobileBind(String mobile, String password, String captcha, String authToken) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsMobileBind(mobile, password, captcha, authToken);
    }

    private void requestMailBind(String mail, String password, String captcha, String authToken) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsMailBind(mail, password, captcha, authToken);
    }

    private void requestMobileRebind(String mobile, String captcha) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsMobileRebind(mobile, captcha);
    }

    private void requestMailRebind(String mail, String captcha) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsMailRebind(mail, captcha);
    }

    /**
     * The listener is stored before the checks. The request goes out only with a native user
     * record, a lastAccount and login type "1"; otherwise nothing is sent and the listener is not
     * called here.
     */
    public void changePassword(String oldPassword, String newPassword, OnSimpleActionCallback callback) {
        passwordChangeCallback = callback;
        if (EglsNative.isHaveUserRecord()) {
            if(getLastAccount() != null) {
                if(getLastAccount().getLoginType().equals("1")) {
                    requestPasswordModify(oldPassword, newPassword);
                }
            }
        }
    }

    private void requestPasswordModify(String password, String newPassword) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsPasswordModify(password, newPassword);
    }

    /**
     * The listener is stored even without lastAccount, in which case no code is sent.
     * sendMailBindCode behaves the same way.
     */
    public void sendMobileBindCode(String mobile, OnSimpleActionCallback callback) {
        mobileBindCallback = callback;
        if(getLastAccount() != null) {
            requestMobileVerifyForBind(mobile);
        }
    }

    private void requestMobileVerifyForBind(String mobile) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsMobileVerifyForBind(mobile);
    }

    private void requestMobileVerifyForRegister(String mobile) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsMobileVerifyForRegister(mobile);
    }

    public void sendMailBindCode(String mail, OnSimpleActionCallback callback) {
        mailBindCallback = callback;
        if(getLastAccount() != null) {
            requestMailVerifyForBind(mail);
        }
    }

    private void requestMailVerifyForBind(String mail) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsMailVerifyForBind(mail);
    }

    public void sendMailRegisterCode(String mail, OnSimpleActionCallback callback) {
        mailRegisterCallback = callback;
        requestMailVerifyForRegister(mail);
    }

    private void requestMailVerifyForRegister(String mail) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsMailVerifyForRegister(mail);
    }

    /**
     * Without a native user record, the listener is answered at once with 2 and "{}". Otherwise it
     * waits for the QUERY_ACCOUNT result, which sends it the JSON only when autoLogin is false.
     */
    public void queryAccount(OnSimpleActionCallback callback) {
        accountQueryCallback = callback;
        if (EglsNative.isHaveUserRecord()) {
            requestAccountQuery();
        } else {
            if(accountQueryCallback != null) {
                accountQueryCallback.onAction(2, "{}");
            }
        }
    }

    /**
     * Stored in EglsSupport; each isHaveSDKActionHandler check in this class reads it back from
     * there.
     */
    public void setSdkActionHandler(SDKActionHandler sdkActionHandler) {
        EglsSupport.getInstance().setSDKActionHandler(sdkActionHandler);
    }

    /**
     * Channel types match handleLoginRequest. "0", "1", "9" or any unknown type flags all six
     * providers.
     */
    public void logoutThirdParty(String channelType) {
        if(channelType.equals("4")) {
            WeChatSocialHelper.getInstance().setNeedLogout(true);
        } else if(channelType.equals("5")) {
            TencentHelper.getInstance().setNeedLogout(true);
        } else if(channelType.equals("2")) {
            GoogleSignInHelper.getInstance().setNeedLogout(true);
        } else if(channelType.equals("3")) {
            FacebookHelper.getInstance().setNeedLogout(true);
        } else if(channelType.equals("6")) {
            CrunchyRollHelper.getInstance().setNeedLogout(true);
        } else if(channelType.equals("8")) {
            LINEHelper.getInstance().setNeedLogout(true);
        } else {
            WeChatSocialHelper.getInstance().setNeedLogout(true);
            TencentHelper.getInstance().setNeedLogout(true);
            GoogleSignInHelper.getInstance().setNeedLogout(true);
            FacebookHelper.getInstance().setNeedLogout(true);
            CrunchyRollHelper.getInstance().setNeedLogout(true);
            LINEHelper.getInstance().setNeedLogout(true);
        }
    }

    /**
     * Affects only the isSandboxMode value in later purchase bundles; profile and passport
     * selection follow sandboxFlag instead.
     */
    public void setSandboxMode(boolean sandboxMode) {
        this.sandboxMode = sandboxMode;
    }

    /**
     * Same chain as registerMobile, ending in the REGISTER_MAIL branch, which records the
     * registered mail as the bound email before the account login.
     */
    public void registerMail(String mail, String captcha, String password) {
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setLoginType("1");
        accountInfo.setEncryptedAccount(mail, true);
        accountInfo.setEncryptedToken(password, true);
        currentAccount = accountInfo;
        autoLogin = true;
        requestMailRegister(mail, password, captcha);
    }

    private void requestMailRegister(String mail, String pwd, String captcha) {
        lastRequestTime = System.currentTimeMillis();
        EglsNative.requestEglsMailRegister(mail, pwd, captcha);
    }

}
