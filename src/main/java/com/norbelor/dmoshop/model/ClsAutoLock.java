/*
 * Holds one time setting as text together with a checked flag. Both values are given to the
 * constructor and can be changed later through the setters.
 */
package com.norbelor.dmoshop.model;

public class ClsAutoLock {
    private String strTime;
    private boolean isChecked;

    public ClsAutoLock(String pStrTime, boolean bChecked) {
        this.strTime = pStrTime;
        this.isChecked = bChecked;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getStrTime() {
        return strTime;
    }

    public void setStrTime(String strTime) {
        this.strTime = strTime;
    }
}
