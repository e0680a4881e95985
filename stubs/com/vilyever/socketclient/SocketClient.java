// Stand-in for the socket library (com.vilyever.socketclient is served by no registry): a TCP
// client that sends and receives one message per line in its charset, sends its heartbeat string
// every interval while connected, and calls its delegates on the main thread.
package com.vilyever.socketclient;

import android.os.Handler;
import android.os.Looper;

import com.vilyever.socketclient.helper.SocketClientDelegate;
import com.vilyever.socketclient.helper.SocketResponsePacket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class SocketClient {
    public enum State {
        Disconnected, Connecting, Connected
    }

    public static class Address {
        String remoteIP;
        int remotePort;
        int connectionTimeout;

        public void setRemoteIP(String remoteIP) {
            this.remoteIP = remoteIP;
        }

        public void setRemotePort(int remotePort) {
            this.remotePort = remotePort;
        }

        public void setConnectionTimeout(int connectionTimeout) {
            this.connectionTimeout = connectionTimeout;
        }
    }

    public static class HeartBeatHelper {
        String sendString;
        long heartBeatInterval;

        public void setSendString(String sendString) {
            this.sendString = sendString;
        }

        public void setHeartBeatInterval(long heartBeatInterval) {
            this.heartBeatInterval = heartBeatInterval;
        }
    }

    private final Address address = new Address();
    private final HeartBeatHelper heartBeatHelper = new HeartBeatHelper();
    private final CopyOnWriteArrayList<SocketClientDelegate> delegates = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String charsetName = "UTF-8";
    private volatile State state = State.Disconnected;
    private Socket socket;
    private ScheduledExecutorService writer;

    public Address getAddress() {
        return address;
    }

    public HeartBeatHelper getHeartBeatHelper() {
        return heartBeatHelper;
    }

    public void setCharsetName(String charsetName) {
        this.charsetName = charsetName;
    }

    public State getState() {
        return state;
    }

    public boolean isDisconnected() {
        return state == State.Disconnected;
    }

    public void registerSocketClientDelegate(SocketClientDelegate delegate) {
        delegates.addIfAbsent(delegate);
    }

    public void removeSocketClientDelegate(SocketClientDelegate delegate) {
        delegates.remove(delegate);
    }

    /**
     * Connects on the socket's own thread; onConnected or onDisconnected tells how it went.
     */
    public synchronized void connect() {
        if (state != State.Disconnected) {
            return;
        }
        state = State.Connecting;
        final Socket socket = new Socket();
        this.socket = socket;
        writer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "SocketClient");
                thread.setDaemon(true);
                return thread;
            }
        });
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    socket.connect(new InetSocketAddress(address.remoteIP, address.remotePort), address.connectionTimeout);
                    state = State.Connected;
                    post(null);
                    if (heartBeatHelper.sendString != null && heartBeatHelper.heartBeatInterval > 0) {
                        writer.scheduleAtFixedRate(new Runnable() {
                            @Override
                            public void run() {
                                write(socket, heartBeatHelper.sendString.getBytes());
                            }
                        }, heartBeatHelper.heartBeatInterval, heartBeatHelper.heartBeatInterval, TimeUnit.MILLISECONDS);
                    }
                    read(socket);
                } catch (IOException e) {
                    close(socket);
                }
            }
        });
    }

    private void read(final Socket socket) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), charsetName));
                    for (String line; (line = in.readLine()) != null; ) {
                        post(new SocketResponsePacket(line));
                    }
                } catch (IOException ignored) {
                }
                close(socket);
            }
        }, "SocketClient-read").start();
    }

    /**
     * Hands the writing to the socket's own thread.
     */
    public void sendData(final byte[] data) {
        final Socket socket = this.socket;
        if (state == State.Connected) {
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    write(socket, data);
                }
            });
        }
    }

    private void write(Socket socket, byte[] data) {
        try {
            OutputStream out = socket.getOutputStream();
            out.write(data);
            out.write("\n".getBytes(charsetName));
            out.flush();
        } catch (IOException e) {
            close(socket);
        }
    }

    public void disconnect() {
        Socket socket = this.socket;
        if (socket != null) {
            close(socket);
        }
    }

    private synchronized void close(Socket socket) {
        if (socket != this.socket || state == State.Disconnected) {
            return;
        }
        state = State.Disconnected;
        writer.shutdownNow();
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        post(null);
    }

    /**
     * Calls the delegates on the main thread: a packet, else the state just reached.
     */
    private void post(final SocketResponsePacket packet) {
        final State reached = state;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SocketClientDelegate delegate : delegates) {
                    if (packet != null) {
                        delegate.onResponse(SocketClient.this, packet);
                    } else if (reached == State.Connected) {
                        delegate.onConnected(SocketClient.this);
                    } else {
                        delegate.onDisconnected(SocketClient.this);
                    }
                }
            }
        });
    }
}
