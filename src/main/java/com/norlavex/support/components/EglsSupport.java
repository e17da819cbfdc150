package com.norlavex.support.components;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;

import com.norlavex.support.base.Constants;
import com.norlavex.support.base.Settings;
import com.norlavex.support.facebook.FacebookHelper;
import com.norlavex.support.gameplus.GamePlusHelper;
import com.norlavex.support.google.signin.GoogleSignInHelper;
import com.norlavex.support.interfaces.BaseInitProcessListener;
import com.norlavex.support.interfaces.SDKActionHandler;
import com.norlavex.support.interfaces.SDKPurchaseHandler;
import com.norlavex.support.line.LINEHelper;
import com.norlavex.support.sina.WeiBoHelper;
import com.norlavex.support.tencent.TencentHelper;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.wechat.WeChatSocialHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;

/**
 * 名称：EglsSupport
 * 描述：支持库核心组件
 * <p>
 * Process-wide singleton shared by the game layer (caller id 68686) and the platform layer
 * (caller id 86868). initApplication keeps the Application and reads the manifest's meta-data
 * into Settings; onCreate reads the device into Settings, starts the sign-in helpers (platform
 * only) and calls the caller's BaseInitProcessListener with 0 on the UI thread. It broadcasts
 * the window's display size whenever the layout changes (the soft keyboard) and, while the
 * sensor event is on, the gyroscope's angular velocity.
 * <p>
 * Meta-data read (all optional): EGLS_APP_ID, EGLS_PUBLISHMENT_AREA (0 none, 1 CN, 2 TW, 3 KR),
 * EGLS_PAY_CHANNEL (0 none, 1 egls, 2 google, 3 mycard, 4 onestore, 5 gash, 6 adyen),
 * EGLS_PLATFORM_SERVER, EGLS_PAY_CURRENCY, EGLS_SDK_INIT_MODE, EGLS_AD_FROM, EGLS_IS_CP_GAME,
 * EGLS_LOG_ENABLE, GOOGLE_PUBLIC_KEY, GOOGLE_CLIENT_ID, com.facebook.sdk.ApplicationId,
 * LINE_CHANNEL_ID, WX_APP_ID, WX_SECRET, QQ_APP_ID, ALIPAY_APP_ID, ONESTORE_APP_ID.
 */
public class EglsSupport {

    public static final String ACTION_RECEIVER_WINDOW_DISPLAY_CHANGED = "com.norlavex.support.ACTION_RECEIVER_WINDOW_DISPLAY_CHANGED";

    public static final String ACTION_RECEIVER_SENSOR_GYROSCOPE = "com.norlavex.support.ACTION_RECEIVER_SENSOR_GYROSCOPE";

    private static EglsSupport instance = null;

    private Application application = null;

    /** Kind of the SDK given by the game layer (Constants.SdkType ordinal) */
    private int sdkType = 0;

    /** Log style given by the platform layer */
    private int logStyle = 0;

    /** true when the game needs a CP order info for every purchase (meta-data EGLS_IS_CP_GAME) */
    private boolean isCPGame = false;

    private BaseInitProcessListener speedSharkBaseInitProcessListener = null;

    private BaseInitProcessListener platformBaseInitProcessListener = null;

    private SDKActionHandler sdkActionHandler = null;

    private SDKPurchaseHandler sdkPurchaseHandler = null;

    /** Activity whose layout is watched for display changes */
    private Activity watchedActivity = null;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;

    private int lastRootWidth = -1;
    private int lastRootHeight = -1;
    private int lastDisplayWidth = -1;
    private int lastDisplayHeight = -1;

    private SensorManager sensorManager = null;

    private SensorEventListener gyroscopeListener = null;

    /** true while the game wants gyroscope events (between start and stop) */
    private boolean isSensorEventStarted = false;

    /** true while the gyroscope listener is registered */
    private boolean isSensorRegistered = false;

    public static synchronized EglsSupport getInstance() {
        if (instance == null) {
            instance = new EglsSupport();
        }
        return instance;
    }

    private EglsSupport() {
    }

