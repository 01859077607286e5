/*
 * Shows one-time guided tour prompts that spotlight a single view, either as a circle or as a
 * rectangle on a full-screen backdrop. Each entry point first asks the preference check whether
 * this view's step should run. When the user presses the focal area or dismisses the prompt, the
 * step is saved as seen under a key built from the view's resource entry name, then the caller's
 * callback runs and a skip snackbar may appear. All lasting state lives in MySharedPreference;
 * only the per-prompt handled flag lives in memory.
 */
package com.valneza.telecaller.kotlinRoom

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.view.View

import androidx.core.content.ContextCompat

import com.valneza.telecaller.R
import com.valneza.telecaller.activity.others.LoginActivity
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.util.Utility
import com.valneza.telecaller.util.Utils

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.CirclePromptBackground
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.FullscreenPromptBackground
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.CirclePromptFocal
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal

/**
 * Every member sits in the companion object, so callers use the class name and never need an
 * instance.
 */
class AppTourSingleton {
    companion object {
        // Called when a tour prompt's focal area is pressed or the prompt is dismissed.
        interface AppTourInterface {
            fun onTourDismiss()
        }

        /**
         * The view must carry an app-defined resource id, because its entry name becomes the
         * preference key when the step is saved.
         */
        fun showMaterialTapTargetForRound(activity: Activity, id: View, Title: String, Message: String, appTourInterface: AppTourInterface) {
            // The stored THEME_COLOR_PRIMARY value goes to ContextCompat.getColor, so it must be a
            // color resource id, not a packed color.
            val senPrefs: MySharedPreference = MySharedPreference.getInstance(activity)
            if (checkAppTourPreference(activity, id)) {
                // Each call gets its own flag, captured by the listener lambda, so separate
                // prompts never block each other.
                var handled = false
                val prompt: MaterialTapTargetPrompt =
                        MaterialTapTargetPrompt.Builder(activity)
                            .setPrimaryTextColour(ContextCompat.getColor(activity, senPrefs.getDataInt("THEME_COLOR_PRIMARY")))
                            .setBackgroundColour(ContextCompat.getColor(activity, R.color.BlackLightTransparent))
                            .setTarget(id)
                            .setPrimaryText(Title)
                            .setPrimaryTextTypeface(Typeface.DEFAULT_BOLD)
                            .setSecondaryText(Message)
                            .setFocalColour(Color.TRANSPARENT)
                            .setPromptBackground(CirclePromptBackground())
                            .setPromptFocal(CirclePromptFocal())
                            .setPromptStateChangeListener { prompt, state ->
                                if (!handled && (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED || state == MaterialTapTargetPrompt.STATE_DISMISSED)) {
                                    // Both the focal press and the dismiss state reach this
                                    // branch; only the first of them runs the callback and
                                    // snackbar.
                                    handled = true
                                    prompt.dismiss()
                                    // Saving before the callback means any check the callback
                                    // makes for this same view already reads it as seen.
                                    updateAppTourPreference(activity, id)
                                    appTourInterface.onTourDismiss()
                                    val message = activity.resources.getString(R.string.ApptourSkipMessage)
                                    // In the circle variant this snackbar follows every handled
                                    // prompt, LoginActivity included.
                                    Utils.CallSnackbarForOptimization(activity, id, message, "Skip",ContextCompat.getColor(activity, senPrefs.getDataInt("THEME_COLOR_PRIMARY")), Utility.lighterPrimaryColor(activity, 0.9f),ContextCompat.getColor(activity, R.color.white),false)
                                }
                            }.create()!!
                // When the check fails nothing is shown and onTourDismiss is never called, so
                // callers cannot rely on the callback to continue their flow.
                prompt.show()
            }

        }

        /**
         * Same flow as the circle variant, but create() is kept nullable and the snackbar is left
         * out in LoginActivity.
         */
        fun showMaterialPromptForRectangle(activity: Activity, id: View, Title: String, Message: String, appTourInterface: AppTourInterface){

            val senPrefs : MySharedPreference = MySharedPreference.getInstance(activity)
            if (checkAppTourPreference(activity, id)) {
                var handled = false
                var prompt : MaterialTapTargetPrompt? = MaterialTapTargetPrompt.Builder(activity)
                        .setBackgroundColour(ContextCompat.getColor(activity, R.color.BlackLightTransparent))
                        .setTarget(id)
                        .setPrimaryTextColour(ContextCompat.getColor(activity, senPrefs.getDataInt("THEME_COLOR_PRIMARY")))
                        .setPrimaryText(Title)
                        .setPrimaryTextTypeface(Typeface.DEFAULT_BOLD)
                        .setSecondaryText(Message)
                        .setFocalColour(Color.TRANSPARENT)
                        .setPromptBackground(FullscreenPromptBackground())
                        .setPromptFocal(RectanglePromptFocal())
                        .setPromptStateChangeListener { prompt, state ->
                            if (!handled && (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED || state == MaterialTapTargetPrompt.STATE_DISMISSED)) {
                                // Setting the flag first makes any later focal-press or dismiss
                                // state from the same prompt skip this branch.
                                handled = true
                                updateAppTourPreference(activity, id)
                                prompt.dismiss()
                                appTourInterface.onTourDismiss()
                                if (!(activity is LoginActivity)){
                                    val message = activity.resources.getString(R.string.ApptourSkipMessage)
                                    Utils.CallSnackbarForOptimization(activity, id, message, "Skip", ContextCompat.getColor(activity, senPrefs.getDataInt("THEME_COLOR_PRIMARY")), Utility.lighterPrimaryColor(activity, 0.9f), ContextCompat.getColor(activity, R.color.white),  false)
                                }

                            }
                        }.create()
                // If create() yields null, nothing is shown and the callback never runs.
                prompt?.show()
            }

        }

        //Update Status in sharedPreference for a particular view
        private fun updateAppTourPreference(activity: Activity, viewID: View?) {
            // A null view stores nothing.
            if (viewID != null) {
                val senPrefs: MySharedPreference = MySharedPreference.getInstance(activity)
                val resourceName = activity.resources.getResourceName(viewID.id)
                // Keeps the part after the last slash. For example, "pkg:id/btnCall" gives
                // "btnCall" and the key "btnCallAPP-TOUR".
                val shortName = resourceName.substring(resourceName.lastIndexOf("/") + 1)
                senPrefs.saveBooleanData("${shortName}APP-TOUR", true)

            }
        }

        //Check Status in shared preference for a particular view either it should execute or not
        private fun checkAppTourPreference(activity: Activity, viewID: View?): Boolean {
            if (viewID != null) {
                // LoginActivity always gets its prompt, ignoring the skip, restart and per-view
                // flags.
                if (activity is LoginActivity){
                    return true
                }
                val senPrefs: MySharedPreference = MySharedPreference.getInstance(activity)
                var isExecute = false
                // Outside LoginActivity a step runs only when APP_TOUR_SKIP is false,
                // APP_TOUR_RESTART is true and the view's key is not yet set. If either global
                // flag blocks it, isExecute stays false.
                if (!senPrefs.getBooleanData("APP_TOUR_SKIP")) {
                    if (senPrefs.getBooleanData("APP_TOUR_RESTART")) {
                        val resourceName = activity.resources.getResourceName(viewID.id)
                        val shortName = resourceName.substring(resourceName.lastIndexOf("/") + 1)
                        val checkValue = senPrefs.getBooleanData("${shortName}APP-TOUR")
                        isExecute = !checkValue
                    }
                }
                return isExecute
            }
            // A null view never triggers a prompt.
            return false
        }
    }
}
