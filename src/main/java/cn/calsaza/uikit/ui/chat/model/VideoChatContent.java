package cn.calsaza.uikit.ui.chat.model;

/**
 * A video message; getVideoUrl is the video's URL.
 */
public class VideoChatContent extends ChatContent {
    private final String videoUrl;

    public VideoChatContent(String videoUrl, int duration, String avatar, boolean isPlay) {
        super(ContentType.VIDEO, avatar);
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
