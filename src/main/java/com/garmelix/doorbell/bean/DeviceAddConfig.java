/*
 * Groups a named entry, two image strings and its list of ChildNote children.
 */
package com.garmelix.doorbell.bean;

import java.util.ArrayList;
import java.util.List;

public class DeviceAddConfig {
    /**
     * Starts as an empty list, so getChildNotes returns null only if setChildNotes was given null.
     * The getter hands out the live list, so adding to it changes this object.
     */
    private List<ChildNote> childNotes = new ArrayList<>();
    private String defaultImg;
    private String name;
    private String selectedImg;
    public List<ChildNote> getChildNotes() {
        return childNotes;
    }

    public String getDefaultImg() {
        return defaultImg;
    }

    public String getName() {
        return name;
    }

    public String getSelectedImg() {
        return selectedImg;
    }

    public void setChildNotes(List<ChildNote> childNotes) {
        this.childNotes = childNotes;
    }

    public void setDefaultImg(String defaultImg) {
        this.defaultImg = defaultImg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelectedImg(String selectedImg) {
        this.selectedImg = selectedImg;
    }
}
