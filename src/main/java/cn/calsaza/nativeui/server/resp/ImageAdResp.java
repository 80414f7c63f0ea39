package cn.calsaza.nativeui.server.resp;

/**
 * An image ad (a banner slide): its image and the page it opens.
 */
public class ImageAdResp {
    private String imgUrl;
    private String link;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLink() {
        return link;
    }
}
