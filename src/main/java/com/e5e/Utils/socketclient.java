/*
 * Keeps one TCP connection to a server that exchanges JSON text, runs a key handshake and passes
 * every other event to a listener. startSocketClient sets address, UTF-8, a 15 s connect timeout
 * and a 30 s heartbeat, connects, then registers a delegate whose onResponse parses each message.
 * Parsed JSON goes to msghandle and text that fails to parse goes to msgspecial. msghandle
 * replaces the shared keys field on handshake events and a nonzero code closes the link. Outgoing
 * messages go through tcpsend, which attaches evt and the current key, and a send while not
 * connected triggers reconnect instead.
 */
package com.e5e.Utils;

import android.util.Log;

import com.vilyever.socketclient.SocketClient;
import com.vilyever.socketclient.helper.SocketClientDelegate;
import com.vilyever.socketclient.helper.SocketResponsePacket;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class socketclient {
    /**
     * Must be set before any non-handshake event arrives, since msghandle calls it without a null
     * check.
     */
    private OnsocketclientListener onsocketclientListener = null;


    public interface OnsocketclientListener {
        void onSocketmsg(JSONObject msg);
    }


    /**
     * 通信相关
     */
    public  int uid = 0;
    public  String appid;
    public  String client = "android";
    /**
     * Replaced by the dat of each handshake reply and attached as "key" to every outgoing message.
     */
    public  String keys = "";
    public  SocketClient socketClient;
    /**
     * Kept so socketclose can remove it and reconnect can register it again.
     */
    public  SocketClientDelegate delegate;
    private String ClasName = "socktclient";
    private Boolean debug = true;

    public void setOnsocketclientListener(socketclient.OnsocketclientListener onsockListener) { // 回调函数 供外部调用
        this.onsocketclientListener = onsockListener;
    }

    /**
     * 连接
     */
    public void startSocketClient(String ip, String port) throws IOException {
        // Reset to "0" on every start; sent with token requests.
        appid = "0";
        socketClient = new SocketClient();
        socketClient.getAddress().setRemoteIP(ip);
        // Integer.valueOf throws NumberFormatException for a port string that is not numeric.
        socketClient.getAddress().setRemotePort(Integer.valueOf(port));
        socketClient.getAddress().setConnectionTimeout(15 * 1000);
        socketClient.setCharsetName("UTF-8");
        //设置心跳
        socketClient.getHeartBeatHelper().setSendString("0x0001");
        socketClient.getHeartBeatHelper().setHeartBeatInterval(30 * 1000);

        if (debug) {
            Log.d(ClasName, ip + port);
        }
        socketClient.connect();
        // 设置回调
        delegate = new SocketClientDelegate() {
            @Override
            public void onConnected(SocketClient client) {
                Log.i(ClasName, "socket连接成功");
            }

            @Override
            public void onDisconnected(SocketClient client) {
                Log.i(ClasName, "socket连接断开");
            }

            @Override
            public void onResponse(SocketClient client, SocketResponsePacket responsePacket) {
                String messages = responsePacket.getMessage();
                if (debug) {
                    Log.i(ClasName, "socket收到的消息" + messages);
                }

                // Text that is not a JSON object, such as the heartbeat string, throws
                // JSONException and goes to msgspecial. A JSONException thrown inside msghandle,
                // e.g. no "evt" key, ends up there too.
                if (messages != null) {
                    try {
                        JSONObject messageArr = new JSONObject(messages);
                        msghandle(messageArr);
                    } catch (JSONException e) {
                        msgspecial(messages);
                    }
                }
            }
        };
        socketClient.registerSocketClientDelegate(delegate);
    }

    public void msgspecial(String messages) {
        if (messages.equals("0x0001")) {
            Log.d(ClasName, "心跳包");
        }
    }

    /*处理进来的消息*/
    public void msghandle(JSONObject msg) throws JSONException {
        String evt = msg.getString("evt");
        // The code is checked only when present; any nonzero value closes the connection and drops
        // the message.
        if (msg.has("code")) {
            Integer code = msg.getInt("code");
            if (code != 0) {
                socketclose();
                return;
            }
        }
        // "open" stores the first key, then asks for a token with an empty object that tcpsend
        // fills in.
        if (evt.equals("open")) {
            keys = msg.getString("dat");
            JSONObject json = new JSONObject("{}");
            tcpsend("token", json);
        } else if (evt.equals("token")) {
            keys = msg.getString("dat");
        } else if (evt.equals("verifydat")) {
            keys = msg.getString("dat");
            if (uid > 0) {
                userlogin();
            }

        } else if (evt.equals("userlogin")) {
            keys = msg.getString("dat");

        } else {
            // Every event that is not a handshake event goes to the listener unchanged.
            onsocketclientListener.onSocketmsg(msg);
        }
    }

    /**
     * 发送消息
     */
    public void socketSendMessage(String msg) {
        // Anything other than the send branch drops msg and calls reconnect; nothing is queued for
        // resend.
        String sta = String.valueOf(socketClient.getState());
        if (socketClient != null && sta == "Connected") {
            socketClient.sendData(msg.getBytes());
        } else {
            // 重连
            reconnect();
        }
    }

    public void tcpsend(String evt, JSONObject dat) throws JSONException {
        // Changes the caller's object in place. E.g. tcpsend("token", {}) with keys "k" and uid 5
        // sends evt token, key k, appid "0", uid 5 and client android in one object.
        dat.put("evt", evt);
        dat.put("key", keys);
        if (evt == "token") {
            dat.put("appid", appid);
            dat.put("uid", uid);
            dat.put("client", client);

        }
        String msg = dat.toString();
        if (debug) {
            Log.i(ClasName, "socket send msg " + msg);
        }
        socketSendMessage(msg);
    }

    public void userlogin() throws JSONException {
        JSONObject json = new JSONObject("{}");
        // A token is requested only once a handshake reply has stored a key.
        if(!"".equals(keys)){
            tcpsend("token", json);
        }


    }



    /**
     * 获取Socket连接状态
     *
     * @return 连接状态
     */
    public String requestSocketConnectFlg() {
        // socketClient must exist, i.e. startSocketClient must have run, before this is called.
        String sta = String.valueOf(socketClient.getState());
        Log.e("add",sta);
        Log.i(ClasName, "socket状态" + sta);
        return sta;
    }
    /**
     * 断开socket
     */

    public void socketclose() {
        if (socketClient != null) {
            // The delegate is removed before disconnecting, so no later messages reach msghandle
            // until reconnect registers it again.
            socketClient.removeSocketClientDelegate(delegate);
            socketClient.disconnect();
            Log.i(ClasName, "socket关闭");

        }

    }
    /**
     *重连
     */
    public void reconnect() {
        Log.i(ClasName, "socket重新连接");
        if (socketClient != null) {
            // Acts only when the library reports the client as disconnected; in any other state
            // the call does nothing.
            if (socketClient.isDisconnected()) {
                socketClient.registerSocketClientDelegate(delegate);
                socketClient.connect();

            }

        }

    }

}
