/*
 * Chat content of type IMAGE: one image address plus the avatar shown beside the row.
 */
package cn.calsaza.uikit.ui.chat.model;

/**
 * An image message: the image's URL.
 */
public class ImageChatContent extends ChatContent {
    private final String image;

    public ImageChatContent(String image, String avatar) {
        super(ContentType.IMAGE, avatar);
        this.image = image;
    }

    public String getImage() {
        return image;
    }
}
