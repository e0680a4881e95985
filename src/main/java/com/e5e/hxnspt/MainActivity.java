/*
 * Opens the web app in the shared webview screen, connects to the push server and turns each
 * pushed JSON message into a notification. onCreate sets the page url, stores itself in
 * mainActivity and registers itself as the socket listener; onSocketmsg then posts notifications
 * whose taps go to NotifyClickReceiver.
 */
package com.e5e.hxnspt;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.webkit.WebView;

import com.e5e.Utils.socketclient;

import org.json.JSONObject;

import java.io.IOException;

/**
 * 主页面: 打开Conf.url, 连接推送服务器, 推送消息显示为通知
 */
public class MainActivity extends webview implements socketclient.OnsocketclientListener {
    /**
     * Latest created instance, assigned in onCreate.
     */
    public static MainActivity mainActivity;
    private static final String CHANNEL_ID = "push";
    /**
     * Incremented for each message, so the first notification gets 1; it serves as both the
     * notification id and the PendingIntent request code.
     */
    private int notifyId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Defaults the url extra to Conf.url, set before super.onCreate so the base screen starts
        // with it.
        if (getIntent().getStringExtra("url") == null) {
            getIntent().putExtra("url", Conf.url);
        }
        super.onCreate(savedInstanceState);
        mainActivity = this;
        socketclient socket = new socketclient();
        socket.setOnsocketclientListener(this);
        try {
            socket.startSocketClient(Conf.sockurl, Conf.port);
        } catch (IOException e) {
            // A connection failure is only logged; the page still works, just without pushes.
            Log.e("MainActivity", e.toString());
        }
    }

    public void gourl(String url) {
        ((WebView) findViewById(R.id.webViewid)).loadUrl(url);
    }

    /**
     * 推送消息: 点击通知交给NotifyClickReceiver打开它的页面
     */
    @Override
    public void onSocketmsg(JSONObject msg) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(this, NotifyClickReceiver.class);
        // Missing keys give null extras; PushTest shows that tapping a notification without a url
        // opens nothing.
        intent.putExtra("urla", msg.optString("url", null));
        intent.putExtra("openway", msg.optString("openway", null));
        notifyId++;
        // A distinct request code per notification keeps FLAG_UPDATE_CURRENT from overwriting the
        // extras of earlier notifications.
        PendingIntent pending = PendingIntent.getBroadcast(this, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.notify(notifyId, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(msg.optString("title"))
                .setContentText(msg.optString("content"))
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build());
    }
}
