/*
 * Models a status code and several item lists that Gson fills from the JSON keys named in each
 * SerializedName.
 */
package com.valneza.telecaller.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * All parameters have defaults, giving a no-argument constructor, so missing keys keep empty
 * lists, but an explicit JSON null still yields null.
 */
data class MobileLayout(
    @field:SerializedName("status")
    val status: Int = 0,
    @field:SerializedName("mobile_layout")
    val mobileLayout: MutableList<MobileLayoutItem?>? = mutableListOf(),
    @field:SerializedName("convert_lead")
    val convertLead: MutableList<ConvertLeadItem?>? = mutableListOf(),
    @field:SerializedName("dom_list")
    val domList: MutableList<DomListItem?>? = mutableListOf(),
    @field:SerializedName("parent_dropdowns")
    val parentDropdowns: List<Any?>? = mutableListOf(),
    @field:SerializedName("field_dependency")
    val fieldDependency: MutableList<FieldDependencyItem?>? = mutableListOf(),
    @field:SerializedName("dom_enable")
    val domEnable: List<Any?>? = mutableListOf(),
) : Serializable
