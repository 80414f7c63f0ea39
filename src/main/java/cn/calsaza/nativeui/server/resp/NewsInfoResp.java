/*
 * Holds one news item as the server sends it. PageNewsInfoResp and the specific-article pages hold
 * lists of these, and getHomeNewsTopList and getNewsRandomAds return them directly. Every field is
 * read-only through its getter, so a change to a like count or a like state shown on screen needs
 * another fetch.
 */
package cn.calsaza.nativeui.server.resp;

import java.util.List;

/**
 * A news item from the server; zan and upNum are the asking user's like and the like count.
 */
public class NewsInfoResp {
    private String id;
    private String title;
    private String description;
    private String source;
    private String type;
    /**
     * The date is kept as the string that was sent, and no parsing happens here. The same holds
     * for videoDuration.
     */
    private String publishDate;
    private String singleImageUrl;
    /**
     * One item can carry a single cover image, a group of image urls, or both. Which of them is
     * shown is decided outside this class.
     */
    private List<String> groupImgUrls;
    private int viewNum;
    private String url;
    private String videoDuration;
    private String videoUrl;
    private int imageNum;
    private int commentNum;
    private String uploader;
    /**
     * The total like count. zan, below, tells whether the asking user is one of those likes.
     */
    private int upNum;
    private boolean showLargeImage;
    private boolean zan;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSource() {
        return source;
    }

    public String getType() {
        return type;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getSingleImageUrl() {
        return singleImageUrl;
    }

    public List<String> getGroupImgUrls() {
        return groupImgUrls;
    }

    public int getViewNum() {
        return viewNum;
    }

    public String getUrl() {
        return url;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getImageNum() {
        return imageNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public String getUploader() {
        return uploader;
    }

    public int getUpNum() {
        return upNum;
    }

    public boolean isShowLargeImage() {
        return showLargeImage;
    }

    public boolean isZan() {
        return zan;
    }
}
