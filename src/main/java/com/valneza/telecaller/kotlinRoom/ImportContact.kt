/*
 * Imports a phone-book contact into a Contact or Lead module by turning its details into
 * create-form extras for DynamicCreateActivity. Callers get an instance from getInstance, which
 * stores the host Activity used by the vCard path. They then enter through callImportContactIntent
 * (agreement dialog and permission check) or callImportContact. importContacts checks which of the
 * two modules exist, then either parses a vCard shared with ACTION_SEND or opens the system
 * contact picker under the request code in pickContactORLead. redirectToDynamicCreate takes a
 * picked contact's result Intent and opens the same form. callImportContact sets the share fields
 * and fromModule, which later steps read, so it must run before importContacts.
 */
package com.valneza.telecaller.kotlinRoom

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.valneza.telecaller.R
import com.valneza.telecaller.activity.create.DynamicCreateActivity
import com.valneza.telecaller.custom.AskPermission
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.Contacts
import com.valneza.telecaller.singleton.FromHtml
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.util.Utils
import com.mikepenz.iconics.view.IconicsTextView

import ezvcard.Ezvcard
import ezvcard.VCard

import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.Serializable

/**
 * Although it extends Activity, the shown code builds it directly in getInstance and never starts
 * it. The Intent created for its class in the permission paths has no action or type, so it only
 * carries empty share fields into callImportContact.
 */
class ImportContact : Activity() {
    //region Class Member variable Declare
    private lateinit var activity: Activity
    /**
     * Assigned at the start of importContacts; no other shown method reads it.
     */
    private lateinit var dbDynamicForm: DBDynamicForm
    /**
     * Read from the FROM_CONTACT_LEAD extra. When true and both modules exist, the module-choice
     * dialog is skipped and the share or picker step runs straight away.
     */
    private var fromContactLead = false
    /**
     * shareAction, shareIntent and shareType are copied from the incoming Intent. The vCard path
     * runs only when the action is ACTION_SEND and the type is exactly "text/x-vcard".
     */
    private var shareAction: String? = null
    private var shareIntent: Intent? = null
    private var shareType: String? = null
    /**
     * Request code passed to startActivityForResult. It starts at 178 and callImportContact
     * replaces it with pickCONTACT (179) for TYPE "Contact" or pickLEAD (180) for TYPE "Lead"; any
     * other TYPE leaves it unchanged.
     */
    private var pickContactORLead = 178
    private var pickCONTACT = 179
    private var pickLEAD = 180
    /**
     * Target module name. It starts as "None" and is replaced in turn by the TYPE extra, the
     * database lookup, the dialog choice or redirectToDynamicCreate's argument. It is sent on as
     * the module_name extra and compared with "Lead" to decide on account_name.
     */
    private var fromModule: String? = "None"
    //endregion

    fun getInstance(context: Activity): ImportContact {
        val instance = ImportContact()
        instance.activity = context
        return instance
    }

    fun callImportContact(intent: Intent?, context: Activity) {
        shareIntent = intent
        shareAction = intent!!.action
        shareType = shareIntent!!.type

        if (intent != null) {
            // A missing TYPE extra gives an empty string, which skips the request-code choice
            // below.
            fromModule = if (intent.hasExtra("TYPE")) {
                intent.getStringExtra("TYPE")
            } else {
                ""
            }
            fromContactLead = intent.getBooleanExtra("FROM_CONTACT_LEAD", false)

            if (!fromModule.isNullOrEmpty()) {
                if (fromModule == "Contact") {
                    pickContactORLead = pickCONTACT
                } else if (fromModule == "Lead") {
                    pickContactORLead = pickLEAD
                }
            }
        }

        //* Open Contact Import
        importContacts(context)
    }

