/*
 * Mutable holder for one talk content item: four strings that start as empty rather than null,
 * plus a redeem flag that starts false, read and written through plain getters and setters with no
 * checks.
 */
package com.dravivia.onlinehelp.widget;

public class TalkContent {

    private String contentTxt="";
    private String contentId="";
    private String contentProductId="";
    private String contentUrl="";

    private boolean isRedeem = false;

    public boolean isRedeem() {
        return isRedeem;
    }

    /**
     * The accessors drop the is prefix of the field, so the property reads as redeem.
     */
    public void setRedeem(boolean redeem) {
        isRedeem = redeem;
    }

    public String getContentTxt() {
        return contentTxt;
    }

    /**
     * No check is made, so passing null replaces the empty default and the matching getter then
     * returns null.
     */
    public void setContentTxt(String contentTxt) {
        this.contentTxt = contentTxt;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentProductId() {
        return contentProductId;
    }

    public void setContentProductId(String contentProductId) {
        this.contentProductId = contentProductId;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }
}
