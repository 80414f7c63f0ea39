/*
 * Rebuilds chat rows from stored messages. getChatMsg parses the stored JSON, and getRow picks the
 * side and avatar by comparing the message's sendId with sendUserId. getRow then maps msgType to a
 * ChatContent, and getChatMsg stamps the row with the message's own time. Each known type is
 * decoded with GSON into its Private*Msg class. A missing content object gives empty strings and
 * zero lengths in the row. Link messages and unknown types sit in the centre, and an unknown
 * type's name becomes the hint text.
 */
package cn.calsaza.uikit.ui.chat.helper;

import cn.calsaza.nativeui.common.kumanIM.FileContent;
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

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Turns a kept message (its type and the JSON of its Private*Msg) into the chat row the live
 * message of that type gives: the chat's own user's messages on the right with the send avatar,
 * the other user's on the left with the target avatar, links in the centre. The row carries the
 * message's own time (kept in seconds).
 */
public final class ParseChatMsgHelper {
    /**
     * One Gson instance is shared by every call.
     */
    private static final Gson GSON = new Gson();

    private ParseChatMsgHelper() {
    }

    public static HNChatMsg getChatMsg(String msgType, String content, String sendUserId,
                                       String sendAvatar, String targetAvatar) {
        // content must be a JSON object holding at least sendId and time. Otherwise the parse or
        // the getters throw.
        JsonObject json = new JsonParser().parse(content).getAsJsonObject();
        HNChatMsg row = getRow(msgType, json, sendUserId, sendAvatar, targetAvatar);
        // The stored time is in seconds while rows use milliseconds: 1500000000 becomes
        // 1500000000000. This replaces the creation time HNChatMsg sets by default.
        row.setCurrentTime(json.get("time").getAsLong() * 1000);
        return row;
    }

    private static HNChatMsg getRow(String msgType, JsonObject json, String sendUserId,
                                    String sendAvatar, String targetAvatar) {
        // Only an exact string match counts as own. An own message is type 32, on the right with
        // sendAvatar. Anything else is 31, on the left with targetAvatar.
        boolean own = sendUserId.equals(json.get("sendId").getAsString());
        int viewType = own ? 32 : 31;
        String avatar = own ? sendAvatar : targetAvatar;

        switch (msgType) {
            case "text":
                PrivateTextMsg text = GSON.fromJson(json, PrivateTextMsg.class);
                return new HNChatMsg(viewType, new TextChatContent(ChatContent.ContentType.TEXT,
                        text.getContent(), avatar));
            // Own images use the file's url and others' images use its turl. A message with no
            // content object gets an empty image string.
            case "image": {
                FileContent file = GSON.fromJson(json, PrivateImageMsg.class).getContent();
                return new HNChatMsg(viewType, new ImageChatContent(
                        file == null ? "" : own ? file.getUrl() : file.getTurl(), avatar));
            }
            case "audio": {
                FileContent file = GSON.fromJson(json, PrivateAudioMsg.class).getContent();
                // Picks url or turl the same way as images and uses the file's audio time as the
                // length, or 0 when there is no file. A rebuilt voice row starts as not playing.
                return new HNChatMsg(viewType, new AudioChatContent(
                        file == null ? "" : own ? file.getUrl() : file.getTurl(),
                        file == null ? 0 : file.getAudioTime(), avatar, false));
            }
            case "video": {
                FileContent file = GSON.fromJson(json, PrivateVideoMsg.class).getContent();
                // Video rows take the file's getAudioUrl value as the video address.
                return new HNChatMsg(viewType, new VideoChatContent(
                        file == null ? "" : file.getAudioUrl(),
                        file == null ? 0 : file.getAudioTime(), avatar, false));
            }
            case "apply":
                PrivateApplyMsg apply = GSON.fromJson(json, PrivateApplyMsg.class);
                return new HNChatMsg(viewType, new ApplyChatContent(apply.getContent(), avatar));
            case "location": {
                LocationContent location = GSON.fromJson(json, PrivateLocationMsg.class).getContent();
                // LocationChatContent takes the avatar first, unlike most other contents. Each
                // place field falls back to an empty string.
                return new HNChatMsg(viewType, new LocationChatContent(avatar,
                        location == null ? "" : location.getLatitude(),
                        location == null ? "" : location.getLongitude(),
                        location == null ? "" : location.getLocationName(),
                        location == null ? "" : location.getLocationAddress(),
                        location == null ? "" : location.getMapImage()));
            }
            case "recFriend": {
                RecFriendContent friend = GSON.fromJson(json, PrivateRecFriendMsg.class).getContent();
                // The friend card gets the recommended user's id, name and avatar, each empty when
                // the content object is missing.
                return new HNChatMsg(viewType, new RecFriendChatContent(avatar,
                        friend == null ? "" : friend.getFriendId(),
                        friend == null ? "" : friend.getFriendName(),
                        friend == null ? "" : friend.getFriendAvatar()));
            }
            case "link": {
                LinkContent link = GSON.fromJson(json, PrivateLinkMsg.class).getContent();
                // Links always sit in the centre (30), whichever side sent them, but still keep
                // the chosen avatar.
                return new HNChatMsg(30, new LinkChatContent(
                        link == null ? "" : link.getLinkImage(),
                        link == null ? "" : link.getTitle(),
                        link == null ? "" : link.getPrice(),
                        link == null ? "" : link.getLink(),
                        avatar));
            }
            default:
                // Matching is case-sensitive. Any other msgType becomes a centre hint whose text
                // is the type name itself: a type "call" shows call.
                return new HNChatMsg(30, new HintChatContent(msgType));
        }
    }
}
