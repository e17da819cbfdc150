/*
 * Device stand-in for the start command and the tests: under Robolectric it does the phone's part
 * and no more. It starts the app's launcher activity, runs the activities the app starts and ends
 * those it finishes, calls the GL thread's renderer callbacks on the game view's renderer, idles
 * the main looper, and acts on the screen in front as a person's finger would. It prints each
 * screen that opens with its visible texts, each dialog and toast, each line the engine receives
 * and each message (SMS, mail) that the account server stand-in sends to the phone's user.
 */
package stubs.host;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import com.norlavex.game.natives.EglsGameNativeHelper;

import tallarex.mob.ggplay.zhanhunru.MainActivity;

import static org.robolectric.Shadows.shadowOf;

public class Device {

    /** How long a bounded wait lasts. */
    public static final long WAIT_MS = 20000;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private GLSurfaceView.Renderer renderer;
    private volatile boolean running;
    private Dialog lastDialog;
    private int toasts;
    /** Engine lines already printed (a later start in the same run skips the earlier ones). */
    private int received = EglsGameNativeHelper.isLoaded() && !Engine.received().isEmpty() ? Engine.received().split("\n").length : 0;
    /** The intents started for outside apps (not this app's screens), in order. */
    public final List<Intent> outside = new ArrayList<>();

    /** Starts the launcher activity and waits (bounded) until the game view shows. */
    public Device start() {
        return start(MainActivity.class);
    }

