/*
 * Carries one module's settings parsed from JSON by Gson: its name, label, field definitions and
 * layout mappings.
 */
package com.valneza.telecaller.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * enable and required are read as Int, and every property is nullable, staying null when its key
 * is missing.
 */
data class ConvertLeadItem(

	@field:SerializedName("module_label")
	val moduleLabel: String? = null,

	@field:SerializedName("enable")
	val enable: Int? = null,

	@field:SerializedName("fielddefs")
	val fielddefs: List<FielddefsItem>? = null,

	@field:SerializedName("module_name")
	val moduleName: String? = null,

	@field:SerializedName("layoutdefs")
	val layoutdefs: List<LayoutdefsItem>? = null,

	@field:SerializedName("required")
	val required: Int? = null
) : Serializable
