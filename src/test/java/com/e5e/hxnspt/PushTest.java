/*
 * Exercises the push path: socketclient connecting to a local PushServer, the token exchange,
 * message delivery to the listener, and MainActivity's notifications, whose taps open pages
 * depending on which app is in front. Network work happens on other threads, so the checks poll
 * with await while draining the main looper.
 */
package com.e5e.hxnspt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.e5e.Utils.socketclient;
import com.e5e.pushserver.PushServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Push messages: socketclient against the push server stand-in, notifications and their taps.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    final Application app = RuntimeEnvironment.getApplication();

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about five seconds, idling the main looper each time so
        // posted callbacks run, then asserts the condition.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            PageTest.idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static JSONObject lastToken(PushServer server) throws Exception {
        // The server records each received message as a string; the last one is parsed.
        return new JSONObject(server.received.get(server.received.size() - 1));
    }

    @Test
    public void socketclientTalksToThePushServer() throws Exception {
        // Port 0, with the actual port read back from getPort.
        PushServer server = new PushServer(0);
        final List<JSONObject> messages = new ArrayList<>();
        final socketclient client = new socketclient();
        client.setOnsocketclientListener(messages::add);
        client.startSocketClient("127.0.0.1", String.valueOf(server.getPort()));
        // On connect the client sends a token message with evt token, appid 0, uid 0 and client
        // android.
        await(() -> server.received.size() == 1);
        final JSONObject token = lastToken(server);
        assertEquals("token", token.getString("evt"));
        assertEquals("0", token.getString("appid"));
        assertEquals(0, token.getInt("uid"));
        assertEquals("android", token.getString("client"));
        // The client then holds a non-empty key that differs from the one it sent.
        await(() -> !client.keys.isEmpty() && !client.keys.equals(token.optString("key")));

        client.uid = 7;
        // A verifydat message makes the client resend its token with the current uid and the
        // received key.
        client.msghandle(new JSONObject("{\"evt\":\"verifydat\",\"dat\":\"k7\"}"));
        await(() -> server.received.size() == 2);
        assertEquals(7, lastToken(server).getInt("uid"));
        assertEquals("k7", lastToken(server).getString("key"));

        // A message that is not a JSON object is not passed on; only the notice reaches the
        // listener.
        server.broadcast("0x0001");
        server.broadcast("{\"evt\":\"notice\",\"title\":\"新订单\"}");
        await(() -> messages.size() == 1);
        assertEquals("新订单", messages.get(0).getString("title"));

        // A notice with code 1 disconnects the socket, yet tcpsend still gets a third message
        // through to the server.
        client.msghandle(new JSONObject("{\"evt\":\"notice\",\"code\":1}"));
        assertTrue(client.socketClient.isDisconnected());
        client.tcpsend("token", new JSONObject());
        await(() -> server.received.size() == 3);
        server.close();
    }

    void runningTasks(String topPackage) {
        // Fakes the task list so that its top activity belongs to the given package.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(topPackage, "Top");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** MainActivity posts the message; the user taps its notification. */
    Intent tap(MainActivity main, String message) throws Exception {
        main.onSocketmsg(new JSONObject(message));
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        Notification notification = posted.get(posted.size() - 1);
        // Fires the notification's content intent, as a tap would, and returns the activity it
        // started.
        notification.contentIntent.send();
        PageTest.idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void notificationTapOpensItsPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With this app in front, a tap opens the webview screen with the url in a new task and
        // without openway.
        runningTasks(app.getPackageName());
        Intent page = tap(main, "{\"evt\":\"notice\",\"title\":\"新订单\",\"content\":\"请查看\",\"url\":\"" + PageTest.URL + "\"}");
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("新订单", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("请查看", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(webview.class.getName(), page.getComponent().getClassName());
        assertEquals(PageTest.URL, page.getStringExtra("url"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertNull(page.getStringExtra("openway"));

        page = tap(main, "{\"evt\":\"notice\",\"url\":\"http://service.example/main\",\"openway\":\"main\"}");
        assertEquals("main", page.getStringExtra("openway"));
        // With openway main, the opened screen finishes and MainActivity loads the url.
        assertTrue(Robolectric.buildActivity(webview.class, page).setup().get().isFinishing());
        assertEquals("http://service.example/main", shadowOf(PageTest.page(main)).getLastLoadedUrl());

        // A notice without a url starts nothing.
        assertNull(tap(main, "{\"evt\":\"notice\",\"title\":\"无链接\"}"));

        runningTasks("com.other.app");
        // With another app in front, the tap brings up MainActivity in a new task instead.
        page = tap(main, "{\"evt\":\"notice\",\"url\":\"" + PageTest.URL + "\"}");
        assertEquals(MainActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertFalse(main.isFinishing());
    }
}
