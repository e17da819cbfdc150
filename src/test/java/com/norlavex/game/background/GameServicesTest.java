/*
 * Tests two background services under Robolectric: one posts to a push URL read from the app's
 * package metadata and passes the server's answer back to a bound client, and one reads the
 * device's log and broadcasts it. pushServer starts a local HTTP server and writes its URL into
 * the metadata. bindAndStart binds the push service through a Messenger and collects its replies.
 * idleUntil pumps the main looper while it waits, because replies and broadcasts are delivered
 * there. Each push test sets the URL before it binds the service.
 */
package com.norlavex.game.background;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** O3: the push poll service and the log service. */
@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {

    /**
     * The Robolectric application: its package metadata receives the push URL, and its shadow
     * records the broadcasts the log test reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Serves the push URL setting on this machine with the given status; returns the posted bodies. */
    private BlockingQueue<String> pushServer(int status, String answer) throws Exception {
        // The server's thread fills this queue and the test thread polls it, so it has to be a
        // thread-safe blocking queue.
        BlockingQueue<String> posted = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/push/android/deliver", ex -> {
            // Records each request as "METHOD body", so one string shows both, e.g. "POST {...}".
            posted.add(ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // The status is the caller's, so a test can answer 200 or an error, and the length is
            // set before the body is written.
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("EGLS_PUSH_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/push/android/deliver");
        return posted;
    }

    /** Binds EglsGameService as a client does and sends what=1; returns the replies it gets. */
    private List<Message> bindAndStart() throws Exception {
        // Filled by the main-looper handler, and read on the test thread only after idling that
        // looper.
        List<Message> replies = new ArrayList<>();
        ServiceController<EglsGameService> service = Robolectric.buildService(EglsGameService.class).create();
        // Wraps the binder returned by onBind, as a client would after binding; create() has
        // already run onCreate.
        Messenger messenger = new Messenger(service.get().onBind(new Intent(app, EglsGameService.class)));
        Message start = Message.obtain(null, 1);
        // replyTo names where the service answers; the handler runs only when the test idles the
        // main looper.
        start.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copies the message, because the looper recycles the original after handleMessage
                // returns.
                replies.add(Message.obtain(msg));
            }
        });
        messenger.send(start);
        return replies;
    }

    /**
     * Returns on its own when the time runs out, so a missed condition shows up in the caller's
     * assertions.
     */
    private static void idleUntil(long ms, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Advances the looper clock 5 ms and runs the tasks that fall due, then sleeps so
            // other threads get time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            Thread.sleep(5);
        }
    }

    @Test
    public void boundServicePostsToPushUrlAndRepliesWithTheAnswer() throws Exception {
        BlockingQueue<String> posted = pushServer(200, "{\"messages\":[\"hello\"]}");
        List<Message> replies = bindAndStart();
        // The first reply is expected within 15 s.
        idleUntil(15000, () -> !replies.isEmpty());

        String post = posted.poll(1, TimeUnit.SECONDS);
        assertNotNull(post);
        assertTrue(post, post.startsWith("POST {") && post.contains("\"game\":\"zhdj\""));
        // The first reply has what 2 and carries the server's body unchanged under responseResult.
        assertEquals(2, replies.get(0).what);
        assertEquals("{\"messages\":[\"hello\"]}", replies.get(0).getData().getString("responseResult"));
    }

    @Test
    public void answerOtherThanOkIsNotForwarded() throws Exception {
        BlockingQueue<String> posted = pushServer(500, "busy");
        List<Message> replies = bindAndStart();
        // Waits for the request rather than a reply, since no reply should ever come.
        idleUntil(15000, () -> !posted.isEmpty());
        assertNotNull(posted.poll());
        // One more second gives a wrongly forwarded reply time to arrive.
        idleUntil(1000, () -> !replies.isEmpty());
        assertTrue(replies.isEmpty());
    }

    @Test
    public void logServiceBroadcastsTheAppsColouredLogLines() throws Exception {
        // the device's logcat (stubs/host/bin/logcat) prints the lines this process logged; a line
        // with the pid but fewer than five fields is read on like the others
        ShadowLog.stream.print(" " + android.os.Process.myPid() + " x\n");
        // Produces the notification titled Event whose log line the test looks for.
        new Device().play("push Event|Double rewards today");
        ServiceController<EglsGameLogService> service = Robolectric.buildService(EglsGameLogService.class).create();
        service.startCommand(0, 1);
        service.startCommand(0, 2); // one reader at a time
        String line = "<font color='#0066cc'>[D]FirebaseMesgService -> sendNotification():title = Event</font><br>";
        // A one-element array lets the lambda keep the latest matching broadcast.
        Intent[] last = new Intent[1];
        BooleanSupplier logged = () -> {
            for (Intent i : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
                if ("com.norlavex.agm.ACTION_RECEIVER_WATCHER_LOG".equals(i.getAction())) last[0] = i;
            }
            return last[0] != null && last[0].getStringExtra("currentLog").contains(line);
        };
        idleUntil(10000, logged);
        // A condition that never holds idles the full 500 ms, giving any duplicate broadcast time
        // to arrive.
        idleUntil(500, () -> false);
        // Runs once more so last[0] holds the newest broadcast.
        logged.getAsBoolean();

        String log = last[0].getStringExtra("currentLog");
        assertEquals(app.getPackageName(), last[0].getPackage());
        // Splitting with limit -1 gives n+1 pieces for n matches, e.g. "a<line>b" gives ["a","b"],
        // so 2 means the line appears exactly once even with two start commands.
        assertEquals(log, 2, log.split(java.util.regex.Pattern.quote(line), -1).length);
    }
}
