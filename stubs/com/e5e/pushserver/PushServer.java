// Stand-in for the app's push server (its backend cannot be had). One JSON message per line:
// a new connection gets {"evt":"open","dat":<new key>}, a "token" message gets
// {"evt":"token","dat":<new key>}, the heartbeat 0x0001 gets 0x0001; each line typed on standard
// input goes to every client. Run: java -cp target/classes com.e5e.pushserver.PushServer 9120
package com.e5e.pushserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServer {
    private final ServerSocket server;
    private final List<PrintWriter> clients = new CopyOnWriteArrayList<>();
    /** Every line received, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    public PushServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        serve(server.accept());
                    }
                } catch (IOException closed) {
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private void serve(final Socket socket) throws IOException {
        final PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
        clients.add(out);
        out.println("{\"evt\":\"open\",\"dat\":\"" + UUID.randomUUID() + "\"}");
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        System.out.println("< " + line);
                        received.add(line);
                        if (line.equals("0x0001")) {
                            out.println(line);
                        } else if (line.matches(".*\"evt\"\\s*:\\s*\"token\".*")) {
                            out.println("{\"evt\":\"token\",\"dat\":\"" + UUID.randomUUID() + "\"}");
                        }
                    }
                } catch (IOException ignored) {
                }
                clients.remove(out);
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    public void broadcast(String line) {
        for (PrintWriter client : clients) {
            client.println(line);
        }
    }

    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws IOException {
        PushServer server = new PushServer(Integer.parseInt(args[0]));
        System.out.println("push server on 127.0.0.1:" + server.getPort());
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = stdin.readLine()) != null; ) {
            server.broadcast(line);
        }
    }
}
