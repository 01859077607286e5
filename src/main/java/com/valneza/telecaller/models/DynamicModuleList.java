/*
 * Serializable value holding a module name and value plus a record id, field id and field text.
 * Only the module name can change after construction, through setModuleName.
 */
package com.valneza.telecaller.models;

import java.io.Serializable;

public class DynamicModuleList implements Serializable {

    /**
     * An explicit serialVersionUID fixes the stream version, so deserialization checks this value
     * rather than one computed from the class's shape.
     */
    private static final long serialVersionUID= 1L;
    private String module_name;
    private final String module_value;
    private final String record_id;
    private final String field_id;
    private final String field_text;

    public DynamicModuleList(String module_name, String module_value, String record_id, String field_id, String field_text){
        this.module_name = module_name;
        this.module_value= module_value;
        this.record_id = record_id;
        this.field_id = field_id;
        this.field_text = field_text;
    }

    public String getModuleName(){
        return module_name;
    }

    public void setModuleName(String module_name)
    {
        this.module_name=module_name;
    }

    public String getModuleValue(){
        return module_value;
    }

    public String getRecordID() {
        return record_id;
    }

    public String getFieldID() {
        return field_id;
    }

    public String getFieldText() {
        return field_text;
    }
}
