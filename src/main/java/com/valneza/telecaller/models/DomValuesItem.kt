/*
 * One key/value entry of a DomListItem, mapped from dom_key and dom_value.
 */
package com.valneza.telecaller.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DomValuesItem(

	@field:SerializedName("dom_key")
	val domKey: String? = null,

	@field:SerializedName("dom_value")
	val domValue: String? = null
) : Serializable
