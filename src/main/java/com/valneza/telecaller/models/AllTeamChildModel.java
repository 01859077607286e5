package com.valneza.telecaller.models;

/**
 * One team member in the team picker; isChecked is "YES" or "NO".
 */
public class AllTeamChildModel {

    private String categoryId = "";
    private String subId = "";
    private String subCategoryName = "";
    private String isChecked = "NO";

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public void setSubCategoryName(String subCategoryName) {
        this.subCategoryName = subCategoryName;
    }

    public String getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(String isChecked) {
        this.isChecked = isChecked;
    }
}
