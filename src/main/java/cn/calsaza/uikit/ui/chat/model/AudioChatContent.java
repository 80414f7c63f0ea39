package cn.calsaza.uikit.ui.chat.model;

/**
 * A voice message: the audio's URL, its length in seconds and whether it is playing.
 */
public class AudioChatContent extends ChatContent {
    private final String audio;
    private final int audioDuration;
    private boolean play;

    public AudioChatContent(String audio, int audioDuration, String avatar, boolean play) {
        super(ContentType.VOICE, avatar);
        this.audio = audio;
        this.audioDuration = audioDuration;
        this.play = play;
    }

    public String getAudio() {
        return audio;
    }

    public int getAudioDuration() {
        return audioDuration;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }
}
