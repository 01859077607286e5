/*
 * One entry of the layout list, holding the module label, name and table plus field and layout
 * definitions, each filled by Gson from its annotated JSON key.
 */
package com.valneza.telecaller.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MobileLayoutItem(
    @field:SerializedName("module_label")
    val moduleLabel: String? = null,
    @field:SerializedName("fielddefs")
    val fielddefs: MutableList<FielddefsItem?>? = mutableListOf(),
    @field:SerializedName("module_name")
    val moduleName: String? = null,
    @field:SerializedName("layoutdefs")
    val layoutdefs: Layoutdefs? = null,
    @field:SerializedName("table_name")
    val tableName: String? = null,
) : Serializable
