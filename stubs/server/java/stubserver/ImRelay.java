/*
 * Part of the stub server (the backend replacement): the IM server the app's KumanIMClient
 * connects to. TCP on 127.0.0.1, one JSON object a line. The first line {"token","accessKeyId"}
 * is answered {"type":"auth","ok":true}, or {"ok":false} and the connection closed. Each later
 * line {"msgType","targetId","content"} is kept for the history route, sent to the target when it
 * is connected ({"type":"recv","message":...}) and echoed to its sender as accepted
 * ({"type":"sent","message":...}); message is {"msgType","content": JSON text of
 * {"sendId","targetId","time","content"}}.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class ImRelay {
    static final String ACCESS_KEY_ID = "stub-im";

    private final StubServer server;
    private final ServerSocket serverSocket;
    // Both maps are used under the server's lock.
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Connection> online = new HashMap<>();

    /** A connected user's socket; lines are written whole. */
    private static final class Connection {
        final Socket socket;
        final Writer out;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void send(JsonObject line) {
            try {
                out.write(line + "\n");
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    ImRelay(StubServer server) throws IOException {
        this.server = server;
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::accept, "im-relay");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The user's token, made when first asked for. */
    String tokenOf(String userId) {
        return tokens.computeIfAbsent(userId, id -> UUID.randomUUID().toString());
    }

    /** The user a token belongs to, or null. */
    String userOf(String token) {
        for (Map.Entry<String, String> entry : tokens.entrySet()) {
            if (entry.getValue().equals(token)) {
                return entry.getKey();
            }
        }
        return null;
    }

    void close() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // already closed
        }
        synchronized (server) {
            for (Connection connection : new ArrayList<>(online.values())) {
                connection.close();
            }
        }
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                Thread thread = new Thread(() -> serve(socket), "im-relay-connection");
                thread.setDaemon(true);
                thread.start();
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    private void serve(Socket socket) {
        String userId = null;
        Connection connection = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            connection = new Connection(socket);
            JsonObject auth = new JsonParser().parse(in.readLine()).getAsJsonObject();
            synchronized (server) {
                if (ACCESS_KEY_ID.equals(auth.get("accessKeyId").getAsString())) {
                    userId = userOf(auth.get("token").getAsString());
                }
                if (userId != null) {
                    online.put(userId, connection);
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("type", "auth");
            reply.addProperty("ok", userId != null);
            if (userId == null) {
                reply.addProperty("msg", "bad token");
                connection.send(reply);
                return;
            }
            connection.send(reply);
            for (String line; (line = in.readLine()) != null; ) {
                JsonObject msg = new JsonParser().parse(line).getAsJsonObject();
                JsonElement targetId = msg.get("targetId");
                if (targetId == null || targetId.isJsonNull()) {
                    continue;
                }
                deliver(userId, msg.get("msgType").getAsString(), targetId.getAsString(), msg.get("content"), connection);
            }
        } catch (IOException | RuntimeException e) {
            // the connection ends
        } finally {
            synchronized (server) {
                if (userId != null) {
                    online.remove(userId, connection);
                }
            }
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    /**
     * Keeps a message, sends it to its target when connected and echoes it to the sending
     * connection (none when the server itself sends it).
     */
    void deliver(String sendId, String msgType, String targetId, JsonElement content, Connection from) {
        JsonObject body = new JsonObject();
        body.addProperty("sendId", sendId);
        body.addProperty("targetId", targetId);
        body.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
        body.add("content", content);
        JsonObject kept = new JsonObject();
        kept.addProperty("msgType", msgType);
        kept.add("content", body);
        Connection target;
        synchronized (server) {
            ChatRoutes.chat(server).getAsJsonArray("messages").add(kept);
            target = online.get(targetId);
        }
        if (target != null) {
            target.send(event("recv", kept));
        }
        if (from != null) {
            from.send(event("sent", kept));
        }
    }

    private static JsonObject event(String type, JsonObject kept) {
        JsonObject event = new JsonObject();
        event.addProperty("type", type);
        event.add("message", ChatRoutes.kumanMessage(kept));
        return event;
    }
}
