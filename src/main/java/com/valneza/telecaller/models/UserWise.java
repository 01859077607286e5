/*
 * Holds one per-user tally: the assigned user's id and name, a count, the query behind it and two
 * amount strings. The user and TotalAmount are fixed at construction, while count, query and
 * total_amount_api can be updated through setters.
 */
package com.valneza.telecaller.models;

import java.io.Serializable;

public class UserWise implements Serializable {

    private final String assigned_user_id, assigned_user_name;
    private final String TotalAmount;
    private String count, query;
    private String total_amount_api;

    public UserWise(String assigned_user_id, String assigned_user_name, String count, String query, String TotalAmount, String total_amount_api) {
        this.assigned_user_id = assigned_user_id;
        this.assigned_user_name = assigned_user_name;
        this.count = count;
        this.query = query;
        this.TotalAmount = TotalAmount;
        this.total_amount_api = total_amount_api;
    }

    public String getTotal_amount_api() {
        return total_amount_api;
    }

    public void setTotal_amount_api(String total_amount_api) {
        this.total_amount_api = total_amount_api;
    }

    public String getAssignedUserName() {
        return assigned_user_name;
    }

    public String getAssignedUserId() {
        return assigned_user_id;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    /**
     * Returns the TotalAmount passed to the constructor, which is separate from total_amount_api
     * and cannot be changed afterwards.
     */
    public String getTotal_amount() {
        return TotalAmount;
    }
}
