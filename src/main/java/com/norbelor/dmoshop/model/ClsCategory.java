/*
 * Groups a category's id and name with its list of subcategories.
 */
package com.norbelor.dmoshop.model;

import java.util.ArrayList;

public class ClsCategory {

    private String categoryId;
    private String categoryName;
    /**
     * Starts as an empty list, so the getter returns a usable list until the setter replaces it.
     * The getter returns this same list object, so a caller that adds to it changes the category.
     */
    private ArrayList<ClsSubCategory> clsSubCategories = new ArrayList<ClsSubCategory>();

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public ArrayList<ClsSubCategory> getProductSubCategoryList() {
        return clsSubCategories;
    }

    public void setSubCategoryList(ArrayList<ClsSubCategory> productSubCategoryList) {
        // Stores the caller's list by reference and drops the previous one; passing null makes the
        // getter return null.
        this.clsSubCategories = productSubCategoryList;
    }
}
