/*
 * Holds a payment option's code, title and cc_types string, with accessors that keep the
 * underscore in getCc_types and setCc_types.
 */
package com.norbelor.dmoshop.model;

public class ClsPaymentOptions {

    private String code;
    private String title;
    private String cc_types;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCc_types() {
        return cc_types;
    }

    public void setCc_types(String cc_types) {
        this.cc_types = cc_types;
    }
}