    /**
     * Starts the support library for a caller.
     *
     * @param application the application
     * @param type        game: the SDK type; platform: the log style
     * @param paramA      game: the SDK version; platform: the EGLS app id (meta-data EGLS_APP_ID when empty)
     * @param paramB      game: the client version; platform: the app key (unused: the server takes none)
     * @param caller      68686 for the game layer, 86868 for the platform layer
     */
    public void initApplication(Application application, int type, String paramA, String paramB, int caller) {
        loadApplication(application);
        if (caller == Constants.CALLER_GAME) {
            sdkType = type;
            if (!FormatUtil.isEmpty(paramA)) {
                Settings.sdkVersion = paramA;
                Settings.useSdkVersion = paramA;
            }
            if (!FormatUtil.isEmpty(paramB)) {
                Settings.versionName = paramB;
            }
        } else if (caller == Constants.CALLER_PLATFORM) {
            logStyle = type;
            if (!FormatUtil.isEmpty(paramA)) {
                Settings.eglsAppId = paramA;
            }
        }
        LogUtil.debug("EglsSupport -> initApplication(" + caller + "):sdkType = " + sdkType + ", logStyle = " + logStyle
                + ", eglsAppId = " + Settings.eglsAppId + ", publishmentArea = " + Settings.eglsPublishmentArea
                + ", payChannel = " + Settings.eglsPayChannel + ", platformServer = " + Settings.eglsPlatformServer);
    }

    /**
     * Keeps the application and reads its package and meta-data into Settings. initApplication
     * does it for each caller; EglsTracker does it before them.
     */
    void loadApplication(Application application) {
        this.application = application;
        Bundle meta = AppUtil.getAppMeta(application);
        boolean debuggable = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        LogUtil.setEnable(debuggable || meta.getBoolean("EGLS_LOG_ENABLE", false));

        Settings.packageName = application.getPackageName();
        Settings.versionCode = AppUtil.getVersionCode(application);
        Settings.versionName = AppUtil.getVersionName(application);

        Settings.eglsAppId = getMetaString(meta, "EGLS_APP_ID", Settings.eglsAppId);
        Settings.eglsPublishmentArea = getMetaInt(meta, "EGLS_PUBLISHMENT_AREA", Constants.PUBLISHMENT_NONE);
        Settings.eglsPayChannel = getMetaInt(meta, "EGLS_PAY_CHANNEL", Constants.PAY_CHANNEL_NONE);
        Settings.eglsPlatformServer = getMetaInt(meta, "EGLS_PLATFORM_SERVER", -1);
        Settings.eglsPayCurrency = getMetaString(meta, "EGLS_PAY_CURRENCY", "");
        Settings.sdkInitMode = getMetaInt(meta, "EGLS_SDK_INIT_MODE", 0);
        Settings.adFrom = getMetaString(meta, "EGLS_AD_FROM", "");
        isCPGame = meta.getBoolean("EGLS_IS_CP_GAME", false);

        Settings.googlePublicKey = getMetaString(meta, "GOOGLE_PUBLIC_KEY", "");
        Settings.googleClientId = getMetaString(meta, "GOOGLE_CLIENT_ID", "");
        Settings.facebookAppId = getMetaString(meta, "com.facebook.sdk.ApplicationId", "");
        Settings.lineChannelId = getMetaString(meta, "LINE_CHANNEL_ID", "");
        Settings.wxAppId = getMetaString(meta, "WX_APP_ID", "");
        Settings.wxSecret = getMetaString(meta, "WX_SECRET", "");
        Settings.qqAppId = getMetaString(meta, "QQ_APP_ID", "");
        Settings.alipayAppId = getMetaString(meta, "ALIPAY_APP_ID", "");
        Settings.oneStoreAppId = getMetaString(meta, "ONESTORE_APP_ID", "");
    }

