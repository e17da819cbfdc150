/*
 * Device stand-in: the phone's microphone. Robolectric's MediaRecorder records nothing; with this
 * shadow (robolectric.properties) what was "heard" between start and stop lands in the recorder's
 * output file when it stops, as an AMR file of the phone would: its header and one frame of
 * silence per 20 ms (at least one).
 */
package stubs.host;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

@Implements(MediaRecorder.class)
public class MicRecorder extends ShadowMediaRecorder {

    private long started;

    @Override
    @Implementation
    protected void start() {
        super.start();
        started = System.currentTimeMillis();
    }

    @Override
    @Implementation
    protected void stop() {
        super.stop();
        int frames = (int) Math.max(1, (System.currentTimeMillis() - started) / 20);
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
            for (int i = 0; i < frames; i++) out.write(0x7C); // AMR-NB frame header of a NO_DATA frame
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
