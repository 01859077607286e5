package com.valneza.telecaller.activity.dynamicList

import java.io.Serializable

/**
 * Holds a field's key name, its shown label and its checked flag, and is Serializable.
 */
class FieldsList(
    var name: String,
    var display_name: String, var isSelected: Boolean
) : Serializable
