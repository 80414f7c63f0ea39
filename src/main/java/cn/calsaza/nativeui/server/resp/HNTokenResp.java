package cn.calsaza.nativeui.server.resp;

/**
 * A user's IM token, the IM server's "host:port" and the access key the connection gives.
 */
public class HNTokenResp {
    private String token;
    private String server;
    private String accessKeyId;

    public String getToken() {
        return token;
    }

    public String getServer() {
        return server;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }
}
