/*
 * Rich text card data: a title, brief, two image strings and a jump url, all starting empty.
 * Several getters and setters are aliases over the same fields, so a write through any alias is
 * seen by every getter of that field. The brief also reads as content and the jump url as link.
 */
package talk;

public class TalkRichText {

    private String richTextTitle="";
    private String richTextBrief="";
    private String richTextImg1="";
    private String richTextImg2="";
    private String richTextJumpUrl="";

    public String getTitle() {
        return richTextTitle;
    }

    public void setTitle(String richTextTitle) {
        this.richTextTitle = richTextTitle;
    }

    public String getBrief() {
        return richTextBrief;
    }

    public void setBrief(String richTextBrief) {
        this.richTextBrief = richTextBrief;
    }

    // The card shows the brief as its content line
    public String getContent() {
        return richTextBrief;
    }

    public String getImage() {
        return richTextImg1;
    }

    public void setImage(String richTextImg1) {
        this.richTextImg1 = richTextImg1;
    }

    /**
     * setImage, setImg and setImageUrl1 all write the first image, so the last of them called
     * wins; getImage and getRichTextImage both read that slot.
     */
    public void setImg(String richTextImg1) {
        this.richTextImg1 = richTextImg1;
    }

    public void setImageUrl1(String richTextImg1) {
        this.richTextImg1 = richTextImg1;
    }

    /**
     * The second image is written only through this setter.
     */
    public void setImageUrl2(String richTextImg2) {
        this.richTextImg2 = richTextImg2;
    }

    public String getJumpUrl() {
        return richTextJumpUrl;
    }

    public void setJumpUrl(String richTextJumpUrl) {
        this.richTextJumpUrl = richTextJumpUrl;
    }

    // The card opens the jump url as its link
    public String getLink() {
        return richTextJumpUrl;
    }

    // Read under these names by the talk list
    public String getRichTextTitle() { return richTextTitle; }
    /**
     * Returns the brief, the same value as getBrief and getContent.
     */
    public String getRichTextContent() { return richTextBrief; }
    public String getRichTextImage() { return richTextImg1; }
    public String getRichTextJumpUrl() { return richTextJumpUrl; }
}
