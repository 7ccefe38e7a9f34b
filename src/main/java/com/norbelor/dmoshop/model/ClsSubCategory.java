/*
 * Holds one subcategory's id and name plus a checked flag that is false until set. This lets a
 * list of subcategories record which entries are selected.
 */
package com.norbelor.dmoshop.model;

public class ClsSubCategory {
    private String subCategoryId;
    private String subCategoryName;
    /**
     * Defaults to false, so a newly created subcategory starts unselected.
     */
    private boolean isChecked;

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(String subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public void setSubCategoryName(String subCategoryName) {
        this.subCategoryName = subCategoryName;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
