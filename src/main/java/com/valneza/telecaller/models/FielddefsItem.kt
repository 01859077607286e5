/*
 * Holds one field definition as it is parsed by Gson from a JSON payload, one object per entry of
 * a field-definition list. Each JSON key is bound to a Kotlin property through
 * `@field:SerializedName`, which puts the annotation on the backing field that Gson reads and
 * writes by reflection. Most yes/no style flags such as required, readonly and searchable are
 * typed `Int?`, while mapping_parent_fields is a `Boolean?`. Several size or number settings, such
 * as length, max_digit_allowed and number_decimal_places, are typed `String?`. Code that reads
 * these properties has to match the declared type rather than assume a single encoding for flags
 * or numbers. Implementing `Serializable` lets an instance be written through Java serialization,
 * for example as a Serializable extra in an Android Bundle.
 */
package com.valneza.telecaller.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every constructor parameter is nullable and defaults to null, so Kotlin also emits a no-argument
 * constructor on the JVM. Gson can build the object through that constructor and then fill only
 * the keys present in the JSON. Any key that is missing, or explicitly null, leaves its property
 * null instead of failing the parse. As a data class it gets equals, hashCode and copy over all
 * its properties. Two parsed definitions compare equal only when every one of their values
 * matches.
 */
data class FielddefsItem(

	@field:SerializedName("type")
	val type: String? = null,

	@field:SerializedName("importable")
	val importable: String? = null,

	@field:SerializedName("table_name")
	val tableName: String? = null,

	@field:SerializedName("required")
	val required: Int? = null,

	@field:SerializedName("display_label")
	val displayLabel: String? = null,

	@field:SerializedName("select_parent_field")
	val selectParentField: String? = null,

	@field:SerializedName("relate")
	val relate: String? = null,

	@field:SerializedName("automation")
	val automation: Int? = null,

	@field:SerializedName("readonly")
	val readonly: Int? = null,

	@field:SerializedName("audit")
	val audit: Int? = null,

	@field:SerializedName("function")
	val function: String? = null,

	@field:SerializedName("importable_check_duplicate")
	val importableCheckDuplicate: Int? = null,

	@field:SerializedName("is_custom")
	val isCustom: String? = null,

	@field:SerializedName("system_label")
	val systemLabel: String? = null,

	@field:SerializedName("value")
	val value: String? = null,

	@field:SerializedName("dependent")
	val dependent: Int? = null,

	@field:SerializedName("comment_text")
	val commentText: String? = null,

	@field:SerializedName("mapping")
	val mapping: Int? = null,

	@field:SerializedName("mapping_parent_fields")
	val mappingParentFields: Boolean? = null,

	@field:SerializedName("module")
	val module: String? = null,

	@field:SerializedName("wordpress_visibility")
	val wordpressVisibility: Int? = null,

	@field:SerializedName("reportable")
	val reportable: Int? = null,

	@field:SerializedName("calculate_value")
	val calculateValue: Int? = null,

	@field:SerializedName("searchable")
	val searchable: Int? = null,

	@field:SerializedName("inline_edit")
	val inlineEdit: Int? = null,

	@field:SerializedName("name")
	val name: String? = null,

	@field:SerializedName("mapping_fields")
	val mappingFields: String? = null,

	@field:SerializedName("apply_initial_filter")
	val applyInitialFilter: Int? = null,

	@field:SerializedName("mass_update")
	val massUpdate: Int? = null,

	@field:SerializedName("mapping_relationship")
	val mappingRelationship: String? = null,

	@field:SerializedName("help_text")
	val helpText: String? = null,

	@field:SerializedName("global_search")
	val globalSearch: Int? = null,

	@field:SerializedName("placeholder")
	val placeholder: String? = null,

	@field:SerializedName("cols")
	val cols: Int? = null,

	@field:SerializedName("rows")
	val rows: Int? = null,

	@field:SerializedName("back_date")
	val backDate: Int? = null,

	@field:SerializedName("max_date")
	val maxDate: Int? = null,

	@field:SerializedName("max_date_range")
	val maxDateRange: String? = null,

	@field:SerializedName("options")
	val options: String? = null,

	@field:SerializedName("maxlength")
	val maxlength: Int? = null,

	@field:SerializedName("precision")
	val precision: Int? = null,

	@field:SerializedName("importable_check_update")
	val importableCheckUpdate: Int? = null,

	@field:SerializedName("duplicate_prevention")
	val duplicatePrevention: Int? = null,

	@field:SerializedName("duplicate_analysis")
	val duplicateAnalysis: Int? = null,

	@field:SerializedName("allow_duplicate_on")
	val allowDuplicateOn: String? = null,

	@field:SerializedName("fields_filter_type")
	val fieldsFilterType: String? = null,

	@field:SerializedName("length")
	val length: String? = null,

	@field:SerializedName("check_duplicate")
	val checkDuplicate: String? = null,

	@field:SerializedName("checkout_mapping_field")
	val checkoutMappingField: String? = null,

	@field:SerializedName("checkout_mapping")
	val checkoutMapping: String? = null,

	@field:SerializedName("checkout_status_field")
	val checkoutStatusField: String? = null,

	@field:SerializedName("max_digit_allowed")
	val maxDigitAllowed: String? = null,

	@field:SerializedName("number_decimal_places")
	val numberDecimalPlaces: String? = null,

	@field:SerializedName("rounding")
	val rounding: String? = null,

	@field:SerializedName("dynamic_dropdown")
	val dynamicDropdown: String? = null,

	@field:SerializedName("addClass")
	val addClass: String? = null,

	@field:SerializedName("unique")
	val unique: Int? = null,

	@field:SerializedName("calculate_type")
	val calculateType: String? = null
):Serializable
