/*
 * Holds a named list of key/value entries, read from JSON by Gson.
 */
package com.valneza.telecaller.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DomListItem(

	@field:SerializedName("dom_values")
	val domValues: List<DomValuesItem>? = null,

	@field:SerializedName("dom_name")
	val domName: String? = null
) : Serializable
