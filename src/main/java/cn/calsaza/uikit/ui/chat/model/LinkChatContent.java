/*
 * Chat content of type LINK, holding a card's image, title, price and target link, all as strings.
 */
package cn.calsaza.uikit.ui.chat.model;

/**
 * A link card: image, title, price (HTML) and the page it opens.
 */
public class LinkChatContent extends ChatContent {
    private final String image;
    private final String title;
    private final String price;
    private final String link;

    /**
     * Arguments go in the order image, title, price, link, then avatar, which is the order
     * ParseChatMsgHelper passes them.
     */
    public LinkChatContent(String image, String title, String price, String link, String avatar) {
        super(ContentType.LINK, avatar);
        this.image = image;
        this.title = title;
        this.price = price;
        this.link = link;
    }

    public String getImage() {
        return image;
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
