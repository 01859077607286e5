package com.valneza.telecaller.calllogs

/**
 * One number in the multi-call popup and whether it is ticked for logging.
 */
class CallLogPopUpModel {
    var name: String = ""

    /**
     * Both names read and write the one selected flag.
     */
    @JvmField
    var selected: Boolean = false

    var isSelected: Boolean
        get() = selected
        set(value) {
            selected = value
        }
}
