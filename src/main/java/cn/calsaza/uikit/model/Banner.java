package cn.calsaza.uikit.model;

/**
 * One banner slide: its image and the page it opens.
 */
public class Banner {
    private String imgUrl;
    private String link;

    public Banner(String imgUrl, String link) {
        this.imgUrl = imgUrl;
        this.link = link;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLink() {
        return link;
    }
}
