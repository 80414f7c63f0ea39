/*
 * Runs a one-to-one chat screen between the sending user and the target user that the starting
 * intent carries. On creation it requests both profiles and the chat info, builds the input
 * widgets and applies localized text. Then onPostCreate fetches an IM token for each side,
 * connects, and loads the first history page; older pages come in by pull-down refresh. Sent and
 * received messages come back as handler messages whose what code decides how each becomes an
 * adapter item, and the handler ignores them until the first history attempt has ended. Voice,
 * album, video and location input each run behind a runtime-permission request handled by
 * PermissionsDispatcher.
 */
package cn.calsaza.uikit.ui.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.calsaza.business.API;
import cn.calsaza.business.model.AppConfigModel;
import cn.calsaza.function.helper.PermissionHelper;
import cn.calsaza.function.util.AccountUtils;
import cn.calsaza.function.util.CommonUtil;
import cn.calsaza.function.util.FileCheckUtils;
import cn.calsaza.function.util.Logger;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.nativeui.HNBaseActivity;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.event.EventOnSelectFace;
import cn.calsaza.nativeui.common.handler.HNWeakHandler;
import cn.calsaza.nativeui.common.kumanIM.FileContent;
import cn.calsaza.nativeui.common.kumanIM.KMUserInfo;
import cn.calsaza.nativeui.common.kumanIM.KumanIMClient;
import cn.calsaza.nativeui.common.kumanIM.KumanMessage;
import cn.calsaza.nativeui.common.kumanIM.KumanMsgKit;
import cn.calsaza.nativeui.common.kumanIM.LinkContent;
import cn.calsaza.nativeui.common.kumanIM.LocationContent;
import cn.calsaza.nativeui.common.kumanIM.PrivateApplyMsg;
import cn.calsaza.nativeui.common.kumanIM.PrivateAudioMsg;
import cn.calsaza.nativeui.common.kumanIM.PrivateImageMsg;
import cn.calsaza.nativeui.common.kumanIM.PrivateLinkMsg;
import cn.calsaza.nativeui.common.kumanIM.PrivateLocationMsg;
import cn.calsaza.nativeui.common.kumanIM.PrivateRecFriendMsg;
import cn.calsaza.nativeui.common.kumanIM.PrivateTextMsg;
import cn.calsaza.nativeui.common.kumanIM.PrivateVideoMsg;
import cn.calsaza.nativeui.common.kumanIM.RecFriendContent;
import cn.calsaza.nativeui.map.BaiduMapActivity;
import cn.calsaza.nativeui.map.GaoDeMapActivity;
import cn.calsaza.nativeui.map.GoogleMapActivity;
import cn.calsaza.nativeui.post.face.Face;
import cn.calsaza.nativeui.post.face.FaceView;
import cn.calsaza.nativeui.post.video.Album;
import cn.calsaza.nativeui.post.video.SelectVideoActivity;
import cn.calsaza.nativeui.server.client.HNChatClientFactory;
import cn.calsaza.nativeui.server.client.HNClientFactory;
import cn.calsaza.nativeui.server.resp.ChatInfoResp;
import cn.calsaza.nativeui.server.resp.HNTokenResp;
import cn.calsaza.nativeui.server.resp.HNUserInfoResp;
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.nativeui.server.resp.PageKMHistoryPrivateMsgResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.nativeui.server.task.RequestChatImageTask;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.LoadActivity;
import cn.calsaza.uikit.ui.chat.adapter.ChatAdapter;
import cn.calsaza.uikit.ui.chat.helper.ParseChatMsgHelper;
import cn.calsaza.uikit.ui.chat.helper.VoiceHelper;
import cn.calsaza.uikit.ui.chat.model.ApplyChatContent;
import cn.calsaza.uikit.ui.chat.model.AudioChatContent;
import cn.calsaza.uikit.ui.chat.model.ChatContent;
import cn.calsaza.uikit.ui.chat.model.HNChatMsg;
import cn.calsaza.uikit.ui.chat.model.ImageChatContent;
import cn.calsaza.uikit.ui.chat.model.LinkChatContent;
import cn.calsaza.uikit.ui.chat.model.LocationChatContent;
import cn.calsaza.uikit.ui.chat.model.RecFriendChatContent;
import cn.calsaza.uikit.ui.chat.model.TextChatContent;
import cn.calsaza.uikit.ui.chat.model.VideoChatContent;
import cn.calsaza.uikit.ui.chat.widget.FaceChatEditText;
import cn.calsaza.uiplatform.headview.CustomHeadView;
import cn.jzvd.JzvdStd;

import com.alibaba.fastjson.JSON;
import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * 聊天页
 */
@RuntimePermissions
public class KumanChatActivity extends HNBaseActivity {

    private static final String TAG = "KumanChatActivity";

    /**
     * Intent extra keys written by open and read back in initData; both values are parcelable
     * KMUserInfo objects.
     */
    private static final String EXTRA_SEND_USER_INFO = "cn.calsaza.uikit.ui.chat.sendUser";

    private static final String EXTRA_TARGET_USER_INFO = "cn.calsaza.uikit.ui.chat.replyUser";

    /**
     * Request kinds for the shared storage permission: requestStoragePermission reads mStorageType
     * and opens the album picker for TYPE_OPEN_ALBUM or the video picker for TYPE_SELECT_VIDEO.
     */
    private static final int TYPE_OPEN_ALBUM = 0x01;
    private static final int TYPE_SELECT_VIDEO = 0x02;

    /**
     * Limits ints annotated with it to the two storage request kinds; with SOURCE retention the
     * check exists only at build time and is not kept at run time.
     */
    @IntDef({TYPE_OPEN_ALBUM, TYPE_SELECT_VIDEO})
    @Retention(RetentionPolicy.SOURCE)
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public @interface StorageType {
    }

    /**
     * One static handler, recreated in each onCreate and registered with KumanMsgKit; it carries
     * IM events, the voice timer, the hint tasks and the fallback recorder start, so onDestroy can
     * clear all of them with one call.
     */
    private static ChatHandler mHandler;

    /**
     * Accept-request bar; a recent incoming apply in history or a live apply message shows it, and
     * accepting, closing or a confirmed friendship hides it.
     */
    RelativeLayout mApplyFriendLayout;

    /**
     * Filled asynchronously by requestChatInfo and handed to the more dialog; it stays null until
     * that reply arrives, and stays null if the request fails.
     */
    private ChatInfoResp mChatInfo;

    private RecyclerView mChatRecycler;
    private FaceChatEditText mTypeET;
    private ScrollView mTypeScroll;
    private XRefreshView mRefreshLayout;
    private ChatAdapter mChatAdapter;
    private CheckBox mVoiceKeyboardCheck; // 语音键盘
    private CheckBox mAddCheck;
    private TableLayout mFuncLayout;
    /**
     * Add-friend banner; verifyFriendShip shows it for non-friends or when the check fails, and a
     * click opens a web page for the target user.
     */
    private FrameLayout mAddFriendLayout;

    private ImageView mVoiceSlideTopHintIV; // 上移取消发送语音
    private ImageView mVoiceLoosenFingersHintIV; // 松开手指取消发送语音
    private ImageView mVoiceTooShortHintIV; // 录音时间过短提示

