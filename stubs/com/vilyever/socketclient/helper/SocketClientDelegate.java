// Stand-in for the socket library (com.vilyever.socketclient is served by no registry).
package com.vilyever.socketclient.helper;

import com.vilyever.socketclient.SocketClient;

/**
 * Called on the main thread.
 */
public interface SocketClientDelegate {
    void onConnected(SocketClient client);

    void onDisconnected(SocketClient client);

    void onResponse(SocketClient client, SocketResponsePacket responsePacket);
}
