/*
 * Holds one product listing entry as twelve strings, with plain accessors and no validation.
 */
package com.norbelor.dmoshop.model;

public class ClsProductList {

    private String productId;
    private String productName;
    private String productDescription;
    /**
     * Regular and special price are separate strings; nothing here decides which one applies or
     * checks that either is numeric.
     */
    private String productPrice;
    private String productSpecialPrice;
    private String productSku;
    private String productThumb;
    /**
     * productLike and isLike are two distinct fields; setting one leaves the other as it was.
     */
    private String productLike;
    private String productHtmlurl;
    /**
     * The like and favourite states are strings rather than booleans, so callers compare their
     * text to read them.
     */
    private String isLike;
    private String isFavourite;
    /**
     * The count is a string as well, to be parsed by the caller if arithmetic is needed.
     */
    private String count;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductSpecialPrice() {
        return productSpecialPrice;
    }

    public void setProductSpecialPrice(String productSpecialPrice) {
        this.productSpecialPrice = productSpecialPrice;
    }

    public String getProductSku() {
        return productSku;
    }

    public void setProductSku(String productSku) {
        this.productSku = productSku;
    }

    public String getProductThumb() {
        return productThumb;
    }

    public void setProductThumb(String productThumb) {
        this.productThumb = productThumb;
    }

    public String getProductLike() {
        return productLike;
    }

    public void setProductLike(String productLike) {
        this.productLike = productLike;
    }

    public String getProductHtmlurl() {
        return productHtmlurl;
    }

    public void setProductHtmlurl(String productHtmlurl) {
        this.productHtmlurl = productHtmlurl;
    }

    public String getIsLike() {
        return isLike;
    }

    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public String getIsFavourite() {
        return isFavourite;
    }

    public void setIsFavourite(String isFavourite) {
        this.isFavourite = isFavourite;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
