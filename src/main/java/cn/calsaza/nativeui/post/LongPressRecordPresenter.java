/*
 * Builds a hold-to-record voice panel: a long press on the record button starts an MP3 recording
 * and a one-second repeating task, and lifting the finger ends the take. The pool-thread task adds
 * to the shared static count and posts a message to the static main-looper handler, which redraws
 * the seconds or, on reaching MAX_RECORD_TIME, ends the take itself. A finished take is announced
 * with EventOnRecordFinish and, on the voice-intro page, also uploaded, while a take of fewer than
 * three ticks is deleted. Page sliding is switched off through EventBus while recording and back
 * on when it stops. initContentView must run before any touch, since it creates the recorder, the
 * handler and the views.
 */
package cn.calsaza.nativeui.post;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.calsaza.R;
import cn.calsaza.function.util.AccountUtils;
import cn.calsaza.function.util.Logger;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.concurrency.ScheduleThreadPoolManager;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.event.EventOnIsPageCanSlide;
import cn.calsaza.nativeui.common.event.EventOnRecordFinish;
import cn.calsaza.nativeui.common.handler.HNWeakHandler;
import cn.calsaza.nativeui.helper.FileKit;
import cn.calsaza.nativeui.post.record.RecordMp3Util;
import cn.calsaza.nativeui.realm.HNUserInfo;
import cn.calsaza.nativeui.server.client.HNClientFactory;
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;

