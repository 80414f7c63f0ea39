/*
 * Mutable holder for a specific shown in a list: its header fields plus a list of its items taken
 * straight from the server's response type. Setters store values as given, with no checks.
 */
package cn.calsaza.uikit.model;

import cn.calsaza.nativeui.server.resp.NewsInfoResp;
import java.util.List;

/**
 * A specific (a themed collection of articles) as its list shows it, with its first articles.
 */
public class NewsSpecificInfo {
    private String typename;
    private String description;
    private int viewNum;
    private String publishDate;
    private String image;
    private String url;
    /**
     * Items are NewsInfoResp objects rather than the app's NewsInfo, so readers work with the
     * server's type.
     */
    private List<NewsInfoResp> mulSpecificItemList;

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getViewNum() {
        return viewNum;
    }

    public void setViewNum(int viewNum) {
        this.viewNum = viewNum;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<NewsInfoResp> getMulSpecificItemList() {
        return mulSpecificItemList;
    }

    /**
     * Stores the caller's list itself; changes made to it later are seen here, and null is kept as
     * null.
     */
    public void setMulSpecificItemList(List<NewsInfoResp> mulSpecificItemList) {
        this.mulSpecificItemList = mulSpecificItemList;
    }
}