    //region * We call this method on click event if we need any permission to be handled.
    fun callImportContactIntent(context: Activity) {
        val singleton = MySharedPreference.getInstance(context)
        val permissionHandler = AskPermission.getInstance()

        // The agreement dialog is shown until the user accepts it once. After that only the
        // runtime permission is checked, and it is requested again here if it is not granted.
        val isAgreed = singleton.getBooleanData("CONTACTS_IS_AGREED")
        if (isAgreed) {
            if (permissionHandler.CheckPermission(context, Constant.PERMISSION_CONTACT)) {
                //* User already agreed & Permission granted
                callImportContact(Intent(context, ImportContact::class.java), context)
            } else {
                // Only requests the permission here; this method does not go on to the import
                // afterwards.
                permissionHandler.TakePermission(context, Constant.PERMISSION_CONTACT)
            }
        } else {
            //* If user haven't agreed for permission. We'll call Dialog to get accept from User
            contactsPermissionDialog(context)
        }
    }

    /**
     * Shows the agreement dialog. Only the positive button can record agreement and go on to the
     * permission check or the import.
     */
    fun contactsPermissionDialog(context: Activity) {
        val singleton = MySharedPreference.getInstance(context)
        val permissionHandler = AskPermission.getInstance()

        val dialogView = View.inflate(context, R.layout.accessbility_permission, null)
        val alertDialog = AlertDialog.Builder(context)
        alertDialog.setTitle(R.string.contact_permission_title)
        alertDialog.setMessage(R.string.contacts_description)
        alertDialog.setIcon(R.mipmap.ic_launcher)
        alertDialog.setView(dialogView)
        // The custom header view is set after setTitle and takes its place in the dialog.
        alertDialog.setCustomTitle(Utils.getAlertHeaderView(context.getString(R.string.contact_permission_title), context))

        //* Accept & Decline Dialog
        val dialog = alertDialog.create()
        val checkbox = dialogView.findViewById<CheckBox>(R.id.checkbox)
        val termsAndCondition = dialogView.findViewById<TextView>(R.id.terms_and_condition)
        val positive = dialogView.findViewById<Button>(R.id.positive)
        val negative = dialogView.findViewById<Button>(R.id.negative)
        // Lets taps on links in the agreement text open them; without it the HTML links would be
        // inert.
        termsAndCondition.movementMethod = LinkMovementMethod.getInstance()
        termsAndCondition.text = FromHtml.getHtmlBoldUnderLine(context.resources.getString(R.string.privacy_agreement), false, false)

        // Keeps the positive button's enabled state equal to the checkbox after each change; its
        // state before any change comes from the layout.
        checkbox.setOnCheckedChangeListener { _, _ -> positive.isEnabled = checkbox.isChecked }

        positive.setOnClickListener {
            // The saved flag decides whether callImportContactIntent shows this dialog again.
            singleton.saveBooleanData("CONTACTS_IS_AGREED", checkbox.isChecked)
            dialog.dismiss()

            if (permissionHandler.CheckPermission(context, Constant.PERMISSION_CONTACT)) {
                //* User already agreed & Permission granted
                callImportContact(Intent(context, ImportContact::class.java), context)
            } else {
                //* User agreed. But Permission denied. We'll call permission again
                permissionHandler.TakePermission(context, Constant.PERMISSION_CONTACT)
            }
        }

        // Decline saves nothing, so the dialog appears again on the next call.
        negative.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }
    //endregion

