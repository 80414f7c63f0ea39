package cn.calsaza.nativeui.common.kumanIM;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.calsaza.TestServer;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.helper.HNMsgKit;
import cn.calsaza.nativeui.server.client.HNChatClientFactory;
import cn.calsaza.nativeui.server.resp.HNTokenResp;
import cn.calsaza.nativeui.server.resp.PageKMHistoryPrivateMsgResp;
import cn.calsaza.uikit.ui.chat.model.ApplyChatContent;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class KumanMsgKitTest {
    private final HNChatClientFactory factory = new HNChatClientFactory();
    private final List<Message> events = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            events.add(Message.obtain(msg));
        }
    };
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        KumanMsgKit.addEventHandler(handler);
    }

    @After
    public void tearDown() {
        KumanMsgKit.removeEventHandler(handler);
        HNMsgKit.logout();
        TestServer.idleFor(100);
        server.stop();
    }

    @Test
    public void textGoesToTheTargetAndComesBackToTheSender() {
        connect(1, "3");
        List<KumanMessage> carolGot = new ArrayList<>();
        KumanIMClient carol = new KumanIMClient((own, message) -> carolGot.add(message));
        AtomicBoolean carolOn = new AtomicBoolean();
        HNTokenResp carolToken = token(3);
        carol.connect(carolToken.getServer(), carolToken.getToken(), carolToken.getAccessKeyId(), listener(carolOn, null));
        TestServer.await(carolOn::get);

        KumanMsgKit.sendText("hi");
        assertEquals("hi", ((PrivateTextMsg) event(11)).getContent());
        TestServer.await(() -> carolGot.size() == 1);
        assertEquals("hi", new Gson().fromJson(carolGot.get(0).getContent(), PrivateTextMsg.class).getContent());

        carol.send("text", "1", new Gson().toJsonTree("hello"));
        assertEquals("hello", ((PrivateTextMsg) event(21)).getContent());
        carol.disconnect(IGNORE);
    }

    @Test
    public void anImageIsSentAsTheUrlOfItsUpload() throws Exception {
        connect(1, "2");
        File image = File.createTempFile("chat", ".png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(image.toPath(), bytes);

        KumanMsgKit.sendImage(image.getPath());
        FileContent content = ((PrivateImageMsg) event(12)).getContent();
        try (InputStream in = new URL(content.getUrl()).openStream()) {
            assertArrayEquals(bytes, StubServer.readAll(in));
        }
    }

    @Test
    public void historyComesNewestPageFirstWithTheTotal() {
        server.data().getAsJsonObject("chat").addProperty("pageSize", 2);
        HNTokenResp alice = connect(1, "3");
        for (int i = 1; i <= 5; i++) {
            KumanMsgKit.sendText("m" + i);
        }
        TestServer.await(() -> events.size() == 5);

        PageKMHistoryPrivateMsgResp first = history("1", alice.getToken(), token(3).getToken(), 1);
        assertEquals(Arrays.asList("m5", "m4"), texts(first));
        assertEquals(3, first.getPageInfo().getTotalPage());
        assertEquals(Arrays.asList("m1"), texts(history("1", alice.getToken(), token(3).getToken(), 3)));
    }

    @Test
    public void addFriendMakesFriendsAndTellsTheTarget() {
        HNTokenResp carol = connect(3, "1");
        assertFalse(call(cb -> factory.verifyFriendship("1", "3", cb)));

        ApplyChatContent reply = call(cb -> factory.addFriend("1", "3", cb));
        assertTrue(reply.getContent().contains("你们已成功添加为好友"));
        assertEquals(reply.getContent(), ((PrivateApplyMsg) event(25)).getContent());
        assertTrue(call(cb -> factory.verifyFriendship("3", "1", cb)));

        // The chat reads a kept apply with fastjson, for who sent it and when (seconds).
        KumanMessage kept = history("3", carol.getToken(), token(1).getToken(), 1).getPageMsgList().get(0);
        assertEquals("apply", kept.getMsgType());
        PrivateApplyMsg apply = JSON.parseObject(kept.getContent(), PrivateApplyMsg.class);
        assertEquals("1", apply.getSendId());
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(apply.getTime())) < 60);
    }

    @Test
    public void aBadTokenIsRefused() {
        HNTokenResp alice = token(1);
        AtomicBoolean connected = new AtomicBoolean();
        AtomicBoolean dropped = new AtomicBoolean();
        KumanMsgKit.connect(alice.getServer(), "not-a-token", alice.getAccessKeyId(), listener(connected, dropped));
        TestServer.await(dropped::get);
        assertFalse(connected.get());
    }

    /** Connects the user through KumanMsgKit as the chat does, with the chat's target. */
    private HNTokenResp connect(int userId, String targetId) {
        HNTokenResp token = token(userId);
        AtomicBoolean connected = new AtomicBoolean();
        KumanMsgKit.setSendId(String.valueOf(userId));
        KumanMsgKit.setSendToken(token.getToken());
        KumanMsgKit.setTargetId(targetId);
        KumanMsgKit.connect(token.getServer(), token.getToken(), token.getAccessKeyId(), listener(connected, null));
        TestServer.await(connected::get);
        return token;
    }

    private HNTokenResp token(int userId) {
        return call(cb -> factory.requestKumanToken(userId, cb));
    }

    private PageKMHistoryPrivateMsgResp history(String sendId, String sendToken, String targetToken, int page) {
        return call(cb -> factory.getPrivateChatMsgList(sendId, sendToken, targetToken, page, cb));
    }

    private static List<String> texts(PageKMHistoryPrivateMsgResp page) {
        List<String> texts = new ArrayList<>();
        for (KumanMessage message : page.getPageMsgList()) {
            texts.add(new Gson().fromJson(message.getContent(), PrivateTextMsg.class).getContent());
        }
        return texts;
    }

    private Object event(int what) {
        TestServer.await(() -> events.stream().anyMatch(m -> m.what == what));
        return events.stream().filter(m -> m.what == what).findFirst().get().obj;
    }

    private interface Call<T> {
        void run(HNCallback<T, HNError> callback);
    }

    private static <T> T call(Call<T> call) {
        AtomicReference<T> result = new AtomicReference<>();
        call.run(new HNCallback<T, HNError>() {
            @Override
            public void onSuccess(T data) {
                result.set(data);
            }

            @Override
            public void onFail(HNError error) {
                fail(error.code() + " " + error.msg());
            }
        });
        TestServer.await(() -> result.get() != null);
        return result.get();
    }

    private static KumanIMClient.OnConnectListener listener(AtomicBoolean connected, AtomicBoolean dropped) {
        return new KumanIMClient.OnConnectListener() {
            @Override
            public void onConnected() {
                connected.set(true);
            }

            @Override
            public void onDisconnect() {
                if (dropped != null) {
                    dropped.set(true);
                }
            }
        };
    }

    private static final KumanIMClient.StatusListener IGNORE = new KumanIMClient.StatusListener() {
        @Override
        public void onSuccess(Object data) {
        }

        @Override
        public void onFail(int code, String msg) {
        }
    };
}
