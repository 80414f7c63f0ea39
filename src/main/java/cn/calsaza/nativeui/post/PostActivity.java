/*
 * Each of the four action views goes through PostActivityPermissionsDispatcher, and its request
 * method below runs once permission is granted, or a hint method when it is refused. Results come
 * back three ways, each into its own TextView: album and video picks through onActivityResult,
 * location through a callback, recordings through an EventBus event. The record panel is a pager
 * of two presenters built on first use. The page registers on EventBus in onCreate, and onDestroy
 * unregisters, tears down the presenters and stops the recorder.
 */
package cn.calsaza.nativeui.post;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.calsaza.R;
import cn.calsaza.function.helper.PermissionHelper;
import cn.calsaza.function.util.AccountUtils;
import cn.calsaza.nativeui.HNBaseActivity;
import cn.calsaza.nativeui.album.ChooseAlbumActivity;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.event.EventOnIsPageCanSlide;
import cn.calsaza.nativeui.common.event.EventOnRecordFinish;
import cn.calsaza.nativeui.post.record.RecordMp3Util;
import cn.calsaza.nativeui.post.video.Album;
import cn.calsaza.nativeui.post.video.SelectVideoActivity;
import cn.calsaza.nativeui.post.widget.SlideViewPager;
import cn.calsaza.uikit.common.helper.LocationHelper;
import cn.calsaza.uikit.model.LocationInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 发布页: image, location, record and video actions, each behind its permissions, showing what
 * each returned. The record panel pages between the long-press and the click recorder.
 */
public class PostActivity extends HNBaseActivity {
    /** Marks the voice-intro use ("我的声音"): a kept recording is also uploaded. */
    public static final String EXTRA_IS_DATING_VOICE_INTRO = "isDatingVoiceIntro";
    /** ChooseAlbumActivity.open's request code. */
    private static final int REQUEST_CHOOSE_ALBUM = 995;

    /**
     * Opens the page on its record panel (the web page's record action).
     */
    public static void open(Activity activity, boolean isDatingVoiceIntro) {
        // The flag is always put, even when false, which decides the check in onCreate.
        Intent intent = new Intent(activity, PostActivity.class);
        intent.putExtra(EXTRA_IS_DATING_VOICE_INTRO, isDatingVoiceIntro);
        activity.startActivity(intent);
    }

    private boolean mIsDatingVoiceIntro;
    private TextView mImageResultTV;
    private TextView mLocationResultTV;
    private TextView mRecordResultTV;
    private TextView mVideoResultTV;
    private SlideViewPager mRecordPager;
    private final List<BasePresenter> mRecordPresenters = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        EventBus.getDefault().register(this);
        // false when the page is started without the extra.
        mIsDatingVoiceIntro = getIntent().getBooleanExtra(EXTRA_IS_DATING_VOICE_INTRO, false);

        mImageResultTV = findViewById(R.id.tv_post_image_result);
        mLocationResultTV = findViewById(R.id.tv_post_location_result);
        mRecordResultTV = findViewById(R.id.tv_post_record_result);
        mVideoResultTV = findViewById(R.id.tv_post_video_result);
        mRecordPager = findViewById(R.id.vp_post_record);

        findViewById(R.id.tv_post_image).setOnClickListener(v ->
                PostActivityPermissionsDispatcher.requestImagePermissionWithPermissionCheck(this));
        findViewById(R.id.tv_post_location).setOnClickListener(v ->
                PostActivityPermissionsDispatcher.requestLocationPermissionWithPermissionCheck(this));
        findViewById(R.id.tv_post_record).setOnClickListener(v ->
                PostActivityPermissionsDispatcher.requestRecordPermissionWithPermissionCheck(this));
        findViewById(R.id.tv_post_video).setOnClickListener(v ->
                PostActivityPermissionsDispatcher.requestVideoPermissionWithPermissionCheck(this));

