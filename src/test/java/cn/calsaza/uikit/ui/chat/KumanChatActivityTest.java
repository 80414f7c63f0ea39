/*
 * Runs KumanChatActivity under Robolectric against the stub server, which serves chat history from
 * its "chat" data and relays IM messages to ImPeer, a second user who can connect, send and record
 * what it receives. Each test opens user 1's chat with a target the way a web page does, through
 * WebBridge.openChat on a throwaway host activity. It then reads the recycler as a list of "side
 * text" strings and waits until that list equals the expected one. The tests cover paging older
 * history by pulling down, text and faces, media rows and their viewers, friend requests, the
 * video size limit, voice retries, press-and-slide recording, and sending when the target's token
 * request fails.
 */
package cn.calsaza.uikit.ui.chat;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calsaza.TestServer;
import cn.calsaza.function.util.AccountUtils;
import cn.calsaza.function.util.FileCheckUtils;
import cn.calsaza.nativeui.common.kumanIM.ImPeer;
import cn.calsaza.nativeui.map.GoogleMapActivity;
import cn.calsaza.nativeui.post.record.RecordMp3Util;
import cn.calsaza.nativeui.post.face.FaceView;
import cn.calsaza.nativeui.post.video.Album;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.LoadActivity;
import cn.calsaza.uikit.ui.WebBridge;
import cn.calsaza.uikit.ui.chat.widget.FaceChatEditText;

