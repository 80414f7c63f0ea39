/*
 * Shows the friend list of the user whose id arrives in the starting intent, sends the tapped
 * friend as a friend card through KumanMsgKit, then closes. open packs the user id and a display
 * name into the intent. onCreate uses the name for the title, wires the list and asks
 * HNChatClientFactory for the friends. The reply fills mFriends and the adapter in the same order,
 * so a tapped row's position indexes straight into mFriends.
 */
package cn.calsaza.uikit.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.calsaza.function.util.Logger;
import cn.calsaza.nativeui.HNBaseActivity;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.kumanIM.KumanMsgKit;
import cn.calsaza.nativeui.server.client.HNChatClientFactory;
import cn.calsaza.nativeui.server.resp.HNUserInfoResp;
import cn.calsaza.uikit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's friends; the one picked is sent into the open chat as a friend card.
 */
public class RecommendFriendActivity extends HNBaseActivity {
    private static final String TAG = "RecommendFriendActivity";
    /**
     * Both keys are written only by open and read back only in onCreate, so callers should start
     * the screen through open.
     */
    private static final String EXTRA_USER_ID = "cn.calsaza.uikit.ui.chat.RecommendFriendActivity.userId";
    private static final String EXTRA_NAME = "cn.calsaza.uikit.ui.chat.RecommendFriendActivity.name";

    private final List<HNUserInfoResp> mFriends = new ArrayList<>();

    public static void open(Activity activity, String userId, String name) {
        Intent intent = new Intent(activity, RecommendFriendActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_NAME, name);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_friend);

        TextView titleTV = findViewById(R.id.tv_title);
        String name = getIntent().getStringExtra(EXTRA_NAME);
        // A missing name extra is formatted as an empty string, so the title never shows the text
        // null.
        titleTV.setText(getString(R.string.recommend_friend_title, name == null ? "" : name));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView friendList = findViewById(R.id.list_friend);
        friendList.setAdapter(adapter);
        // Position maps onto mFriends because both lists are filled in one pass in onSuccess. The
        // screen closes after a card is sent.
        friendList.setOnItemClickListener((parent, view, position, id) -> {
            HNUserInfoResp friend = mFriends.get(position);
            KumanMsgKit.sendRecFriend(friend.getUserId(), nameOf(friend), friend.getPhoto());
            finish();
        });

        new HNChatClientFactory().getFriendList(getIntent().getStringExtra(EXTRA_USER_ID),
                new HNCallback<List<HNUserInfoResp>, HNError>() {
                    @Override
                    public void onSuccess(List<HNUserInfoResp> friends) {
                        // Both lists are cleared first so a reply replaces the rows rather than
                        // appending to them. A null list leaves the screen empty.
                        mFriends.clear();
                        adapter.clear();
                        if (friends == null) {
                            return;
                        }
                        mFriends.addAll(friends);
                        for (HNUserInfoResp friend : friends) {
                            adapter.add(nameOf(friend));
                        }
                    }

                    @Override
                    public void onFail(HNError error) {
                        // A failure is only logged with its code and message, and the list stays
                        // as it was.
                        Logger.i(TAG + ", getFriendList fail code=" + error.code() + ", msg=" + error.msg());
                    }
                });
    }

    /**
     * Prefers a non-empty nickname. For example, nickname "" and username "amy" gives "amy". A
     * null nickname also falls back, since TextUtils.isEmpty treats null as empty.
     */
    private static String nameOf(HNUserInfoResp user) {
        return !TextUtils.isEmpty(user.getNickname()) ? user.getNickname() : user.getUsername();
    }
}
