/*
 * Holds one media category, an id and a display name, as getMediaCategoryList returns it.
 */
package cn.calsaza.nativeui.server.resp;

/**
 * A category of media accounts.
 */
public class NewsMediaCategoryResp {
    private String id;
    private String typename;

    public String getId() {
        return id;
    }

    public String getTypename() {
        return typename;
    }
}
