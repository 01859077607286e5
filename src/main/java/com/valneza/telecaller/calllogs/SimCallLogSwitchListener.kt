/*
 * Toggle listener for a SIM call-log switch that passes each toggle, together with the bound
 * group, flag string, slot index and the two related switches, to CallSMSSettingActivity's static
 * handleSwitchChange.
 */
package com.valneza.telecaller.calllogs

import androidx.constraintlayout.widget.Group
import com.github.angads25.toggle.interfaces.OnToggledListener
import com.github.angads25.toggle.model.ToggleableView
import com.github.angads25.toggle.widget.LabeledSwitch

class SimCallLogSwitchListener(private val group: Group, private val activity: CallSMSSettingActivity, private val flag: String, private val switch: LabeledSwitch, private val index: Int, private val switch1: LabeledSwitch, private val switch2: LabeledSwitch) : OnToggledListener {
    public override fun onSwitched(togglebleView: ToggleableView, isOn: Boolean) {
            CallSMSSettingActivity.handleSwitchChange(group, activity, flag, switch, index, switch1, switch2, togglebleView, isOn);
    }
}
