/*
 * Result callback for saving the user's mobile number before a permission switch change: success
 * applies the on/off change to the given switch and its two sibling switches with their flags,
 * while failure updates that switch's data to off and shows an error toast.
 */
package com.valneza.telecaller.calllogs

import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.util.Utils
import com.github.angads25.toggle.widget.LabeledSwitch

class CheckPermissionClickOnYes(
    private val activity: CallSMSSettingActivity,
    private val switch: LabeledSwitch,
    private val flag: String,
    private val index: Int,
    private val isOn: Boolean,
    private val switch1: LabeledSwitch,
    private val flag1: String,
    private val switch2: LabeledSwitch,
    private val flag2: String
) : Utils.NumberSaveOnProfile {

    override fun OnSaveEvent(phoneNo: String) {
        activity.onOffChangeFlag(switch, flag, index, isOn, switch1, flag1, switch2, flag2)
    }

    override fun OnErrorEvent(error: String) {
        activity.updateSwitchData(switch, flag, index, false)
        ToastMsgCustom.ShowErrorMsg(
            activity,
            "Unable to save mobile number in user profile."
        )
    }
}