    private TextView mTargetNameTV;
    private TextView mTapVoiceTV;
    private TextView mAddFriendTV;
    private TextView mAgreeApplyTV;
    private TextView mApplyAddFriendTV;
    private TextView mPicTV;
    private TextView mLocationTV;
    private TextView mCaptureTV;
    private TextView mRecommendFriendTV;

    /**
     * Set by the long click or by mAutoRecordTask when recording starts and cleared on release;
     * the duration timer stops once it is false, and on ACTION_UP it chooses between the too-short
     * branch and the send/cancel branch.
     */
    private boolean mIsRecord = false;
    /**
     * True from ACTION_DOWN until release; the delayed slide hint and the fallback recorder start
     * act only while it is still set.
     */
    private boolean mIsShowVoiceHint = false;
    private boolean mIsCancelVoice = false; // 是否上移取消发送

    private int mVoiceDuration = 0; // 语音时长
    private VoiceHelper mVoiceHelper;
    private boolean mIsPullMsg = false; // 是否拉取了历史消息
    /**
     * Read by reorganizeHistoryMsgList before it shows the accept bar; set by verifyFriendShip and
     * by a successful accept.
     */
    private boolean mIsFriend = false; // 是否是好友

    private KMUserInfo mSendUser; // 发送方
    private KMUserInfo mTargetUser; // 接受方
    /**
     * Both tokens are captured in requestTokenAndConnect and passed to every history page request,
     * including later pull-down pages.
     */
    private String mSendToken; // 发送方IM token
    private String mTargetToken; // 接受方IM token
    /**
     * Set from the profile replies in requestChatInfo; items built from history or events before
     * those replies arrive get null avatars.
     */
    private String mSendAvatar; // 发送方头像
    private String mTargetAvatar; // 接受方头像

    /**
     * 当前页码
     */
    private int mCurrentPage = 1;
    /**
     * 总页数
     */
    private int mTotalPage;
    /**
     * Reused buffer that holds only the last parsed history page; it is cleared before each page
     * is filled, so the adapter receives just that page's items.
     */
    private final List<HNChatMsg> mPageHistoryMsgList = new ArrayList<>();

    /**
     * Same object as this, set in onCreate and used where lambdas and inner listeners need an
     * Activity.
     */
    Activity mActivity;

    /**
     * clientFactory serves chat info and user profiles; chatClientFactory serves tokens, history
     * pages, the friendship check and add-friend.
     */
    private HNClientFactory clientFactory = new HNClientFactory();
    private HNChatClientFactory chatClientFactory = new HNChatClientFactory();

