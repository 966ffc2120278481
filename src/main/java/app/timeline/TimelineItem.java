package app.timeline;

/**
 * One recorded clip as a coloured segment on the schedule time ruler: where it starts and ends in
 * epoch milliseconds, the colour resource it is drawn with and the time label shown beside it.
 */
public class TimelineItem {
    private long startMillis;
    private long endMillis;
    private int colorRes;
    private String label;

    public long getStartMillis() {
        return startMillis;
    }

    public void setStartMillis(long startMillis) {
        this.startMillis = startMillis;
    }

    public long getEndMillis() {
        return endMillis;
    }

    public void setEndMillis(long endMillis) {
        this.endMillis = endMillis;
    }

    public int getColorRes() {
        return colorRes;
    }

    public void setColorRes(int colorRes) {
        this.colorRes = colorRes;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
