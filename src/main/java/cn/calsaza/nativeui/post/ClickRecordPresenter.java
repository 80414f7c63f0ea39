/*
 * Drives a tap-to-record voice widget. The first tap on the record image starts an MP3 recording,
 * a once-per-second ticker and the wave GIF. The second tap stops them, then either discards a
 * take shorter than three ticks or opens RecordPlayDialogFragment with its length. The ticker runs
 * on a pool thread: it bumps the second count and posts to a main-looper handler, which redraws
 * the counter or, at the 30-second cap, ends the take much as a stop tap does. initContentView has
 * to run first, since it creates the recorder, the handler and the views.
 */
package cn.calsaza.nativeui.post;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.calsaza.R;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.nativeui.common.concurrency.ScheduleThreadPoolManager;
import cn.calsaza.nativeui.common.event.EventOnIsPageCanSlide;
import cn.calsaza.nativeui.common.handler.HNWeakHandler;
import cn.calsaza.nativeui.post.record.RecordMp3Util;
import cn.calsaza.nativeui.post.widget.RecordPlayDialogFragment;
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;

import com.google.gson.Gson;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 点击录音，录音完成后弹窗显示
 */
public class ClickRecordPresenter extends BasePresenter {

    /**
     * The "what" value of the ticker's message; the handler ignores any other.
     */
    private static final int MSG_UPDATE_RECORD = 0x190;
    private static final int MAX_RECORD_TIME = 30; //30s

    //是否正在录音
    private boolean mIsRecording = false;
    //当前录音时长
    private static int mRecordTime;

    private final Activity mActivity;
    private final ViewGroup mParent;
    private RecordMp3Util mRecordInstance;

    private TextView mRecordTimeTV;
    private TextView mClickAndRecordTV;
    private ImageView mClickRecordIV;
    private GifDrawable mRecordWaveDrawable;

    private final boolean mIsDatingVoiceIntro;

    /**
     * Handle of the running ticker. Each start replaces it, and every stop path cancels it through
     * the pool manager.
     */
    private static ScheduledFuture mUpdateRecordScheduledFuture;

    //录制时长过短
    private String mRecordTimeTooShortModel;

    /**
     * Static because the static ticker reaches it. It is set only in initContentView, so that must
     * run before the first tick.
     */
    private static ClickRecordHandler mHandler;

    /**
     * mRecordTime is static too: this task increments it on a pool thread, while the main thread
     * reads and resets it. Scheduled with delay 0 and a 1-second period, the first tick is
     * immediate, so a start shows 1 at once, then 2 after one second, and so on.
     */
    private final static Runnable mUpdateRecordStateTask = new Runnable() {
        @Override
        public void run() {
            mRecordTime++;
            mHandler.sendEmptyMessage(MSG_UPDATE_RECORD);
        }
    };


    public ClickRecordPresenter(@NonNull Activity activity, @NonNull ViewGroup parent, boolean isDatingVoiceIntro) {
        this.mActivity = activity;
        this.mParent = parent;
        this.mIsDatingVoiceIntro = isDatingVoiceIntro;
        // Toast text for a too-short take; refreshText may replace it from the site config.
        this.mRecordTimeTooShortModel = mActivity.getString(R.string.toast_record_time_too_short);
    }

    @Override
    public View initContentView() {
        View presentView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_click_record, mParent, false);
        mRecordInstance = RecordMp3Util.getInstance(mActivity.getApplicationContext());
        // Bound to the main looper so handleMessage can touch views, even though the ticker posts
        // from a pool thread.
        mHandler = new ClickRecordHandler(Looper.getMainLooper(), this);

