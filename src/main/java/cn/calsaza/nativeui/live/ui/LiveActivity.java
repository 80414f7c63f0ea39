/*
 * Polls the server for a live room's comments: the first answer replaces the list, each later one
 * appends what came after the count already held, and every answer queues the next poll three
 * seconds on. A time limit from the intent, 30 minutes by default, becomes an uptime deadline
 * whose task is posted only while the page is resumed. All posts go through one main-thread
 * Handler, which onDestroy empties.
 */
package cn.calsaza.nativeui.live.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.calsaza.R;
import cn.calsaza.function.util.Logger;
import cn.calsaza.nativeui.HNBaseActivity;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.live.model.LiveComment;
import cn.calsaza.nativeui.server.client.LiveClientFactory;

import java.util.List;

/**
 * The live page: the room's comments, with newer ones appended as the server has them. Back asks
 * through ExitLiveDialogFragment; when the time limit is reached LiveTimeLimitDialogFragment shows.
 */
public class LiveActivity extends HNBaseActivity {
    private static final String EXTRA_ROOM_ID = LiveActivity.class.getName() + ".roomId";
    private static final String EXTRA_LIMIT_MINUTES = LiveActivity.class.getName() + ".limitMinutes";
    private static final String TAG_TIME_LIMIT = "LiveTimeLimitDialogFragment";
    /** How often newer comments are asked for. */
    private static final long POLL_INTERVAL_MS = 3000;

    /**
     * limitMinutes may be fractional; 0.5 gives a deadline 30000 ms after onCreate.
     */
    public static void open(Activity activity, String roomId, double limitMinutes) {
        Intent intent = new Intent(activity, LiveActivity.class);
        intent.putExtra(EXTRA_ROOM_ID, roomId);
        intent.putExtra(EXTRA_LIMIT_MINUTES, limitMinutes);
        activity.startActivity(intent);
    }

    private final LiveClientFactory mClientFactory = new LiveClientFactory();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LiveCommentAdapter mAdapter;
    private String mRoomId;
    private double mLimitMinutes;
    /** Uptime at which the limit is reached. */
    private long mLimitDeadline;
    /** Comments received so far; the server sends those after this many. */
    private int mCommentCount;

    private final Runnable mPollTask = this::loadComments;
    /** Runs only while resumed, so the dialog is never added after the state is saved. */
    private final Runnable mTimeLimitTask = () -> {
        if (getFragmentManager().findFragmentByTag(TAG_TIME_LIMIT) == null) {
            LiveTimeLimitDialogFragment.newInstance(mLimitMinutes).show(this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        mRoomId = getIntent().getStringExtra(EXTRA_ROOM_ID);
        mLimitMinutes = getIntent().getDoubleExtra(EXTRA_LIMIT_MINUTES, 30);
        // Uptime, so wall-clock changes do not move it, and time in deep sleep does not count; 30
        // minutes adds 1800000 ms. A recreated activity computes it again, so the limit starts
        // over.
        mLimitDeadline = SystemClock.uptimeMillis() + (long) (mLimitMinutes * 60 * 1000);

        RecyclerView commentRV = findViewById(R.id.rv_live_comment);
        commentRV.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new LiveCommentAdapter(this);
        commentRV.setAdapter(mAdapter);
        // Starts the single poll chain: every success or failure posts exactly one next poll.
        loadComments();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A deadline already passed runs the task at once, so coming back after the limit shows
        // the dialog straight away; the tag check keeps a second one from stacking.
        mHandler.postAtTime(mTimeLimitTask, mLimitDeadline);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mTimeLimitTask);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // null removes every pending poll and the limit task.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        ExitLiveDialogFragment.newInstance().show(this);
    }

    private void loadComments() {
        // mCommentCount is the offset: only comments after it are asked for.
        mClientFactory.getLiveComments(mRoomId, mCommentCount, new HNCallback<List<LiveComment>, HNError>() {
            @Override
            public void onSuccess(List<LiveComment> comments) {
                // The answer can arrive after onDestroy; returning here also ends the polling.
                if (isDestroyed()) {
                    return;
                }
                // Count 0 means nothing shown yet, so the list is replaced. E.g. answers of 5 then
                // 2 comments leave mCommentCount at 7, and the next poll asks from 7.
                if (mCommentCount == 0) {
                    mAdapter.refresh(comments);
                } else {
                    for (LiveComment comment : comments) {
                        mAdapter.addComment(comment);
                    }
                }
                mCommentCount += comments.size();
                mHandler.postDelayed(mPollTask, POLL_INTERVAL_MS);
            }

            @Override
            public void onFail(HNError error) {
                Logger.e("live comments of room " + mRoomId + ": " + error.code() + " " + error.msg());
                // A failure retries at the same interval and with the same offset, so no comment
                // is skipped.
                if (!isDestroyed()) {
                    mHandler.postDelayed(mPollTask, POLL_INTERVAL_MS);
                }
            }
        });
    }
}
