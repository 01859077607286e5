/*
 * Groups the string lists found under the detail, edit, list, deduplication and other keys of one
 * JSON object, mapped by Gson.
 */
package com.valneza.telecaller.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * Hyphenated JSON keys map onto camelCase properties, and detail alone defaults to null while
 * every other list defaults to empty.
 */
data class Layoutdefs(

	@field:SerializedName("detail")
	val detail: List<String>? = null,

	@field:SerializedName("deduplication")
	val deduplication: List<String>? = ArrayList(),

	@field:SerializedName("list")
	val list: List<String>? = ArrayList(),

	@field:SerializedName("edit")
	val edit: List<String>? = ArrayList(),

	@field:SerializedName("initial-filter")
	val initialFilter: List<Any?>? = ArrayList(),

	@field:SerializedName("checkin-checkout")
	val checkinCheckout: List<String>? = ArrayList(),

	@field:SerializedName("global-search")
	val globalSearch: List<Any?>? = ArrayList()
) : Serializable
