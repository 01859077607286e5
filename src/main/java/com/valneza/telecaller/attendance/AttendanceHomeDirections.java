/*
 * Supplies the argument-free navigation action from the first fragment to the second; the private
 * constructor keeps the class from being instantiated.
 */
package com.valneza.telecaller.attendance;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.valneza.telecaller.R;

public class AttendanceHomeDirections {
  private AttendanceHomeDirections() {
  }

  @NonNull
  public static NavDirections actionFirstFragmentToSecondFragment() {
    return new ActionOnlyNavDirections(R.id.action_firstFragment_to_secondFragment);
  }
}
