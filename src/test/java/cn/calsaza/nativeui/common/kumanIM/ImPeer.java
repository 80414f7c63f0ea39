package cn.calsaza.nativeui.common.kumanIM;

import cn.calsaza.TestServer;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.server.client.HNChatClientFactory;
import cn.calsaza.nativeui.server.resp.HNTokenResp;

import com.google.gson.JsonElement;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** Test helper: the other side of a chat, a bare IM client of the stub server's relay. */
public final class ImPeer {
    private final KumanIMClient mClient = new KumanIMClient((own, message) -> {
    });

    public static ImPeer connect(int userId) {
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
        ImPeer peer = new ImPeer();
        AtomicBoolean connected = new AtomicBoolean();
        peer.mClient.connect(token.get().getServer(), token.get().getToken(), token.get().getAccessKeyId(),
                new KumanIMClient.OnConnectListener() {
                    @Override
                    public void onConnected() {
                        connected.set(true);
                    }

                    @Override
                    public void onDisconnect() {
                    }
                });
        TestServer.await(connected::get);
        return peer;
    }

    public void send(String msgType, String targetId, JsonElement content) {
        mClient.send(msgType, targetId, content);
    }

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
