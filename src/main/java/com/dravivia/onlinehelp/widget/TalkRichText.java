package com.dravivia.onlinehelp.widget;

/**
 * Same five display fields as the second group in TalkHike, kept as a separate class, so the two
 * do not share code.
 */
public class TalkRichText {
    /**
     * Fields start empty; a null passed to a setter is kept as is.
     */
    private String richTextTitle="";
    private String richTextBrief="";
    private String richTextImg1="";
    private String richTextImg2="";
    private String richTextJumpUrl="";

    public String getRichTextTitle() {
        return richTextTitle;
    }

    public void setRichTextTitle(String richTextTitle) {
        this.richTextTitle = richTextTitle;
    }

    public String getRichTextBrief() {
        return richTextBrief;
    }

    public void setRichTextBrief(String richTextBrief) {
        this.richTextBrief = richTextBrief;
    }

    public String getRichTextImg1() {
        return richTextImg1;
    }

    public void setRichTextImg1(String richTextImg1) {
        this.richTextImg1 = richTextImg1;
    }

    public String getRichTextImg2() {
        return richTextImg2;
    }

    public void setRichTextImg2(String richTextImg2) {
        this.richTextImg2 = richTextImg2;
    }

    public String getRichTextJumpUrl() {
        return richTextJumpUrl;
    }

    public void setRichTextJumpUrl(String richTextJumpUrl) {
        this.richTextJumpUrl = richTextJumpUrl;
    }
}
