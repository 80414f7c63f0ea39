/*
 * Mutable holder pairing a media account category's id with its display name; both stay null until
 * their setters run.
 */
package cn.calsaza.uikit.model;

/**
 * A category of media accounts.
 */
public class NewsMediaCategory {
    private String id;
    private String typename;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }
}
