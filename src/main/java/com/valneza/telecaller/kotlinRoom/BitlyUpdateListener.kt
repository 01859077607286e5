/*
 * Handles the update-check reply: it reads the latest version code, update URL, release notes and
 * force flag from a JSON string, saves the URL, then compares the installed version code with the
 * latest one. When a newer version exists, the app name decides the path: MainActivity's Play
 * update check or the UpdateAvailable screen. Otherwise a snackbar appears only when callFrom is
 * "FROM_SETTINGS".
 */
package com.valneza.telecaller.kotlinRoom

import android.app.Activity
import android.content.Intent
import androidx.core.content.ContextCompat
import com.valneza.telecaller.APIServices.BitlyAppUpdate
import com.valneza.telecaller.R
import com.valneza.telecaller.activity.MainActivity
import com.valneza.telecaller.activity.others.UpdateAvailable
import com.valneza.telecaller.singleton.MySharedPreference
import com.google.android.material.snackbar.Snackbar
import org.json.JSONException
import org.json.JSONObject

/**
 * Any callFrom other than "FROM_SETTINGS" makes the no-update case silent.
 */
class BitlyUpdateListener (
    private val myPreference: MySharedPreference,
    private val activity: Activity,
    private val callFrom: String

) : BitlyAppUpdate.VolleyResponseListener
{
    override fun onResponse(response: String) {
        if (response.isNotEmpty() && response != "null") {
            try {
                val jsonObject = JSONObject(response)
                // Missing keys keep these defaults, so with latestVersionCode left at 0 no
                // installed version code of 0 or more counts as outdated.
                var latestVersionCode =  0
                var forceUpdate = false
                var bitly_app_update_url =  ""
                var releaseNotes =  ""


                if(jsonObject.has("latestVersionCode"))
                    latestVersionCode = jsonObject.getInt("latestVersionCode")

                if(jsonObject.has("bitly_app_update_url"))
                    bitly_app_update_url = jsonObject.getString("bitly_app_update_url")

                if(jsonObject.has("releaseNotes"))
                    releaseNotes = jsonObject.getString("releaseNotes")

                if(jsonObject.has("force_update"))
                    forceUpdate = jsonObject.getBoolean("force_update")

                // This is saved before the version check, so the URL is stored even when no update
                // is needed, as an empty string if it is absent.
                myPreference.saveData("bitly_app_update_url",bitly_app_update_url)
                // Example: installed 41 and latest 42 take the update path, while installed 42 and
                // latest 42 fall through to the settings check.
                if(UniversalSingletons.getVersionCode(activity)<latestVersionCode) {

                    var appName=activity.getString(R.string.app_name)

                    if(appName.contains("Samvad Tele Caller")){
                        // Outside MainActivity this branch does nothing, so no prompt appears.
                        if (activity is MainActivity)
                        {
                            activity.CheckGooglePlayAppUpdate(forceUpdate)
                        }
                    }else{
                        val intent = Intent(activity, UpdateAvailable::class.java)
                        intent.putExtra("force_update",forceUpdate)
                        intent.putExtra("releaseNotes",releaseNotes)
                        activity.startActivity(intent)
                    }
                }else if(callFrom=="FROM_SETTINGS"){

                    val snackbar = Snackbar.make(activity.findViewById(android.R.id.content), "Your app is already Up To Date", Snackbar.LENGTH_LONG)
                    val snack_view = snackbar.view

                    //we can change any component which is in snack view layout
                    val snackbar_background = ContextCompat.getDrawable(activity, R.drawable.app_updated_snackbar)
                    snack_view.background = snackbar_background
                    snackbar.show()

                }

            } catch (e: JSONException) {
                // Malformed JSON is only printed, and the user sees nothing.
                e.printStackTrace()
            }
        }

    }

}
