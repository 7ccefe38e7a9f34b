/*
 * Bundles an int request code, a success flag, a message and a result string. The success flag
 * starts false and the strings start null until set.
 */
package com.norbelor.dmoshop.network;

public class ClsResponse {

    private int requestCode;
    private boolean success;
    private String dispMessage;
    /**
     * Holds the result text as given; nothing here parses it.
     */
    private String result_String;

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getDispMessage() {
        return dispMessage;
    }

    public void setDispMessage(String dispMessage) {
        this.dispMessage = dispMessage;
    }

    public String getResult_String() {
        return result_String;
    }

    public void setResult_String(String result_String) {
        this.result_String = result_String;
    }
}
