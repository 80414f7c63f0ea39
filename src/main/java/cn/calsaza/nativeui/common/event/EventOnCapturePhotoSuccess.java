package cn.calsaza.nativeui.common.event;

/**
 * Posted when the camera is sent to capture a photo: the file it writes the photo to.
 */
public class EventOnCapturePhotoSuccess {
    private final String photoPath;

    public EventOnCapturePhotoSuccess(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoPath() {
        return photoPath;
    }
}