import com.google.gson.Gson;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class LongPressRecordPresenter extends BasePresenter {

    private static final String TAG = LongPressRecordPresenter.class.getSimpleName();
    /**
     * Marks a tick message; the handler ignores any other what value.
     */
    private static final int MSG_UPDATE_RECORD = 300;
    private static final int MAX_RECORD_TIME = 30;    // 最长录音时间 单位Second
    private final Activity mActivity;
    private final ViewGroup mParent;
    /**
     * Starts as the string resource and is replaced in refreshText when the site config supplies
     * its own text.
     */
    private String mRecordTimeTooShortModel;    // Toast "录音时间太短"

    /**
     * Static, so it is shared by every instance and by the static tick task; each tick adds one,
     * and every stop path sets it back to 0.
     */
    private static int mRecordTime = 0;    // 当前录音时长
    /**
     * Static and replaced by each initContentView, so ticks go to the handler of whichever
     * presenter inflated its view last.
     */
    private static  LongPressRecordHandler mHandler;

    private TextView mTapAndRecordTextTV;    // 点击并录音
    private TextView mRecordTimeTV;
    private ImageView mLongPressRecordIV;
    private RecordMp3Util mRecordInstance;

    private GifDrawable mRecordWaveDrawable;
    /**
     * Null until the first long press; the touch listener and the handler use its done state to
     * tell whether a take is still running.
     */
    private ScheduledFuture updateRecordScheduledFuture;

    private final boolean mIsDatingVoiceIntro;  // 录制的声音是否用于“我的声音”


    public LongPressRecordPresenter(Activity activity, ViewGroup parent, boolean isDatingVoiceIntro) {
        mActivity = activity;
        mParent = parent;
        mIsDatingVoiceIntro = isDatingVoiceIntro;

        mRecordTimeTooShortModel = activity.getString(R.string.toast_record_time_too_short);
    }

    @Override
    public View initContentView() {
        View rootView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_long_press_record, mParent, false);
        mRecordInstance = RecordMp3Util.getInstance(mActivity.getApplicationContext());
        // Bound to the main looper so tick handling can touch views; it must exist before the
        // first long press starts the task that posts to it.
        mHandler = new LongPressRecordHandler(Looper.getMainLooper(), this);
        initView(rootView);
        refreshText();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Drops queued ticks and stops the task so nothing reaches the views after teardown; the
        // shared count is reset for the next instance.
        mHandler.removeCallbacksAndMessages(null);
        ScheduleThreadPoolManager.getInstance().cancelTask(updateRecordScheduledFuture);
        mRecordTime = 0;
    }

    private void initView(View rootView) {
        mRecordTimeTV = rootView.findViewById(R.id.tv_long_press_record_time);
        mRecordWaveDrawable = (GifDrawable) ((GifImageView) rootView.findViewById(R.id.gif_record_wave)).getDrawable();
        initRecordWave();
        mLongPressRecordIV = rootView.findViewById(R.id.iv_long_press_record);

        mLongPressRecordIV.setOnLongClickListener(v -> {
            // 开始录音
            EventBus.getDefault().post(new EventOnIsPageCanSlide(false));
            // A tick still running at the last stop may have counted after its reset.
            mRecordTime = 0;
            // An initial delay of 0 fires the first tick at once, so the count is already 1 when
            // the take starts; after 2.5 s the ticks at 0, 1 and 2 s have made it 3.
            updateRecordScheduledFuture = ScheduleThreadPoolManager.getInstance()
                    .scheduleAtFixedRate(mUpdateRecordStateTask, 0, 1, TimeUnit.SECONDS);
            mRecordInstance.startMp3Record();
            mRecordWaveDrawable.start();
            mLongPressRecordIV.setImageResource(R.drawable.img_record_pause);
            return true;
        });

        // A release ends the take the long click started. With none running (a tap, or a release
        // after the auto-stop) it does nothing, so a reported take is not deleted.
        mLongPressRecordIV.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP
                    && updateRecordScheduledFuture != null && !updateRecordScheduledFuture.isDone()) {
                // 结束录音
                ScheduleThreadPoolManager.getInstance().cancelTask(updateRecordScheduledFuture);
                EventBus.getDefault().post(new EventOnIsPageCanSlide(true));
                mRecordInstance.stop();
                initRecordWave();
                // 如果录音时间太短 删除该条录音 Toast提示
                if (mRecordTime < 3) {
                    // The limit counts ticks, not elapsed time: released at 1.5 s, only the ticks
                    // at 0 and 1 s have run, the count is 2 and the file is removed.
                    Toast.makeText(mActivity, mRecordTimeTooShortModel, Toast.LENGTH_SHORT).show();
                    mRecordTime = 0;
                    mLongPressRecordIV.setImageResource(R.drawable.img_record_default);
                    mRecordTimeTV.setText(String.valueOf(mRecordTime));
                    mRecordInstance.deleteRecord();
                } else {
                    // 回调给发布页
                    EventBus.getDefault().post(
                            new EventOnRecordFinish(mRecordTime, mRecordInstance.getRecordFilePath()));
                    // The event above already carries the count and path read before this reset;
                    // showing 0 readies the panel for the next take.
                    mRecordTime = 0;
                    mLongPressRecordIV.setImageResource(R.drawable.img_record_default);
                    mRecordTimeTV.setText(String.valueOf(mRecordTime));
                    if (mIsDatingVoiceIntro) {    // 如果是在“我的声音”页面录制的声音 上传 “我的声音”接口
                        // The upload starts after the event is posted, so listeners receive the
                        // path first; the upload's outcome is only logged.
                        uploadDatingVoiceIntro(mRecordInstance.getRecordFilePath());
                    }
                }
            }
            // Returning false leaves the touch unconsumed, so the view still tracks the press and
            // can fire the long click.
            return false;
        });

        mTapAndRecordTextTV = rootView.findViewById(R.id.tv_text_tap_and_record);
    }

    /**
     * Overrides the default texts with the site config parsed from the stored multi-language JSON;
     * if the JSON parses to null or has no site config, both texts keep their layout and resource
     * values.
     */
    private void refreshText() {
        if (mActivity == null) return;

        String multiJson = MultiLanguageUtils.getMultiLanguageJson(mActivity);
        TextSiteConfigResp textSiteConfig = null;
        MultiLanguageTextResp multiLanguageTextResp = new Gson().fromJson(multiJson, MultiLanguageTextResp.class);
        if (multiLanguageTextResp != null) {
            textSiteConfig = multiLanguageTextResp.getSiteConfig();
        }
        if (textSiteConfig == null) {
            return;
        }

        // A null prompt clears the label instead of keeping the layout's text.
        mTapAndRecordTextTV.setText(
                textSiteConfig.getTextTapAndStartRecord() == null ? "" : textSiteConfig.getTextTapAndStartRecord()
        );
        // The toast text changes only for a non-null value, so otherwise the resource string
        // stays.
        if (textSiteConfig.getTextRecordTimeTooShort() != null) {
            mRecordTimeTooShortModel = textSiteConfig.getTextRecordTimeTooShort();
        }
    }

    /**
     * Runs tick messages on the main looper, where it reads the shared count and either redraws it
     * or ends the take.
     */
    private static class LongPressRecordHandler extends HNWeakHandler<LongPressRecordPresenter> {

        LongPressRecordHandler(Looper looper, LongPressRecordPresenter presenter) {
            super(looper, presenter);
        }

        @Override
        protected void handleMessage(LongPressRecordPresenter presenter, Message msg) {
            // A tick queued before a stop changes nothing once the take has ended.
            if (msg.what == MSG_UPDATE_RECORD && !presenter.updateRecordScheduledFuture.isDone()) {
                // The tick fired about 29 s after the start makes the count 30, so a take
                // auto-stops there; unlike a release, no minimum length applies and nothing is
                // deleted.
                if (mRecordTime >= MAX_RECORD_TIME) {
                    // 如果录制时间超过MAX_RECORD_TIME 结束录制
                    ScheduleThreadPoolManager.getInstance().cancelTask(presenter.updateRecordScheduledFuture);
                    EventBus.getDefault().post(new EventOnIsPageCanSlide(true));
                    presenter.mRecordInstance.stop();
                    presenter.initRecordWave();
                    EventBus.getDefault().post(new EventOnRecordFinish(mRecordTime, presenter.mRecordInstance.getRecordFilePath()));
                    mRecordTime = 0;
                    presenter.mLongPressRecordIV.setImageResource(R.drawable.img_record_default);
                    presenter.mRecordTimeTV.setText(String.valueOf(mRecordTime));
                    if (presenter.mIsDatingVoiceIntro) {    // 如果是在“我的声音”页面录制的声音 上传 “我的声音”接口
                        presenter.uploadDatingVoiceIntro(presenter.mRecordInstance.getRecordFilePath());
                    }
                } else {
                    // Set on every tick, so the pause icon stays shown for as long as the take
                    // runs.
                    presenter.mLongPressRecordIV.setImageResource(R.drawable.img_record_pause);
                    // 如果没超过最长录制时间 正常显示时间
                    presenter.mRecordTimeTV.setText(String.valueOf(mRecordTime));
                }
            }
        }
    }

    /**
     * Static and run on the pool thread, it only raises the count and hands off to the handler,
     * because Android views may only be changed on the main thread.
     */
    private static final Runnable mUpdateRecordStateTask = new Runnable() {
        @Override
        public void run() {
            mRecordTime += 1;
            mHandler.sendEmptyMessage(MSG_UPDATE_RECORD);
        }
    };

    /**
     * Returns the panel to idle without posting EventOnRecordFinish or deleting the recorded file;
     * the task is cancelled first so no later tick changes the count.
     */
    public void clearRecordStatus() {
        ScheduleThreadPoolManager.getInstance().cancelTask(updateRecordScheduledFuture);
        mRecordInstance.stop();
        initRecordWave();
        mRecordTime = 0;
        mLongPressRecordIV.setImageResource(R.drawable.img_record_default);
        mRecordTimeTV.setText(String.valueOf(mRecordTime));
    }

    private void initRecordWave() {
        // Rewinds the wave animation to a fixed frame and holds it there, the idle look shown
        // between takes.
        mRecordWaveDrawable.seekToFrame(5);
        mRecordWaveDrawable.stop();
    }

    /**
     * Reads the whole file into memory and sends it with the current user's id; a missing file or
     * no signed-in user returns silently, and Integer.parseInt throws if the id is not a decimal
     * number.
     */
    private void uploadDatingVoiceIntro(String recordFilePath) {
        byte[] bytes = FileKit.fileToStream(recordFilePath);
        if (bytes == null) return;

        HNUserInfo userInfo = AccountUtils.getHNUserInfo();
        if (userInfo == null) return;
        int userId = Integer.parseInt(userInfo.getUserId());

        new HNClientFactory().uploadDatingRecord(userId, bytes, new HNCallback<Void, HNError>() {
            @Override
            public void onFail(HNError err) {
                Logger.i(TAG + ", uploadDatingRecord failed, errCode:" + err.code() + "  errMsg:" + err.msg());
            }

            @Override
            public void onSuccess(Void aVoid) {
                Log.e(TAG, "post voice recommend  success");
            }
        });
    }
}