    /**
     * Hides the too-short hint; posted 300 ms after a press that was released before recording
     * started.
     */
    private final Runnable mVoiceTooShortTask = new Runnable() {
        @Override
        public void run() {
            mVoiceTooShortHintIV.setVisibility(View.GONE);
        }
    };
    /**
     * Posted 200 ms after ACTION_DOWN; the flag check keeps the hint hidden once the finger is
     * already up.
     */
    private final Runnable mSlideTopHintTask = new Runnable() {
        @Override
        public void run() {
            if (mIsShowVoiceHint) {
                mVoiceSlideTopHintIV.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Posted once when recording starts, then reposts itself every second and adds one per run.
     * The first run is immediate, so the count rounds up: a 3.5 s recording runs at 0, 1, 2 and 3
     * s and sends a duration of 4. The ACTION_UP branch removes the pending run.
     */
    private final Runnable mVoiceTimerTask = new Runnable() {
        @Override
        public void run() {
            if (!mIsRecord) {
                return;
            }

            mVoiceDuration++;
            // 每秒累计一次录音时长
            mHandler.postDelayed(mVoiceTimerTask, 1000);
        }
    };

    /**
     * This is a fallback for a held press. After 1.5 s, if the finger is still down and the long
     * click has not already set mIsRecord, it starts the recorder and the duration timer as the
     * long click does.
     */
    private final Runnable mAutoRecordTask = () -> {
        // A long click that already started recording wins, so the recorder is not started a
        // second time.
        if (mIsRecord) {
            return;
        }
        // Starts recording only if the finger is still down; a release clears this flag and also
        // removes this task.
        if (mIsShowVoiceHint) {
            mIsRecord = true;
            mVoiceHelper.start();
            mHandler.post(mVoiceTimerTask);
        }
    };

    /**
     * Hint texts are loaded from resources in onCreate, and refreshText may replace them with
     * multi-language text; the dialogs and toasts read whichever value is current.
     */
    private String mRecordPermissionHintModel;
    private String mLocationPermissionHintModel;
    private String mStoragePermissionHintModel;
    String mAddFriendSuccessHintModel;
    String mAddFriendFailHintModel;
    private String mInUploadVideoModel;
    private String mVideoTooLargeHintModel;

    /**
     * Path returned by the image task, stored and sent at once; mVoicePath likewise takes the
     * recorder's file path at release.
     */
    private String mImagePath;
    private String mVoicePath;
    private String mTinyImagePath;
    /**
     * 获取图片1 还是获取视频2
     */
    @StorageType
    private int mStorageType;

    /**
     * With recording and storage granted, it checks the voice/keyboard box and swaps the text
     * input for the press-to-talk button.
     */
    @NeedsPermission(value = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void requestRecordPermission() {
        mVoiceKeyboardCheck.setChecked(true);
        mTapVoiceTV.setVisibility(View.VISIBLE);
        mTypeScroll.setVisibility(View.GONE);
    }

    /**
     * A denial and a never-ask-again answer both show the same dialog with the record hint text.
     */
    @OnPermissionDenied(value = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRecordDenied() {
        PermissionHelper.showPermissionDialog(this, mRecordPermissionHintModel);
    }

    @OnNeverAskAgain(value = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRecordNeverAskAgain() {
        PermissionHelper.showPermissionDialog(this, mRecordPermissionHintModel);
    }

    /**
     * Picks the picker from mStorageType, which the tapped panel item set just before the request;
     * 111 is the request code onActivityResult matches for the album result.
     */
    @NeedsPermission(value = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void requestStoragePermission() {
        switch (mStorageType) {
            case TYPE_OPEN_ALBUM:
                CommonUtil.openAlbum(mActivity, 111);
                break;
            case TYPE_SELECT_VIDEO:
                SelectVideoActivity.open(mActivity);
                break;
            default:
                break;
        }
    }

    /**
     * As with recording, both denial paths show the one storage hint dialog.
     */
    @OnPermissionDenied(value = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showStoragePermissionDenied() {
        PermissionHelper.showPermissionDialog(this, mStoragePermissionHintModel);
    }

    @OnNeverAskAgain(value = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showStoragePermissionNeverAskAgain() {
        PermissionHelper.showPermissionDialog(this, mStoragePermissionHintModel);
    }

    /**
     * Chooses the location-sending screen from the app config's map type, using "baidu" when there
     * is no config; any value other than the three listed opens nothing.
     */
    @NeedsPermission(value = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void requestLocationPermission() {
        AppConfigModel configModel = AccountUtils.getAppConfigs(getApplicationContext());
        String mapType = configModel == null ? "baidu" : configModel.getCurrentMapType();

        if("baidu".equals(mapType)){
            BaiduSendLocationActivity.open(this);
        }else if("amap".equals(mapType)){
            AMapSendLocationActivity.open(this);
        }else if("google".equals(mapType)){
            GoogleSendLocationActivity.open(this);
        }
    }

    /**
     * Both location denial paths show the location hint dialog.
     */
    @OnPermissionDenied(value = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showLocationPermissionDenied() {
        PermissionHelper.showPermissionDialog(this, mLocationPermissionHintModel);
    }

    @OnNeverAskAgain(value = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showLocationPermissionNeverAskAgain() {
        PermissionHelper.showPermissionDialog(this, mLocationPermissionHintModel);
    }

    /**
     * Hands the result to the PermissionsDispatcher companion class, which then calls the matching
     * granted, denied or never-ask-again method above.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        KumanChatActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Starts the chat with both users as extras; a null activity is ignored and nothing starts.
     */
    public static void open(Activity activity, KMUserInfo sendUser, KMUserInfo replyUser) {

        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, KumanChatActivity.class);
        intent.putExtra(EXTRA_SEND_USER_INFO, sendUser);
        intent.putExtra(EXTRA_TARGET_USER_INFO, replyUser);
        activity.startActivity(intent);
    }

    /**
     * Order matters: the layout must be set before initView looks up views, the handler must exist
     * before initView's listeners post to it, and refreshText runs last because it writes into
     * views that initView found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the unregister in onDestroy; onSelectFace receives face picks through it.
        EventBus.getDefault().register(this);

        mRecordPermissionHintModel = getString(R.string.permission_hint_record);
        mLocationPermissionHintModel = getString(R.string.permission_hint_location);
        mStoragePermissionHintModel = getString(R.string.permission_hint_write_storage);
        mAddFriendSuccessHintModel = getString(R.string.add_friend_success);
        mAddFriendFailHintModel = getString(R.string.add_friend_fail);
        mInUploadVideoModel = getString(R.string.toast_uploading_video);
        mVideoTooLargeHintModel = getString(R.string.video_too_large);

        mActivity = this;
        setContentView(R.layout.activity_chat);

        // Bound to the main looper, so IM events delivered through the handler touch views on the
        // UI thread.
        mHandler = new ChatHandler(Looper.getMainLooper(), this);
        KumanMsgKit.addEventHandler(mHandler);

        initData();
        initView();

        refreshText();
    }

    /**
     * Clears every pending handler task (voice timer, hints, fallback recorder, queued IM events),
     * detaches the handler from KumanMsgKit and disconnects the IM session; the push status flag
     * records whether the disconnect succeeded.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        mHandler.removeCallbacksAndMessages(null);
        KumanMsgKit.removeEventHandler(mHandler);
        KumanMsgKit.disconnect(new KumanIMClient.StatusListener() {
            @Override
            public void onSuccess(Object data) {
                AccountUtils.updatePushStatus(getApplicationContext(), true);
            }

            @Override
            public void onFail(int code, String msg) {
                AccountUtils.updatePushStatus(getApplicationContext(), false);
            }
        });
    }

    /**
     * Runs after onCreate, so the views and the voice helper exist before the token chain can
     * deliver history or events; the token/connect chain and the friendship check start side by
     * side.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        mVoiceHelper = VoiceHelper.get(getApplicationContext());

        requestTokenAndConnect(mSendUser.getUserId(), mTargetUser.getUserId());

        verifyFriendShip(mSendUser.getUserId(), mTargetUser.getUserId());
    }

    /**
     * Reads both users from the extras and starts the profile and chat-info requests; with no
     * intent it returns before reading either user.
     */
    private void initData() {

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        mSendUser = intent.getParcelableExtra(EXTRA_SEND_USER_INFO);
        mTargetUser = intent.getParcelableExtra(EXTRA_TARGET_USER_INFO);

        requestChatInfo();
    }

    private void initView() {

        RelativeLayout rlRoot = findViewById(R.id.layout_root);
        // Top padding equal to the status bar height keeps the content below the status bar.
        int statusHeight = super.getStatusBarHeight();
        rlRoot.setPadding(0, statusHeight, 0, 0);

        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(v -> finish());

        mTargetNameTV = findViewById(R.id.tv_username);

        ImageView ivMore = findViewById(R.id.iv_more);
        ivMore.setOnClickListener(v -> {
            // mChatInfo may still be null here if the chat-info request has not replied.
            ChatMoreDialogFragment.newInstance(mChatInfo).show(getFragmentManager(), "chatMore");
        });

        mVoiceKeyboardCheck = findViewById(R.id.check_voice_keyboard);
        // Any change closes the function panel. A check is undone at once and handed to the
        // permission request, whose granted callback shows the voice button; an uncheck brings the
        // text input back.
        mVoiceKeyboardCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mFuncLayout.setVisibility(View.GONE); // 关闭功能面板
            if (isChecked) {
                mVoiceKeyboardCheck.setChecked(false);
                KumanChatActivityPermissionsDispatcher.requestRecordPermissionWithPermissionCheck(this);
            } else {
                mTypeScroll.setVisibility(View.VISIBLE);
                mTapVoiceTV.setVisibility(View.GONE);
            }
        });

        mTypeET = findViewById(R.id.et_type);
        // Returning false keeps the edit text's normal touch handling; a press only adds a scroll
        // to the newest item.
        mTypeET.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                scrollToChatBottom();
            }
            return false;
        });
        mTypeET.setOnClickListener(v -> mAddCheck.setChecked(false));
        // These flags keep the IME from taking over the screen in landscape and make its action
        // key a send key.
        mTypeET.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN
                | EditorInfo.IME_ACTION_SEND);
        // Empty input is not sent; non-empty text goes to KumanMsgKit, and the box is cleared only
        // when the handler later gets the sent-text event (what 11).
        mTypeET.setOnEditorActionListener((v, actionId, event) -> {
            if (EditorInfo.IME_ACTION_SEND == actionId) {
                String msg = mTypeET.getText().toString();
                if (TextUtils.isEmpty(msg)) {
                    Logger.i(TAG + ", 发送内容为空");
                    return false;
                }
                KumanMsgKit.sendText(msg);
                Logger.i(TAG + ", 消息发送中");
            }
            return false;
        });

        mTypeScroll = findViewById(R.id.scroll_type);

        mTapVoiceTV = findViewById(R.id.tv_tap_and_speak);
        // Press-to-talk gesture: down schedules the slide hint at 200 ms and the fallback recorder
        // at 1.5 s, the long click usually starts recording sooner, move toggles cancel, and up
        // sends, cancels or flashes the too-short hint.
        mTapVoiceTV.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    mIsShowVoiceHint = true;
                    mHandler.postDelayed(mSlideTopHintTask, 200);
                    mHandler.postDelayed(mAutoRecordTask, 1500);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Y is relative to the button's top, so a finger more than 100 px above the
                    // button marks the recording for cancel; moving back below that clears the
                    // mark.
                    boolean isMoveTop = event.getY() < -100.0f;
                    if (isMoveTop) {
                        mIsCancelVoice = true;
                        hideAllVoiceHint();
                        mVoiceLoosenFingersHintIV.setVisibility(View.VISIBLE);
                    } else {
                        mIsCancelVoice = false;
                        hideAllVoiceHint();
                        mVoiceSlideTopHintIV.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    hideAllVoiceHint();
                    // A release drops this press's pending fallback start and the timer's next
                    // tick, so neither runs on into the next press.
                    mHandler.removeCallbacks(mAutoRecordTask);
                    mHandler.removeCallbacks(mVoiceTimerTask);
                    // This is a release before recording began: the "too short" hint flashes for
                    // 300 ms.
                    if (!mIsRecord) {
                        mIsShowVoiceHint = false;
                        mHandler.removeCallbacks(mSlideTopHintTask);
                        mVoiceTooShortHintIV.setVisibility(View.VISIBLE);
                        mHandler.postDelayed(mVoiceTooShortTask, 300);

                        break;
                    } else {
                        // Flags are reset before the recording is stopped, and the recorder is
                        // stopped before its file path and counted duration are sent.
                        mIsRecord = false;
                        mIsShowVoiceHint = false;
                        mHandler.removeCallbacks(mSlideTopHintTask);
                        if (!mIsCancelVoice) {
                            Logger.i(TAG + ", 发送语音");
                            mVoiceHelper.stop();
                            mVoicePath = mVoiceHelper.getRecordFilePath();
                            KumanMsgKit.sendVoice(mVoicePath, mVoiceDuration);
                        } else {
                            Logger.i(TAG + ", 语音发送取消");
                            mVoiceHelper.stop();
                            mVoiceHelper.deleteRecord();
                        }
                        // Cancel state and the duration go back to zero so the next press starts
                        // fresh.
                        mIsCancelVoice = false;
                        mVoiceDuration = 0;
                        hideAllVoiceHint();
                    }
                    break;
                }
                default:
                    break;
            }
            return false;
        });
        // Starts recording after the platform's long-press delay; setting mIsRecord here makes
        // mAutoRecordTask return early if it fires later.
        mTapVoiceTV.setOnLongClickListener(v -> {
            Logger.i(TAG + ", 开始录音");
            mIsRecord = true;
            mVoiceHelper.start();
            mHandler.post(mVoiceTimerTask);
            return false;
        });
        ImageView ivFace = findViewById(R.id.iv_face);
        // Pressing the face icon closes the keyboard and both other panels, so they are not left
        // open next to the face panel.
        ivFace.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                closeSoftKeyboard(mTypeET);
                mAddCheck.setChecked(false);
                mVoiceKeyboardCheck.setChecked(false);
            }
            return false;
        });
        mAddCheck = findViewById(R.id.check_add);
        // The click closes the keyboard; the checked state alone decides whether the function
        // panel shows.
        mAddCheck.setOnClickListener(v -> closeSoftKeyboard());
        mAddCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mFuncLayout.setVisibility(View.VISIBLE);
            } else {
                mFuncLayout.setVisibility(View.GONE);
            }
        });

        mChatRecycler = findViewById(R.id.recycler_chat);
        // Vertical, top-to-bottom list; history is reversed before it is added, and new messages
        // go at the end.
        mChatRecycler.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        mChatAdapter = new ChatAdapter(getApplicationContext());
        mChatRecycler.setAdapter(mChatAdapter);

        mChatAdapter.setOnClickMsgListener(new ChatAdapter.OnClickMsgListener() {
            @Override
            public void onViewImageFile(String fileUrl) {
                ViewLargeImageDialogFragment viewLargeImageDialogFragment =
                        ViewLargeImageDialogFragment.newInstance(fileUrl);
                viewLargeImageDialogFragment.show(getFragmentManager(), "ViewLargeImageDialogFragment");
            }

            @Override
            public void onViewVideo(String videoUrl) {
                // Plays the video fullscreen with an empty title.
                JzvdStd.startFullscreenDirectly(mActivity, JzvdStd.class, videoUrl, "");
            }

            @Override
            public void onClickLocation(LocationChatContent content) {
                AppConfigModel configModel = AccountUtils.getAppConfigs(getApplicationContext());
                String mapType = configModel == null ? "baidu" : configModel.getCurrentMapType();

                if ("baidu".equals(mapType)) {
                    BaiduMapActivity.open(KumanChatActivity.this,
                            content == null ? "" : content.getLatitude(),
                            content == null ? "" : content.getLongitude(),
                            content == null ? "" : content.getLocationName(),
                            content == null ? "" : content.getLocationAddress());
                } else if ("google".equals(mapType)) {
                    GoogleMapActivity.open(mActivity,
                            content == null ? "" : content.getLatitude(),
                            content == null ? "" : content.getLongitude(),
                            content == null ? "" : content.getLocationName(),
                            content == null ? "" : content.getLocationAddress());
                } else if ("amap".equals(mapType)) {
                    GaoDeMapActivity.open(mActivity,
                            content == null ? "" : content.getLatitude(),
                            content == null ? "" : content.getLongitude(),
                            content == null ? "" : content.getLocationName(),
                            content == null ? "" : content.getLocationAddress());
                }
            }

            @Override
            public void onClickLink(String url) {
                // Empty links are ignored.
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                LoadActivity.open(KumanChatActivity.this, url);
            }

            @Override
            public void onClickFriendCard(RecFriendChatContent content) {
            }
        });

        mRefreshLayout = findViewById(R.id.refreshLayout);
        // Only pull-down loads history. The request asks for the page after the last one loaded,
        // and mCurrentPage advances only when that page succeeds, so a failed pull asks for the
        // same page again.
        mRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                Logger.i(TAG + ", 加载更多消息 currentPage=" + mCurrentPage);
                if (!isPullDown) {
                    return;
                }
                String sendUserId = mSendUser.getUserId();
                String targetUserId = mTargetUser.getUserId();
                if (TextUtils.isEmpty(sendUserId) || TextUtils.isEmpty(targetUserId)) {
                    return;
                }

                pullMoreHistoryPrivateMsgList(mCurrentPage + 1, sendUserId, mSendToken, mTargetToken);
            }
        });

        mFuncLayout = findViewById(R.id.layout_func);
        mPicTV = findViewById(R.id.tv_pic);
        // mStorageType must be set before the permission request, because the granted callback
        // reads it to choose the picker; the capture item does the same with TYPE_SELECT_VIDEO.
        mPicTV.setOnClickListener(v -> {
            mStorageType = TYPE_OPEN_ALBUM;
            KumanChatActivityPermissionsDispatcher.requestStoragePermissionWithPermissionCheck(this);
        });
        mCaptureTV = findViewById(R.id.tv_capture);
        mCaptureTV.setOnClickListener(v -> {
            mStorageType = TYPE_SELECT_VIDEO;
            KumanChatActivityPermissionsDispatcher.requestStoragePermissionWithPermissionCheck(this);
        });
        mLocationTV = findViewById(R.id.tv_location);
        mLocationTV.setOnClickListener(v -> KumanChatActivityPermissionsDispatcher.requestLocationPermissionWithPermissionCheck(this));

        mRecommendFriendTV = findViewById(R.id.tv_recommend_friend);
        // Opens the recommend screen with the sender's id and name; the name is filled in by the
        // profile reply in requestChatInfo.
        mRecommendFriendTV.setOnClickListener(
                v -> RecommendFriendActivity.open(this, mSendUser.getUserId(), mSendUser.getName()));

        FaceView faceView = findViewById(R.id.faceView);
        faceView.setFaceView(ivFace);
        faceView.setHideToggle(mTypeET);
        faceView.setHideToggle(mAddCheck);
        faceView.setHideToggle(mFuncLayout);
        faceView.setHideToggle(mVoiceKeyboardCheck);

        mVoiceSlideTopHintIV = findViewById(R.id.iv_slide_top_hint);
        mVoiceLoosenFingersHintIV = findViewById(R.id.iv_loosen_fingers_hint);
        mVoiceTooShortHintIV = findViewById(R.id.iv_voice_too_short_hint);

        mAddFriendLayout = findViewById(R.id.layout_add_friend);
        // Opens a web page whose URL is built from the API base URL and the target user's id.
        mAddFriendLayout.setOnClickListener(
                v -> LoadActivity.open(this,
                        API.getInstance().getBaseUrl() + "u/im/f_test-" + mTargetUser.getUserId() + ".html"));

        mAddFriendTV = findViewById(R.id.tv_add_friend);

        mApplyFriendLayout = findViewById(R.id.layout_apply_friend);
        mApplyAddFriendTV = findViewById(R.id.tv_apply_add_friend);
        mAgreeApplyTV = findViewById(R.id.tv_agree);
        // On success the friendship is recorded, the accept bar hidden and the returned content
        // appended as a sent item; a failure only logs.
        mAgreeApplyTV.setOnClickListener(
                v -> chatClientFactory.addFriend(mSendUser.getUserId(), mTargetUser.getUserId(),
                        new HNCallback<ApplyChatContent, HNError>() {
                            @Override
                            public void onSuccess(ApplyChatContent content) {
                                mIsFriend = true;
                                mApplyFriendLayout.setVisibility(View.GONE);

                                mChatAdapter.addChat(new HNChatMsg(32, content));
                            }

                            @Override
                            public void onFail(HNError error) {
                                mIsFriend = false;

                                Logger.i(TAG + ", addFriend fail code=" + error.code() + ", msg=" + error.msg());
                            }
                        }));

        ImageView ivCloseApply = findViewById(R.id.iv_close_apply);
        // Close only hides the bar; mIsFriend stays as it was.
        ivCloseApply.setOnClickListener(v -> mApplyFriendLayout.setVisibility(View.GONE));
    }

    /**
     * Overrides on-screen labels and hint texts with the stored multi-language JSON; if that JSON
     * has no site config, the resource strings set in onCreate stay. It writes into views, so it
     * must run after initView.
     */
    public void refreshText() {
        String multiLanguage = MultiLanguageUtils.getMultiLanguageJson(getApplicationContext());
        MultiLanguageTextResp resp = new Gson().fromJson(multiLanguage, MultiLanguageTextResp.class);
        TextSiteConfigResp textInfo = resp == null ? null : resp.getSiteConfig();
        if (textInfo == null) {
            return;
        }

        mTypeET.setHint(textInfo.getTextTypeSomething());
        mPicTV.setText(textInfo.getTextImage());
        mTapVoiceTV.setText(textInfo.getTextTapAndSpeak());

        mRecordPermissionHintModel = textInfo.getTextRecordPermission();
        mLocationPermissionHintModel = textInfo.getTextLocationPermission();
        mStoragePermissionHintModel = textInfo.getTextWriteStoragePermission();
        mInUploadVideoModel = textInfo.getTextInUploadVideo();
        mVideoTooLargeHintModel = textInfo.getTextVideoTooLarge();

        mAgreeApplyTV.setText(textInfo.getTextAgree());
        mApplyAddFriendTV.setText(textInfo.getTextApplyAddFriend());
        mAddFriendTV.setText(textInfo.getTextAddFriend());
        mChatAdapter.refreshText(textInfo.getTextApplyMsg());
        mLocationTV.setText(textInfo.getTextLocation());
        mCaptureTV.setText(textInfo.getTextCaptureAndShot());
        mRecommendFriendTV.setText(textInfo.getTextRecommendFriend());

        mAddFriendSuccessHintModel = textInfo.getTextAddFriendSuccess();
        mAddFriendFailHintModel = textInfo.getTextAddFriendFailed();
    }

    /**
     * Turns on pull-down only, because older pages come from the top; pull-up load stays off in
     * this and disableRefresh. A new header view is set on each call.
     */
    private void enableRefresh() {
        mRefreshLayout.setCustomHeaderView(new CustomHeadView(this));
        // 开启/关闭下拉刷新
        mRefreshLayout.setPullRefreshEnable(true);
        // 开启/关闭上拉加载更多
        mRefreshLayout.setPullLoadEnable(false);
        mRefreshLayout.setMoveFootWhenDisablePullLoadMore(false);

        mRefreshLayout.setEnabled(true);
    }

    /**
     * Also stops a running refresh so the header does not stay open once there is nothing more to
     * load.
     */
    private void disableRefresh() {
        mRefreshLayout.setPullRefreshEnable(false);
        mRefreshLayout.setPullLoadEnable(false);
        mRefreshLayout.setMoveFootWhenDisablePullLoadMore(false);
        mRefreshLayout.stopRefresh();

        mRefreshLayout.setEnabled(false);
    }

    private void hideAllVoiceHint() {
        mVoiceSlideTopHintIV.setVisibility(View.GONE);
        mVoiceLoosenFingersHintIV.setVisibility(View.GONE);
        mVoiceTooShortHintIV.setVisibility(View.GONE);
    }

    /**
     * Uses the adapter's item count as the target position, which takes the list to its newest
     * item.
     */
    private void scrollToChatBottom() {
        mChatRecycler.smoothScrollToPosition(mChatAdapter.getItemCount());
    }

    /**
     * Results other than OK are dropped; 111 matches the album request in
     * requestStoragePermission, and the video code comes from SelectVideoActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 111: // 选择图片
                receivePhoto(data);
                break;
            case SelectVideoActivity.REQUEST_CODE: // 选择视频
                receiveVideo(data);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the picked album entry, answers with the too-large toast when FileCheckUtils rejects
     * the file, and otherwise shows the uploading toast and sends the video.
     */
    private void receiveVideo(Intent data) {

        Bundle extras = data.getExtras();
        if (extras == null) {
            return;
        }

        Album videoAlbum = extras.getParcelable(SelectVideoActivity.EXTRA_SELECT_VIDEO);
        if (videoAlbum == null) {
            return;
        }

        String videoPath = videoAlbum.getPath();

        if (!FileCheckUtils.isNormalVideo(videoPath)) {
            Toast.makeText(getApplicationContext(), mVideoTooLargeHintModel, Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(getApplicationContext(), mInUploadVideoModel, Toast.LENGTH_SHORT).show();

        // The duration is divided by 1000 and truncated, so 12,999 becomes 12.
        KumanMsgKit.sendVideo(videoPath, (int) (videoAlbum.getVideoDuration() / 1000));
    }

    private void receivePhoto(Intent data) {

        if (data == null) {
            return;
        }

        Uri uri = data.getData();
        // The image task runs on the shared thread pool so it can run beside other async tasks;
        // its success callback sends the returned path as an image message.
        RequestChatImageTask requestTask = new RequestChatImageTask(getApplicationContext(),
                uri, new HNCallback<String, HNError>() {
            @Override
            public void onSuccess(String imagePath) {
                mImagePath = imagePath;
                KumanMsgKit.sendImage(mImagePath);
            }

            @Override
            public void onFail(HNError error) {
                Logger.i(TAG + "RequestChatImageTask failed, errCode:" + error.code()
                        + "  errMsg:" + error.msg());
            }
        });
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Turns each server message into an adapter item, then reverses the list; an apply from the
     * other user, while not friends and under five minutes old, brings up the accept bar. Null or
     * empty input returns an empty list.
     */
    private List<HNChatMsg> reorganizeHistoryMsgList(List<KumanMessage> history) {

        List<HNChatMsg> msgList = new ArrayList<>();
        if (history != null && !history.isEmpty()) {
            for (KumanMessage msg : history) {
                HNChatMsg chat = ParseChatMsgHelper.getChatMsg(msg.getMsgType(),
                        msg.getContent(),
                        mSendUser.getUserId(), mSendAvatar, mTargetAvatar);
                msgList.add(chat);

                String type = msg.getMsgType();
                if ("apply".equals(type)) {
                    String json = msg.getContent();
                    PrivateApplyMsg applyMsg = JSON.parseObject(json, PrivateApplyMsg.class);
                    if (applyMsg != null) {
                        // sendId 是否为发送方本人
                        String sendId = applyMsg.getSendId();
                        boolean isTarget = !sendId.equals(mSendUser.getUserId());
                        if (isTarget) {
                            String time = applyMsg.getTime();
                            // Apply times arrive in seconds and become milliseconds here, so 1,000
                            // becomes 1,000,000.
                            time = String.valueOf(Long.parseLong(time) * 1000);// 需要转为毫秒单位
                            applyMsg.setTime(time);
                            long applyAge = System.currentTimeMillis() - Long.parseLong(time);
                            // Five minutes is 300,000 ms: an apply 120 s old (age 120,000) shows
                            // the bar, one 400 s old (age 400,000) does not.
                            if (!mIsFriend && applyAge < 5 * 60 * 1000) {
                                mAddFriendLayout.setVisibility(View.GONE);
                                mApplyFriendLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                }
            }
            // 要把正序排列，翻转一下
            Collections.reverse(msgList);
            Logger.i(TAG + ", reorganizeHistoryMsgList size=" + msgList.size());
        }

        return msgList;
    }

    // 检测是否已经为好友关系
    private void verifyFriendShip(String sendId, String targetId) {
        chatClientFactory.verifyFriendship(sendId, targetId, new HNCallback<Boolean, HNError>() {
            @Override
            public void onFail(HNError error) {
                mIsFriend = false;

                if (mAddFriendLayout != null) {
                    mAddFriendLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(Boolean isFriend) {

                mIsFriend = isFriend;

                if (mAddFriendLayout == null) {
                    return;
                }

                if (isFriend) {
                    mApplyFriendLayout.setVisibility(View.GONE);
                    mAddFriendLayout.setVisibility(View.GONE);
                } else {
                    mAddFriendLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // 请求token并连接IM
    private void requestTokenAndConnect(String sendId, String targetId) {

        int sendUserId = Integer.parseInt(sendId);
        chatClientFactory.requestKumanToken(sendUserId, new HNCallback<HNTokenResp, HNError>() {
            @Override
            public void onSuccess(HNTokenResp sendResp) {

                mSendToken = sendResp.getToken();

                KumanMsgKit.setSendId(sendId);
                KumanMsgKit.setSendToken(sendResp.getToken());

                KumanMsgKit.connect(sendResp.getServer(), sendResp.getToken(), sendResp.getAccessKeyId(),
                        new KumanIMClient.OnConnectListener() {
                            @Override
                            public void onConnected() {
                                Logger.i(TAG + ", Kuman connect onSuccess");
                            }

                            @Override
                            public void onDisconnect() {
                            }
                        });

                // The target token is requested only after the sender token arrives, so both exist
                // when the first history page is requested.
                chatClientFactory.requestKumanToken(Integer.parseInt(targetId), new HNCallback<HNTokenResp, HNError>() {
                    @Override
                    public void onSuccess(HNTokenResp targetResp) {
                        mTargetToken = targetResp.getToken();

                        KumanMsgKit.setTargetId(targetId);
                        KumanMsgKit.setTargetToken(targetResp.getToken());

                        requestInitPrivateMsg(mCurrentPage, sendId, mSendToken, mTargetToken);
                    }

                    @Override
                    public void onFail(HNError error) {
                        Logger.i(TAG + ", requestKumanToken target failed errMsg=" + error.msg());
                        // Messages still go to this chat's target, and, as when the history
                        // fails, live messages are accepted.
                        KumanMsgKit.setTargetId(targetId);
                        mIsPullMsg = true;
                    }
                });
            }

            @Override
            public void onFail(HNError error) {
                Logger.i(TAG + ", requestKumanToken send failed errMsg=" + error.msg());
                // With no sender token no history is loaded, so live events are let through at
                // once.
                mIsPullMsg = true;
            }
        });
    }

    /**
     * Loads the first page and sets pull-down from the total page count: 3 pages turn it on, 1
     * page turns it off, and an empty page turns it off too. The list is then scrolled to the
     * newest item.
     */
    private void requestInitPrivateMsg(int page, String sendId, String sendToken, String targetToken) {
        chatClientFactory.getPrivateChatMsgList(sendId, sendToken, targetToken,
                page, new HNCallback<PageKMHistoryPrivateMsgResp, HNError>() {
            @Override
            public void onFail(HNError error) {
                Logger.i(TAG + ", requestInitPrivateMsg faile errMsg=" + error.msg());
                mRefreshLayout.stopRefresh();
                mIsPullMsg = true;
            }

            @Override
            public void onSuccess(PageKMHistoryPrivateMsgResp resp) {

                // Set before the empty check, so live events flow even when there is no history.
                mIsPullMsg = true;

                List<KumanMessage> pageMsgList = resp.getPageMsgList();
                if (pageMsgList == null || pageMsgList.isEmpty()) {
                    disableRefresh();
                    return;
                }

                mTotalPage = resp.getPageInfo().getTotalPage();
                if (mTotalPage > 1) {
                    enableRefresh();
                } else {
                    disableRefresh();
                }

                mPageHistoryMsgList.clear();
                mPageHistoryMsgList.addAll(reorganizeHistoryMsgList(pageMsgList));
                mChatAdapter.addHistoryMsgList(mPageHistoryMsgList);

                scrollToChatBottom();
            }
        });
    }

    /**
     * Loads one older page and hands its items to the adapter's history method. With 3 pages in
     * total, two pulls load pages 2 and 3, and after page 3 pull-down is turned off.
     */
    private void pullMoreHistoryPrivateMsgList(int page, String sendId, String sendToken, String targetToken) {
        chatClientFactory.getPrivateChatMsgList(sendId, sendToken, targetToken,
                page, new HNCallback<PageKMHistoryPrivateMsgResp, HNError>() {

            @Override
            public void onFail(HNError error) {
                Logger.i(TAG + ", pullMoreHistoryPrivateMsgList faile errMsg=" + error.msg());

                mRefreshLayout.stopRefresh();
            }

            @Override
            public void onSuccess(PageKMHistoryPrivateMsgResp resp) {
                // The page counts as loaded even when it comes back empty, because the empty case
                // turns off further pulls.
                mCurrentPage = page;

                List<KumanMessage> msgList = resp.getPageMsgList();
                if (msgList == null || msgList.isEmpty()) {
                    disableRefresh();
                    return;
                }
                enableRefresh();

                mPageHistoryMsgList.clear();
                mPageHistoryMsgList.addAll(reorganizeHistoryMsgList(msgList));
                mChatAdapter.addHistoryMsgList(mPageHistoryMsgList);

                mRefreshLayout.stopRefresh();

                if (mCurrentPage >= mTotalPage) {
                    disableRefresh();
                }
            }
        });
    }

    /**
     * Sends three independent requests: chat info for the more dialog, the sender's profile and
     * the target's profile. Empty ids stop it before any request. The display name is the
     * nickname, or the username when the nickname is empty.
     */
    private void requestChatInfo() {
        String sendId = mSendUser.getUserId();
        String receiveId = mTargetUser.getUserId();
        if (TextUtils.isEmpty(sendId) || TextUtils.isEmpty(receiveId)) {
            return;
        }
        int sendUserId = Integer.parseInt(sendId);
        int receiveUserId = Integer.parseInt(receiveId);
        clientFactory.getChatInfo(sendUserId, receiveUserId, new HNCallback<ChatInfoResp, HNError>() {
            @Override
            public void onSuccess(ChatInfoResp chatInfo) {
                mChatInfo = chatInfo;
            }

            @Override
            public void onFail(HNError error) {
                Logger.i(TAG + ", getChatInfo failed, errCode:" + error.code() + "  errMsg:" + error.msg());
            }
        });
        clientFactory.getUserInfo(sendId, new HNCallback<HNUserInfoResp, HNError>() {
            @Override
            public void onSuccess(HNUserInfoResp userInfoResp) {
                if (userInfoResp == null) {
                    return;
                }
                mSendAvatar = userInfoResp.getPhoto();
                String name = !TextUtils.isEmpty(userInfoResp.getNickname()) ?
                        userInfoResp.getNickname() :
                        userInfoResp.getUsername();

                mSendUser.setName(name);
                mSendUser.setAvatar(userInfoResp.getPhoto());
            }

            @Override
            public void onFail(HNError error) {
            }
        });
        clientFactory.getUserInfo(receiveId, new HNCallback<HNUserInfoResp, HNError>() {
            @Override
            public void onSuccess(HNUserInfoResp userResp) {
                if (userResp == null) {
                    return;
                }
                Logger.i(TAG + "requestChatInfo, targetUser=" + JSON.toJSONString(userResp));
                mTargetAvatar = userResp.getPhoto();
                String name = !TextUtils.isEmpty(userResp.getNickname()) ?
                        userResp.getNickname() :
                        userResp.getUsername();
                // Guards the title view in case this reply comes before initView assigns it.
                if (mTargetNameTV != null) {
                    mTargetNameTV.setText(name);
                }
                mTargetUser.setName(name);

                mTargetUser.setAvatar(userResp.getPhoto());
            }

            @Override
            public void onFail(HNError error) {
            }
        });
    }

    /**
     * EventBus delivers it on the main thread; the face goes into the text box only when both the
     * box and the face exist.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectFace(EventOnSelectFace event) {
        Face selectedFace = event.getFace();
        if (mTypeET != null && selectedFace != null) {
            mTypeET.insertFace(selectedFace);
        }
    }

    //区分传入的Object类型
    private static class ChatHandler extends HNWeakHandler<KumanChatActivity> {
        /**
         * Built on the main looper in onCreate; handleMessage receives the activity from
         * HNWeakHandler together with each message.
         */
        ChatHandler(Looper looper, KumanChatActivity container) {
            super(looper, container);
        }

        /**
         * Builds one adapter item per event from the cast msg.obj. Sent events use the sender's
         * avatar and view type 32, received ones use the target's avatar and 31, and a received
         * link uses 30. Missing content falls back to empty strings and zero durations, and every
         * handled case scrolls to the bottom.
         */
        @Override
        protected void handleMessage(KumanChatActivity activity,
                                     Message msg) {

            // Every IM event is dropped until the first history request has finished, whether it
            // succeeded or failed (or a token request failed, so there is no history to wait for).
            // This keeps live messages from landing in the adapter before the first history page.
            if (!activity.mIsPullMsg) {
                return;
            }
            Logger.i(TAG + ", handleMessage receive msg  =" + msg.what);
            // 11-17 为本人发送的消息, 21-28 为收到的消息
            switch (msg.what) {
                case 11:
                    PrivateTextMsg textMsg = (PrivateTextMsg) msg.obj;
                    TextChatContent textContent = new TextChatContent(ChatContent.ContentType.TEXT,
                            textMsg.getContent(), activity.mSendAvatar);
                    HNChatMsg sendMsg = new HNChatMsg(32, textContent);
                    activity.mChatAdapter.addChat(sendMsg);
                    // The input box is cleared only here, once the sent text comes back.
                    activity.mTypeET.setText("");
                    activity.scrollToChatBottom();
                    break;
                case 12:
                    PrivateImageMsg imageMsg = (PrivateImageMsg) msg.obj;
                    FileContent imageFileContent = imageMsg.getContent();
                    ImageChatContent imageContent = new ImageChatContent(
                            imageFileContent == null ? "" : imageFileContent.getUrl(),
                            activity.mSendAvatar);
                    HNChatMsg sendImage = new HNChatMsg(32, imageContent);
                    activity.mChatAdapter.addChat(sendImage);
                    activity.scrollToChatBottom();
                    break;
                case 13:
                    PrivateAudioMsg audioMsg = (PrivateAudioMsg) msg.obj;
                    FileContent audioFileContent = audioMsg.getContent();
                    AudioChatContent audioContent = new AudioChatContent(
                            audioFileContent == null ? "" : audioFileContent.getUrl(),
                            audioFileContent == null ? 0 : audioFileContent.getAudioTime(),
                            activity.mSendAvatar,
                            false);
                    HNChatMsg sendAudio = new HNChatMsg(32, audioContent);
                    activity.mChatAdapter.addChat(sendAudio);
                    activity.scrollToChatBottom();
                    break;
                case 14:
                    PrivateVideoMsg videoMsg = (PrivateVideoMsg) msg.obj;
                    FileContent videoFileContent = videoMsg.getContent();
                    // Video items take their URL and time through getAudioUrl and getAudioTime, in
                    // both the sent and the received case.
                    VideoChatContent videoContent = new VideoChatContent(
                            videoFileContent == null ? "" : videoFileContent.getAudioUrl(),
                            videoFileContent == null ? 0 : videoFileContent.getAudioTime(),
                            activity.mSendAvatar, false);
                    HNChatMsg sendVideo = new HNChatMsg(32, videoContent);
                    activity.mChatAdapter.addChat(sendVideo);
                    activity.scrollToChatBottom();
                    break;
                case 15:
                    PrivateApplyMsg applyMsg = (PrivateApplyMsg) msg.obj;
                    ApplyChatContent applyContent = new ApplyChatContent(applyMsg.getContent(),
                            activity.mSendAvatar);
                    HNChatMsg applyChat = new HNChatMsg(32, applyContent);
                    activity.mChatAdapter.addChat(applyChat);

                    if (applyMsg.getContent().startsWith("我是")) {
                        activity.mApplyFriendLayout.setVisibility(View.VISIBLE);
                        activity.mAddFriendLayout.setVisibility(View.GONE);
                    } else if (applyMsg.getContent().contains("你们已成功添加为好友")) {
                        activity.mAddFriendLayout.setVisibility(View.GONE);
                        activity.mApplyFriendLayout.setVisibility(View.GONE);
                    }
                    activity.scrollToChatBottom();
                    break;
                case 16:
                    PrivateLocationMsg locationSendMsg = (PrivateLocationMsg) msg.obj;
                    LocationContent sendLocationContent = locationSendMsg.getContent();
                    LocationChatContent sendLocationChatContent = new LocationChatContent(activity.mSendAvatar,
                            sendLocationContent == null ? "" : sendLocationContent.getLatitude(),
                            sendLocationContent == null ? "" : sendLocationContent.getLongitude(),
                            sendLocationContent == null ? "" : sendLocationContent.getLocationName(),
                            sendLocationContent == null ? "" : sendLocationContent.getLocationAddress(),
                            sendLocationContent == null ? "" : sendLocationContent.getMapImage()
                    );
                    HNChatMsg sendLocationChat = new HNChatMsg(32, sendLocationChatContent);
                    activity.mChatAdapter.addChat(sendLocationChat);
                    activity.scrollToChatBottom();

                    break;
                case 17:
                    PrivateRecFriendMsg recFriendMsg = (PrivateRecFriendMsg) msg.obj;
                    RecFriendContent recFriendContent = recFriendMsg.getContent();
                    RecFriendChatContent sendFriendChatContent = new RecFriendChatContent(
                            activity.mSendAvatar,
                            recFriendContent == null ? "" : recFriendContent.getFriendId(),
                            recFriendContent == null ? "" : recFriendContent.getFriendName(),
                            recFriendContent == null ? "" : recFriendContent.getFriendAvatar()
                    );
                    HNChatMsg sendFriendChat = new HNChatMsg(32, sendFriendChatContent);
                    activity.mChatAdapter.addChat(sendFriendChat);
                    activity.scrollToChatBottom();
                    break;
                case 21:
                    PrivateTextMsg receiveTextMsg = (PrivateTextMsg) msg.obj;
                    TextChatContent replyTextContent = new TextChatContent(ChatContent.ContentType.TEXT,
                            receiveTextMsg.getContent(), activity.mTargetAvatar);
                    HNChatMsg reply = new HNChatMsg(31, replyTextContent);
                    activity.mChatAdapter.addChat(reply);
                    activity.scrollToChatBottom();
                    break;
                case 22:
                    PrivateImageMsg receiveImageMsg = (PrivateImageMsg) msg.obj;
                    FileContent receiveImageFileContent = receiveImageMsg.getContent();
                    // Received images and audio use getTurl, while the sent cases use getUrl.
                    ImageChatContent replyImageContent = new ImageChatContent(
                            receiveImageFileContent == null ? "" : receiveImageFileContent.getTurl(),
                            activity.mTargetAvatar);
                    HNChatMsg replyImage = new HNChatMsg(31, replyImageContent);
                    activity.mChatAdapter.addChat(replyImage);
                    activity.scrollToChatBottom();
                    break;
                case 23: {
                    PrivateAudioMsg receiveAudioMsg = (PrivateAudioMsg) msg.obj;
                    FileContent receiveAudioFileContent = receiveAudioMsg.getContent();
                    AudioChatContent receiveAudioContent = new AudioChatContent(
                            receiveAudioFileContent == null ? "" : receiveAudioFileContent.getTurl(),
                            receiveAudioFileContent == null ? 0 : receiveAudioFileContent.getAudioTime(),
                            activity.mTargetAvatar, false);
                    HNChatMsg replyAudio = new HNChatMsg(31, receiveAudioContent);
                    activity.mChatAdapter.addChat(replyAudio);
                    activity.scrollToChatBottom();
                    break;
                }
                case 24:
                    PrivateVideoMsg receiveVideoMsg = (PrivateVideoMsg) msg.obj;
                    FileContent receiveVideoFileContent = receiveVideoMsg.getContent();
                    VideoChatContent receiveVideoContent = new VideoChatContent(
                            receiveVideoFileContent == null ? "" : receiveVideoFileContent.getAudioUrl(),
                            receiveVideoFileContent == null ? 0 : receiveVideoFileContent.getAudioTime(),
                            activity.mTargetAvatar, false);
                    HNChatMsg replyVideo = new HNChatMsg(31, receiveVideoContent);
                    activity.mChatAdapter.addChat(replyVideo);
                    activity.scrollToChatBottom();
                    break;
                case 25:
                    PrivateApplyMsg receiveApplyMsg = (PrivateApplyMsg) msg.obj;
                    ApplyChatContent receiveContent = new ApplyChatContent(receiveApplyMsg.getContent(),
                            activity.mTargetAvatar);
                    HNChatMsg receiveApply = new HNChatMsg(31, receiveContent);
                    activity.mChatAdapter.addChat(receiveApply);

                    // Same text checks as in case 15, applied to an apply from the other user.
                    if (receiveApplyMsg.getContent().startsWith("我是")) {
                        activity.mApplyFriendLayout.setVisibility(View.VISIBLE);
                        activity.mAddFriendLayout.setVisibility(View.GONE);
                    } else if (receiveApplyMsg.getContent().contains("你们已成功添加为好友")) {
                        activity.mAddFriendLayout.setVisibility(View.GONE);
                        activity.mApplyFriendLayout.setVisibility(View.GONE);
                    }
                    activity.scrollToChatBottom();
                    break;
                case 26:
                    PrivateLocationMsg locationReceiveMsg = (PrivateLocationMsg) msg.obj;
                    LocationContent receiveLocationContent = locationReceiveMsg.getContent();
                    LocationChatContent locationChatContent = new LocationChatContent(activity.mTargetAvatar,
                            receiveLocationContent == null ? "" : receiveLocationContent.getLatitude(),
                            receiveLocationContent == null ? "" : receiveLocationContent.getLongitude(),
                            receiveLocationContent == null ? "" : receiveLocationContent.getLocationName(),
                            receiveLocationContent == null ? "" : receiveLocationContent.getLocationAddress(),
                            receiveLocationContent == null ? "" : receiveLocationContent.getMapImage());
                    HNChatMsg replyLocation = new HNChatMsg(31, locationChatContent);
                    activity.mChatAdapter.addChat(replyLocation);
                    activity.scrollToChatBottom();

                    break;
                case 27:
                    PrivateRecFriendMsg receiveFriendMsg = (PrivateRecFriendMsg) msg.obj;
                    RecFriendContent receiveFriendContent = receiveFriendMsg.getContent();
                    RecFriendChatContent friendContent = new RecFriendChatContent(activity.mTargetAvatar,
                            receiveFriendContent == null ? "" : receiveFriendContent.getFriendId(),
                            receiveFriendContent == null ? "" : receiveFriendContent.getFriendName(),
                            receiveFriendContent == null ? "" : receiveFriendContent.getFriendAvatar());
                    HNChatMsg receiveFriend = new HNChatMsg(31, friendContent);
                    activity.mChatAdapter.addChat(receiveFriend);
                    activity.scrollToChatBottom();
                    break;
                case 28:
                    PrivateLinkMsg receiveLinkMsg = (PrivateLinkMsg) msg.obj;
                    LinkContent receiveLinkContent = receiveLinkMsg.getContent();
                    LinkChatContent replyLinkContent = new LinkChatContent(
                            receiveLinkContent == null ? "" : receiveLinkContent.getLinkImage(),
                            receiveLinkContent == null ? "" : receiveLinkContent.getTitle(),
                            receiveLinkContent == null ? "" : receiveLinkContent.getPrice(),
                            receiveLinkContent == null ? "" : receiveLinkContent.getLink(),
                            activity.mTargetAvatar

                    );
                    // Only received links use view type 30; there is no sent-link case.
                    HNChatMsg receiveLinkChat = new HNChatMsg(30, replyLinkContent);
                    activity.mChatAdapter.addChat(receiveLinkChat);
                    activity.scrollToChatBottom();
                    break;
                default:
                    break;
            }
        }
    }
}
