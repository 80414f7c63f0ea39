/*
 * Holds one specific as listed by PageNewsSpecificResp: its name, description, view count, date,
 * cover image and page url.
 */
package cn.calsaza.nativeui.server.resp;

/**
 * A specific (a themed collection of articles) with the first page of its articles.
 */
public class NewsSpecificResp {
    private String typename;
    private String description;
    private int viewNum;
    private String publishDate;
    private String image;
    private String url;
    /**
     * A nested first page of the specific's articles. A list can show some of them without another
     * call, and its pageInfo tells how many pages there are.
     */
    private PageNewsSpecificArticleResp pageNewsSpecificArticleResp;

    public String getTypename() {
        return typename;
    }

    public String getDescription() {
        return description;
    }

    public int getViewNum() {
        return viewNum;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public PageNewsSpecificArticleResp getPageNewsSpecificArticleResp() {
        return pageNewsSpecificArticleResp;
    }
}