    private Device start(Class<? extends Activity> launcher) {
        DeviceEvents.prepare();
        open(Robolectric.buildActivity(launcher, new Intent(app(), launcher)), -1);
        waitFor("the game view", () -> gameView() != null && gameView().isShown());
        settle();
        say("game view shown");
        runRenderer();
        return this;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A meta-data value of the app as this phone has it installed (a play file's `meta` line): set
     * before the start, it takes effect through the app's own start, typed as the manifest's
     * (AppPackage).
     */
    public static void meta(String key, String value) {
        if (RuntimeEnvironment.application != null) throw new IllegalStateException("meta " + key + " after the app's start");
        AppPackage.META.put(key, value);
    }

    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs one line of a play file. */
    public void play(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return;
        String[] w = line.split(" ", 3);
        switch (w[0]) {
            case "tap":
                View v = view(w[1]);
                v.performClick();
                break;
            case "type":
                ((EditText) view(w[1])).setText(w.length > 2 ? w[2] : "");
                break;
            case "back":
                Activity a = front();
                a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "wait":
                waitScript(w[1]);
                break;
            case "am":
                am(line.substring(line.lastIndexOf(' ') + 1));
                break;
            default:
                if (DeviceEvents.play(this, w)) break;
                if (Services.play(this, w)) break;
                Engine.queue(line);
        }
        settle();
    }

    /**
     * `am start -n <package>/<class>`: opens the declared screen, as `am start -n` does on a phone;
     * before the start, the app starts with it instead of the launcher.
     */
    @SuppressWarnings("unchecked")
    private void am(String component) {
        Intent intent = new Intent().setComponent(ComponentName.unflattenFromString(component));
        android.content.pm.ResolveInfo screen = app().getPackageManager().resolveActivity(intent, 0);
        if (screen == null) throw new IllegalArgumentException("no screen " + component);
        if (!screen.activityInfo.exported) throw new SecurityException("Permission Denial: " + component + " not exported");
        if (!stack.isEmpty()) {
            startIntent(intent, -1);
            return;
        }
        try {
            start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits (bounded) until the engine has received the script, and returns its data. */
    public String waitScript(String name) {
        String[] found = new String[1];
        waitFor("script " + name, () -> {
            for (String l : Engine.received().split("\n")) {
                if (l.startsWith("script " + name + " ") || l.equals("script " + name)) {
                    found[0] = l.substring(Math.min(l.length(), ("script " + name + " ").length()));
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Ends every activity and the GL thread. */
    public void stop() {
        running = false;
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
            c.pause().stop().destroy();
        }
        say("end");
    }

    /** Idles the main looper a few times, opening started and closing finished activities. */
    public void settle() {
        for (int i = 0; i < 20; i++) step();
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        if (EglsGameNativeHelper.isLoaded()) {
            String[] lines = Engine.received().split("\n");
            for (; received < lines.length; received++) say((lines[received].startsWith("script ") ? "" : "engine ") + lines[received]);
        }
        if (RuntimeEnvironment.application != null) {
            for (String m : messages().split("\n")) if (!m.isEmpty()) say(m);
        }
        Activity top = front();
        if (top != null) {
            ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            if (next != null) startIntent(next.intent, next.requestCode);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a.isFinishing()) close(i);
        }
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d != lastDialog && d.isShowing()) {
            lastDialog = d;
            say("dialog " + texts(d.getWindow().getDecorView()));
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            say("toast " + ShadowToast.getTextOfLatestToast());
        }
        try {
            Thread.sleep(5);
        } catch (InterruptedException ignored) {
        }
    }

    private void startIntent(Intent intent, int requestCode) {
        ComponentName c = intent.getComponent();
        if (c != null && c.getPackageName().equals(app().getPackageName())) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(c.getClassName());
                front().onWindowFocusChanged(false);
                stack.get(stack.size() - 1).pause();
                open(Robolectric.buildActivity(cls, intent), requestCode);
                return;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        outside.add(intent);
        say("intent " + intent.getAction() + " " + (intent.getData() != null ? intent.getData() : "")
                + (c != null ? " " + c.getClassName() : ""));
    }

    private void open(ActivityController<? extends Activity> controller, int requestCode) {
        stack.add(controller);
        requestCodes.add(requestCode);
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        say("screen " + controller.get().getClass().getSimpleName() + " " + texts(controller.get().getWindow().getDecorView()));
    }

    private void close(int i) {
        ActivityController<? extends Activity> c = stack.remove(i);
        int requestCode = requestCodes.remove(i);
        Activity a = c.get();
        boolean wasFront = i == stack.size();
        c.pause().stop().destroy();
        say("closed " + a.getClass().getSimpleName());
        if (wasFront && !stack.isEmpty()) {
            ActivityController<? extends Activity> under = stack.get(stack.size() - 1);
            if (requestCode >= 0) {
                shadowOf(under.get()).callOnActivityResult(requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            under.resume();
        }
    }

    /** Finds a shown view by its id name in the dialog or the screen in front, waiting (bounded). */
    public View view(String idName) {
        View[] found = new View[1];
        waitFor("view " + idName, () -> {
            found[0] = null;
            int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
            if (id == 0) id = app().getResources().getIdentifier(idName, "id", "android");
            if (id == 0) throw new IllegalArgumentException("no id " + idName);
            if (lastDialog != null && lastDialog.isShowing()) found[0] = lastDialog.findViewById(id);
            if (found[0] == null && front() != null) found[0] = front().findViewById(id);
            return found[0] != null && found[0].isShown();
        });
        return found[0];
    }

    /** The visible texts under a view, in order. */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder("[");
        collect(root, sb);
        return sb.append("]").toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            if (sb.length() > 1) sb.append(" | ");
            sb.append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    private GLSurfaceView gameView() {
        Activity a = stack.isEmpty() ? null : stack.get(0).get();
        return a == null ? null : find(a.getWindow().getDecorView());
    }

    private static GLSurfaceView find(View v) {
        if (v instanceof GLSurfaceView) return (GLSurfaceView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GLSurfaceView g = find(((ViewGroup) v).getChildAt(i));
                if (g != null) return g;
            }
        }
        return null;
    }

    /** Does the GL thread's part: the surface is created and sized, then frames are drawn. */
    private void runRenderer() {
        try {
            Field f = GLSurfaceView.class.getDeclaredField("mRenderer");
            f.setAccessible(true);
            renderer = (GLSurfaceView.Renderer) f.get(gameView());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (p, m, args) -> null);
        View v = gameView();
        running = true;
        Thread glThread = new Thread(() -> {
            renderer.onSurfaceCreated(gl, null);
            renderer.onSurfaceChanged(gl, Math.max(v.getWidth(), 1280), Math.max(v.getHeight(), 720));
            while (running) {
                renderer.onDrawFrame(gl);
                try {
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "GLThread");
        glThread.setDaemon(true);
        glThread.start();
    }

    /** Idles the main looper until the condition holds; fails after WAIT_MS. */
    public void waitFor(String what, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            step();
        }
    }

    /** Takes the messages (SMS, mail) that the account server stand-in has sent to this phone's user. */
    private static native String messages();

    static void say(String s) {
        System.out.println("> " + s);
        System.out.flush();
    }
}
