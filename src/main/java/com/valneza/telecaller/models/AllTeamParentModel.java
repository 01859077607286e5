package com.valneza.telecaller.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One team in the team picker; isChecked is "YES" when every listed member is selected.
 */
public class AllTeamParentModel {

    private String categoryId = "";
    private String categoryName = "";
    private String isChecked = "NO";
    private List<AllTeamChildModel> subCategory = new ArrayList<>();

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(String isChecked) {
        this.isChecked = isChecked;
    }

    public List<AllTeamChildModel> getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(List<AllTeamChildModel> subCategory) {
        this.subCategory = subCategory;
    }
}
