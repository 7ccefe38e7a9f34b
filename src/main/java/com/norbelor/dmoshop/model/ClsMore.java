/*
 * Display entry with a name, a secondary text and an int resource id for its thumbnail. All three
 * are set through setters.
 */
package com.norbelor.dmoshop.model;

public class ClsMore {
    private String name;
    private String nameInfo;
    /**
     * Stays 0 until setThumbResourceId is called, so callers should set it before using it as a
     * resource id.
     */
    private int thumbResourceId;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getThumbResourceId() {
        return thumbResourceId;
    }

    public void setThumbResourceId(int thumbResourceId) {
        this.thumbResourceId = thumbResourceId;
    }

    public String getNameInfo() {
        return nameInfo;
    }

    public void setNameInfo(String nameInfo) {
        this.nameInfo = nameInfo;
    }
}
