/*
 * Holds one tally: a key, a label, a count, the query behind it, and optional colour, field type
 * and amount strings. Both constructors look at the query text and pass it through Utils.getQuery
 * when it contains "deleted = 0"; any other query is kept verbatim.
 */
package com.valneza.telecaller.models;

import com.valneza.telecaller.util.Utils;

import java.io.Serializable;

public class ScoreCard implements Serializable {

    private String key, label, count, query, fieldType;
    private String color;
    private String totalAmount, total_amount_api;

    /**
     * The query must not be null, since contains is called on it and would throw a
     * NullPointerException.
     */
    public ScoreCard(String key, String label, String count, String query, String color, String totalAmount, String fieldType, String total_amount_api) {
        this.key = key;
        this.label = label;
        this.count = count;
        this.fieldType = fieldType;
        if (query.contains("deleted = 0")) {
            this.query =Utils.getQuery(query);

        } else {
            this.query = query;
        }
        this.color = color;
        this.totalAmount = totalAmount;
        this.total_amount_api = total_amount_api;
    }

    /**
     * This short form leaves color, totalAmount, fieldType and total_amount_api null; getColor
     * then yields "#000000".
     */
    public ScoreCard(String key, String label, String count, String query) {
        this.key = key;
        this.label = label;
        this.count = count;
        if (query.contains("deleted = 0")) {
            this.query = Utils.getQuery(query);

        } else {
            this.query = query;
        }
    }

    public String getTotal_amount_api() {
        return total_amount_api;
    }

    public void setTotal_amount_api(String total_amount_api) {
        this.total_amount_api = total_amount_api;
    }


    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getColor() {

        // Null, "" and the literal "false" all count as no colour, so the result falls back to
        // "#000000". For example, a stored "false" returns "#000000", while "#ff0000" returns
        // itself.
        if (color != null && !color.equals("") && !color.equals("false")) {
            return color;
        } else {
            return "#000000";
        }
    }

    public void setColor(String color) {
        this.color = color;
    }
}
