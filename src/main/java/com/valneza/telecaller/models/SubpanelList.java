/*
 * Carries the values describing one subpanel tied to a parent record: the parent id and module,
 * the listed module and table, a title, button settings, a record count, the linking field names,
 * a query and filter data. The identity fields are final and set once in the constructor.
 * Relationship name, custom module name, query, module name and initial filters can be changed
 * later through setters. Because it is Serializable, an instance can be passed whole wherever Java
 * serialization is used.
 */
package com.valneza.telecaller.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class SubpanelList implements Serializable {
    /**
     * The fixed version id lets serialized instances stay readable after compatible edits to the
     * class; changing it makes earlier serialized forms fail to load.
     */
    private static final long serialVersionUID = 1L;

    private final String parent_id;
    private final String parent_module;
    private final String table_name;
    private final String title;
    private final String btn_create;
    private final String btn_relate;
    private final String record_count;
    private final String relate_field_name;
    private final String parent_field_name;
    private String relationship_name;
    private String custom_module_name;
    private String query;
    private String module_name;
    /**
     * Each list element is one map of string pairs.
     */
    private ArrayList<HashMap<String, String>> multi_initial_filter;
    private  HashMap<String,String> detailSpecificData;

    /**
     * Arguments are matched by position, and module_name comes third, before table_name, unlike
     * the field order; custom_Related_Module is stored in custom_module_name.
     */
    public SubpanelList(String parent_id, String parent_module, String module_name, String table_name, String title, String btn_create, String btn_relate, String record_count, String relate_field_name, String parent_field_name, String relationship_name, String custom_Related_Module, String query,  ArrayList<HashMap<String, String>>  multi_initial_filter, HashMap<String,String> detailSpecificData) {
        this.parent_id = parent_id;
        this.parent_module = parent_module;
        this.module_name = module_name;
        this.table_name = table_name;
        this.title = title;
        this.btn_create = btn_create;
        this.btn_relate = btn_relate;
        this.record_count = record_count;
        this.relate_field_name = relate_field_name;
        this.parent_field_name = parent_field_name;
        this.relationship_name = relationship_name;
        this.custom_module_name = custom_Related_Module;
        // Both collections are kept as the caller's own objects rather than copies, so later
        // changes by the caller show through the getters, which hand out the same objects.
        this.multi_initial_filter = multi_initial_filter;
        this.detailSpecificData = detailSpecificData;
        this.query = query;
    }

    public HashMap<String, String> getDetailSpecificData() {
        return detailSpecificData;
    }

    public ArrayList<HashMap<String, String>> getMulti_initial_filter() {
        return multi_initial_filter;
    }

    public void setMulti_initial_filter(ArrayList<HashMap<String, String>> multi_initial_filter) {
        this.multi_initial_filter = multi_initial_filter;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getRelationship_name() {
        return relationship_name;
    }

    public void setRelationship_name(String relationship_name) {
        this.relationship_name = relationship_name;
    }

    public String getParent_field_name() {
        return parent_field_name;
    }

    public String getRelate_field_name() {
        return relate_field_name;
    }

    public String getParentID() {
        return parent_id;
    }

    public String getParentModule() {
        return parent_module;
    }

    public String getModuleName() {
        return module_name;
    }

    public void setModuleName(String module_name) {
        this.module_name = module_name;
    }

    public String getCustom_module_name() {
        return custom_module_name;
    }

    public void setCustom_module_name(String custom_module_name) {
        this.custom_module_name = custom_module_name;
    }

    public String getTableName() {
        return table_name;
    }

    public String getTitleName() {
        return title;
    }

    public String getButtonCreate() {
        return btn_create;
    }

    public String getButtonRelate() {
        return btn_relate;
    }

    public String getRecord_count() {
        return record_count;
    }

}
