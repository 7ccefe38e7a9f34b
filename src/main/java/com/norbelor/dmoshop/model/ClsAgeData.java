/*
 * Pairs an age id with its label and a checked flag that starts false; the class only stores
 * values and has no logic.
 */
package com.norbelor.dmoshop.model;

public class ClsAgeData {

    private String ageId;
    private String label;
    private boolean checked;

    public String getAgeId() {
        return ageId;
    }

    public void setAgeId(String ageId) {
        this.ageId = ageId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
