/*
 * Holds one site module as read from api/app/funcs, as four string fields. Unlike MoreModuleResp,
 * which has the same fields, this class has setters, so a module can be changed after it is read.
 */
package cn.calsaza.nativeui.server.resp;

/**
 * A module (function) of the site: its name, code, icon and page url.
 */
public class FuncResp {
    private String name;
    private String code;
    private String iconUrl;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
