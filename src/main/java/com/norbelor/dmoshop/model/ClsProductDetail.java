/*
 * Carries the details of one product: ids, name, descriptions, prices, ratings, stock state, like
 * and favourite state, image list, main image, a count and an int configuration value. Almost
 * every value is kept as a String exactly as it was set, so any numeric or boolean meaning has to
 * be parsed by whoever reads it. The class only stores and returns fields; it does no checking,
 * conversion or defaulting beyond Java's own defaults. An instance is normally filled field by
 * field after a response is parsed, and then read by display code.
 */
package com.norbelor.dmoshop.model;

import java.util.ArrayList;

public class ClsProductDetail {
    private String productHtmlurl;
    private String productId;
    private String productName;
    private String productDescription;
    /**
     * Prices are stored as text with no format check, so "12.50" and an empty string are both
     * accepted. Comparing or adding them needs parsing first.
     */
    private String productPrice;
    private String productSpecialPrice;
    /**
     * Unlike the other lists in the model package, this has no initializer, so
     * getProductImageArrayList returns null until the setter has been called.
     */
    private ArrayList<String> productImageArray;
    /**
     * Both flags are Strings rather than booleans, so their allowed values are whatever the setter
     * is given; reading code must compare the text.
     */
    private String isLike;
    private String isFavourite;
    private String productLike;
    private String productMainImage;
    private String productSku;
    /**
     * Rating totals and averages are kept as text, so an average such as "4.5" must be parsed
     * before any arithmetic.
     */
    private String productTotalRatings;
    private String productAverageRatings;
    /**
     * Stock state is also plain text; nothing here maps it to a boolean.
     */
    private String productInStock;
    private String productShortDescription;
    private String count;
    /**
     * The only primitive field besides none; it reads 0 until setConfigAttribute is called.
     */
    private int configAttribute;

    public String getProductShortDescription() {
        return productShortDescription;
    }

    public void setProductShortDescription(String productShortDescription) {
        this.productShortDescription = productShortDescription;
    }

    public String getProductInStock() {
        return productInStock;
    }

    public void setProductInStock(String productInStock) {
        this.productInStock = productInStock;
    }

    public String getProductTotalRatings() {
        return productTotalRatings;
    }

    public void setProductTotalRatings(String productTotalRatings) {
        this.productTotalRatings = productTotalRatings;
    }

    public String getProductAverageRatings() {
        return productAverageRatings;
    }

    public void setProductAverageRatings(String productAverageRatings) {
        this.productAverageRatings = productAverageRatings;
    }

    public String getProductSku() {
        return productSku;
    }

    public void setProductSku(String productSku) {
        this.productSku = productSku;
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

    public String getProductLike() {
        return productLike;
    }

    public void setProductLike(String productLike) {
        this.productLike = productLike;
    }

    public String getProductSpecialPrice() {
        return productSpecialPrice;
    }

    public void setProductSpecialPrice(String productSpecialPrice) {
        this.productSpecialPrice = productSpecialPrice;
    }

    public ArrayList<String> getProductImageArrayList() {
        return productImageArray;
    }

    public void setProductImageArrayList(ArrayList<String> productImageArray) {
        // Keeps a reference to the caller's list, so later changes to that list show up here.
        this.productImageArray = productImageArray;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getProductMainImage() {
        return productMainImage;
    }

    public void setProductMainImage(String productMainImage) {
        this.productMainImage = productMainImage;
    }

    public int getConfigAttribute() {
        return configAttribute;
    }

    public void setConfigAttribute(int configAttribute) {
        this.configAttribute = configAttribute;
    }
}
