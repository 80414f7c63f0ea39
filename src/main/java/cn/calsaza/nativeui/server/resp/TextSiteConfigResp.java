/*
 * Holds the site's own wording for the native screens, read from the siteConfig object of the site
 * texts JSON and reached through MultiLanguageTextResp. Every field is a String with only a
 * getter. Any field the reply never fills keeps Java's default, null, so a caller that shows one
 * of these texts has to handle null. The fields and getters follow the alphabetical order of the
 * keys.
 */
package cn.calsaza.nativeui.server.resp;

/**
 * The site's texts for the native screens (the "siteConfig" of the site texts JSON).
 */
public class TextSiteConfigResp {
    /**
     * Texts of the friend request flow: the add button, the failure and success messages, the
     * agree button, and the apply and apply-message prompts.
     */
    private String textAddFriend;
    private String textAddFriendFailed;
    private String textAddFriendSuccess;
    private String textAgree;
    private String textAlbum;
    private String textApplyAddFriend;
    private String textApplyMsg;
    /**
     * The first of the permission prompts. Those for location, recording and write storage sit
     * further down in key order.
     */
    private String textCameraPermission;
    private String textCancel;
    /**
     * Capture texts, for a photo and for a photo-or-video shot, followed by the prompt for
     * choosing an album style.
     */
    private String textCapture;
    private String textCaptureAndShot;
    private String textChooseAlbumStyle;
    private String textClickAndStartRecord;
    /**
     * The follow and already-followed labels. "Concern" means follow here, as it does in
     * concernMedia.
     */
    private String textConcern;
    private String textConfirm;
    private String textFile;
    private String textHasConcern;
    private String textHasSaveImageToAlbum;
    private String textImage;
    private String textInUploadVideo;
    /**
     * The live page's texts: the hint shown on leaving and the message for an expired live time.
     */
    private String textLiveExitHint;
    private String textLiveTimeExpired;
    private String textLocation;
    private String textLocationPermission;
    private String textNoData;
    private String textRecommendFriend;
    /**
     * The field keeps the spelling textRecordPermisson, and that spelling is the key matched when
     * fields are read by name from the JSON. Its getter is spelled getTextRecordPermission.
     */
    private String textRecordPermisson;
    /**
     * The recording texts around it cover the too-short warning and the tap prompts further down.
     */
    private String textRecordTimeTooShort;
    private String textSaveImage;
    private String textSearchHint;
    private String textSearchLocation;
    private String textSend;
    private String textSendLocation;
    private String textTapAndSpeak;
    private String textTapAndStartRecord;
    /**
     * The toast shown when the account goes offline.
     */
    private String textToastAccountOffline;
    private String textTypeSomething;
    /**
     * The warning shown when a chosen video is too large, next to the storage permission prompt.
     */
    private String textVideoTooLarge;
    private String textWriteStoragePermission;

    public String getTextAddFriend() {
        return textAddFriend;
    }

    public String getTextAddFriendFailed() {
        return textAddFriendFailed;
    }

    public String getTextAddFriendSuccess() {
        return textAddFriendSuccess;
    }

    public String getTextAgree() {
        return textAgree;
    }

    public String getTextAlbum() {
        return textAlbum;
    }

    public String getTextApplyAddFriend() {
        return textApplyAddFriend;
    }

    public String getTextApplyMsg() {
        return textApplyMsg;
    }

    public String getTextCameraPermission() {
        return textCameraPermission;
    }

    public String getTextCancel() {
        return textCancel;
    }

    public String getTextCapture() {
        return textCapture;
    }

    public String getTextCaptureAndShot() {
        return textCaptureAndShot;
    }

    public String getTextChooseAlbumStyle() {
        return textChooseAlbumStyle;
    }

    public String getTextClickAndStartRecord() {
        return textClickAndStartRecord;
    }

    public String getTextConcern() {
        return textConcern;
    }

    public String getTextConfirm() {
        return textConfirm;
    }

    public String getTextFile() {
        return textFile;
    }

    public String getTextHasConcern() {
        return textHasConcern;
    }

    public String getTextHasSaveImageToAlbum() {
        return textHasSaveImageToAlbum;
    }

    public String getTextImage() {
        return textImage;
    }

    public String getTextInUploadVideo() {
        return textInUploadVideo;
    }

    public String getTextLiveExitHint() {
        return textLiveExitHint;
    }

    public String getTextLiveTimeExpired() {
        return textLiveTimeExpired;
    }

    public String getTextLocation() {
        return textLocation;
    }

    public String getTextLocationPermission() {
        return textLocationPermission;
    }

    public String getTextNoData() {
        return textNoData;
    }

    public String getTextRecommendFriend() {
        return textRecommendFriend;
    }

    /**
     * Reads the field spelled textRecordPermisson above.
     */
    public String getTextRecordPermission() {
        return textRecordPermisson;
    }

    public String getTextRecordTimeTooShort() {
        return textRecordTimeTooShort;
    }

    public String getTextSaveImage() {
        return textSaveImage;
    }

    public String getTextSearchHint() {
        return textSearchHint;
    }

    public String getTextSearchLocation() {
        return textSearchLocation;
    }

    public String getTextSend() {
        return textSend;
    }

    public String getTextSendLocation() {
        return textSendLocation;
    }

    public String getTextTapAndSpeak() {
        return textTapAndSpeak;
    }

    public String getTextTapAndStartRecord() {
        return textTapAndStartRecord;
    }

    public String getTextToastAccountOffline() {
        return textToastAccountOffline;
    }

    public String getTextTypeSomething() {
        return textTypeSomething;
    }

    public String getTextVideoTooLarge() {
        return textVideoTooLarge;
    }

    public String getTextWriteStoragePermission() {
        return textWriteStoragePermission;
    }
}
