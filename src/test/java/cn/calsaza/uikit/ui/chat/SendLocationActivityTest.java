/*
 * Robolectric tests for the two send-location screens, run against the stub server with
 * TestGeocoder installed as a shadow. setUp starts the server, plants a last-known GPS fix, sets a
 * one-address geocoder result and connects the IM peer. tearDown closes screens, clears the
 * geocoder list and logs out before it stops the server. The tests compare the names in the nearby
 * and search lists and drive the search panel. They then read back the location message the server
 * kept, through sentLocation, which scans server.data() under the server's lock.
 */
package cn.calsaza.uikit.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import cn.calsaza.TestGeocoder;
import cn.calsaza.TestServer;
import cn.calsaza.nativeui.common.kumanIM.ImPeer;
import cn.calsaza.nativeui.helper.HNMsgKit;
import cn.calsaza.uikit.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * TestGeocoder's static addresses list is set in setUp and reset in tearDown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestGeocoder.class)
public class SendLocationActivityTest {
    /**
     * A fresh server for each test; sentLocation synchronizes on this object while it reads the
     * stored messages.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // The last-known GPS fix the screens read on open; the no-fix test clears it and later
        // delivers this same fix as an update.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2397);
        fix.setLongitude(121.4998);
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // A single address with only its locality set.
        Address address = new Address(Locale.US);
        address.setLocality("Shanghai");
        TestGeocoder.addresses = Collections.singletonList(address);
        // The sent message must carry sendId "1" and targetId "2"; sentLocation checks them joined
        // as "1>2".
        ImPeer.connectApp(1, "2");
    }

    @After
    public void tearDown() {
        TestServer.closeScreens();
        // The list is static, so it is reset here; otherwise the next test would inherit this
        // address.
        TestGeocoder.addresses = new ArrayList<>();
        // Logout and the short idle run before server.stop(), while the server is still up.
        HNMsgKit.logout();
        TestServer.idleFor(100);
        server.stop();
    }

    @Test
    public void googleListsNearbyPlacesSearchesAndSendsThePickedOne() {
        Activity activity = TestServer.open(GoogleSendLocationActivity.class, null);
        RecyclerView nearby = activity.findViewById(R.id.recycler_location);
        // Each place once, the nearest first.
        TestServer.await(() -> nearby.getAdapter().getItemCount() == 5);
        // A further idle after the count reaches five, before the rows are read.
        TestServer.idleFor(300);
        assertEquals(Arrays.asList("Lujiazui", "Oriental Pearl Tower", "Shanghai Tower", "Jin Mao Tower", "The Bund"),
            names(nearby));

        // No place is picked yet, so send must leave the screen open.
        activity.findViewById(R.id.tv_send).performClick();
        assertFalse(activity.isFinishing());

        View panel = activity.findViewById(R.id.layout_search_location);
        RecyclerView found = activity.findViewById(R.id.recycler_location_search);
        EditText search = activity.findViewById(R.id.et_search);
        // Typing opens the search panel at once; its results arrive later, hence the wait.
        search.setText("pearl");
        assertEquals(View.VISIBLE, panel.getVisibility());
        TestServer.await(() -> found.getAdapter().getItemCount() == 1);
        // A new search shows only its own results, none when it finds nothing.
        search.setText("tower");
        // Waits for the count to leave 1, the "pearl" result, so the assertion reads the "tower"
        // results and not stale ones.
        TestServer.await(() -> found.getAdapter().getItemCount() != 1);
        assertEquals(Arrays.asList("Oriental Pearl Tower", "Shanghai Tower", "Jin Mao Tower"), names(found));
        search.setText("nowhere");
        TestServer.await(() -> found.getAdapter().getItemCount() == 0);
        // Clearing the text hides the panel again.
        search.setText("");
        assertEquals(View.GONE, panel.getVisibility());
        search.setText("pearl");

        // Waits for laid-out rows, not just an adapter count, because the click needs a real row
        // view.
        TestServer.await(() -> found.getChildCount() > 0);
        found.getChildAt(0).performClick();
        activity.findViewById(R.id.tv_send).performClick();
        // With a place picked, send finishes the screen.
        assertTrue(activity.isFinishing());
        JsonObject sent = sentLocation();
        assertEquals("Oriental Pearl Tower", sent.get("locationName").getAsString());
        assertEquals("1 Century Ave, Pudong", sent.get("locationAddress").getAsString());
        // Longitude 121.4997 differs from the device fix of 121.4998, so the sent coordinates are
        // the picked place's, not the fix.
        assertEquals("31.2397,121.4997", sent.get("latitude").getAsString() + "," + sent.get("longitude").getAsString());
        assertTrue(sent.get("mapImage").getAsString().endsWith("&key=stub-maps-key"));
    }

    @Test
    public void googleWithoutAFixAsksForUpdatesOnceAndOnlyWhileStarted() {
        // Keeps the fix that setUp planted so it can be delivered later, then clears it so the
        // screen opens with no fix.
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // Built directly rather than through TestServer, so this test drives the whole lifecycle
        // itself, ending in destroy.
        ActivityController<GoogleSendLocationActivity> screen = Robolectric.buildActivity(GoogleSendLocationActivity.class).setup();
        TestServer.idleFor(100);
        // Exactly one GPS listener while started.
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        // Stopping must remove the listener, and restarting must add one again, not a second.
        screen.pause().stop();
        assertEquals(0, shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        screen.start().resume();
        TestServer.idleFor(100);
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        // Delivers the saved fix to the listener; the nearby list then fills with the same five
        // places as with a last-known fix.
        shadowOf(manager).simulateLocation(fix);
        RecyclerView nearby = screen.get().findViewById(R.id.recycler_location);
        TestServer.await(() -> nearby.getAdapter().getItemCount() == 5);
        screen.pause().stop().destroy();
    }

    @Test
    public void baiduListsPlacesNearItsFixAndSendsThePickedOne() {
        Activity chat = TestServer.open(Activity.class, null);
        // The static open helper starts the screen from the chat activity; the test checks the
        // target class, then opens that intent.
        BaiduSendLocationActivity.open(chat);
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(BaiduSendLocationActivity.class.getName(), next.getComponent().getClassName());
        Activity activity = TestServer.open(BaiduSendLocationActivity.class, next);
        RecyclerView nearby = activity.findViewById(R.id.recycler_location);
        // Waits for laid-out rows because a row view is clicked below.
        TestServer.await(() -> nearby.getChildCount() > 0);
        assertEquals(Arrays.asList("Lujiazui", "Oriental Pearl Tower", "Shanghai Tower", "Jin Mao Tower", "The Bund"),
            names(nearby));

        // Position 2 is the third name, "Shanghai Tower", and its coordinates 31.2335,121.5055 are
        // the ones expected in the message.
        nearby.getChildAt(2).performClick();
        activity.findViewById(R.id.tv_send).performClick();
        assertTrue(activity.isFinishing());
        JsonObject sent = sentLocation();
        assertEquals("Shanghai Tower", sent.get("locationName").getAsString());
        assertEquals("31.2335,121.5055", sent.get("latitude").getAsString() + "," + sent.get("longitude").getAsString());
    }

    /**
     * Reads every item, not only the rows on screen, by creating and binding a holder of view type
     * 0 for each position. Each row is therefore assumed to use that type and to contain tv_name.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /** The content of the location message the IM relay kept, once it has one. */
    private JsonObject sentLocation() {
        // Holds the match so the polling lambda can hand it out.
        AtomicReference<JsonObject> kept = new AtomicReference<>();
        TestServer.await(() -> {
            // Reads the stored messages under the server's monitor, the lock the server object
            // itself provides.
            synchronized (server) {
                for (JsonElement message : server.data().getAsJsonObject("chat").getAsJsonArray("messages")) {
                    // The loop keeps overwriting, so the last location message found wins.
                    if ("location".equals(message.getAsJsonObject().get("msgType").getAsString())) {
                        kept.set(message.getAsJsonObject().getAsJsonObject("content"));
                    }
                }
            }
            return kept.get() != null;
        });
        // The outer content holds the sender and target; the nested "content" returned below is
        // the location payload itself.
        assertEquals("1>2", kept.get().get("sendId").getAsString() + ">" + kept.get().get("targetId").getAsString());
        return kept.get().getAsJsonObject("content");
    }
}
