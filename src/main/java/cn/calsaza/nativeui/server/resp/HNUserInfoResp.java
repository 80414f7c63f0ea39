/*
 * Holds the user record that getUserInfo reads from api/user/info: id, online flag, photo,
 * nickname and username. It has getters only, so nothing here changes the record after it is read.
 */
package cn.calsaza.nativeui.server.resp;

public class HNUserInfoResp {
    private String userId;
    private boolean online;
    private String photo;
    private String nickname;
    private String username;

    public String getUserId() {
        return userId;
    }

    public boolean isOnline() {
        return online;
    }

    public String getPhoto() {
        return photo;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUsername() {
        return username;
    }
}