        // hasExtra, not the value: a start through open with false still goes straight to the
        // record panel, while a start without the extra does not.
        if (getIntent().hasExtra(EXTRA_IS_DATING_VOICE_INTRO)) {
            PostActivityPermissionsDispatcher.requestRecordPermissionWithPermissionCheck(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first means no record event lands on the page while it tears down.
        EventBus.getDefault().unregister(this);
        for (BasePresenter presenter : mRecordPresenters) {
            presenter.onDestroy();
        }
        // A take still running when the page goes is ended, so the microphone is released.
        RecordMp3Util.getInstance(this).stop();
        super.onDestroy();
    }

    void requestImagePermission() {
        // The chosen item comes back in onActivityResult, shown as its Uri text.
        ChooseAlbumActivity.open(this);
    }

    /** One fix through the configured map type's provider; no city check. */
    void requestLocationPermission() {
        // Success and failure both write the same view, so it shows whichever answer came last.
        new LocationHelper(this).startLocate(false, AccountUtils.getMapType(this), new HNCallback<LocationInfo, HNError>() {
            @Override
            public void onSuccess(LocationInfo info) {
                mLocationResultTV.setText(getString(R.string.format_post_location, info.getName(), info.getAddress()));
            }

            @Override
            public void onFail(HNError error) {
                mLocationResultTV.setText(error.msg());
            }
        }, null);
    }

    /** Shows the record panel, building its two recorders the first time. */
    void requestRecordPermission() {
        // The empty check keeps later taps from rebuilding: they only show the pager again, with
        // presenters and their state kept. List order is page order, 0 long-press and 1 click.
        if (mRecordPresenters.isEmpty()) {
            mRecordPresenters.add(new LongPressRecordPresenter(this, mRecordPager, mIsDatingVoiceIntro));
            mRecordPresenters.add(new ClickRecordPresenter(this, mRecordPager, mIsDatingVoiceIntro));
            List<View> pages = new ArrayList<>();
            for (BasePresenter presenter : mRecordPresenters) {
                pages.add(presenter.initContentView());
            }
            // Both page views are built once and kept in pages, so instantiateItem re-adds the
            // same View and destroyItem only detaches it; no page is ever recreated.
            mRecordPager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return pages.size();
                }

                @Override
                public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                    return view == object;
                }

                @NonNull
                @Override
                public Object instantiateItem(@NonNull ViewGroup container, int position) {
                    container.addView(pages.get(position));
                    return pages.get(position);
                }

                @Override
                public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                    container.removeView((View) object);
                }
            });
            // mShown starts at 0, the pager's first page. Moving from page 0 to 1 calls
            // clearRecordStatus on the long-press presenter, so a take there is stopped before the
            // click recorder is used.
            mRecordPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                private int mShown;

                /** Resets the panel of the page that was left. */
                @Override
                public void onPageSelected(int position) {
                    mRecordPresenters.get(mShown).clearRecordStatus();
                    mShown = position;
                }
            });
        }
        mRecordPager.setVisibility(View.VISIBLE);
    }

    void requestVideoPermission() {
        SelectVideoActivity.open(this);
    }

    /**
     * Never-ask-again and denied give the same hint for each permission, so both paths tell the
     * user the same thing.
     */
    void showImageNeverAskAgain() {
        PermissionHelper.showPermissionHint(this, R.string.permission_hint_post_image);
    }

    void showImageDenied() {
        PermissionHelper.showPermissionHint(this, R.string.permission_hint_post_image);
    }

    void showLocationPermissionNeverAskAgain() {
        PermissionHelper.showPermissionHint(this, R.string.permission_hint_post_location);
    }

    void showLocationPermissionDenied() {
        PermissionHelper.showPermissionHint(this, R.string.permission_hint_post_location);
    }

    void showRecordNeverAskAgain() {
        PermissionHelper.showPermissionHint(this, R.string.permission_hint_post_record);
    }

    void showRecordDenied() {
        PermissionHelper.showPermissionHint(this, R.string.permission_hint_post_record);
    }

    void showVideoPermissionNeverAskAgain() {
        PermissionHelper.showPermissionHint(this, R.string.permission_hint_post_video);
    }

    void showVideoPermissionDenied() {
        PermissionHelper.showPermissionHint(this, R.string.permission_hint_post_video);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding the dispatcher never learns the answer, and neither the request
        // methods nor the hints run.
        PostActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing Intent leaves the result views unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CHOOSE_ALBUM) {
            // getData may be null even with RESULT_OK; String.valueOf then shows "null".
            mImageResultTV.setText(String.valueOf(data.getData()));
        } else if (requestCode == SelectVideoActivity.REQUEST_CODE) {
            // The duration is divided by 1000 and truncated: 12750 shows as 12.
            Album video = data.getParcelableExtra(SelectVideoActivity.EXTRA_SELECT_VIDEO);
            mVideoResultTV.setText(getString(R.string.format_post_video,
                    video.getPath(), (int) (video.getVideoDuration() / 1000)));
        }
    }

    /**
     * MAIN delivery lets the event be posted from any thread while the TextView is still set on
     * the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordFinish(EventOnRecordFinish event) {
        mRecordResultTV.setText(getString(R.string.format_post_record,
                event.getSeconds(), event.getRecordFilePath()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIsPageCanSlide(EventOnIsPageCanSlide event) {
        // Whoever posts the event decides whether the record pager may be swiped.
        mRecordPager.setCanSlide(event.isCanSlide());
    }
}