        initView(presentView);
        refreshText();
        return presentView;
    }

    @Override
    public void onDestroy() {
        // Drops queued ticks before cancelling the ticker and zeroing the count.
        mHandler.removeCallbacksAndMessages(null);
        ScheduleThreadPoolManager.getInstance().cancelTask(mUpdateRecordScheduledFuture);
        mRecordTime = 0;
    }

    private void initView(View rootView) {
        mRecordTimeTV = rootView.findViewById(R.id.tv_click_record_time);
        GifImageView gifImageView = rootView.findViewById(R.id.gif_record_wave);
        // The cast holds only if the layout gives the GifImageView a GIF drawable. The wave is
        // parked at once so it doesn't animate before a recording starts.
        mRecordWaveDrawable = (GifDrawable) gifImageView.getDrawable();
        initRecordWave();

        mClickRecordIV = rootView.findViewById(R.id.iv_click_record);
        mClickRecordIV.setOnClickListener(v -> {
            clickRecord();
        });
        mClickAndRecordTV = rootView.findViewById(R.id.tv_text_click_and_record);
    }

    private void refreshText() {
        if (mActivity == null) {
            return;
        }
        String siteConfigJson = MultiLanguageUtils.getMultiLanguageJson(mActivity);
        MultiLanguageTextResp multiLanguageText = new Gson().fromJson(siteConfigJson, MultiLanguageTextResp.class);
        TextSiteConfigResp textSiteConfig = multiLanguageText == null ? null : multiLanguageText.getSiteConfig();
        if (textSiteConfig == null) return;
        // Unlike the toast text, this prompt is blanked when the site config lacks it.
        mClickAndRecordTV.setText(textSiteConfig.getTextClickAndStartRecord() == null ? "" : textSiteConfig.getTextClickAndStartRecord());
        // Replaces the resource text only when the site config parsed and has the text.
        if (textSiteConfig.getTextRecordTimeTooShort() != null) {
            mRecordTimeTooShortModel = textSiteConfig.getTextRecordTimeTooShort();
        }
    }

    /**
     * 初始化录制状态 将录音波gif 定位到第6帧并停止
     */
    private void initRecordWave() {
        // Frame index 5 counts from zero.
        mRecordWaveDrawable.seekToFrame(5);
        mRecordWaveDrawable.stop();
    }

    /**
     * 点击录音
     */
    private void clickRecord() {
        // A second tap stops. The ticker is cancelled before the recorder stops, so no further
        // tick starts.
        if (mIsRecording) {  // 正在录制
            //让home viewpager可以滑动
            EventBus.getDefault().post(new EventOnIsPageCanSlide(true));
            ScheduleThreadPoolManager.getInstance().cancelTask(mUpdateRecordScheduledFuture);
            mIsRecording = false;
            mRecordInstance.stop();
            //录音波停止动画
            initRecordWave();
            // The count here is the number of ticks seen. Because the first tick comes at time
            // zero, 3 is reached two seconds in, so a stop before that deletes the file and shows
            // the toast.
            if (mRecordTime < 3) { // 时间太短
                Toast.makeText(mActivity, mRecordTimeTooShortModel, Toast.LENGTH_SHORT).show();
                mRecordInstance.deleteRecord();
                mRecordTime = 0;
                mClickRecordIV.setImageResource(R.drawable.img_record_default);
                mRecordTimeTV.setText(String.valueOf(mRecordTime));
                return;
            }
            // The length handed to the dialog is the tick count, not a measured file duration.
            RecordPlayDialogFragment.newInstance(mIsDatingVoiceIntro, mRecordTime)
                    .show(mActivity.getFragmentManager(), "clickRecordDialogFragment");
            mRecordTime = 0;
            mClickRecordIV.setImageResource(R.drawable.img_record_default);
            mRecordTimeTV.setText(String.valueOf(mRecordTime));
        } else {
            //让home viewpager不可以滑动
            EventBus.getDefault().post(new EventOnIsPageCanSlide(false));
            // A tick still running at the last stop may have counted after its reset.
            mRecordTime = 0;
            //开始录制
            mUpdateRecordScheduledFuture = ScheduleThreadPoolManager.getInstance().scheduleAtFixedRate(
                    mUpdateRecordStateTask,
                    0,
                    1,
                    TimeUnit.SECONDS);
            mIsRecording = true;
            mRecordInstance.startMp3Record();
            //录音波开始动画
            mRecordWaveDrawable.start();
            mClickRecordIV.setImageResource(R.drawable.img_record_pause);
        }
    }

    /**
     * 清除录制状态
     * 同时关闭录制功能
     */
    public void clearRecordStatus() {
        // Returns to idle from either state; only a take in progress is deleted, a kept one stays.
        // It posts no pager event.
        mRecordInstance.stop();
        if (mIsRecording) {
            mRecordInstance.deleteRecord();
        }
        mIsRecording = false;
        mRecordTime = 0;
        ScheduleThreadPoolManager.getInstance().cancelTask(mUpdateRecordScheduledFuture);
        //将录音波停止并定位到第六帧
        initRecordWave();
        mClickRecordIV.setImageResource(R.drawable.img_record_default);
        mRecordTimeTV.setText(String.valueOf(mRecordTime));
    }

    private static class ClickRecordHandler extends HNWeakHandler<ClickRecordPresenter> {
        ClickRecordHandler(Looper looper, ClickRecordPresenter clickRecordPresenter) {
            super(looper, clickRecordPresenter);
        }

        @Override
        protected void handleMessage(ClickRecordPresenter clickRecordPresenter, Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_RECORD:
                    // A tick queued before a stop changes nothing once idle.
                    if (!clickRecordPresenter.mIsRecording) break;
                    // With ticks starting at zero, the count reaches 30 about 29 seconds after the
                    // start. This tick then stops the recorder and ticker and opens the dialog
                    // with 30, without the short-take check.
                    if (mRecordTime >= MAX_RECORD_TIME) { //达到最大录音时长，终止录制
                        clickRecordPresenter.mRecordInstance.stop();
                        clickRecordPresenter.mIsRecording = false;
                        ScheduleThreadPoolManager.getInstance().cancelTask(mUpdateRecordScheduledFuture);
                        //弹窗显示录音
                        RecordPlayDialogFragment.newInstance(clickRecordPresenter.mIsDatingVoiceIntro, mRecordTime)
                                .show(clickRecordPresenter.mActivity.getFragmentManager(), "clickRecordDialogFragment");
                        //让home viewpager可以滑动
                        EventBus.getDefault().post(new EventOnIsPageCanSlide(true));
                        mRecordTime = 0;
                        clickRecordPresenter.initRecordWave();
                        clickRecordPresenter.mClickRecordIV.setImageResource(R.drawable.img_record_default);
                        clickRecordPresenter.mRecordTimeTV.setText(String.valueOf(mRecordTime));
                    } else {
                        //更新录音时长
                        clickRecordPresenter.mClickRecordIV.setImageResource(R.drawable.img_record_pause);
                        // The image is set back to pause on every tick while recording continues.
                        clickRecordPresenter.mRecordTimeTV.setText(String.valueOf(mRecordTime));
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
