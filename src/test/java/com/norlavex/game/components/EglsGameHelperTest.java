package com.norlavex.game.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;

import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.ViewUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.host.Device;
import stubs.host.DeviceEvents;
import stubs.host.Engine;

import tallarex.mob.ggplay.zhanhunru.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * G2, G7, G9, G12, G13 through MainActivity in one start (the helper's receivers and its exit
 * belong to the process): the phone's events, the video players, the gallery and the intents.
 */
@RunWith(RobolectricTestRunner.class)
public class EglsGameHelperTest {

    private static int count(String line) {
        int n = 0;
        for (String l : Engine.received().split("\n")) if (l.equals(line)) n++;
        return n;
    }

    @Test
    public void deviceEventsVideosGalleryAndIntents() throws Exception {
        Device.meta("AGM_GOOGLE_OBB_ENABLE", "true");
        Device d = new Device().start();
        // G12 the gyroscope reaches the engine only between 2010 true and false
        d.play("gyro 1 2 3");
        d.play("2010@true");
        d.play("gyro 0.5 -1 2");
        d.play("2010@false");
        d.play("gyro 4 5 6");
        assertEquals(1, count("gyro 0.5 -1 2"));
        assertEquals(0, count("gyro 1 2 3") + count("gyro 4 5 6"));
        d.play("battery 80");
        d.play("battery charging");
        d.play("net mobile");
        d.play("net none");
        String r = Engine.received();
        assertTrue(r.contains("string batteryState 80\n") && r.contains("string batteryState charging\n"));
        assertTrue(r.contains("string netState mobile\nstring wifi false\n"));
        assertTrue(r.endsWith("string netState none\nstring wifi false\n"));
        d.play("net wifi");
        d.play("3969");
        assertEquals(2, count("string netState wifi"));
        // G13 the licence stand-in refuses and there is no OBB: error state
        d.play("3001");
        d.waitFor("the OBB state", () -> Engine.received().contains("string googleObbState 2\n"));
        // an OBB whose entry names a place outside the output folder is not unpacked there
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + Settings.packageName
                + "/main." + Settings.versionCode + "." + Settings.packageName + ".obb");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("../g13.txt"));
            zip.write(1);
        }
        int errors = count("string googleObbState 2");
        d.play("3001");
        d.waitFor("the OBB unpacked", () -> count("string googleObbState 2") > errors || count("string googleObbState 1") > 0);
        assertFalse(new File(Settings.externalFileDir, "../g13.txt").exists());
        // G9 the saved image is in the gallery (not a screenshot: no path); a screenshot is reported
        DeviceEvents.file("g9.png", "png");
        d.play("1029@g9.png");
        assertEquals("0|null", d.waitScript("Device_operation_callback"));
        assertEquals(3, new File(Environment.getExternalStorageDirectory(), "Pictures/g9.png").length());
        d.play("screenshot s9.png");
        d.waitFor("the screenshot", () -> Engine.received().contains("Pictures/Screenshots/s9.png\n"));
        // G7 without a path nothing plays; floating player skipped (153), played to its end
        // (150 mode 1), player screen (150 mode 0, closes with no script)
        d.play("153@G7_none@");
        assertFalse(EglsFloateMedia.getInstance().isVisibility());
        d.play("153@G7_float@movie.mp4@0@0@1@1@false@true@false");
        d.play("tap egls_agm_media_skip");
        assertEquals("0", d.waitScript("G7_float"));
        assertFalse(EglsFloateMedia.getInstance().isVisibility());
        d.play("150@movie.mp4@0@true@0@0@0@1@1@1@G7_old");
        d.play("video end");
        assertEquals("0", d.waitScript("G7_old"));
        d.play("back"); // the video still shows: Back runs its script again
        assertEquals(2, count("script G7_old 0"));
        d.play("150@movie.mp4@0@true@1@0@0@1@1@1");
        assertFalse(EglsFloateMedia.getInstance().isVisibility());
        // the player screen's rotation listener ends with the screen
        SensorManager sm = (SensorManager) Device.app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        int listeners = shadowOf(sm).getListeners().size();
        d.play("150@movie.mp4@0@true@0@0@0@1@1@0");
        assertEquals("EglsGameVideoActivity", d.front().getClass().getSimpleName());
        assertEquals(listeners + 1, shadowOf(sm).getListeners().size());
        d.play("video error");
        assertEquals(MainActivity.class, d.front().getClass());
        assertEquals(listeners, shadowOf(sm).getListeners().size());
        assertFalse(Engine.received().contains("G7_none"));
        // a floating player shown in one screen, opened in another, shows there
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        EglsFloateMedia.getInstance().prepare(d.front(), "movie.mp4", 0, 0, 1, 1, false, false, false);
        EglsFloateMedia.getInstance().open(d.front());
        EglsFloateMedia.getInstance().open(other);
        assertEquals(1, ViewUtil.getRoot(other).getChildCount());
        EglsFloateMedia.getInstance().close(other);
        // G2 the intents as built, the update last (it exits); an older APK is not installed
        d.play("100@https%3A%2F%2Fexample.org%2Fa%20b@true");
        d.play("100@a%20b@false");
        d.play("151@012345");
        d.play("152@x@me%40example.org@Hi");
        DeviceEvents.file("s.png", "x");
        d.play("2006@1@Title@Subject@Text@");
        d.play("2006@2@Title@@@s.png");
        d.play("2006@3@Title@Subject@Text@s.png");
        DeviceEvents.apk("/tmp/g3-old.apk", 1);
        d.play("101@/tmp/g3-old.apk");
        DeviceEvents.apk("/tmp/g3.apk", 2);
        d.play("101@/tmp/g3.apk");
        assertEquals(8, d.outside.size());
        assertEquals("https://example.org/a b", d.outside.get(0).getDataString());
        assertEquals("a%20b", d.outside.get(1).getDataString());
        assertEquals(Intent.ACTION_DIAL, d.outside.get(2).getAction());
        assertEquals("tel:012345", d.outside.get(2).getDataString());
        assertEquals("mailto:me@example.org", d.outside.get(3).getDataString());
        assertEquals("Hi", d.outside.get(3).getStringExtra(Intent.EXTRA_SUBJECT));
        // files go out as content URIs of the app's provider, readable by the app that gets them
        String provider = "content://tallarex.mob.ggplay.zhanhunru.fileprovider/root";
        String stream = provider + new File(Settings.externalFileDir, "s.png").getCanonicalPath();
        Intent text = d.outside.get(4).getParcelableExtra(Intent.EXTRA_INTENT);
        Intent image = d.outside.get(5).getParcelableExtra(Intent.EXTRA_INTENT);
        Intent both = d.outside.get(6).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Text", text.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", text.getType());
        assertEquals(stream, image.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue((image.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("Text", both.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(stream, both.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals(provider + new File("/tmp/g3.apk").getCanonicalPath(), d.outside.get(7).getDataString());
        assertTrue((d.outside.get(7).getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("application/vnd.android.package-archive", d.outside.get(7).getType());
        assertTrue(d.front() == null); // the update exits the game
    }
}
