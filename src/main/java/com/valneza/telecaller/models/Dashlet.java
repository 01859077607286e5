/*
 * Holds one dashboard tile: module key and label, a count with the query behind it, a color and
 * amounts. A tile may also carry positive and negative breakdown maps or a single ScoreCard. Each
 * of the three constructors fills a different subset, matching the outcome, module and summary
 * tiles Dashboard builds. Fields a constructor does not set stay null, 0 or false. moduleKey,
 * moduleLabel and countQuery are fixed after construction; the rest have setters.
 */
package com.valneza.telecaller.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Dashlet implements Serializable {

    private final String moduleKey;
    private final String moduleLabel;
    private int count;
    private final String countQuery;
    private String color;
    private int todayCount;
    private String total_amount;
    private String total_amount_api;
    private ArrayList<HashMap<String, String>> positive_array;
    private ArrayList<HashMap<String, String>> negative_array;
    private boolean expand_flag;
    private ScoreCard samvadScoreCard;

    /**
     * Used for outcome tiles. The lists are stored as given, and total_amount stays null.
     */
    public Dashlet(String modulKey, String label, int count, String query, String color, ArrayList<HashMap<String, String>> positive_array, ArrayList<HashMap<String, String>> negative_array, boolean expand_flag, String total_amount_api) {
        this.moduleKey = modulKey;
        this.moduleLabel = label;
        this.count = count;
        this.countQuery = query;
        this.color = color;
        this.positive_array = positive_array;
        this.negative_array = negative_array;
        this.expand_flag = expand_flag;
        this.total_amount_api = total_amount_api;
    }

    /**
     * Used for per-module tiles. samvadScoreCard and both breakdown lists stay null.
     */
    public Dashlet(String module_name, String label, String query, int count,String total_amount, String color,String total_amount_api) {
        this.moduleKey = module_name;
        this.moduleLabel = label;
        this.color = color;
        this.count = count;
        this.countQuery = query;
        this.total_amount = total_amount;
        this.total_amount_api = total_amount_api;
    }

    /**
     * Used for today and overdue summaries. samvadScoreCard is null when no module matched
     * only_one_module.
     */
    public Dashlet(ScoreCard samvadScoreCard, String module_name, String label, String query, int count,String total_amount, String color,String total_amount_api) {
        this.samvadScoreCard = samvadScoreCard;
        this.moduleKey = module_name;
        this.moduleLabel = label;
        this.color = color;
        this.count = count;
        this.countQuery = query;
        this.total_amount = total_amount;
        this.total_amount_api = total_amount_api;
    }

    public ScoreCard getSamvadScoreCard() {
        return samvadScoreCard;
    }

    public void setSamvadScoreCard(ScoreCard samvadScoreCard) {
        this.samvadScoreCard = samvadScoreCard;
    }

    public String getTotal_amount_api() {
        return total_amount_api;
    }

    public void setTotal_amount_api(String total_amount_api) {
        this.total_amount_api = total_amount_api;
    }

    public boolean isExpand_flag() {
        return expand_flag;
    }

    public void setExpand_flag(boolean expand_flag) {
        this.expand_flag = expand_flag;
    }

    public ArrayList<HashMap<String, String>> getPositive_array() {
        return positive_array;
    }

    public void setPositive_array(ArrayList<HashMap<String, String>> positive_array) {
        this.positive_array = positive_array;
    }

    public ArrayList<HashMap<String, String>> getNegative_array() {
        return negative_array;
    }

    public void setNegative_array(ArrayList<HashMap<String, String>> negative_array) {
        this.negative_array = negative_array;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    public String getModuleLabel() {
        return moduleLabel;
    }

    /**
     * The int field is boxed on return.
     */
    public Integer getCount() {
        return count;
    }

    /**
     * Auto-unboxing throws NullPointerException if null is passed.
     */
    public void setCount(Integer count) {
        this.count = count;
    }

    public int getTodayCountInt() {
        if (todayCount == 0) {
            return 0;
        } else {
            return todayCount;
        }
    }

    public String getCountQuery() {
        return countQuery;
    }

    /**
     * color may be a hex string or a decimal ARGB string, depending on how Dashboard built it.
     * null, "" and "false" all fall back to "#000000".
     */
    public String getColor() {
        if (color == null || color.equals("") || color.equals("false") ) {
            return "#000000";
        } else {
            return color;
        }
    }

    public void setColor(String color) {
        this.color = color;
    }
}
