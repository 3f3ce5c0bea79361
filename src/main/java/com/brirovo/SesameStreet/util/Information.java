/*
 * Holds one notification's fields as plain getters and setters, with no logic; DatabaseUtils fills
 * it from and writes it to its table. Unset strings stay null and the int fields stay 0.
 */
package com.brirovo.SesameStreet.util;

/**
 * One row of the notification table that DatabaseUtils reads and writes.
 */
public class Information {

    private int id;
    private String not_id;
    private String category;
    private String title;
    private String message;
    private String child_nid;
    private String child_name;
    /**
     * Stays 0 until setMessageCount is called.
     */
    private int messageCount;

    public void setId(int id) {
        this.id = id;
    }

    public String getNot_id() {
        return not_id;
    }

    public void setNot_id(String not_id) {
        this.not_id = not_id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getChild_nid() {
        return child_nid;
    }

    public void setChild_nid(String child_nid) {
        this.child_nid = child_nid;
    }

    public String getChild_name() {
        return child_name;
    }

    public void setChild_name(String child_name) {
        this.child_name = child_name;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }
}
