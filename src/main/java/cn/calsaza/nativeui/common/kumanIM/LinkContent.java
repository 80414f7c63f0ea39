/*
 * The link card inside a link message's content, filled by Gson by field name; getters only, so
 * read-only after parsing.
 */
package cn.calsaza.nativeui.common.kumanIM;

public class LinkContent {
    private String linkImage;
    private String title;
    private String price;
    private String link;

    public String getLinkImage() {
        return linkImage;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getLink() {
        return link;
    }
}
