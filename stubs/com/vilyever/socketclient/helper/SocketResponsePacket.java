// Stand-in for the socket library (com.vilyever.socketclient is served by no registry).
package com.vilyever.socketclient.helper;

/**
 * One line received.
 */
public class SocketResponsePacket {
    private final String message;

    public SocketResponsePacket(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
