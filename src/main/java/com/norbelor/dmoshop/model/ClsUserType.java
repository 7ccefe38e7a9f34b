/*
 * Holds a user type's id, name and description with a checked flag that starts false; there is no
 * logic beyond accessors.
 */
package com.norbelor.dmoshop.model;

public class ClsUserType {

    private String userId;
    private String userName;
    private String userDescription;
    private boolean checked;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserDescription() {
        return userDescription;
    }

    public void setUserDescription(String userDescription) {
        this.userDescription = userDescription;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
