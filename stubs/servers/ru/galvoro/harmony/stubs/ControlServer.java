/*
 * Stand-in for the socket.io control server that ControlFragment talks to, written for this
 * project. The real one commands other machines; this one only relays: it accepts the "control"
 * event and hands it on to every other connected client. netty-socketio speaks the protocol.
 */
package ru.galvoro.harmony.stubs;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.ServerSocket;

public class ControlServer {

    private final SocketIOServer server;
    private final int port;

    private ControlServer(int port) {
        this.port = port;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        server.addEventListener("control", String.class, (client, command, ack) ->
                server.getBroadcastOperations().sendEvent("control", client, command));
        server.start();
    }

    /** Starts the relay on 127.0.0.1; port 0 takes a free one. */
    public static ControlServer start(int port) throws IOException {
        if (port == 0) {
            try (ServerSocket probe = new ServerSocket(0)) {
                port = probe.getLocalPort();
            }
        }
        return new ControlServer(port);
    }

    public int port() {
        return port;
    }

    /** How many clients are connected now. */
    public int clients() {
        return server.getAllClients().size();
    }

    public void stop() {
        server.stop();
    }

    public static void main(String[] args) throws IOException {
        ControlServer control = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("control stand-in: http://127.0.0.1:" + control.port());
    }
}