import com.andview.refreshview.XRefreshView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat between user 1 and another user, on the stub server and its IM relay. */
@RunWith(RobolectricTestRunner.class)
public class KumanChatActivityTest {
    private StubServer server;
    /**
     * The chat screen opened by open(); set afresh by each test before any row is read.
     */
    private KumanChatActivity chat;
    /**
     * Connected only by some tests, so tearDown closes it only when it is set.
     */
    private ImPeer peer;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.closeScreens();
        if (peer != null) {
            peer.close();
        }
        // Lets work queued while closing the screens and the peer run while the server is still
        // up.
        TestServer.idleFor(100);
        server.stop();
    }

    @Test
    public void historyShowsInOrderAndPullingDownLoadsOlderPagesUpToTheFirst() {
        JsonObject data = server.data().getAsJsonObject("chat");
        // With two messages per page and five messages in all, the first load shows the last two
        // (m4, m5). The first pull adds two more (the second greeting and m3), and the second pull
        // adds the last one.
        data.addProperty("pageSize", 2);
        JsonArray messages = data.getAsJsonArray("messages");
        // Sent from 2 to 1, so it shows on the left; messages user 1 sent show on the right.
        messages.add(message("text", "2", "1", "1700000100", new JsonPrimitive("m3")));
        messages.add(message("text", "1", "2", "1700000200", new JsonPrimitive("m4")));
        messages.add(message("text", "2", "1", "1700000300", new JsonPrimitive("m5")));
        open("2");
        awaitRows("R m4", "L m5");
        XRefreshView refresh = chat.findViewById(R.id.refreshLayout);
        assertTrue(refresh.isEnabled());

        pullDown();
        awaitRows("R Hi Bob", "L m3", "R m4", "L m5");
        pullDown();
        awaitRows("L Hi Alice", "R Hi Bob", "L m3", "R m4", "L m5");
        // Once the first message is loaded, pulling is switched off.
        assertFalse(refresh.isEnabled());
        // One header (back up), no stale one from the earlier pull.
        assertEquals(2, refresh.getChildCount());
        assertEquals(0, refresh.getChildAt(0).getLayoutParams().height);
    }

    @Test
    public void sentTextShowsOnTheRightAndTheOtherUsersOnTheLeft() {
        open("2");
        awaitRows("L Hi Alice", "R Hi Bob");
        // History rows carry their own times: the first labelled, the second a minute later not.
        assertEquals(new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA).format(new Date(1700000000000L)),
                text(row(0), R.id.tv_chattime));
        assertFalse(visible(row(1), R.id.tv_chattime));
        FaceChatEditText typeET = chat.findViewById(R.id.et_type);
        EditorInfo ime = new EditorInfo();
        typeET.onCreateInputConnection(ime);
        // Keeps only the action bits and the no-enter flag: IME_ACTION_SEND (4) alone passes, but
        // the same action with IME_FLAG_NO_ENTER_ACTION set would not equal 4.
        assertEquals(EditorInfo.IME_ACTION_SEND, ime.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION));
        FaceView faceView = chat.findViewById(R.id.faceView);
        typeET.setText("hello Bob ");
        // The face is inserted at the cursor, so the cursor is placed after the trailing space
        // first.
        typeET.setSelection(typeET.length());
        chat.findViewById(R.id.iv_face).performClick();
        assertEquals(View.VISIBLE, faceView.getVisibility());
        // The first face inserts the token shown below as "[smile]".
        faceView.getChildAt(0).performClick();
        // Tapping back into the text field hides the face panel.
        typeET.performClick();
        assertEquals(View.GONE, faceView.getVisibility());

        // Connected as user 2 before sending, so the peer can receive the message.
        peer = ImPeer.connect(2);
        typeET.onEditorAction(EditorInfo.IME_ACTION_SEND);
        awaitRows("L Hi Alice", "R Hi Bob", "R hello Bob [smile]");
        // Sending clears the input.
        assertEquals("", typeET.getText().toString());
        TextView sent = row(2).findViewById(R.id.tv_text);
        // The face token is drawn as exactly one ImageSpan inside the sent text.
        assertEquals(1, ((Spanned) sent.getText()).getSpans(0, sent.length(), ImageSpan.class).length);
        assertTrue(visible(row(2), R.id.tv_chattime));
        // The relayed message content must contain the sent text as a quoted JSON string.
        TestServer.await(() -> peer.received.stream().anyMatch(m -> m.getContent().contains("\"hello Bob [smile]\"")));

        peer.send("text", "1", new JsonPrimitive("hello Alice"));
        awaitRows("L Hi Alice", "R Hi Bob", "R hello Bob [smile]", "L hello Alice");
    }

    @Test
    public void receivedMediaShowAsTheirRowsAndOpenTheirViewers() {
        AccountUtils.updateAppConfigs(RuntimeEnvironment.getApplication(), "{\"currentMapType\":\"google\"}");
        // Drops the first history message, leaving only user 1's greeting.
        server.data().getAsJsonObject("chat").getAsJsonArray("messages").remove(0);
        open("2");
        // Sends ping and waits for it, so the chat is connected to the relay before the peer sends
        // anything.
        connected("R Hi Bob");
        peer = ImPeer.connect(2);
        String png = server.baseUrl() + "files/a.png";
        peer.send("image", "1", json("{\"url\":\"" + png + "\",\"turl\":\"" + png + "\"}"));
        // The audio URL is unreachable, but the row still shows the 5" length carried in
        // audioTime.
        peer.send("audio", "1", json("{\"url\":\"http://127.0.0.1:1/a.m4a\",\"turl\":\"http://127.0.0.1:1/a.m4a\",\"audioTime\":5}"));
        peer.send("location", "1", json("{\"latitude\":\"22.5\",\"longitude\":\"114.1\",\"locationName\":\"Tower\","
                + "\"locationAddress\":\"1 Main St\",\"mapImage\":\"\"}"));
        peer.send("link", "1", json("{\"linkImage\":\"\",\"title\":\"Shoes\",\"price\":\"<b>9</b>\","
                + "\"link\":\"http://127.0.0.1:1/shoes.html\"}"));
        // The link row shows as C, since its view type is neither 31 nor 32.
        awaitRows("R Hi Bob", "R ping", "L image", "L voice 5\"", "L location Tower", "C link Shoes");
        ShadowActivity shadow = shadowOf(chat);

        row(4).findViewById(R.id.layout_location).performClick();
        Intent map = shadow.getNextStartedActivity();
        assertEquals(GoogleMapActivity.class.getName(), map.getComponent().getClassName());
        // The intent opens GoogleMapActivity, which shows the location name that was sent.
        assertEquals("Tower", ((TextView) TestServer.open(GoogleMapActivity.class, map).findViewById(R.id.tv_name)).getText().toString());

        row(5).findViewById(R.id.layout_link).performClick();
        Intent link = shadow.getNextStartedActivity();
        assertEquals(LoadActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/shoes.html", link.getStringExtra(LoadActivity.EXTRA_URL));

        row(2).findViewById(R.id.iv_img).performClick();
        // Runs the pending fragment transaction so that the dialog fragment can be found by its
        // tag.
        chat.getFragmentManager().executePendingTransactions();
        Dialog large = ((DialogFragment) chat.getFragmentManager().findFragmentByTag("ViewLargeImageDialogFragment")).getDialog();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, large.getWindow().getAttributes().height);
        ImageView image = large.findViewById(R.id.iv_large_image);
        TestServer.await(() -> image.getDrawable() != null);
        // A positive width shows the loaded image was laid out, not only set.
        assertTrue(image.getWidth() > 0);
        large.dismiss();

        // The map type google from the stored config: the location button opens Google's send-location screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        chat.findViewById(R.id.tv_location).performClick();
        assertEquals(GoogleSendLocationActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNonFriendSeesTheAddBarAndAgreeingToAFreshApplyMakesFriends() {
        // An apply older than five minutes is listed but raises no agree bar.
        server.data().getAsJsonObject("chat").getAsJsonArray("messages")
                .add(message("apply", "3", "1", "1700000000", new JsonPrimitive("我是Carol")));
        open("3");
        awaitRows("L Friend request: 我是Carol");
        View addBar = chat.findViewById(R.id.layout_add_friend);
        View applyBar = chat.findViewById(R.id.layout_apply_friend);
        // User 3 is not a friend, so the add bar appears.
        TestServer.await(() -> addBar.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, applyBar.getVisibility());

        connected("L Friend request: 我是Carol");
        peer = ImPeer.connect(3);
        // A fresh apply from the peer swaps the add bar for the agree bar.
        peer.send("apply", "1", new JsonPrimitive("我是Carol"));
        TestServer.await(() -> applyBar.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, addBar.getVisibility());

        chat.findViewById(R.id.tv_agree).performClick();
        // Agreeing adds user 1's own row with the fixed message that the two are now friends.
        awaitRows("L Friend request: 我是Carol", "R ping", "L Friend request: 我是Carol",
                "R Friend request: 你们已成功添加为好友，现在可以开始聊天了");
        assertEquals(View.GONE, applyBar.getVisibility());
        // The stub server's friend list for user 1 must now include user 3.
        assertTrue(server.data().getAsJsonObject("chat").getAsJsonObject("friends")
                .getAsJsonArray("1").contains(new JsonPrimitive("3")));
    }

    @Test
    public void aVideoOverTheSizeLimitIsNotSent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open("2");
        awaitRows("L Hi Alice", "R Hi Bob");
        chat.findViewById(R.id.tv_capture).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        // The capture button starts a pick for result with request code 109, which the result
        // below answers.
        assertEquals(109, pick.requestCode);

        File video = File.createTempFile("chat", ".mp4");
        try (RandomAccessFile file = new RandomAccessFile(video, "rw")) {
            // One byte over the limit; setLength only sets the file's length, so no data is
            // written.
            file.setLength(FileCheckUtils.MAX_VIDEO_BYTES + 1);
        }
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putExtra("cn.calsaza.nativeui.post.video.selectVideo", new Album(video.getPath(), 12999)));
        assertEquals(chat.getString(R.string.video_too_large), ShadowToast.getTextOfLatestToast());
        TestServer.idleFor(300);
        // Still only the two history rows: the oversized video added no row.
        assertEquals(2, recycler().getAdapter().getItemCount());
        video.delete();
    }

    @Test
    public void aVoiceThatFailsToLoadCanBeTappedAgainAndOnlyVoiceRowsPlay() {
        String audio = "http://127.0.0.1:1/a.m4a";
        // Each attempt to load this URL fails with an IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(audio), new IOException("unreachable"));
        int[] players = {0};
        // Counts every MediaPlayer created, so each tap that tries to play adds one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0]++);
        JsonObject data = server.data().getAsJsonObject("chat");
        data.addProperty("pageSize", 2);
        JsonObject file = json("{\"url\":\"" + audio + "\",\"turl\":\"" + audio + "\",\"audioTime\":5}");
        // The same unreachable clip is stored once from each side, on the left and the right.
        data.getAsJsonArray("messages").add(message("audio", "2", "1", "1700000100", file));
        data.getAsJsonArray("messages").add(message("audio", "1", "2", "1700000200", file));
        open("2");
        awaitRows("L voice 5\"", "R voice 5\"");
        // Taps left, right, then left again. Each tap creates a player whose load fails, which
        // makes three in all, and the default voice icon stays visible so the row can be tapped
        // again.
        for (int i : new int[]{0, 1, 0}) {
            row(i).performClick();
            // Re-lays out the list so that row(i) reflects the state after the tap.
            rows();
            assertTrue(visible(row(i), R.id.iv_default_voice));
        }
        assertEquals(3, players[0]);
        // The older page takes the voice rows' holders for its text rows: tapping those plays nothing.
        pullDown();
        awaitRows("L Hi Alice", "R Hi Bob", "L voice 5\"", "R voice 5\"");
        row(0).performClick();
        row(1).performClick();
        // Tapping the two text rows creates no player, so the count stays at three.
        assertEquals(3, players[0]);
    }

    @Test
    public void aPressHeldWhileSlidingOffRecordsFromTheFallbackAndSendsThatTake() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open("2");
        connected("L Hi Alice", "R Hi Bob");
        chat.findViewById(R.id.check_voice_keyboard).performClick();
        View talk = chat.findViewById(R.id.tv_tap_and_speak);
        assertEquals(View.VISIBLE, talk.getVisibility());
        // Path before the take, to show below that a new recording was started.
        String before = RecordMp3Util.getInstance(chat).getRecordFilePath();
        // Sliding off the button cancels the long click; the 1.5 s fallback starts the take.
        touch(talk, MotionEvent.ACTION_DOWN, 10);
        // Moving 60 px past the button's right edge slides off it.
        touch(talk, MotionEvent.ACTION_MOVE, talk.getWidth() + 60);
        // 2.6 s is past the 1.5 s fallback, so the take has started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        String take = RecordMp3Util.getInstance(chat).getRecordFilePath();
        assertNotEquals(before, take);
        Files.write(new File(take).toPath(), new byte[]{1, 2, 3}); // the shadowed recorder writes none
        // Releasing off the button still sends the take, which shows as a voice row.
        touch(talk, MotionEvent.ACTION_UP, talk.getWidth() + 60);
        awaitRows("L Hi Alice", "R Hi Bob", "R ping", "R voice 2\"");
    }

    @Test
    public void whenTheTargetsTokenFailsSentMessagesStillGoToItAndShow() {
        open("9"); // no such user on the server: its token request fails
        // Gives the failing token request time to finish before sending.
        TestServer.idleFor(1000);
        FaceChatEditText typeET = chat.findViewById(R.id.et_type);
        typeET.setText("ping");
        typeET.onEditorAction(EditorInfo.IME_ACTION_SEND);
        awaitRows("R ping");
        JsonArray kept = server.data().getAsJsonObject("chat").getAsJsonArray("messages");
        // The last message stored by the server must be addressed to user 9.
        assertEquals("9", kept.get(kept.size() - 1).getAsJsonObject().getAsJsonObject("content").get("targetId").getAsString());
    }

    private static void touch(View view, int action, int x) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at (x, 10), with down time and event time both now.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    /** Opens the chat of user 1 with the target as a web page does, through the bridge and open's intent. */
    private void open(String targetId) {
        // A bare host activity with no intent, just a context for the WebView.
        Activity host = TestServer.open(Activity.class, null);
        WebView page = new WebView(host);
        // A Page that overrides nothing; openChat only needs the bridge to be attached.
        WebBridge.attach(page, new WebBridge.Page() {
        });
        ((WebBridge) shadowOf(page).getJavascriptInterface(WebBridge.NAME)).openChat("1", targetId);
        // Runs what openChat queued, after which the host has started the chat intent.
        shadowOf(Looper.getMainLooper()).idle();
        // Opens the chat from exactly the intent the bridge started.
        chat = TestServer.open(KumanChatActivity.class, shadowOf(host).getNextStartedActivity());
    }

    /** Sends "ping" and waits for it to come back, so the chat is connected to the IM relay. */
    private void connected(String... rowsBefore) {
        awaitRows(rowsBefore);
        FaceChatEditText typeET = chat.findViewById(R.id.et_type);
        typeET.setText("ping");
        typeET.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The expected rows are the earlier ones plus user 1's ping on the right.
        List<String> rows = new ArrayList<>(Arrays.asList(rowsBefore));
        rows.add("R ping");
        awaitRows(rows.toArray(new String[0]));
    }

    private void pullDown() {
        // Scrolls to the top so that the drag below is read as a pull to refresh.
        recycler().scrollToPosition(0);
        TestServer.idleFor(50);
        XRefreshView refresh = chat.findViewById(R.id.refreshLayout);
        long now = SystemClock.uptimeMillis();
        // A 380 px downward drag at x=100: down at y=20, moves to 200 and 400, then up at 400.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 200},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], 100, step[1], 0));
        }
    }

    private RecyclerView recycler() {
        return chat.findViewById(R.id.recycler_chat);
    }

    private View row(int position) {
        // Null for any position that is not laid out at the moment.
        return recycler().getLayoutManager().findViewByPosition(position);
    }

    private void awaitRows(String... expected) {
        List<String> want = Arrays.asList(expected);
        try {
            // If the rows never match, asserting again shows both lists in the failure message.
            TestServer.await(() -> want.equals(rows()));
        } catch (AssertionError e) {
            assertEquals(want, rows());
        }
    }

    /** Each row as its side (L, R, C) and what it shows. */
    private List<String> rows() {
        RecyclerView recycler = recycler();
        // Lays the list out at 480 by 4000 px so that every row is bound; a row with no view is
        // listed as "?".
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            View row = row(i);
            if (row == null) {
                rows.add("?");
                continue;
            }
            int type = recycler.getAdapter().getItemViewType(i);
            // View type 31 gives "L ", 32 gives "R ", and any other type gives "C "; for example,
            // a type-31 text row reads "L m3".
            rows.add((type == 31 ? "L " : type == 32 ? "R " : "C ") + shown(row));
        }
        return rows;
    }

    private static String shown(View row) {
        // The first visible element wins, in the order text, image, voice, apply, location, link.
        if (visible(row, R.id.tv_text)) {
            return text(row, R.id.tv_text);
        } else if (visible(row, R.id.iv_img)) {
            return "image";
        } else if (visible(row, R.id.layout_voice)) {
            return "voice " + text(row, R.id.tv_voice_duration);
        } else if (visible(row, R.id.tv_apply)) {
            return text(row, R.id.tv_apply);
        } else if (visible(row, R.id.layout_location)) {
            return "location " + text(row, R.id.tv_name);
        } else if (visible(row, R.id.layout_link)) {
            return "link " + text(row, R.id.tv_link_title);
        }
        return "other";
    }

    private static boolean visible(View row, int id) {
        View view = row.findViewById(id);
        // A view the row lacks counts as not visible.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds a stored message: msgType at the top, with sender, target, time and content nested
     * under "content".
     */
    private static JsonObject message(String type, String from, String to, String time, JsonElement content) {
        JsonObject body = new JsonObject();
        body.addProperty("sendId", from);
        body.addProperty("targetId", to);
        body.addProperty("time", time);
        body.add("content", content);
        JsonObject message = new JsonObject();
        message.addProperty("msgType", type);
        message.add("content", body);
        return message;
    }

    private static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }
}
