package cn.calsaza.nativeui.live.model;

/**
 * One comment of a live room, as the server lists it.
 */
public class LiveComment {
    private String username;
    private String comment;
    private String avatarUrl;

    public String getUsername() {
        return username;
    }

    public String getComment() {
        return comment;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
