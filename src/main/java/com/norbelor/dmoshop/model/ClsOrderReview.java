/*
 * Holds one line of an order review as four strings: product name, price, quantity and subtotal.
 */
package com.norbelor.dmoshop.model;

public class ClsOrderReview {

    private String productName;
    private String price;
    private String quantity;
    /**
     * Stored as set, not computed from price and quantity, so the three can disagree if a caller
     * sets them separately.
     */
    private String subTotal;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(String subTotal) {
        this.subTotal = subTotal;
    }
}
