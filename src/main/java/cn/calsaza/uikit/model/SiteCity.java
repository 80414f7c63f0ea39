package cn.calsaza.uikit.model;

/**
 * The site city the app shows: its id, domain and name.
 */
public class SiteCity {
    private final String cityId;
    private final String domain;
    private final String name;

    public SiteCity(String cityId, String domain, String name) {
        this.cityId = cityId;
        this.domain = domain;
        this.name = name;
    }

    public String getCityId() {
        return cityId;
    }

    public String getDomain() {
        return domain;
    }

    public String getName() {
        return name;
    }
}
