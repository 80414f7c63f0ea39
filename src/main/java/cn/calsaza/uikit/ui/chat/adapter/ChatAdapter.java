/*
 * Renders a chat conversation in a RecyclerView, picking a left, right or centered row for each
 * message from its view type (31, 32 or 30) and showing only the content section that matches the
 * message's content type. All rows read from one backing list, mChatList, whose index is the
 * adapter position. Each bind also reads the previous entry to decide whether to show a timestamp.
 * Voice rows play audio with a MediaPlayer and keep the playing state on the message content
 * itself, then rebind the row to switch between a static icon and an animated gif. Taps on images,
 * videos, locations and links go to an optional OnClickMsgListener, and callers change the data
 * through addChat, refresh, addHistoryMsgList and refreshText, each of which redraws the whole
 * list.
 */
package cn.calsaza.uikit.ui.chat.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.function.util.GlideUtils;
import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.chat.model.ApplyChatContent;
import cn.calsaza.uikit.ui.chat.model.AudioChatContent;
import cn.calsaza.uikit.ui.chat.model.ChatContent;
import cn.calsaza.uikit.ui.chat.model.HNChatMsg;
import cn.calsaza.uikit.ui.chat.model.HintChatContent;
import cn.calsaza.uikit.ui.chat.model.ImageChatContent;
import cn.calsaza.uikit.ui.chat.model.LinkChatContent;
import cn.calsaza.uikit.ui.chat.model.LocationChatContent;
import cn.calsaza.uikit.ui.chat.model.RecFriendChatContent;
import cn.calsaza.uikit.ui.chat.model.TextChatContent;
import cn.calsaza.uikit.ui.chat.model.VideoChatContent;
import cn.calsaza.uikit.ui.chat.widget.FaceTextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 类描述：聊天界面的adpter
 */

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = ChatAdapter.class.getSimpleName();
    private final Context mContext;
    /**
     * Backing list in display order, where the index equals the adapter position. New messages are
     * appended at the end and history is inserted at the front. Entries may be null:
     * getItemViewType and onBindViewHolder both check for that.
     */
    private final List<HNChatMsg> mChatList = new ArrayList<>();
    /**
     * Prefix placed directly before an apply message's own content. It is loaded from
     * R.string.apply_msg and can be replaced later through refreshText.
     */
    private String mApplyMsgModel;  // 申请好友的ContentStr
    /**
     * Template passed to String.format with the recommended friend's id as its only argument.
     */
    private String mIDModel;        // 好友ID格式化format
    /**
     * Stays null until setOnClickMsgListener is called. Every tap handler checks it, so taps do
     * nothing while it is unset.
     */
    private OnClickMsgListener mClickMsgListener;
    /**
     * Equals 300000 ms. A row's timestamp appears only when the gap to the previous message is
     * strictly larger, so a gap of exactly five minutes keeps the label hidden.
     */
    private static final long LOOP_MSG_TIME = 5 * 60 * 1000;        // 每隔5分钟需要展示具体时间

    /**
     * Reads both string templates once here. Only the apply prefix can change afterwards, through
     * refreshText.
     */
    public ChatAdapter(Context context) {
        // Only the application context is kept. It is used for inflating rows, loading images and
        // reading strings.
        this.mContext = context.getApplicationContext();
        mApplyMsgModel = mContext.getString(R.string.apply_msg);
        mIDModel = mContext.getString(R.string.user_id);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Handles the three values getItemViewType returns for real messages: 31 inflates the
        // left-aligned layout, 32 the right-aligned one and 30 the centered one. The holder stays
        // null for any other value.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 31:        // 左边聊天
                holder = new LeftViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_item_chat_left, parent, false));
                break;
            case 32:        // 右边聊天
                holder = new RightViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_item_chat_right, parent, false));
                break;
            case 30:        // 居中气泡
                holder = new CenterViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_item_chat_center, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The message and its view type are looked up by the holder's current adapter position.
        // The position argument is only passed on to the voice handlers.
        int viewType = getItemViewType(viewHolder.getAdapterPosition());
        int curPos = viewHolder.getAdapterPosition();
        HNChatMsg hnChatMsg = mChatList.get(curPos);
        // A null message, or one without content, returns here before any view of the holder is
        // touched.
        if (hnChatMsg == null || hnChatMsg.getChatContent() == null) {
            return;
        }
        ChatContent chatContent = hnChatMsg.getChatContent();
        ChatContent.ContentType contentType = chatContent.getContentType();
        // The pattern gives month-day and 24-hour time with seconds, with no year. A new formatter
        // is created on every bind.
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA);
        String chatTime = null;
        long preValidTime = 0;
        // A time of 0 is treated as unset and leaves chatTime null. Example: current 0 and
        // previous 0 give a gap of 0, which is not above 300000, so the label stays hidden.
        if (0 != hnChatMsg.getCurrentTime()){
            Date curDate = new Date(hnChatMsg.getCurrentTime());
            chatTime = formatter.format(curDate);
        }
        // The first row has no previous message, so preValidTime stays 0 and the gap is the row's
        // whole timestamp. A first message with a time above 300000 therefore shows its label.
        HNChatMsg preMsg = null;
        if (curPos != 0)
            preMsg = mChatList.get(curPos - 1);
        if (null != preMsg){
            preValidTime = preMsg.getCurrentTime();
        }
        // Example: a previous message at 10:00:00 and this one at 10:06:00 give a gap of 360000
        // ms, which is above 300000, so the label shows. A current time of 10:04:00 gives 240000
        // and hides it.
        long curValidTime = hnChatMsg.getCurrentTime();

        switch (viewType) {
            case 31:                // 左边聊天
                LeftViewHolder leftViewHolder = (LeftViewHolder) viewHolder;
                // Visibility is set in both directions because holders are recycled and may still
                // carry the label state of another message.
                if (curValidTime - preValidTime > LOOP_MSG_TIME)
                {
                    leftViewHolder.mChatTimeTV.setVisibility(View.VISIBLE);
                    leftViewHolder.mChatTimeTV.setText(chatTime);
                }
                else
                {
                    leftViewHolder.mChatTimeTV.setVisibility(View.GONE);
                }
                // The avatar is loaded here on its own. hideAll leaves the avatar and the time
                // label untouched.
                GlideUtils.loadCircle(mContext, 40, 40, chatContent.getAvatar(), leftViewHolder.mAvatarIV);
                // Hides every content section so only the one for this message's type is shown. A
                // recycled holder may still display the section of an earlier message.
                leftViewHolder.hideAll();
                // Only a voice message plays on a tap of the whole row (handleLeftVoiceMsg sets it).
                leftViewHolder.view.setOnClickListener(null);
                // Each content type is cast to its own content class, so a message whose type and
                // class disagree fails the cast. A type not listed here leaves every section
                // hidden, so only the avatar and time remain.
                if (ChatContent.ContentType.TEXT.equals(contentType))        // 文本消息
                {
                    leftViewHolder.mTextTV.setVisibility(View.VISIBLE);
                    TextChatContent textChatContent = (TextChatContent) chatContent;
                    leftViewHolder.mTextTV.setMixedText(textChatContent.getContent());
                }
                else if (ChatContent.ContentType.IMAGE.equals(contentType)) // 图片消息
                {
                    leftViewHolder.mImageIV.setVisibility(View.VISIBLE);
                    ImageChatContent imageChatContent = (ImageChatContent) chatContent;
                    GlideUtils.loadFixRound(mContext,
                            10,
                            144,
                            144,
                            imageChatContent.getImage(),
                            leftViewHolder.mImageIV);
                    // The listener is replaced on every bind, so it always refers to the image of
                    // the message now bound.
                    leftViewHolder.mImageIV.setOnClickListener(view -> {
                        if (null != mClickMsgListener)
                        {
                            mClickMsgListener.onViewImageFile(imageChatContent.getImage());
                        }
                    });
                }
                else if (ChatContent.ContentType.VOICE.equals(contentType)) // 音频消息
                {
                    // The voice section, the row-tap playback and the icon state are all set in
                    // handleLeftVoiceMsg.
                    handleLeftVoiceMsg(leftViewHolder, position, chatContent);
                }
                else if (ChatContent.ContentType.VIDEO.equals(contentType)) // 视频消息
                {
                    // The cover image goes into mVideoCoverIV, while the tap target is the whole
                    // video layout.
                    leftViewHolder.mVideoLayout.setVisibility(View.VISIBLE);
                    VideoChatContent videoChatContent = (VideoChatContent) chatContent;
                    int round = DensityUtil.dip2px(mContext, 4);
                    // The cover comes from the content's videoUrl field. It is 150x150dp with 4dp
                    // corners and uses the placeholder drawable while loading.
                    GlideUtils.loadVideoCover(mContext,
                            videoChatContent.getVideoUrl(),
                            round,
                            DensityUtil.dip2px(mContext, 150),
                            DensityUtil.dip2px(mContext, 150),
                            R.drawable.shape_holder_home_rect,
                            leftViewHolder.mVideoCoverIV);
                    leftViewHolder.mVideoLayout.setOnClickListener(v -> {
                        if (null != mClickMsgListener)
                        {
                            // The same videoUrl field is handed to the listener as the video to open.
                            mClickMsgListener.onViewVideo(videoChatContent.getVideoUrl());
                        }
                    });
                }
                else if (ChatContent.ContentType.APPLY.equals(contentType))
                {
                    leftViewHolder.mApplyTV.setVisibility(View.VISIBLE);
                    ApplyChatContent applyChatContent = (ApplyChatContent) chatContent;
                    // The prefix is followed directly by the message content, with nothing between
                    // them. A template changed with refreshText shows here on the next bind.
                    leftViewHolder.mApplyTV.setText(mApplyMsgModel + applyChatContent.getContent());
                }
                else if (ChatContent.ContentType.LOCATION.equals(contentType))
                {
                    // Name and address are set as plain text. The whole location layout is the tap
                    // target and hands the full content object to the listener.
                    leftViewHolder.mLocationLayout.setVisibility(View.VISIBLE);
                    LocationChatContent locationChatContent = (LocationChatContent) chatContent;
                    leftViewHolder.mLocationNameTV.setText(locationChatContent.getLocationName());
                    leftViewHolder.mLocationAddressTV.setText(locationChatContent.getLocationAddress());
                    // Fresco's setCornersRadii takes top-left, top-right, bottom-right and
                    // bottom-left in that order. Only the two bottom corners of the map preview
                    // are rounded, by 4dp each.
                    RoundingParams roundingParams = new RoundingParams();
                    roundingParams.setCornersRadii(0, 0, DensityUtil.dip2px(mContext, 4), DensityUtil.dip2px(mContext, 4));
                    // A new hierarchy is built and set on the view on every bind.
                    GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder
                            .newInstance(mContext.getResources())
                            .setRoundingParams(roundingParams)
                            .build();
                    leftViewHolder.mMapIV.setHierarchy(hierarchy);
                    // A null map image becomes an empty string before Uri.parse, which cannot take
                    // null.
                    leftViewHolder.mMapIV.setImageURI(Uri.parse(locationChatContent.getMapImage() == null ? "" : locationChatContent.getMapImage()));
                    leftViewHolder.mLocationLayout.setOnClickListener(v -> {
                        if (null != mClickMsgListener)
                        {
                            mClickMsgListener.onClickLocation(locationChatContent);
                        }
                    });
                }
                else if (ChatContent.ContentType.REC_FRIEND.equals(contentType))
                {
                    // The card shows the name, the formatted id and a circular avatar loaded with
                    // loadCircle at 56 by 56.
                    leftViewHolder.mFriendCardLayout.setVisibility(View.VISIBLE);
                    RecFriendChatContent friendChatContent = (RecFriendChatContent) chatContent;
                    leftViewHolder.mFriendNameTV.setText(friendChatContent.getFriendName());
                    // The friend id is the single format argument, so a template with more
                    // placeholders than that would make String.format throw.
                    leftViewHolder.mFriendIdTV.setText(String.format(mIDModel, friendChatContent.getFriendId()));
                    GlideUtils.loadCircle(mContext,
                            56,
                            56,
                            friendChatContent.getFriendAvatar(),
                            leftViewHolder.mFriendAvatarIV);
                }
                break;
            case 32:               // 右边聊天
                // Mirrors the left branch step by step with RightViewHolder. The only difference
                // in behavior is the voice handler and its idle icon.
                RightViewHolder rightViewHolder = (RightViewHolder) viewHolder;
                if (curValidTime - preValidTime > LOOP_MSG_TIME)
                {
                    rightViewHolder.mChatTimeTV.setVisibility(View.VISIBLE);
                    rightViewHolder.mChatTimeTV.setText(chatTime);
                }
                else
                {
                    rightViewHolder.mChatTimeTV.setVisibility(View.GONE);
                }
                GlideUtils.loadCircle(mContext, 40, 40, chatContent.getAvatar(), rightViewHolder.mAvatarIV);
                rightViewHolder.hideAll();
                // Clears any row-tap voice listener left by an earlier bind of this holder.
                rightViewHolder.view.setOnClickListener(null);
                if (ChatContent.ContentType.TEXT.equals(contentType))    // 文本消息
                {
                    rightViewHolder.mTextTV.setVisibility(View.VISIBLE);
                    TextChatContent textChatContent = (TextChatContent) chatContent;
                    rightViewHolder.mTextTV.setMixedText(textChatContent.getContent());
                }
                else if (ChatContent.ContentType.IMAGE.equals(contentType))     // 图片消息
                {
                    rightViewHolder.mImageIV.setVisibility(View.VISIBLE);
                    ImageChatContent imageChatContent = (ImageChatContent) chatContent;
                    GlideUtils.loadFixRound(mContext,
                            10,
                            144,
                            144,
                            imageChatContent.getImage(),
                            rightViewHolder.mImageIV);
                    rightViewHolder.mImageIV.setOnClickListener(view -> {
                        if (null != mClickMsgListener)
                        {
                            mClickMsgListener.onViewImageFile(imageChatContent.getImage());
                        }
                    });
                }
                else if (ChatContent.ContentType.VOICE.equals(contentType))     // 音频消息
                {
                    // Voice setup for right rows is done in handleRightVoiceMsg.
                    handleRightVoiceMsg(rightViewHolder, position, chatContent);
                }
                else if (ChatContent.ContentType.VIDEO.equals(contentType))
                {
                    rightViewHolder.mVideoLayout.setVisibility(View.VISIBLE);
                    VideoChatContent videoChatContent = (VideoChatContent) chatContent;
                    int round = DensityUtil.dip2px(mContext, 4);
                    GlideUtils.loadVideoCover(mContext,
                            videoChatContent.getVideoUrl(),
                            round,
                            DensityUtil.dip2px(mContext, 150),
                            DensityUtil.dip2px(mContext, 150),
                            R.drawable.shape_holder_home_rect,
                            rightViewHolder.mVideoCoverIV);
                    rightViewHolder.mVideoLayout.setOnClickListener(v -> {
                        if (null != mClickMsgListener)
                        {
                            mClickMsgListener.onViewVideo(videoChatContent.getVideoUrl());
                        }
                    });
                }
                else if (ChatContent.ContentType.APPLY.equals(contentType))
                {
                    rightViewHolder.mApplyTV.setVisibility(View.VISIBLE);
                    ApplyChatContent applyContent = (ApplyChatContent) chatContent;
                    rightViewHolder.mApplyTV.setText(mApplyMsgModel + applyContent.getContent());
                }
                else if (ChatContent.ContentType.LOCATION.equals(contentType))
                {
                    rightViewHolder.mLocationLayout.setVisibility(View.VISIBLE);
                    LocationChatContent locationChatContent = (LocationChatContent) chatContent;
                    rightViewHolder.mLocationNameTV.setText(locationChatContent.getLocationName());
                    rightViewHolder.mLocationAddressTV.setText(locationChatContent.getLocationAddress());
                    RoundingParams roundingParams = new RoundingParams();
                    roundingParams.setCornersRadii(0, 0, DensityUtil.dip2px(mContext, 4), DensityUtil.dip2px(mContext, 4));
                    GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder
                            .newInstance(mContext.getResources())
                            .setRoundingParams(roundingParams)
                            .build();
                    rightViewHolder.mMapIV.setHierarchy(hierarchy);
                    rightViewHolder.mMapIV.setImageURI(Uri.parse(locationChatContent.getMapImage() == null ? "" : locationChatContent.getMapImage()));
                    rightViewHolder.mLocationLayout.setOnClickListener(v -> {
                        if (null != mClickMsgListener)
                        {
                            mClickMsgListener.onClickLocation(locationChatContent);
                        }
                    });
                }
                else if (ChatContent.ContentType.REC_FRIEND.equals(contentType))
                {
                    rightViewHolder.mFriendCardLayout.setVisibility(View.VISIBLE);
                    RecFriendChatContent friendChatContent = (RecFriendChatContent) chatContent;
                    rightViewHolder.mFriendNameTV.setText(friendChatContent.getFriendName());
                    rightViewHolder.mFriendIdTV.setText(String.format(mIDModel, friendChatContent.getFriendId()));
                    GlideUtils.loadCircle(mContext,
                            56,
                            56,
                            friendChatContent.getFriendAvatar(),
                            rightViewHolder.mFriendAvatarIV);
                }
                break;
            case 30:          // 居中气泡
                CenterViewHolder centerViewHolder = (CenterViewHolder) viewHolder;
                if (curValidTime - preValidTime > LOOP_MSG_TIME)
                {
                    centerViewHolder.mChatTimeTV.setVisibility(View.VISIBLE);
                    centerViewHolder.mChatTimeTV.setText(chatTime);
                }
                else
                {
                    centerViewHolder.mChatTimeTV.setVisibility(View.GONE);
                }
                // A centered row has only the link and hint sections, and both are hidden first.
                centerViewHolder.hideAll();
                // LINK is the only type checked. Every other content type reaching a centered row
                // is cast to HintChatContent, so centered rows must carry link or hint content.
                if (ChatContent.ContentType.LINK.equals(contentType))   // 链接消息
                {
                    centerViewHolder.mLinkLayout.setVisibility(View.VISIBLE);
                    LinkChatContent linkChatContent = (LinkChatContent) chatContent;
                    int round = DensityUtil.dip2px(mContext, 4);
                    RoundingParams linkParams = new RoundingParams();
                    // All four corners are rounded by 4dp, unlike the map preview, which rounds
                    // only the bottom two.
                    linkParams.setCornersRadii(round, round, round, round);
                    GenericDraweeHierarchy linkHierarchy = GenericDraweeHierarchyBuilder
                            .newInstance(mContext.getResources())
                            .setRoundingParams(linkParams)
                            .build();
                    centerViewHolder.mLinkImageIV.setHierarchy(linkHierarchy);
                    // A null image is turned into an empty string before Uri.parse, as with the
                    // map preview.
                    centerViewHolder.mLinkImageIV.setImageURI(Uri.parse(linkChatContent.getImage() == null ? "" : linkChatContent.getImage()));
                    centerViewHolder.mLinkTitleTV.setText(linkChatContent.getTitle());
                    // Html.fromHtml renders any HTML markup in the price string as styled text
                    // rather than showing the tags.
                    centerViewHolder.mLinkPriceTV.setText(Html.fromHtml(linkChatContent.getPrice()));
                    centerViewHolder.mLinkLayout.setOnClickListener(v -> {
                        if (null != mClickMsgListener)
                        {
                            // Only the link string is passed to the listener, not the content
                            // object.
                            mClickMsgListener.onClickLink(linkChatContent.getLink());
                        }
                    });
                }
                else
                {
                    centerViewHolder.mHintTV.setVisibility(View.VISIBLE);
                    // Reads the content from the message again; it is the same object already held
                    // in chatContent.
                    HintChatContent hintChatContent = (HintChatContent) hnChatMsg.getChatContent();
                    centerViewHolder.mHintTV.setText(hintChatContent.getContent());
                }
                break;
        }
    }

    /**
     * Sets up a left voice row: it shows the voice section, sizes the bubble by duration and sets
     * a row tap that starts playback. It then shows either the animated gif or the static icon
     * according to the content's play flag. The flag lives on the message content, so it survives
     * holder recycling and is read again on every bind.
     */
    private void handleLeftVoiceMsg(LeftViewHolder leftViewHolder, int position, ChatContent chatContent) {
        final AudioChatContent audioChatContent = (AudioChatContent) chatContent;
        leftViewHolder.mVoiceLayout.setVisibility(View.VISIBLE);
        int audioDuration = audioChatContent.getAudioDuration();
        ViewGroup.LayoutParams layoutParams = leftViewHolder.mVoiceContentTV.getLayoutParams();
        // The width grows by 3dp per second over a 60dp base. Example: a 10-second clip gives 3 *
        // 10 + 60 = 90, which is passed through dip2px.
        layoutParams.width = DensityUtil.dip2px(mContext, 3 * audioDuration + 60);
        leftViewHolder.mVoiceContentTV.setLayoutParams(layoutParams);
        // The duration text comes from R.string.voice_duration, with the seconds passed as a
        // string.
        leftViewHolder.mVoiceDurationTV.setText(mContext.getResources().getString(R.string.voice_duration, String.valueOf(audioDuration)));
        // A tap anywhere on the row plays the clip. The listener is rebuilt on each bind with this
        // message's content and the bind-time position.
        leftViewHolder.view.setOnClickListener(v -> {
            // While the flag is set, a further tap returns at once, so no second player is started
            // for this message.
            if (audioChatContent.isPlay()) {
                return;
            }
            // A new player is created for each accepted tap and is released either on completion
            // or on a failed setup.
            final MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                // A null or empty audio path is replaced with an empty string.
                mediaPlayer.setDataSource(TextUtils.isEmpty(audioChatContent.getAudio()) ? ""
                        : audioChatContent.getAudio());
                // prepare() blocks until the source is ready, so the tap handler waits for it
                // before start() runs.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
                // Nothing plays: the player is released and the flag stays clear, so a tap tries again.
                mediaPlayer.release();
                return;
            }
            // On completion the player is stopped, reset and released. The flag is then cleared
            // and the row at the captured position is rebound, which brings back the static icon.
            mediaPlayer.setOnCompletionListener(mp -> {
                mp.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                audioChatContent.setPlay(false);
                notifyItemChanged(position);
            });
            // Setting the flag and then rebinding the row switches it to the animated gif.
            audioChatContent.setPlay(true);
            notifyItemChanged(position);
        });
        // While playing, the static icon is swapped for the gif view. The gif view's drawable must
        // be a GifDrawable for the cast to succeed.
        if (audioChatContent.isPlay()) {
            leftViewHolder.mVoiceGifDefaultIV.setVisibility(View.GONE);
            leftViewHolder.mVoiceGifGV.setVisibility(View.VISIBLE);
            ((GifDrawable) leftViewHolder.mVoiceGifGV.getDrawable()).start();
        } else {
            leftViewHolder.mVoiceGifDefaultIV.setVisibility(View.VISIBLE);
            leftViewHolder.mVoiceGifGV.setVisibility(View.GONE);
            // The idle icon img_left_voice is reloaded each time the row is bound while not
            // playing.
            GlideUtils.load(mContext, ResourceUtils.getDrawable(mContext, R.drawable.img_left_voice), leftViewHolder.mVoiceGifDefaultIV);
        }
    }

    /**
     * Follows the same flow as handleLeftVoiceMsg for right rows, differing only in the holder
     * type and the idle icon img_right_voice.
     */
    private void handleRightVoiceMsg(RightViewHolder rightViewHolder, int position, ChatContent chatContent) {
        final AudioChatContent audioChatContent = (AudioChatContent) chatContent;
        rightViewHolder.mVoiceLayout.setVisibility(View.VISIBLE);
        int audioDuration = audioChatContent.getAudioDuration();
        ViewGroup.LayoutParams layoutParams = rightViewHolder.mVoiceContentTV.getLayoutParams();
        layoutParams.width = DensityUtil.dip2px(mContext, 3 * audioDuration + 60);
        rightViewHolder.mVoiceContentTV.setLayoutParams(layoutParams);
        rightViewHolder.mVoiceDurationTV.setText(mContext.getResources().getString(R.string.voice_duration, String.valueOf(audioDuration)));
        rightViewHolder.view.setOnClickListener(v -> {
            if (audioChatContent.isPlay()) {
                return;
            }
            final MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(TextUtils.isEmpty(audioChatContent.getAudio()) ? ""
                        : audioChatContent.getAudio());
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.release();
                return;
            }
            mediaPlayer.setOnCompletionListener(mp -> {
                mp.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                audioChatContent.setPlay(false);
                notifyItemChanged(position);
            });
            audioChatContent.setPlay(true);
            notifyItemChanged(position);
        });
        if (audioChatContent.isPlay()) {
            rightViewHolder.mVoiceGifDefaultIV.setVisibility(View.GONE);
            rightViewHolder.mVoiceGifGV.setVisibility(View.VISIBLE);
            ((GifDrawable) rightViewHolder.mVoiceGifGV.getDrawable()).start();
        } else {
            rightViewHolder.mVoiceGifDefaultIV.setVisibility(View.VISIBLE);
            rightViewHolder.mVoiceGifGV.setVisibility(View.GONE);
            GlideUtils.load(mContext, ResourceUtils.getDrawable(mContext, R.drawable.img_right_voice), rightViewHolder.mVoiceGifDefaultIV);
        }
    }

    @Override
    public int getItemCount() {
        return mChatList.size();
    }

    /**
     * Each message carries its own view type. A null entry yields 0.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        HNChatMsg hnChatMsg = mChatList.get(position);
        if (hnChatMsg != null) {
            viewType = hnChatMsg.getViewType();
        }
        return viewType;
    }

    /**
     * Looks up every view of the left layout once per holder. RightViewHolder uses the same ids,
     * so the left and right layouts must both define all of them.
     */
    class LeftViewHolder extends RecyclerView.ViewHolder {

        private final View view;
        private final TextView mChatTimeTV;
        private final ImageView mAvatarIV;
        private final FaceTextView mTextTV;
        private final ImageView mImageIV;
        private final RelativeLayout mVoiceLayout;
        /**
         * Its width is reset on each voice bind to size the bubble by duration.
         */
        private final TextView mVoiceContentTV;
        private final ImageView mVoiceGifDefaultIV;
        /**
         * Animated icon, visible only while the message's play flag is set.
         */
        private final GifImageView mVoiceGifGV;
        private final TextView mVoiceDurationTV;
        private final TextView mApplyTV;
        private final LinearLayout mLocationLayout;
        private final TextView mLocationNameTV;
        private final TextView mLocationAddressTV;
        private final SimpleDraweeView mMapIV;
        private final LinearLayout mFriendCardLayout;
        private final TextView mRecFriendTitleTV;
        private final ImageView mFriendAvatarIV;
        private final TextView mFriendNameTV;
        private final TextView mFriendIdTV;
        private final RelativeLayout mVideoLayout;
        private final ImageView mVideoCoverIV;

        LeftViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            mChatTimeTV = view.findViewById(R.id.tv_chattime);
            mAvatarIV = view.findViewById(R.id.iv_avatar);
            mTextTV = view.findViewById(R.id.tv_text);
            mImageIV = view.findViewById(R.id.iv_img);
            mVoiceLayout = view.findViewById(R.id.layout_voice);
            mVoiceContentTV = view.findViewById(R.id.tv_voice);
            mVoiceGifDefaultIV = view.findViewById(R.id.iv_default_voice);
            mVoiceGifGV = view.findViewById(R.id.gif_voice);
            mVoiceDurationTV = view.findViewById(R.id.tv_voice_duration);
            mApplyTV = view.findViewById(R.id.tv_apply);
            mLocationLayout = view.findViewById(R.id.layout_location);
            mLocationNameTV = view.findViewById(R.id.tv_name);
            mLocationAddressTV = view.findViewById(R.id.tv_address);
            mMapIV = view.findViewById(R.id.iv_map);
            mFriendCardLayout = view.findViewById(R.id.layout_friend_card);
            mRecFriendTitleTV = view.findViewById(R.id.tv_rec_friend_title);
            mFriendAvatarIV = view.findViewById(R.id.iv_friend_avatar);
            mFriendNameTV = view.findViewById(R.id.tv_friend_name);
            mFriendIdTV = view.findViewById(R.id.tv_friend_id);
            mVideoLayout = view.findViewById(R.id.layout_video);
            mVideoCoverIV = view.findViewById(R.id.iv_video_cover);
        }

        /**
         * Hides the seven content sections but not the time label or the avatar, which
         * onBindViewHolder sets separately.
         */
        void hideAll() {
            mTextTV.setVisibility(View.GONE);
            mImageIV.setVisibility(View.GONE);
            mVoiceLayout.setVisibility(View.GONE);
            mApplyTV.setVisibility(View.GONE);
            mLocationLayout.setVisibility(View.GONE);
            mFriendCardLayout.setVisibility(View.GONE);
            mVideoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same fields and lookups as LeftViewHolder, applied to the right-aligned layout.
     */
    class RightViewHolder extends RecyclerView.ViewHolder {

        private final View view;
        private final TextView mChatTimeTV;
        private final ImageView mAvatarIV;
        private final FaceTextView mTextTV;
        private final ImageView mImageIV;
        private final RelativeLayout mVoiceLayout;
        private final TextView mVoiceContentTV;
        private final ImageView mVoiceGifDefaultIV;
        private final GifImageView mVoiceGifGV;
        private final TextView mVoiceDurationTV;
        private final TextView mApplyTV;
        private final LinearLayout mLocationLayout;
        private final TextView mLocationNameTV;
        private final TextView mLocationAddressTV;
        private final SimpleDraweeView mMapIV;
        private final LinearLayout mFriendCardLayout;
        private final TextView mRecFriendTitleTV;
        private final ImageView mFriendAvatarIV;
        private final TextView mFriendNameTV;
        private final TextView mFriendIdTV;
        private final RelativeLayout mVideoLayout;
        private final ImageView mVideoCoverIV;

        RightViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            mChatTimeTV = view.findViewById(R.id.tv_chattime);
            mAvatarIV = view.findViewById(R.id.iv_avatar);
            mTextTV = view.findViewById(R.id.tv_text);
            mImageIV = view.findViewById(R.id.iv_img);
            mVoiceLayout = view.findViewById(R.id.layout_voice);
            mVoiceContentTV = view.findViewById(R.id.tv_voice);
            mVoiceGifDefaultIV = view.findViewById(R.id.iv_default_voice);
            mVoiceGifGV = view.findViewById(R.id.gif_voice);
            mVoiceDurationTV = view.findViewById(R.id.tv_voice_duration);
            mApplyTV = view.findViewById(R.id.tv_apply);
            mLocationLayout = view.findViewById(R.id.layout_location);
            mLocationNameTV = view.findViewById(R.id.tv_name);
            mLocationAddressTV = view.findViewById(R.id.tv_address);
            mMapIV = view.findViewById(R.id.iv_map);
            mFriendCardLayout = view.findViewById(R.id.layout_friend_card);
            mRecFriendTitleTV = view.findViewById(R.id.tv_rec_friend_title);
            mFriendAvatarIV = view.findViewById(R.id.iv_friend_avatar);
            mFriendNameTV = view.findViewById(R.id.tv_friend_name);
            mFriendIdTV = view.findViewById(R.id.tv_friend_id);
            mVideoLayout = view.findViewById(R.id.layout_video);
            mVideoCoverIV = view.findViewById(R.id.iv_video_cover);
        }

        void hideAll() {
            mTextTV.setVisibility(View.GONE);
            mImageIV.setVisibility(View.GONE);
            mVoiceLayout.setVisibility(View.GONE);
            mApplyTV.setVisibility(View.GONE);
            mLocationLayout.setVisibility(View.GONE);
            mFriendCardLayout.setVisibility(View.GONE);
            mVideoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the centered layout's time label, hint text and link card.
     */
    class CenterViewHolder extends RecyclerView.ViewHolder {

        private View view;
        private final TextView mChatTimeTV;
        private final TextView mHintTV;
        private final SimpleDraweeView mLinkImageIV;
        private final TextView mLinkTitleTV;
        private final TextView mLinkPriceTV;
        private final LinearLayout mLinkLayout;

        CenterViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            mChatTimeTV = view.findViewById(R.id.tv_chattime);
            mHintTV = view.findViewById(R.id.tv_hint);
            mLinkImageIV = view.findViewById(R.id.iv_link_avatar);
            mLinkTitleTV = view.findViewById(R.id.tv_link_title);
            mLinkPriceTV = view.findViewById(R.id.tv_link_price);
            mLinkLayout = view.findViewById(R.id.layout_link);
        }

        /**
         * Hides only the hint and link sections. The time label is set in onBindViewHolder.
         */
        void hideAll() {
            mHintTV.setVisibility(View.GONE);
            mLinkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Appends at the end and redraws every row, which also re-evaluates each row's time label.
     */
    public void addChat(HNChatMsg hnChatMsg) {
        mChatList.add(hnChatMsg);
        notifyDataSetChanged();
    }

    /**
     * Replaces the current messages with the given ones. The entries are copied into the backing
     * list; the given list object itself is not kept.
     */
    public void refresh(List<HNChatMsg> chatList) {
        mChatList.clear();
        mChatList.addAll(chatList);
        notifyDataSetChanged();
    }

    /**
     * Puts older messages in front of those already shown. The current entries are copied first
     * because clearChat empties the backing list. Example: shown [C, D] plus history [A, B] give
     * [A, B, C, D], so C now compares its time with B.
     */
    public void addHistoryMsgList(List<HNChatMsg> msgList)
    {
        List<HNChatMsg> oldMsgList = new ArrayList<>(mChatList);
        clearChat();
        mChatList.addAll(msgList);
        mChatList.addAll(oldMsgList);
        notifyDataSetChanged();
    }

    /**
     * Swaps the apply prefix and rebinds all rows, so apply messages show the new text.
     */
    public void refreshText(String model) {
        mApplyMsgModel = model;
        notifyDataSetChanged();
    }

    /**
     * Empties the backing list without notifying. Callers notify after refilling it.
     */
    private void clearChat() {
        if (!mChatList.isEmpty()) {
            mChatList.clear();
        }
    }

    /**
     * 点击消息点击交互
     *
     * @param listener
     */
    public void setOnClickMsgListener(OnClickMsgListener listener) {
        // Replaces any earlier listener. Passing null turns off all tap forwarding.
        this.mClickMsgListener = listener;
    }

    /**
     * Receives taps forwarded from rows. Each tapped element passes either one string field of its
     * content or the content object itself.
     */
    public interface OnClickMsgListener {
        void onClickLink(String link);
        void onClickLocation(LocationChatContent locationChatContent);
        void onClickFriendCard(RecFriendChatContent recFriendChatContent);
        void onViewImageFile(String image);
        void onViewVideo(String video);
    }

}
