package cn.calsaza.nativeui.common.kumanIM;

/**
 * An uploaded file of an image, voice or video message: its URL (url, turl and audioUrl all hold
 * it) and the length in seconds (0 for an image).
 */
public class FileContent {
    private String url;
    private String turl;
    private String audioUrl;
    private int audioTime;

    public String getUrl() {
        return url;
    }

    public String getTurl() {
        return turl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public int getAudioTime() {
        return audioTime;
    }
}