    /**
     * Import Contacts from Contact App
     * If Contact & Lead Module Not Found then No Module exists
     * If only one of Contact or Lead is present then import into that module
     * If Both are Present then ask for create as Contact or Lead
     */
    private fun importContacts(context: Activity) {
        dbDynamicForm = DBDynamicForm.getInstance(context)

        //* Collect Contact & Lead Module Name
        val contactModuleName = dbDynamicForm.getModuleName("Contact", "module_name", "module_singular")
        // The when below treats an empty result as that module being absent.
        val leadModuleName = dbDynamicForm.getModuleName("Lead", "module_name", "module_singular")

        // Four outcomes: only Lead exists, only Contact exists, both exist, or neither (warning
        // toast, nothing imported).
        when {
            /**
             * If Contact Module Not Present then Import to Lead
             */
            contactModuleName.isEmpty() && leadModuleName.isNotEmpty() -> {
                // Looks up the module again from leadModuleName with the two column names in
                // reverse order; the result becomes fromModule for the form.
                fromModule = dbDynamicForm.getModuleName(leadModuleName, "module_singular", "module_name")

                // A shared vCard is handled directly and returns, so the picker is not opened for
                // that intent.
                if (Intent.ACTION_SEND == shareAction) {
                    if (shareType == "text/x-vcard") {
                        handleSendContact(shareIntent!!)
                        return
                    }
                }
                val pickContact = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
                // The picker's result is delivered to the host Activity's onActivityResult with
                // this request code.
                context.startActivityForResult(pickContact, pickContactORLead)
            }

            /**
             * If Lead Module Not Present then Import to Contact
             */
            leadModuleName.isEmpty() && contactModuleName.isNotEmpty() -> {
                // Same reverse lookup as the Lead-only case, here for the Contact module.
                fromModule = dbDynamicForm.getModuleName(contactModuleName, "module_singular", "module_name")
                if (Intent.ACTION_SEND == shareAction) {
                    if (shareType == "text/x-vcard") {
                        handleSendContact(shareIntent!!)
                        return
                    }
                }
                val pickContact = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
                context.startActivityForResult(pickContact, pickContactORLead)
            }

            contactModuleName.isNotEmpty() && leadModuleName.isNotEmpty() -> {
                // With the flag set, the module was already chosen by the caller, so no dialog is
                // shown.
                if (fromContactLead) {
                    if (Intent.ACTION_SEND == shareAction) {
                        if (shareType == "text/x-vcard") {
                            handleSendContact(shareIntent!!)
                            return
                        }
                    }
                    // Any failure to launch the picker, such as no app handling ACTION_PICK, is
                    // only printed and nothing else happens.
                    try {
                        val pickContact = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
                        context.startActivityForResult(pickContact, pickContactORLead)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    //* Module - Both Available - No previous data

                    //* Create dialog then ask for Create as Contact or Enquiry
                    val layoutInflater = context.layoutInflater
                    val contactPopup = layoutInflater.inflate(R.layout.import_contact_pop, null)
                    val close = contactPopup.findViewById<IconicsTextView>(R.id.txt_close)
                    val contactTextView = contactPopup.findViewById<TextView>(R.id.create_person)
                    val enquiriesTextView = contactPopup.findViewById<TextView>(R.id.create_enquiries)
                    Utils.generalizeFont(contactTextView, context)
                    Utils.generalizeFont(enquiriesTextView, context)
                    // The choices show the module names read from the database, not the fixed keys
                    // stored in fromModule.
                    contactTextView.text = "Create as $contactModuleName"
                    enquiriesTextView.text = "Create as $leadModuleName"
                    val alertImport = android.app.AlertDialog.Builder(context)
                    alertImport.setView(contactPopup)
                    val dialogImport = alertImport.create()
                    // Copies the window's current attributes, then overrides size, gravity and
                    // animation so the dialog appears as a full-width panel at the bottom.
                    val layoutParams = WindowManager.LayoutParams()
                    layoutParams.copyFrom(dialogImport.window!!.attributes)
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                    layoutParams.gravity = Gravity.BOTTOM
                    layoutParams.windowAnimations = R.style.DialogAnimation
                    dialogImport.window!!.attributes = layoutParams
                    // Skips showing the window if the host is already finishing. The listeners
                    // below are still attached but cannot be reached.
                    if (!context.isFinishing) {
                        dialogImport.show()
                    }
                    val createPerson = contactPopup.findViewById<LinearLayout>(R.id.ll_person)
                    val createEnq = contactPopup.findViewById<LinearLayout>(R.id.ll_enq)

                    //* Create Details as Contact ( Person )
                    createPerson.setOnClickListener {
                        // Stores the fixed key "Contact" or "Lead", not the database name. These
                        // keys are what the later "Lead" checks compare against.
                        fromModule = "Contact"
                        if (Intent.ACTION_SEND == shareAction && shareType != null && shareType == "text/x-vcard") {
                            handleSendContact(shareIntent!!)
                        } else {
                            val pickContact = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
                            // Adds the chosen module to the picker intent as an extra.
                            pickContact.putExtra("Module_name", fromModule)
                            context.startActivityForResult(pickContact, pickContactORLead)
                        }
                        dialogImport.dismiss()
                    }
                    //* Create Details as Enquiry (Lead)
                    createEnq.setOnClickListener {
                        fromModule = "Lead"
                        if (Intent.ACTION_SEND == shareAction && shareType != null && shareType == "text/x-vcard") {
                            handleSendContact(shareIntent!!)
                        } else {
                            val pickContact = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
                            pickContact.putExtra("Module_name", fromModule)
                            context.setResult(pickContactORLead, pickContact)
                            context.startActivityForResult(pickContact, pickContactORLead)
                        }
                        dialogImport.dismiss()
                    }
                    // Returns true for every key, so the dialog consumes all key events; Back
                    // closes it.
                    dialogImport.setOnKeyListener { _: DialogInterface?, keyCode: Int, _: KeyEvent? ->
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialogImport.dismiss()
                        }
                        true
                    }
                    close.setOnClickListener { dialogImport.dismiss() }
                }
            }
            else -> {
                //* No Module Found to Import - Show Message
                ToastMsgCustom.ShowWarningMsg(context, "No module found to import..")
            }
        }
    }

