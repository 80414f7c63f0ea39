/*
 * Mutable holder for one news list item, filled field by field through setters and read by the
 * lists through getters. No setter checks or derives another field, so each flag, count and string
 * stays at its Java default (false, 0 or null) until it is set.
 */
package cn.calsaza.uikit.model;

import java.util.List;

/**
 * A news item as the lists show it: an article, a video, an atlas or a short video.
 */
public class NewsInfo {
    private boolean top;
    private boolean ad;
    /**
     * largeImage, imageUrl and groupImages are separate fields; whoever reads them decides between
     * one large image and a group of images.
     */
    private boolean largeImage;
    /**
     * up and upNum are kept apart: setting the flag does not change the count, and setting the
     * count does not change the flag.
     */
    private boolean up;
    private String id;
    private String title;
    private String description;
    private String source;
    private String type;
    /**
     * Dates and the video duration are strings passed through as given, with no parsing here.
     */
    private String publishDate;
    private String imageUrl;
    private List<String> groupImages;
    /**
     * Counts are plain ints that stay 0 until their setters run.
     */
    private int viewNum;
    private String url;
    private String videoDuration;
    private String videoUrl;
    private int imageNum;
    private int commentNum;
    private String uploader;
    private int upNum;

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isAd() {
        return ad;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }

    public boolean isLargeImage() {
        return largeImage;
    }

    public void setLargeImage(boolean largeImage) {
        this.largeImage = largeImage;
    }

    public boolean isUp() {
        return up;
    }

    public void setUp(boolean up) {
        this.up = up;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<String> getGroupImages() {
        return groupImages;
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show in the item, and
     * null is kept as null.
     */
    public void setGroupImages(List<String> groupImages) {
        this.groupImages = groupImages;
    }

    public int getViewNum() {
        return viewNum;
    }

    public void setViewNum(int viewNum) {
        this.viewNum = viewNum;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getImageNum() {
        return imageNum;
    }

    public void setImageNum(int imageNum) {
        this.imageNum = imageNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public String getUploader() {
        return uploader;
    }

    public void setUploader(String uploader) {
        this.uploader = uploader;
    }

    /** No item shows the avatar. */
    public void setUploaderAvatar(String uploaderAvatar) {
    }

    public int getUpNum() {
        return upNum;
    }

    public void setUpNum(int upNum) {
        this.upNum = upNum;
    }
}
