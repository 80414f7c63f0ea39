package cn.calsaza.nativeui.server.resp;

public class HNUserInfoResp {
    private boolean online;
    private String photo;
    private String nickname;
    private String username;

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