    /**
     * Reads a meta-data value as text; numbers written in the manifest come as Integer or Float.
     */
    private static String getMetaString(Bundle meta, String key, String defaultValue) {
        Object value = meta.get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    /**
     * Reads a meta-data value as an int, whether it was written as a number or as text.
     */
    private static int getMetaInt(Bundle meta, String key, int defaultValue) {
        Object value = meta.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                LogUtil.debug("EglsSupport -> getMetaInt(" + key + "):" + e);
            }
        }
        return defaultValue;
    }

    public Application getApplication() {
        return application;
    }

    public void setSpeedSharkBaseInitProcessListener(BaseInitProcessListener listener) {
        this.speedSharkBaseInitProcessListener = listener;
    }

    public void setPlatformBaseInitProcessListener(BaseInitProcessListener listener) {
        this.platformBaseInitProcessListener = listener;
    }

    /**
     * Reads the device into Settings, starts the sign-in helpers (platform), watches the window's
     * display size and calls the caller's init listener with 0 on the UI thread.
     *
     * @param activity   the game activity
     * @param isPlatform true for the platform layer, false for the game layer
     */
    public void onCreate(final Activity activity, final boolean isPlatform) {
        LogUtil.debug("EglsSupport -> onCreate(" + activity.getClass().getSimpleName() + "," + isPlatform + ")");
        if (application == null) {
            application = activity.getApplication();
        }
        loadDeviceSettings(activity);
        if (isPlatform) {
            startSignInHelpers(activity);
        }
        watchDisplay(activity);
        final BaseInitProcessListener listener = isPlatform ? platformBaseInitProcessListener : speedSharkBaseInitProcessListener;
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onInitProcess(activity, 0);
                }
            });
        }
    }

    /**
     * Lets each sign-in helper check its settings, so that its login answers (CrunchyRoll needs
     * no check: its login runs on the passport host).
     */
    private void startSignInHelpers(Activity activity) {
        FacebookHelper.getInstance().checkState(activity);
        LINEHelper.getInstance().checkState(activity);
        GamePlusHelper.getInstance().checkState(activity);
        GoogleSignInHelper.getInstance().checkState(activity);
        TencentHelper.getInstance().checkState(activity);
        WeChatSocialHelper.getInstance().checkState(activity);
        WeiBoHelper.getInstance().checkState(activity);
    }

    /**
     * Reads the device: Build, display, memory, processor, locale and file directories.
     */
    @SuppressWarnings("deprecation")
    private void loadDeviceSettings(Activity activity) {
        Settings.packageName = activity.getPackageName();
        Settings.deviceModel = Build.MODEL;
        Settings.deviceBrand = Build.BRAND;
        Settings.deviceVersion = Build.VERSION.RELEASE;
        Settings.deviceCoreModel = Build.HARDWARE;
        Settings.deviceSerialNumber = AppUtil.getSerialNumber();
        Settings.deviceUniqueNumber = AppUtil.getUniqueNumber(activity);
        Settings.deviceABIS = Build.SUPPORTED_ABIS != null ? Build.SUPPORTED_ABIS : new String[0];

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        Settings.deviceDisplayWidth = size.x;
        Settings.deviceDisplayHeight = size.y;
        Point realSize = new Point();
        display.getRealSize(realSize);
        Settings.devicePhysicalWidth = realSize.x;
        Settings.devicePhysicalHeight = realSize.y;
        int navigationBarId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        Settings.deviceVirtualBarSize = navigationBarId > 0 ? activity.getResources().getDimensionPixelSize(navigationBarId) : 0;

        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            Settings.deviceTotalRAM = memoryInfo.totalMem / (1024 * 1024);
            Settings.deviceAvailableRAM = memoryInfo.availMem / (1024 * 1024);
        }
        Settings.deviceCoreNum = Runtime.getRuntime().availableProcessors();
        long maxFreq = 0;
        for (int i = 0; i < Settings.deviceCoreNum; i++) {
            maxFreq = Math.max(maxFreq, readLong("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq"));
        }
        Settings.deviceCPUMaxFreq = maxFreq;
        Settings.deviceGPUMaxFreq = readLong("/sys/class/kgsl/kgsl-3d0/max_gpuclk");

        Locale locale = Locale.getDefault();
        Settings.locale = locale.toString();
        Settings.country = locale.getCountry();

        Settings.internalFileDir = activity.getFilesDir().getAbsolutePath();
        File externalFileDir = activity.getExternalFilesDir(null);
        Settings.externalFileDir = externalFileDir != null ? externalFileDir.getAbsolutePath() : null;

        LogUtil.debug("EglsSupport -> loadDeviceSettings():model = " + Settings.deviceModel + ", display = "
                + Settings.deviceDisplayWidth + "x" + Settings.deviceDisplayHeight + ", externalFileDir = " + Settings.externalFileDir);
    }

    /**
     * Reads the first line of a system file as a number; 0 when it cannot be read.
     */
    private static long readLong(String path) {
        File file = new File(path);
        if (!file.canRead()) {
            return 0;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            return line == null ? 0 : Long.parseLong(line.trim());
        } catch (Exception e) {
            return 0;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Watches the activity's layout and broadcasts the window's root and visible sizes whenever
     * they change (the visible height drops while the soft keyboard is up).
     */
    private void watchDisplay(Activity activity) {
        if (watchedActivity == activity && layoutListener != null) {
            return;
        }
        stopWatchingDisplay();
        final View rootView = activity.getWindow().getDecorView();
        watchedActivity = activity;
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visibleFrame = new Rect();
                rootView.getWindowVisibleDisplayFrame(visibleFrame);
                sendDisplayChanged(rootView.getWidth(), rootView.getHeight(), visibleFrame.width(), visibleFrame.height());
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void stopWatchingDisplay() {
        if (watchedActivity != null && layoutListener != null) {
            watchedActivity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        watchedActivity = null;
        layoutListener = null;
        lastRootWidth = lastRootHeight = lastDisplayWidth = lastDisplayHeight = -1;
    }

    private void sendDisplayChanged(int rootWidth, int rootHeight, int displayWidth, int displayHeight) {
        if (rootWidth <= 0 || rootHeight <= 0) {
            return;
        }
        if (rootWidth == lastRootWidth && rootHeight == lastRootHeight
                && displayWidth == lastDisplayWidth && displayHeight == lastDisplayHeight) {
            return;
        }
        lastRootWidth = rootWidth;
        lastRootHeight = rootHeight;
        lastDisplayWidth = displayWidth;
        lastDisplayHeight = displayHeight;
        LogUtil.debug("EglsSupport -> sendDisplayChanged(" + rootWidth + "," + rootHeight + "," + displayWidth + "," + displayHeight + ")");
        Intent intent = new Intent(ACTION_RECEIVER_WINDOW_DISPLAY_CHANGED);
        intent.setPackage(application.getPackageName());
        intent.putExtra("windowRootWidth", rootWidth);
        intent.putExtra("windowRootHeight", rootHeight);
        intent.putExtra("windowDisplayWidth", displayWidth);
        intent.putExtra("windowDisplayHeight", displayHeight);
        application.sendBroadcast(intent);
    }

    /**
     * Starts broadcasting the gyroscope's angular velocity (rad/s around x, y and z).
     */
    public void startSensorEvent() {
        LogUtil.debug("EglsSupport -> startSensorEvent()");
        isSensorEventStarted = true;
        registerGyroscope();
    }

    /**
     * Stops the gyroscope broadcasts.
     */
    public void stopSensorEvent() {
        LogUtil.debug("EglsSupport -> stopSensorEvent()");
        isSensorEventStarted = false;
        unregisterGyroscope();
    }

    private void registerGyroscope() {
        if (isSensorRegistered || application == null) {
            return;
        }
        if (sensorManager == null) {
            sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        }
        Sensor gyroscope = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (gyroscope == null) {
            LogUtil.debug("EglsSupport -> registerGyroscope():no gyroscope");
            return;
        }
        if (gyroscopeListener == null) {
            gyroscopeListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE && event.values.length >= 3) {
                        Intent intent = new Intent(ACTION_RECEIVER_SENSOR_GYROSCOPE);
                        intent.setPackage(application.getPackageName());
                        intent.putExtra("angularVelocityX", event.values[0]);
                        intent.putExtra("angularVelocityY", event.values[1]);
                        intent.putExtra("angularVelocityZ", event.values[2]);
                        application.sendBroadcast(intent);
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };
        }
        isSensorRegistered = sensorManager.registerListener(gyroscopeListener, gyroscope, SensorManager.SENSOR_DELAY_GAME);
    }

    private void unregisterGyroscope() {
        if (isSensorRegistered && sensorManager != null && gyroscopeListener != null) {
            sensorManager.unregisterListener(gyroscopeListener);
        }
        isSensorRegistered = false;
    }

    /**
     * Pauses the gyroscope while the activity is in the background.
     */
    public void onPause(Activity activity) {
        LogUtil.debug("EglsSupport -> onPause(" + activity.getClass().getSimpleName() + ")");
        unregisterGyroscope();
    }

    /**
     * Resumes the gyroscope if the game had started it.
     */
    public void onResume(Activity activity) {
        LogUtil.debug("EglsSupport -> onResume(" + activity.getClass().getSimpleName() + ")");
        if (isSensorEventStarted) {
            registerGyroscope();
        }
    }

    /**
     * Stops watching the activity's layout.
     */
    public void onDestroy(Activity activity) {
        LogUtil.debug("EglsSupport -> onDestroy(" + activity.getClass().getSimpleName() + ")");
        if (watchedActivity == activity) {
            stopWatchingDisplay();
        }
    }

    /**
     * Releases what onCreate and startSensorEvent took: the layout watch, the gyroscope and the
     * init listeners.
     */
    public void release(Activity activity) {
        LogUtil.debug("EglsSupport -> release(" + activity.getClass().getSimpleName() + ")");
        stopSensorEvent();
        stopWatchingDisplay();
        speedSharkBaseInitProcessListener = null;
        platformBaseInitProcessListener = null;
    }

    /* ---------- 发行地区 ---------- */

    public boolean isCNPublishment() {
        return Settings.eglsPublishmentArea == Constants.PUBLISHMENT_CN;
    }

    public boolean isTWPublishment() {
        return Settings.eglsPublishmentArea == Constants.PUBLISHMENT_TW;
    }

    public boolean isKRPublishment() {
        return Settings.eglsPublishmentArea == Constants.PUBLISHMENT_KR;
    }

    /* ---------- 支付渠道 ---------- */

    public boolean isNonePay() {
        return Settings.eglsPayChannel == Constants.PAY_CHANNEL_NONE;
    }

    public boolean isEglsPay() {
        return Settings.eglsPayChannel == Constants.PAY_CHANNEL_EGLS;
    }

    public boolean isGooglePay() {
        return Settings.eglsPayChannel == Constants.PAY_CHANNEL_GOOGLE;
    }

    public boolean isMycardPay() {
        return Settings.eglsPayChannel == Constants.PAY_CHANNEL_MYCARD;
    }

    public boolean isOneStorePay() {
        return Settings.eglsPayChannel == Constants.PAY_CHANNEL_ONESTORE;
    }

    public boolean isGashPay() {
        return Settings.eglsPayChannel == Constants.PAY_CHANNEL_GASH;
    }

    public boolean isAdyenPay() {
        return Settings.eglsPayChannel == Constants.PAY_CHANNEL_ADYEN;
    }

    /**
     * @return true, if every purchase must carry the game's order info
     */
    public boolean isCPGame() {
        return isCPGame;
    }

    /* ---------- 回调 ---------- */

    public boolean isHaveSDKActionHandler() {
        return sdkActionHandler != null;
    }

    public SDKActionHandler getSDKActionHandler() {
        return sdkActionHandler;
    }

    public void setSDKActionHandler(SDKActionHandler handler) {
        this.sdkActionHandler = handler;
    }

    public boolean isHaveSDKPurchaseHandler() {
        return sdkPurchaseHandler != null;
    }

    public SDKPurchaseHandler getSDKPurchaseHandler() {
        return sdkPurchaseHandler;
    }

    public void setSDKPurchaseHandler(SDKPurchaseHandler handler) {
        this.sdkPurchaseHandler = handler;
    }
}
