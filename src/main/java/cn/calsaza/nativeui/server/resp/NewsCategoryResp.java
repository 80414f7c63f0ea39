package cn.calsaza.nativeui.server.resp;

/**
 * A news category the server adds after the fixed tabs of the news home.
 */
public class NewsCategoryResp {
    private String id;
    private String typename;

    public String getId() {
        return id;
    }

    public String getTypename() {
        return typename;
    }
}
