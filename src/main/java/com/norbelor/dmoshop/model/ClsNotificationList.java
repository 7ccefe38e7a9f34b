/*
 * Holds one notification: message, creation time, message type and a bold flag.
 */
package com.norbelor.dmoshop.model;

public class ClsNotificationList {

    private String message;
    private String createdTime;
    /**
     * The type is a free string; nothing here limits its values.
     */
    private String messageType;
    /**
     * Starts false, so a fresh instance reads as not bold.
     */
    private boolean msgBold;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public boolean isMsgBold() {
        return msgBold;
    }

    public void setMsgBold(boolean msgBold) {
        this.msgBold = msgBold;
    }
}
