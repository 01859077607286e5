package com.valneza.telecaller.models;

/**
 * One row of the notification-list answer; the field names are the JSON keys, so Gson fills it.
 * An empty read_at means unread.
 */
public class Notification {

    private String id = "";
    private String title = "";
    private String created_at = "";
    private String module_name = "";
    private String record_id = "";
    private String read_at = "";

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getModule_name() {
        return module_name;
    }

    public String getRecord_id() {
        return record_id;
    }

    public String getRead_at() {
        return read_at;
    }

    public void setRead_at(String read_at) {
        this.read_at = read_at;
    }
}
