// Stand-in for angads25's toggle library (com.github.angads25:toggle), which no registry serves.
package com.github.angads25.toggle.interfaces;

import com.github.angads25.toggle.model.ToggleableView;

/** Told when the user flips a switch (not when the code sets it). */
public interface OnToggledListener {
    void onSwitched(ToggleableView toggleableView, boolean isOn);
}
