package com.valneza.telecaller.models;

/**
 * One palette entry: a colour int and whether it is the selected one ("true" or "false").
 */
public class ColorPickerModel {

    private final String color_name;
    private final int color_code;
    private String isChecked;

    public ColorPickerModel(String color_name, int color_code, String isChecked) {
        this.color_name = color_name;
        this.color_code = color_code;
        this.isChecked = isChecked;
    }

    public int getColor_code() {
        return color_code;
    }

    public String getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(String isChecked) {
        this.isChecked = isChecked;
    }
}
