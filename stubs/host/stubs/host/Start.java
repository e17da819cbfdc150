/*
 * README's start command: runs the app on the device stand-in (Device) and plays the play file
 * that -Dplay names, line by line: `<id>@<args>` and `state <n>` go to the engine stand-in;
 * `tap <view-id-name>`, `type <view-id-name> <text>` and `back` act on the screen in front;
 * `wait <script-name>` waits until the engine has received that script. Leading
 * `meta <name> <value>` lines set the Application's meta-data before the start; a first play line
 * `am start -n <package>/<class>` starts the app with that screen instead of the launcher. A
 * `restart` line ends the app; the lines after it play on a fresh start (a new application, its
 * own leading `meta` lines applied first), as a phone would after the app is closed and opened
 * again.
 */
package stubs.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class Start {

    /** The play file's parts: each `restart` line begins a new one. */
    @ParameterizedRobolectricTestRunner.Parameters(name = "part {0}")
    public static java.util.List<Object[]> parts() throws Exception {
        java.util.List<Object[]> parts = new java.util.ArrayList<>();
        java.util.List<String> part = new java.util.ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("play", "stubs/host/example.play")))) {
            if (line.trim().equals("restart")) {
                parts.add(new Object[]{parts.size(), part});
                part = new java.util.ArrayList<>();
            } else {
                part.add(line);
            }
        }
        parts.add(new Object[]{parts.size(), part});
        return parts;
    }

    private final java.util.List<String> lines;

    public Start(int index, java.util.List<String> lines) {
        this.lines = new java.util.ArrayList<>(lines);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // leading `meta <name> <value>` lines set the Application's meta-data before the start
        while (!lines.isEmpty() && lines.get(0).startsWith("meta ")) {
            String[] w = lines.remove(0).split(" ", 3);
            Device.say("meta " + w[1] + " " + w[2]);
            Device.meta(w[1], w[2]);
        }
        Device device = new Device();
        String first = lines.stream().map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#")).findFirst().orElse("");
        if (!first.startsWith("am start ")) device.start();
        for (String line : lines) {
            Device.say("play " + line);
            device.play(line);
        }
        device.stop();
    }
}
