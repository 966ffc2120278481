/*
 * Survey result for one message: the service uid, user uid and message id, a star count and a
 * solved value. The rating and choice accessors alias star and solved, so both name pairs read and
 * write the same two fields.
 */
package talk;

public class TalkSurvey {
    private long serviceUid =0l;
    private int star = 0;
    /**
     * Starts at -1, unlike the other fields, which start at zero; no setter enforces a range on
     * star or solved.
     */
    private int solved  =-1;
    private long uid = 0l;
    private long msg_id=0l;

    public long getServiceUid() {
        return serviceUid;
    }

    public void setServiceUid(long serviceUid) {
        this.serviceUid = serviceUid;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getSolved() {
        return solved;
    }

    public void setSolved(int solved) {
        this.solved = solved;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * The field is named msg_id but is exposed as getMsgId and setMsgId.
     */
    public long getMsgId() {
        return msg_id;
    }

    public void setMsgId(long msg_id) {
        this.msg_id = msg_id;
    }

    // The survey card calls the stars its rating and the solved answer its choice
    public int getRating() {
        return star;
    }

    public void setRating(int star) {
        this.star = star;
    }

    public int getChoice() {
        return solved;
    }

    public void setChoice(int solved) {
        this.solved = solved;
    }
}
