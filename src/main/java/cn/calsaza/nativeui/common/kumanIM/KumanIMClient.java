package cn.calsaza.nativeui.common.kumanIM;

import android.os.Handler;
import android.os.Looper;

import cn.calsaza.function.util.Logger;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A connection to the IM server: a TCP socket carrying one JSON object a line. The first line
 * sent is {"token","accessKeyId"}; the server answers {"type":"auth","ok":true|false} and closes a
 * refused connection. After that each line sent is {"msgType","targetId","content"}, and each line
 * received is {"type":"sent"|"recv","message":KumanMessage}: "sent" for an own message the server
 * accepted, "recv" for one relayed from another user.
 */
public class KumanIMClient {

    public interface StatusListener {
        void onSuccess(Object data);

        void onFail(int code, String msg);
    }

    public interface OnConnectListener {
        void onConnected();

        void onDisconnect();
    }

    /** Each message the server accepted from this user (own) or relayed to it; on the reader thread. */
    interface MessageListener {
        void onMessage(boolean own, KumanMessage message);
    }

    private static final Gson GSON = new Gson();

    private final Handler mMain = new Handler(Looper.getMainLooper());
    // Connecting, sending and closing run in order on this one thread, off the main thread.
    private final ExecutorService mWriter = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "kuman-im-writer");
        t.setDaemon(true);
        return t;
    });
    private final MessageListener mListener;
    private Socket mSocket;
    private Writer mOut;

    KumanIMClient(MessageListener listener) {
        mListener = listener;
    }

    /** server is "host:port"; the listener is called on the main thread. */
    public void connect(String server, String token, String accessKeyId, OnConnectListener listener) {
        mWriter.execute(() -> {
            try {
                int colon = server.lastIndexOf(':');
                Socket socket = new Socket(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)));
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                JsonObject auth = new JsonObject();
                auth.addProperty("token", token);
                auth.addProperty("accessKeyId", accessKeyId);
                out.write(auth + "\n");
                out.flush();
                String reply = in.readLine();
                if (reply == null || !new JsonParser().parse(reply).getAsJsonObject().get("ok").getAsBoolean()) {
                    Logger.e("KumanIMClient, connect refused: " + reply);
                    socket.close();
                    mMain.post(listener::onDisconnect);
                    return;
                }
                mSocket = socket;
                mOut = out;
                mMain.post(listener::onConnected);
                Thread reader = new Thread(() -> read(in, listener), "kuman-im-reader");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException | RuntimeException e) {
                Logger.e("KumanIMClient, connect failed: " + e);
                mMain.post(listener::onDisconnect);
            }
        });
    }

    private void read(BufferedReader in, OnConnectListener listener) {
        try {
            for (String line; (line = in.readLine()) != null; ) {
                JsonObject event = new JsonParser().parse(line).getAsJsonObject();
                mListener.onMessage("sent".equals(event.get("type").getAsString()),
                        GSON.fromJson(event.get("message"), KumanMessage.class));
            }
        } catch (IOException | RuntimeException e) {
            Logger.i("KumanIMClient, connection ended: " + e);
        }
        mMain.post(listener::onDisconnect);
    }

    void send(String msgType, String targetId, JsonElement content) {
        mWriter.execute(() -> {
            if (mOut == null) {
                Logger.e("KumanIMClient, not connected, " + msgType + " not sent");
                return;
            }
            JsonObject line = new JsonObject();
            line.addProperty("msgType", msgType);
            line.addProperty("targetId", targetId);
            line.add("content", content);
            try {
                mOut.write(line + "\n");
                mOut.flush();
            } catch (IOException e) {
                Logger.e("KumanIMClient, send failed: " + e);
            }
        });
    }

    /** Closes the connection; the listener is called on the main thread. The client is done after. */
    public void disconnect(StatusListener listener) {
        mWriter.execute(() -> {
            Socket socket = mSocket;
            mSocket = null;
            mOut = null;
            if (socket == null) {
                mMain.post(() -> listener.onFail(-1, "not connected"));
                return;
            }
            try {
                socket.close();
                mMain.post(() -> listener.onSuccess(null));
            } catch (IOException e) {
                mMain.post(() -> listener.onFail(-1, String.valueOf(e.getMessage())));
            }
        });
        mWriter.shutdown();
    }
}
