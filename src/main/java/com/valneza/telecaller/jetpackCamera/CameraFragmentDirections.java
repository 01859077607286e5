/*
 * Supplies the navigation action from the camera screen to the permissions screen; the action
 * carries no arguments.
 */
package com.valneza.telecaller.jetpackCamera;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.valneza.telecaller.R;

public class CameraFragmentDirections {
    private CameraFragmentDirections() {}

    public static NavDirections actionCameraToPermissions() {
        return new ActionOnlyNavDirections(R.id.action_camera_to_permissions);
    }
}
