/*
 * Wraps one private SharedPreferences file behind a lazily created shared instance, with typed
 * save and get calls whose getters fall back to fixed defaults for missing keys. Writes go through
 * apply, which updates the in-memory values at once and writes to disk in the background. The
 * clear methods scan getAll and remove or reset keys by exact name, substring or suffix. The full
 * wipe keeps the stored login details.
 */
package com.valneza.telecaller.singleton;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.valneza.telecaller.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MySharedPreference {

    /**
     * The one shared instance. getInstance creates it on the first call, and every later call
     * returns it.
     */
    private static MySharedPreference myPreference;

    private final SharedPreferences sharedPreferences;

    private MySharedPreference(Context context) {
        String name = "YourCustomNamedPreference";
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Builds the instance from the first context passed; later calls return that same instance
     * whatever context they pass.
     */
    public static MySharedPreference getInstance(Context context){
        if (myPreference == null) {
            myPreference = new MySharedPreference(context);
        }
        return myPreference;
    }

    public void saveLong(String key , long value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * A missing key reads as 0.
     */
    public long getLong(String key) {
        return sharedPreferences != null ? sharedPreferences.getLong(key, 0) : 0;

    }

    /*-------------------String data saving and fetching----------------------------*/

    public void saveData(String key , String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String getData(String key) {
        // A missing key reads as "" rather than null, so callers can call isEmpty on the result
        // without a null check.
        return sharedPreferences != null ? sharedPreferences.getString(key, "") : "";
    }

    /*-------------------Int data saving and fetching----------------------------*/

    public void saveDataInt(String key , int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public int getDataInt(String key) {
        // Three theme keys default to resource ids instead of 0. Before anything is saved under
        // "Theme" the result is R.style.AppTheme, and any other missing key reads as 0.
        if(sharedPreferences != null){
            if(key.equals("Theme")){
                return sharedPreferences.getInt(key, R.style.AppTheme);
            }else if(key.equals("THEME_COLOR_PRIMARY")){
                return sharedPreferences.getInt(key, R.color.colorPrimary);
            }else if(key.equals("THEME_COLOR_PRIMARY_DARK")){
                return sharedPreferences.getInt(key, R.color.colorPrimaryDark);
            }
        }
        return sharedPreferences != null ? sharedPreferences.getInt(key, 0) : 0;

    }

    /*-------------------boolean data saving and fetching----------------------------*/

    public void saveBooleanData(String key , Boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getBooleanData(String key) {
        // Missing keys read as false here. getBooleanDataTrue reads the same keys with true as the
        // default, for flags that must count as on until first saved.
        return sharedPreferences != null && sharedPreferences.getBoolean(key, false);

    }

    public boolean getBooleanDataTrue(String key) {
        return sharedPreferences == null || sharedPreferences.getBoolean(key, true);
    }

    public void removeSharedPreference(String key) {
        // Nothing is removed for any key while the preferences are null. Otherwise the key is
        // removed with apply, and a key that is not stored is a no-op.
        if(sharedPreferences == null && key.equals("LOGIN_USER_ID")){
            return;
        }
        if(sharedPreferences != null){
            sharedPreferences.edit().remove(key).apply();
        }

    }

    public void ClearAdvanceSearchData(){
        // Two passes over the map from one getAll call. Keys containing "Advance Search Encode"
        // are removed, while keys containing "MAIN_FILTER" stay but are overwritten with "", so
        // getData on them returns "".
        Map<String,?> keys = sharedPreferences.getAll();

        for(Map.Entry<String,?> entry : keys.entrySet()){
            if(entry.getKey().contains("Advance Search Encode")){
                removeSharedPreference(entry.getKey());
            }
        }
        for(Map.Entry<String,?> entry : keys.entrySet()){
            if(entry.getKey().contains("MAIN_FILTER")){
                // Writes through the static instance, which is this same object when it came from
                // getInstance.
                myPreference.saveData(entry.getKey(), "");
            }
        }
    }

    /**
     * Sets the five tour flags first, then removes every key ending in "APP-TOUR". None of the
     * five flag names has that suffix, so the removal pass leaves them in place.
     */
    public void ClearAppTourKeys(Activity context){
        MySharedPreference mainMySharedPreference = MySharedPreference.getInstance(context);
        mainMySharedPreference.saveBooleanData("APP_TOUR_RESTART", true);
        mainMySharedPreference.saveBooleanData("APP_TOUR_SKIP", false);
        mainMySharedPreference.saveBooleanData("CONVERTED_LEAD_SUGGESTIONS_SHOWCASE", false);
        mainMySharedPreference.saveBooleanData("CONVERTED_LEAD_SUGGESTIONS_SHOWCASE_ISSHOW", false);
        mainMySharedPreference.saveBooleanData("Customer Interaction Tools", false);
        Map<String,?> keys = sharedPreferences.getAll();

        for(Map.Entry<String,?> entry : keys.entrySet()){
            if(entry.getKey().endsWith("APP-TOUR")){
                removeSharedPreference(entry.getKey());
            }
        }
    }

    public void ClearAllSharedPreferences(){
        // These login keys survive the wipe, so the saved sign-in details and the remember-me
        // choice remain. With LOGIN_USERNAME and Theme stored, only Theme is removed, and
        // getDataInt("Theme") then falls back to R.style.AppTheme.
        List<String> exceptionKeys = new ArrayList<>();
        exceptionKeys.add("LOGIN_USERNAME");
        exceptionKeys.add("LOGIN_PASSWORD");
        exceptionKeys.add("LOGIN_URL");
        exceptionKeys.add("REMEMBER_ME");

        // All removals go into one editor and are applied together in a single apply.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Map<String,?> keys = sharedPreferences.getAll();

        for(Map.Entry<String,?> entry : keys.entrySet()){
            String key = entry.getKey();
            if(!exceptionKeys.contains(key)){
                editor.remove(key);
            }
        }

        editor.apply();
    }

}
