package cn.calsaza.uikit.model;

/**
 * A row of the home page's classified info: its title, its page and whether it is an ad.
 */
public class CityResold {
    private String title;
    private String url;
    private boolean ad;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAd() {
        return ad;
    }
}
