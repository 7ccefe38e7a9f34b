/*
 * Holds a position and an isFrom value as ints, both 0 until set, with no range checks.
 */
package com.norbelor.dmoshop.model;

public class ClsAddress {

    private int position;
    private int isFrom;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getIsFrom() {
        return isFrom;
    }

    public void setIsFrom(int isFrom) {
        this.isFrom = isFrom;
    }
}
