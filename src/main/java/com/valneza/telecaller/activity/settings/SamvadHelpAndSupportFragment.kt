/*
 * Shows a bottom-sheet support menu with three rows that dial a support number, open a WhatsApp
 * chat with a greeting, or start an email whose subject names the app. Each action is delegated to
 * an IntentActions helper. onCreate applies the stored theme before the dialog is built, and
 * onCreateView inflates the layout and wires the three click handlers.
 */
package com.valneza.telecaller.activity.settings

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.valneza.telecaller.R
import com.valneza.telecaller.kotlinRoom.IntentActions
import com.valneza.telecaller.singleton.MySharedPreference
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class SamvadHelpAndSupportFragment : BottomSheetDialogFragment() {

    @SuppressLint("UseRequireInsteadOfGet")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val myPreference = MySharedPreference.getInstance(context)
        if (activity != null) {
            // The stored theme is applied to the host activity and also passed to setStyle.
            // setStyle must run before the dialog is created.
            requireActivity().setTheme(myPreference.getDataInt("Theme"))
        }
        setStyle(myPreference.getDataInt("Theme"), R.style.AppBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null parent drops the root view's layout_* attributes.
        val view = inflater.inflate(R.layout.help_and_support_menu, null, false)
        val rlContactUs = view.findViewById<RelativeLayout>(R.id.contact_us)
        val rlWhatsAppUs = view.findViewById<RelativeLayout>(R.id.whatsApp_us)
        val rlEmailUs = view.findViewById<RelativeLayout>(R.id.email_us)
        // Each handler calls requireActivity, which throws IllegalStateException if the fragment
        // is no longer attached when the click arrives.
        rlContactUs.setOnClickListener {
            IntentActions.dialContactPhone(
                requireActivity(),
                ("+15550100199"),
                "",
                ""
            )
        }
        rlWhatsAppUs.setOnClickListener {
            IntentActions.sendWhatsappMsg(
                requireActivity(),
                "",
                "",
                "+15550100199",
                "Hi!"
            )
        }
        rlEmailUs.setOnClickListener {
            // The subject becomes "Support Request: " followed by the app_name string resource.
            val appName = requireActivity().resources.getString(R.string.app_name)
            IntentActions.sendMailUsingGmailAPP(
                requireActivity(),
                "notification@helpdesk.example",
                "",
                "",
                "Support Request: $appName",
                ""
            )
        }
        return view
    }

    companion object {
        fun newInstance(): SamvadHelpAndSupportFragment = SamvadHelpAndSupportFragment()
    }
}
