/*
 * Device stand-in, continued: the phone's own events for the play files and the tests, each as
 * the phone would deliver it (a key of a gamepad, a deep link, the battery, the network, the
 * gyroscope, the answer to a permission request, a video reaching its end, the soft keyboard, a
 * screenshot landing in the gallery), and the files the game or the phone puts on the storage.
 * Play lines:
 *   key <code> [pad]           a key pressed and released (pad: from a gamepad)
 *   link <uri>                 a deep link opens the launcher activity (onNewIntent)
 *   battery <level>|charging   the battery broadcast
 *   net wifi|mobile|none       the network changes (active network + connectivity broadcast)
 *   gyro <x> <y> <z>           the gyroscope turns (to the registered listeners)
 *   allow | deny               the person answers the last permission request (its dialog)
 *   video end|error            the video shown plays to its end, or fails
 *   ime show|hide              the soft keyboard shows (the window's visible part shrinks) or hides
 *   screenshot <name>          the person takes a screenshot: an image in the gallery
 *   file <path> <text>         the game has written a file under the external files dir
 *   apk <path> <versionCode>   the file at path is an APK of this package with that version
 */
package stubs.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import com.norlavex.support.base.Settings;

import static org.robolectric.Shadows.shadowOf;

public final class DeviceEvents {

    private static Sensor gyroscope;

    private DeviceEvents() {
    }

    /** Before the start: the phone has a gyroscope, a gallery and the ONE store app. */
    static void prepare() {
        SensorManager sm = (SensorManager) Device.app().getSystemService(Context.SENSOR_SERVICE);
        if (sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE) == null) {
            gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
            shadowOf(sm).addSensor(gyroscope);
        }
        Gallery.install();
        OneStoreApp.install();
    }

    /** Runs a play line of the phone's own; false when the line is none of these. */
    static boolean play(Device device, String[] w) {
        Activity front = device.front();
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "key":
                key(front, Integer.parseInt(arg), w.length > 2 && w[2].equals("pad"));
                return true;
            case "link":
                try {
                    java.lang.reflect.Method m = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
                    m.setAccessible(true);
                    m.invoke(front, new Intent(Intent.ACTION_VIEW, Uri.parse(arg)));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                return true;
            case "battery":
                battery(arg);
                return true;
            case "net":
                net(arg);
                return true;
            case "gyro":
                String[] v = (arg + " " + (w.length > 2 ? w[2] : "")).trim().split(" ");
                gyro(Float.parseFloat(v[0]), Float.parseFloat(v[1]), Float.parseFloat(v[2]));
                return true;
            case "allow":
            case "deny":
                answer(device, w[0].equals("allow"));
                return true;
            case "video":
                video(front, arg.equals("end"));
                return true;
            case "ime":
                ime(front, arg.equals("show"));
                return true;
            case "screenshot":
                Gallery.add("Pictures/Screenshots", arg);
                return true;
            case "file":
                file(arg, w.length > 2 ? w[2] : "");
                return true;
            case "apk":
                apk(arg, Integer.parseInt(w[2]));
                return true;
            default:
                return false;
        }
    }

    public static void key(Activity a, int code, boolean pad) {
        int source = pad ? InputDevice.SOURCE_GAMEPAD : InputDevice.SOURCE_KEYBOARD;
        a.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, 0, -1, 0, 0, source));
        a.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, code, 0, 0, -1, 0, 0, source));
    }

    public static void battery(String level) {
        Intent i = new Intent(Intent.ACTION_BATTERY_CHANGED);
        boolean charging = level.equals("charging");
        i.putExtra(BatteryManager.EXTRA_LEVEL, charging ? 50 : Integer.parseInt(level));
        i.putExtra(BatteryManager.EXTRA_SCALE, 100);
        i.putExtra(BatteryManager.EXTRA_STATUS, charging ? BatteryManager.BATTERY_STATUS_CHARGING
                : BatteryManager.BATTERY_STATUS_DISCHARGING);
        Device.app().sendBroadcast(i);
    }

    @SuppressWarnings("deprecation")
    public static void net(String kind) {
        ConnectivityManager cm = (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = kind.equals("none") ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                kind.equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        Device.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void gyro(float x, float y, float z) {
        SensorManager sm = (SensorManager) Device.app().getSystemService(Context.SENSOR_SERVICE);
        Sensor s = sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s)
                .setValues(new float[]{x, y, z}).setTimestamp(System.nanoTime()).build(), s);
    }

    /**
     * The person answers the last permission request (its dialog, the intent the app started for a
     * result): Android grants or denies and delivers the answer to the activity that asked.
     */
    public static void answer(Device device, boolean allow) {
        Intent request = null;
        for (Intent i : device.outside) if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) request = i;
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) shadowOf(Device.app()).grantPermissions(names);
        shadowOf(device.front()).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** The video shown in the front activity plays to its end (or fails). */
    public static void video(Activity a, boolean end) {
        VideoView v = find(a.getWindow().getDecorView());
        if (v == null) throw new AssertionError("no video shows");
        if (end) shadowOf(v).getOnCompletionListener().onCompletion(null);
        else shadowOf(v).getOnErrorListener().onError(null, 1, 0);
    }

    private static VideoView find(View v) {
        if (v instanceof VideoView && v.isShown()) return (VideoView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                VideoView f = find(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * The soft keyboard shows over the lower part of the window or hides: the window's visible
     * frame (which Robolectric takes from the display) shrinks or grows back, and the window is
     * laid out again.
     */
    public static void ime(Activity a, boolean show) {
        View root = a.getWindow().getDecorView();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(show ? root.getHeight() * 6 / 10 : root.getHeight());
        root.requestLayout();
    }

    /** A file the game has written under the external files dir. */
    public static File file(String path, String text) {
        File f = new File(Settings.externalFileDir, path);
        try {
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return f;
    }

    /** The file at path is an APK of this package with that version code. */
    @SuppressWarnings("deprecation")
    public static void apk(String path, int versionCode) {
        PackageInfo p = new PackageInfo();
        p.packageName = Device.app().getPackageName();
        p.versionCode = versionCode;
        shadowOf(Device.app().getPackageManager()).setPackageArchiveInfo(path, p);
    }
}
