/*
 * Pairs a field name with an optional visibility flag, and each stays null when its JSON key is
 * absent.
 */
package com.valneza.telecaller.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ValuesItem(
    @field:SerializedName("visibility")
    val visibility: Boolean? = null,
    @field:SerializedName("field_name")
    val fieldName: String? = null,
) : Serializable
