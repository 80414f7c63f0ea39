package cn.calsaza.nativeui.common.event;

/**
 * A finished recording for the post page: its length in seconds (ticks) and its file.
 */
public class EventOnRecordFinish {
    private final int seconds;
    private final String recordFilePath;

    public EventOnRecordFinish(int seconds, String recordFilePath) {
        this.seconds = seconds;
        this.recordFilePath = recordFilePath;
    }

    public int getSeconds() {
        return seconds;
    }

    public String getRecordFilePath() {
        return recordFilePath;
    }
}
