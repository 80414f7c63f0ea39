package cn.calsaza.uikit.model;

/**
 * A recommended business on the home page: its name, phone, page and whether it is an ad.
 */
public class BusinessInfo {
    private String name;
    private String phone;
    private String url;
    private boolean ad;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAd() {
        return ad;
    }
}
