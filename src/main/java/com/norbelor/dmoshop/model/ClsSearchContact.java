/*
 * Holds an int id, which is 0 until set, and a name and contact string, with plain accessors.
 */
package com.norbelor.dmoshop.model;

public class ClsSearchContact {

    private int id;
    private String name;
    private String contact;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }
}
