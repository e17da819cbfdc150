package com.norlavex.support.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;

import com.norlavex.support.components.EglsSupport;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

/**
 * 名称：AppUtil
 * 描述：应用与设备信息工具
 */
public class AppUtil {

    private static final String SP_NAME = "egls_support";
    private static final String KEY_FIRST_RUN_DONE = "egls_first_run_done";
    private static final String KEY_UNIQUE_NUMBER = "egls_unique_number";

    /** Answer of isFirstRun for this process (null until first asked) */
    private static Boolean firstRun = null;

    /**
     * Reads the application's meta-data.
     *
     * @return the meta-data, or an empty Bundle when there is none
     */
    public static Bundle getAppMeta(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (Exception e) {
            LogUtil.debug("AppUtil -> getAppMeta():" + e);
        }
        return new Bundle();
    }

    /**
     * @return the version name of the package, or "" when it cannot be read
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * @return the version code of the package, or 0 when it cannot be read
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            LogUtil.debug("AppUtil -> getPackageInfo():" + e);
            return null;
        }
    }

    /**
     * @return the launch intent of the package, or null when it has none
     */
    public static Intent getLaunchIntent(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    /**
     * Hides the system bars in sticky immersive mode.
     */
    public static void setImmrsiveSticky(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Tells whether this is the first run of the application since it was installed. The answer
     * stays the same for the whole process; the first ask records the run.
     */
    public static synchronized boolean isFirstRun() {
        if (firstRun == null) {
            SharedPreferences sp = EglsSupport.getInstance().getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            firstRun = !sp.getBoolean(KEY_FIRST_RUN_DONE, false);
            if (firstRun) {
                sp.edit().putBoolean(KEY_FIRST_RUN_DONE, true).apply();
            }
        }
        return firstRun;
    }

    /**
     * Returns the unique number of this device: the ANDROID_ID, or an id made once and kept in
     * the preferences when there is none.
     */
    public static String getUniqueNumber(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            LogUtil.debug("AppUtil -> getUniqueNumber():" + e);
        }
        if (!FormatUtil.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String saved = sp.getString(KEY_UNIQUE_NUMBER, null);
        if (FormatUtil.isEmpty(saved)) {
            saved = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_UNIQUE_NUMBER, saved).apply();
        }
        return saved;
    }

    /**
     * @return the hardware serial number (Build.SERIAL; "unknown" where the system hides it)
     */
    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        return Build.SERIAL == null ? "" : Build.SERIAL;
    }

    /**
     * @return the device model
     */
    public static String getModelName() {
        return Build.MODEL;
    }

    /**
     * @return the Android version
     */
    public static String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return true, if an su binary is present
     */
    public static boolean isRootSystem() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/data/local/xbin/su", "/data/local/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true, if the build looks like an emulator's
     */
    public static boolean isEmulator() {
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String product = String.valueOf(Build.PRODUCT);
        String hardware = String.valueOf(Build.HARDWARE);
        return fingerprint.startsWith("generic")
                || fingerprint.contains("emulator")
                || model.contains("google_sdk")
                || model.contains("Emulator")
                || model.contains("Android SDK built for")
                || String.valueOf(Build.MANUFACTURER).contains("Genymotion")
                || product.contains("sdk")
                || hardware.contains("goldfish")
                || hardware.contains("ranchu");
    }

    /**
     * @return the first IPv4 address of the device that is not a loopback, or ""
     */
    public static String getDeviceIPv4() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.debug("AppUtil -> getDeviceIPv4():" + e);
        }
        return "";
    }

    /**
     * Vibrates once.
     *
     * @param time      duration in milliseconds
     * @param amplitude 1-255, or -1 for the default strength
     */
    public static void vibrate(long time, int amplitude) {
        Vibrator vibrator = getVibrator();
        if (vibrator == null || time <= 0) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int value = amplitude == 0 || amplitude < -1 || amplitude > 255 ? VibrationEffect.DEFAULT_AMPLITUDE : amplitude;
            vibrator.vibrate(VibrationEffect.createOneShot(time, value));
        } else {
            vibrator.vibrate(time);
        }
    }

    /**
     * Vibrates with a pattern.
     *
     * @param timings    durations in milliseconds
     * @param amplitudes strength of each duration (0 = off, up to 255); without them the
     *                   durations alternate off and on
     * @param repeat     index to repeat from, or -1 for once
     */
    public static void vibrate(long[] timings, int[] amplitudes, int repeat) {
        Vibrator vibrator = getVibrator();
        if (vibrator == null || timings == null || timings.length == 0) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && amplitudes != null && amplitudes.length == timings.length) {
            int[] values = new int[amplitudes.length];
            for (int i = 0; i < amplitudes.length; i++) {
                values[i] = Math.max(0, Math.min(255, amplitudes[i]));
            }
            vibrator.vibrate(VibrationEffect.createWaveform(timings, values, repeat));
        } else {
            vibrator.vibrate(timings, repeat);
        }
    }

    private static Vibrator getVibrator() {
        return (Vibrator) EglsSupport.getInstance().getApplication().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Encodes a value for storage (Base64 of its UTF-8 bytes). deCode reverses it.
     */
    public static String enCode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Decodes a value made by enCode.
     *
     * @return the plain value; null for null; "" when the value is not an encoded one
     */
    public static String deCode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            LogUtil.debug("AppUtil -> deCode():" + e);
            return "";
        }
    }
}
