/*
 * Holds one comment as five strings: name, title, detail, customer review and creation time.
 */
package com.norbelor.dmoshop.model;

public class ClsCommentList {

    private String name;
    private String title;
    private String detail;
    /**
     * The review is a string, so any numeric rating in it must be parsed by the caller.
     */
    private String customerReview;
    /**
     * Kept in whatever text form it was set; no date parsing happens here.
     */
    private String createdAt;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getCustomerReview() {
        return customerReview;
    }

    public void setCustomerReview(String customerReview) {
        this.customerReview = customerReview;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
