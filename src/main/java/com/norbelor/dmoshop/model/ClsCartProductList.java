/*
 * Holds one cart line as six strings: id, SKU, name, thumbnail, quantity and price, with plain
 * accessors.
 */
package com.norbelor.dmoshop.model;

public class ClsCartProductList {

    private String productId;
    private String productSku;
    private String productName;
    private String productThumb;
    /**
     * Quantity is a string, so a caller must parse it before any arithmetic; a non-numeric value
     * is stored without complaint.
     */
    private String productQty;
    /**
     * The price is stored as given, so any currency text or decimal format in it stays as it was
     * set.
     */
    private String productPrice;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductSku() {
        return productSku;
    }

    public void setProductSku(String productSku) {
        this.productSku = productSku;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductThumb() {
        return productThumb;
    }

    public void setProductThumb(String productThumb) {
        this.productThumb = productThumb;
    }

    public String getProductQty() {
        return productQty;
    }

    public void setProductQty(String productQty) {
        this.productQty = productQty;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }
}