    //* Parse the shared vCard and open DynamicCreateActivity with its details
    private fun handleSendContact(shareIntent: Intent) {
        // The vCard arrives as a content Uri in EXTRA_STREAM; without one the method does nothing.
        val bundle = shareIntent.extras
        val uri = bundle?.get(Intent.EXTRA_STREAM) as Uri?
        if (uri != null) {
            val cr = activity.contentResolver
            var inputStream: InputStream? = null
            try {
                // If the Uri cannot be opened, the stream stays null and an empty buffer is
                // parsed.
                inputStream = cr.openInputStream(uri)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
            val stringBuffer = StringBuffer()
            if (inputStream != null) {
                try {
                    // Reads the whole stream and decodes it as UTF-8, so multi-byte characters
                    // are kept intact.
                    stringBuffer.append(inputStream.readBytes().toString(Charsets.UTF_8))
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            //string is whole vcard, you can print it out or parse it with a library
            val vCard: VCard = Ezvcard.parse(stringBuffer.toString()).first() ?: return

            // Each field below falls back to an empty string when the card lacks it. Only the
            // first value is used: first title, first email, first two phone numbers and first
            // address.
            val name: String?
            val organization: String?
            val title: String?
            val personMail: String?
            val homePhoneNumber: String
            val workPhoneNumber: String
            val address: String?
            val city: String?
            val state: String?
            val country: String?
            val postalCode: String?

            name = if (vCard.formattedName == null) {
                ""
            } else {
                vCard.formattedName.value
            }

            organization = if (vCard.organization == null) {
                ""
            } else {
                // Only the first organization value is kept, and only Leads receive it as
                // account_name.
                vCard.organization.values[0]
            }

            title = if (vCard.titles.size > 0) {
                vCard.titles[0].value
            } else {
                ""
            }

            personMail = if (vCard.emails.size > 0) {
                vCard.emails[0].value
            } else {
                ""
            }

            // Phones are assigned by position, not by TEL type. For a card with two numbers, the
            // first becomes phone_mobile and the second phone_work; a card with one number leaves
            // phone_work empty.
            if (vCard.telephoneNumbers != null && vCard.telephoneNumbers.size > 0) {
                homePhoneNumber = if (vCard.telephoneNumbers.size > 0) {
                    vCard.telephoneNumbers[0].text
                } else {
                    ""
                }
                workPhoneNumber = if (vCard.telephoneNumbers.size > 1 && vCard.telephoneNumbers[1] != null) {
                    vCard.telephoneNumbers[1].text
                } else {
                    ""
                }
            } else {
                homePhoneNumber = ""
                workPhoneNumber = ""
            }

            // All five address parts come from the first address. A part missing in that address
            // can be null, not empty.
            address = if (vCard.addresses.size > 0) {
                vCard.addresses[0].streetAddress
            } else {
                ""
            }
            city = if (vCard.addresses.size > 0) {
                vCard.addresses[0].locality
            } else {
                ""
            }
            state = if (vCard.addresses.size > 0) {
                vCard.addresses[0].region
            } else {
                ""
            }
            country = if (vCard.addresses.size > 0) {
                vCard.addresses[0].country
            } else {
                ""
            }
            postalCode = if (vCard.addresses.size > 0) {
                vCard.addresses[0].postalCode
            } else {
                ""
            }

            //* Collect Details
            val intercomMap: MutableMap<String, Any?> = HashMap()
            // The analytics event records the target module and the contact's full name before the
            // form opens.
            intercomMap["Module Name"] = fromModule
            intercomMap["Contact Name"] = name
            UniversalSingletons.intercomEventCall(activity, "Lat-Import-Contact", intercomMap)

            // Trims and removes inner spaces, so " 98 76 5 " becomes "98765".
            val mobile = homePhoneNumber.trim().replace(" ", "")
            val work = workPhoneNumber.trim().replace(" ", "")

            val imIntent = Intent(activity, DynamicCreateActivity::class.java)
            // Splits at the last space. For "First Middle Last", first_name is "First Middle" and
            // last_name is "Last". A name with no space sends only first_name.
            if (name!!.contains(" ")) {
                val fName = name.substring(0, name.lastIndexOf(" "))
                imIntent.putExtra("first_name", fName)

                val lName = name.substring(name.lastIndexOf(" ") + 1)
                imIntent.putExtra("last_name", lName)
            } else {
                imIntent.putExtra("first_name", name)
            }

            // Checks the host Activity's own launch intent. In relate mode only the name and the
            // relation extras are forwarded; the parsed phone, email, address and title are
            // dropped.
            if ("RELATE_RECORD".equals(activity.intent.getStringExtra("CREATE_TYPE"), ignoreCase = true)) {
                imIntent.putExtra("CREATE_TYPE", "RELATE_RECORD")
                imIntent.putExtra("title", activity.intent.getStringExtra("title"))
                imIntent.putExtra("module_name", activity.intent.getStringExtra("module_name"))
                imIntent.putExtra("parent_module", activity.intent.getStringExtra("parent_module"))

                imIntent.putExtra("table_name", activity.intent.getStringExtra("table_name"))
                imIntent.putExtra("parent_id", activity.intent.getStringExtra("parent_id"))
                imIntent.putExtra("parent_name", activity.intent.getStringExtra("parent_name"))
                imIntent.putExtra("parent_related_field", activity.intent.getStringExtra("parent_related_field"))
            } else {
                imIntent.putExtra("module_name", fromModule)
                imIntent.putExtra("CREATE_TYPE", "IMPORT_RECORD")
                imIntent.putExtra("title", title)
                imIntent.putExtra("phone_work", work)
                imIntent.putExtra("phone_mobile", mobile)
                imIntent.putExtra("email1", personMail)
                imIntent.putExtra("primary_address_street", address)
                imIntent.putExtra("primary_address_city", city)
                imIntent.putExtra("primary_address_state", state)
                imIntent.putExtra("primary_address_postalcode", postalCode)
                imIntent.putExtra("primary_address_country", country)
                // Compares with the fixed key "Lead". When fromModule came from the database
                // lookup, account_name is sent only if that value is exactly "Lead".
                if (fromModule == "Lead") {
                    imIntent.putExtra("account_name", organization)
                }
            }
            activity.startActivity(imIntent)
            // Closes the host Activity once the form has been launched.
            activity.finish()
        }
    }

    /**
     * Builds the create form from a picked contact's result Intent. It uses the same first and
     * last name split as the vCard path.
     */
    fun redirectToDynamicCreate(context: Context, data: Intent, moduleName: String?) {
        // Turns null or "None" into an empty name. A non-empty moduleName other than "None" then
        // overrides it. For example, fromModule "None" with moduleName null gives "", and
        // moduleName "Lead" gives "Lead".
        if (fromModule.isNullOrEmpty() || fromModule == "None") {
            fromModule = ""
        }
        if (moduleName != null && moduleName.isNotEmpty() && moduleName != "None") {
            fromModule = moduleName
        }

        val uri = data.data
        // Each field is read through the Contacts helper from the picked contact's Uri.
        val name = Contacts.retrieveContactFullName(context, uri)
        val numberWork = Contacts.retrieveContactNumberWork(context, uri)
        val email = Contacts.retrieveContactEmail(context, uri)
        val address = Contacts.retrieveContactAddress(context, uri)
        val title = Contacts.retrieveContactDesignation(context, uri)
        val accountName = Contacts.retrieveContactOrganization(context, uri)

        //* Collect Details
        val intercomMap: MutableMap<String, Any?> = HashMap()
        intercomMap["Module Name"] = fromModule
        intercomMap["Contact Name"] = name
        UniversalSingletons.intercomEventCall(context, "Lat-Import-Contact", intercomMap)

        val clientIntent = Intent(context, DynamicCreateActivity::class.java)
        if (name.contains(" ")) {
            val fName = name.substring(0, name.lastIndexOf(" "))
            clientIntent.putExtra("first_name", fName)

            val lName = name.substring(name.lastIndexOf(" ") + 1)
            clientIntent.putExtra("last_name", lName)
        } else {
            clientIntent.putExtra("first_name", name)
        }

        // Relate mode copies the parent details from the result Intent, together with its
        // FROM_CONTACT_LEAD flag.
        if ("RELATE_RECORD".equals(data.getStringExtra("CREATE_TYPE"), ignoreCase = true)) {
            clientIntent.putExtra("CREATE_TYPE", "RELATE_RECORD")
            clientIntent.putExtra("module_name", data.getStringExtra("module_name"))
            clientIntent.putExtra("parent_module", data.getStringExtra("parent_module"))
            clientIntent.putExtra("table_name", data.getStringExtra("table_name"))
            clientIntent.putExtra("parent_id", data.getStringExtra("parent_id"))
            clientIntent.putExtra("parent_name", data.getStringExtra("parent_name"))
            clientIntent.putExtra("parent_related_field", data.getStringExtra("parent_related_field"))
            clientIntent.putExtra("FROM_CONTACT_LEAD_RELATE", data.getBooleanExtra("FROM_CONTACT_LEAD", false))
        } else {
            clientIntent.putExtra("CREATE_TYPE", "IMPORT_RECORD")
        }

        // Setting module_name again replaces the value copied in relate mode, so the form always
        // gets fromModule.
        clientIntent.putExtra("module_name", fromModule)
        clientIntent.putExtra("title", title)
        // These keys differ from the vCard path: the number goes only to phone_mobile, and email
        // and address are sent under "email" and "address" as Serializable values.
        clientIntent.putExtra("phone_mobile", numberWork as Serializable)
        clientIntent.putExtra("email", email as Serializable)
        clientIntent.putExtra("address", address as Serializable)
        if (fromModule == "Lead") {
            clientIntent.putExtra("account_name", accountName)
        }
        // Unlike handleSendContact, this path starts the form without finishing any Activity.
        context.startActivity(clientIntent)
    }
}
