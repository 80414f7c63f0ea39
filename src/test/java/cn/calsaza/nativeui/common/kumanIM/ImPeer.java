/*
 * Gives tests a second chat user and a way to log the app's own IM in. Both paths first fetch a
 * token for the user id from the chat client factory and wait until the callback has stored it.
 * They then connect with that token's server, token and access key id, and wait again until the
 * listener sees onConnected. connect keeps its own KumanIMClient, whose handler puts in received
 * only messages not marked as its own. connectApp sets KumanMsgKit's sender id, token and target
 * before the kit's static connect, and hands back the flag that onDisconnect sets.
 */
package cn.calsaza.nativeui.common.kumanIM;

import cn.calsaza.TestServer;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.server.client.HNChatClientFactory;
import cn.calsaza.nativeui.server.resp.HNTokenResp;

import com.google.gson.JsonElement;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** Test helper: the other side of a chat, a bare IM client of the stub server's relay; the app's own IM connect. */
public final class ImPeer {
    /** The messages relayed to this peer. */
    public final List<KumanMessage> received = new CopyOnWriteArrayList<>();
    /**
     * The handler's first argument marks messages this client sent itself, so only other users'
     * messages land in received. The list is copy-on-write, so it can be read while the handler
     * adds to it.
     */
    private final KumanIMClient mClient = new KumanIMClient((own, message) -> {
        if (!own) {
            received.add(message);
        }
    });

    /**
     * Returns only after onConnected has fired; the drop flag given to the listener is thrown
     * away, so a peer's disconnect goes unseen.
     */
    public static ImPeer connect(int userId) {
        ImPeer peer = new ImPeer();
        HNTokenResp token = token(userId);
        AtomicBoolean connected = new AtomicBoolean();
        peer.mClient.connect(token.getServer(), token.getToken(), token.getAccessKeyId(), listener(connected, new AtomicBoolean()));
        TestServer.await(connected::get);
        return peer;
    }

    /** Connects the app's IM (KumanMsgKit) as the chat does, the user to the target; true once the connection is gone. */
    public static AtomicBoolean connectApp(int userId, String targetId) {
        HNTokenResp token = token(userId);
        AtomicBoolean connected = new AtomicBoolean();
        AtomicBoolean dropped = new AtomicBoolean();
        // The kit's sender id, token and target are static state set before connecting, so later
        // sends go from this user to targetId.
        KumanMsgKit.setSendId(String.valueOf(userId));
        KumanMsgKit.setSendToken(token.getToken());
        KumanMsgKit.setTargetId(targetId);
        KumanMsgKit.connect(token.getServer(), token.getToken(), token.getAccessKeyId(), listener(connected, dropped));
        TestServer.await(connected::get);
        return dropped;
    }

    /**
     * Blocks the caller until the factory's asynchronous callback stores a token; a failed request
     * throws AssertionError inside onFail instead of storing one.
     */
    private static HNTokenResp token(int userId) {
        AtomicReference<HNTokenResp> token = new AtomicReference<>();
        new HNChatClientFactory().requestKumanToken(userId, new HNCallback<HNTokenResp, HNError>() {
            @Override
            public void onSuccess(HNTokenResp data) {
                token.set(data);
            }

            @Override
            public void onFail(HNError error) {
                throw new AssertionError(error.msg());
            }
        });
        TestServer.await(() -> token.get() != null);
        return token.get();
    }

    /**
     * Both connect paths use this listener; it only flips the two flags, which callers poll.
     */
    private static KumanIMClient.OnConnectListener listener(AtomicBoolean connected, AtomicBoolean dropped) {
        return new KumanIMClient.OnConnectListener() {
            @Override
            public void onConnected() {
                connected.set(true);
            }

            @Override
            public void onDisconnect() {
                dropped.set(true);
            }
        };
    }

    public void send(String msgType, String targetId, JsonElement content) {
        mClient.send(msgType, targetId, content);
    }

    /**
     * Starts the disconnect and returns without waiting; success and failure are both ignored.
     */
    public void close() {
        mClient.disconnect(new KumanIMClient.StatusListener() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }
}
