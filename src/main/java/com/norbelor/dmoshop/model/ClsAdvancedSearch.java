/*
 * Collects advanced-search filters as four strings: a price from and to, age ids and category ids.
 */
package com.norbelor.dmoshop.model;

public class ClsAdvancedSearch {

    /**
     * Every field starts as an empty string rather than null, so getters return non-null until a
     * setter is given null.
     */
    private String priceFrom = "";
    private String priceTo = "";
    private String ageIds = "";
    private String categoryIds = "";

    public String getPriceFrom() {
        return priceFrom;
    }

    public void setPriceFrom(String priceFrom) {
        this.priceFrom = priceFrom;
    }

    public String getPriceTo() {
        return priceTo;
    }

    public void setPriceTo(String priceTo) {
        this.priceTo = priceTo;
    }

    public String getAgeIds() {
        return ageIds;
    }

    public void setAgeIds(String ageIds) {
        this.ageIds = ageIds;
    }

    public String getCategoryIds() {
        return categoryIds;
    }

    public void setCategoryIds(String categoryIds) {
        this.categoryIds = categoryIds;
    }
}
