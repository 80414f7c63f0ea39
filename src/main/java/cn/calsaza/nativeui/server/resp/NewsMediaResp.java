package cn.calsaza.nativeui.server.resp;

/**
 * A media account; followType for the asking user: 0 not followed, 1 followed, 2 the user's own.
 */
public class NewsMediaResp {
    private String id;
    private String avatar;
    private String name;
    private String profile;
    /** The media's page. */
    private String url;
    private int followType;

    public String getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getProfile() {
        return profile;
    }

    public String getUrl() {
        return url;
    }

    public int getFollowType() {
        return followType;
    }

    public void setFollowType(int followType) {
        this.followType = followType;
    }
}
