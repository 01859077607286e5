/*
 * Carries one JSON object's trigger, module name, key, values and required-field list, mapped by
 * Gson.
 */
package com.valneza.telecaller.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * Missing list keys default to empty lists, while the String fields default to null.
 */
data class FieldDependencyItem(

	@field:SerializedName("fields_required")
	val fieldsRequired: List<Any?>? = ArrayList(),

	@field:SerializedName("values")
	val values: List<ValuesItem>? = ArrayList(),

	@field:SerializedName("trigger")
	val trigger: String? = null,

	@field:SerializedName("module_name")
	val moduleName: String? = null,

	@field:SerializedName("key")
	val key: String? = null
) : Serializable
