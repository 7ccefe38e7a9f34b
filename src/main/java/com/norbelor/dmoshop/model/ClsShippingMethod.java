/*
 * Holds one shipping choice: codes and titles for carrier and method, a price string, an error
 * message and a checked flag.
 */
package com.norbelor.dmoshop.model;

public class ClsShippingMethod {

    private String code;
    /**
     * Carrier, carrierTitle and carrierName are three independent strings; none is derived from
     * another.
     */
    private String carrier;
    private String carrierTitle;
    private String carrierName;
    /**
     * Method and methodTitle are likewise kept apart, with a free-text description beside them.
     */
    private String method;
    private String methodTitle;
    private String methodDescription;
    /**
     * The price is a string, so it must be parsed before it can be summed.
     */
    private String price;
    /**
     * Stored beside the other fields rather than thrown, so a method with an error can still be
     * listed.
     */
    private String errorMessage;
    /**
     * Starts false. Nothing here unchecks other instances, so keeping only one checked is up to
     * the caller.
     */
    private boolean checked;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getCarrierTitle() {
        return carrierTitle;
    }

    public void setCarrierTitle(String carrierTitle) {
        this.carrierTitle = carrierTitle;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMethodTitle() {
        return methodTitle;
    }

    public void setMethodTitle(String methodTitle) {
        this.methodTitle = methodTitle;
    }

    public String getMethodDescription() {
        return methodDescription;
    }

    public void setMethodDescription(String methodDescription) {
        this.methodDescription = methodDescription;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
