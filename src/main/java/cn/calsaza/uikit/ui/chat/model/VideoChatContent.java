package cn.calsaza.uikit.ui.chat.model;

/**
 * A video message; getAudio is the video's URL.
 */
public class VideoChatContent extends ChatContent {
    private final String audio;

    public VideoChatContent(String videoUrl, int duration, String avatar, boolean isPlay) {
        super(ContentType.VIDEO, avatar);
        this.audio = videoUrl;
    }

    public String getAudio() {
        return audio;
    }
}
