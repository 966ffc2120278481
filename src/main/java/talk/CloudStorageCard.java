package talk;

/**
 * A cloud storage card in a chat: the redeem text (or card id) the message carries, the product
 * it belongs to, and the status details (title, image, redeemed) looked up for it.
 */
public class CloudStorageCard {

    /**
     * Fields start empty, so a message without a card has an empty card id.
     */
    private String cardId = "";
    private String productId = "";
    private boolean showDetail = false;
    private String title = "";
    private String image = "";
    private boolean exported = false;

    public String getCardId() {
        return cardId;
    }

    public void setId(String cardId) {
        this.cardId = cardId;
    }

    // The message text ("CODESN:...") is the card id of a redeem code card
    public String getRawText() {
        return cardId;
    }

    public void setRawText(String cardId) {
        this.cardId = cardId;
    }

    public String getContent() {
        return cardId;
    }

    public void setContent(String cardId) {
        this.cardId = cardId;
    }

    public String getProductKey() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public boolean isShowDetail() {
        return showDetail;
    }

    public void setShowDetail(boolean showDetail) {
        this.showDetail = showDetail;
    }

    public void setSelected(boolean showDetail) {
        this.showDetail = showDetail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean getExported() {
        return exported;
    }

    public void setExported(boolean exported) {
        this.exported = exported;
    }
}
