package com.norlavex.support.base;

import com.norlavex.support.beans.AreaCodeInfo;

import java.io.File;

/**
 * 名称：Settings
 * 描述：支持库运行时设置
 * <p>
 * Static settings shared by the game, platform and payment layers. EglsSupport fills the
 * application part (app id, publishment area, pay channel, server index, channel ids and keys)
 * from the manifest's meta-data in initApplication, and the device part (Build, display, memory,
 * file directories) in onCreate. The platform writes the profile part (passport host, agreement,
 * policy, area codes) when the server answers.
 */
public class Settings {

    /* ---------- 应用 (manifest meta-data) ---------- */

    /** EGLS application id (meta-data EGLS_APP_ID) */
    public static String eglsAppId = "";
    /** Publishment area: 0 none, 1 CN, 2 TW, 3 KR (meta-data EGLS_PUBLISHMENT_AREA) */
    public static int eglsPublishmentArea = Constants.PUBLISHMENT_NONE;
    /** Pay channel: see Constants.PAY_CHANNEL_* (meta-data EGLS_PAY_CHANNEL) */
    public static int eglsPayChannel = Constants.PAY_CHANNEL_NONE;
    /** Index of the platform server asked for the profile; below 0 means not set (meta-data EGLS_PLATFORM_SERVER) */
    public static int eglsPlatformServer = -1;
    /** Currency unit of the purchases (meta-data EGLS_PAY_CURRENCY) */
    public static String eglsPayCurrency = "";
    /** 1 when the init result is reported before the profile is loaded (meta-data EGLS_SDK_INIT_MODE) */
    public static int sdkInitMode = 0;
    /** Ad channel that brought the user (meta-data EGLS_AD_FROM) */
    public static String adFrom = "";
    /** Google Play licence / billing public key (meta-data GOOGLE_PUBLIC_KEY) */
    public static String googlePublicKey = "";
    /** Google sign-in server client id (meta-data GOOGLE_CLIENT_ID) */
    public static String googleClientId = "";
    /** Facebook application id (meta-data com.facebook.sdk.ApplicationId) */
    public static String facebookAppId = "";
    /** LINE channel id (meta-data LINE_CHANNEL_ID) */
    public static String lineChannelId = "";
    /** WeChat application id (meta-data WX_APP_ID) */
    public static String wxAppId = "";
    /** WeChat application secret (meta-data WX_SECRET) */
    public static String wxSecret = "";
    /** QQ application id (meta-data QQ_APP_ID) */
    public static String qqAppId = "";
    /** Alipay application id or alias (meta-data ALIPAY_APP_ID) */
    public static String alipayAppId = "";
    /** ONE store application id (meta-data ONESTORE_APP_ID) */
    public static String oneStoreAppId = "";
    /** SDK version handed to the server (the caller's version name) */
    public static String useSdkVersion = "";
    /** Version of the support library */
    public static String sdkVersion = "";

    /* ---------- 应用 (package) ---------- */

    public static String packageName = "";
    public static int versionCode = 0;
    public static String versionName = "";
    /** Private files directory (Context.getFilesDir) */
    public static String internalFileDir = null;
    /** External files directory (Context.getExternalFilesDir(null)); null when there is no storage */
    public static String externalFileDir = null;

    /* ---------- 设备 ---------- */

    public static String deviceModel = "";
    public static String deviceBrand = "";
    public static String deviceVersion = "";
    public static String deviceCoreModel = "";
    public static String deviceSerialNumber = "";
    public static String deviceUniqueNumber = "";
    public static String[] deviceABIS = new String[0];
    /** Total memory in MB */
    public static long deviceTotalRAM = 0;
    /** Available memory in MB */
    public static long deviceAvailableRAM = 0;
    /** Highest CPU frequency in kHz */
    public static long deviceCPUMaxFreq = 0;
    public static int deviceCoreNum = 0;
    /** Highest GPU frequency in Hz; 0 when unknown */
    public static long deviceGPUMaxFreq = 0;
    /** Height of the navigation bar in pixels */
    public static int deviceVirtualBarSize = 0;
    /** Size of the window (without the system bars) */
    public static int deviceDisplayWidth = 0;
    public static int deviceDisplayHeight = 0;
    /** Size of the whole screen */
    public static int devicePhysicalWidth = 0;
    public static int devicePhysicalHeight = 0;
    /** Default locale, as Locale.toString() (zh_CN) */
    public static String locale = "";
    /** Country of the default locale */
    public static String country = "";
    /** Advertising id */
    public static String adid = "";
    /** Firebase messaging token */
    public static String firebaseToken = "";

    /* ---------- 游戏引擎 ---------- */

    /** ABI directory of the engine library in use */
    public static String soType = "";
    /** Engine library files found under the external libs directory */
    public static File[] externalSoFiles = null;

    /* ---------- 平台 (server profile) ---------- */

    public static String passportUrl = "";
    public static String portalURL = "";
    public static String clientVersionStatus = "";
    public static String agreementUri = "";
    public static String agreementText = "";
    public static String policyUri = "";
    public static String policyText = "";
    /** 0 egls, 1 elive */
    public static int gamePublisher = 0;
    public static AreaCodeInfo[] areaCodeInfos = new AreaCodeInfo[0];
    public static int selectedAreaCodeIndex = -1;
}
