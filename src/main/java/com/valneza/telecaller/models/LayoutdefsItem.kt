/*
 * Pairs a field with its mapping, as listed in ConvertLeadItem's layoutdefs; both are nullable
 * strings.
 */
package com.valneza.telecaller.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LayoutdefsItem(

	@field:SerializedName("mapping")
	val mapping: String? = null,

	@field:SerializedName("field")
	val field: String? = null
) : Serializable
