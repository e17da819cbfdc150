/*
 * README's start command: runs the app on the device stand-in (Device) and plays the play file
 * that -Dplay names, line by line: `<id>@<args>` and `state <n>` go to the engine stand-in;
 * `tap <view-id-name>`, `type <view-id-name> <text>` and `back` act on the screen in front;
 * `wait <script-name>` waits until the engine has received that script.
 */
package stubs.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        String play = System.getProperty("play", "stubs/host/example.play");
        ShadowLog.stream = System.out;
        Device device = new Device().start();
        for (String line : Files.readAllLines(Paths.get(play))) {
            Device.say("play " + line);
            device.play(line);
        }
        device.stop();
    }
}
