package cn.calsaza.nativeui.server.resp;

/**
 * A module of the "more" panel (api/home/modules): its name, code, icon and page url.
 */
public class MoreModuleResp {
    private String name;
    private String code;
    private String iconUrl;
    private String url;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getUrl() {
        return url;
    }
}
