/*
 * Reads one contact's display name, job title, company, postal addresses, emails and phone numbers
 * from the Android contacts provider, and writes a new contact from the same kinds of values. Most
 * readers first turn the given contact URI into a contact id, then query the data rows filtered by
 * that id. They return either a plain string or a list of HashMaps with fixed keys such as
 * phone_number, email_address, formatted_address, type, primary and invalid. createContact takes
 * lists with those keys and sends all its inserts in one batch. Every member is static, and the
 * shared fields uriContact, contactID, checkDuplicate and hashMap are overwritten by each call.
 */
package com.valneza.telecaller.singleton;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.valneza.telecaller.custom.ToastMsgCustom;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Has no instance state; callers use the static methods directly, and every call works against the
 * same static fields.
 */
public class Contacts {
    /**
     * Each public reader overwrites this with its argument and then queries through it, so it only
     * ever holds the URI from the latest call.
     */
    private static Uri uriContact;
    /**
     * Set by retrieveContactDesignation, retrieveContactOrganization and retrieveOutmailsEmail.
     * Each of them resets it to null before querying, so a URI with no rows makes the method
     * return "" instead of reusing an id left over from an earlier call.
     */
    private static String contactID;
    /**
     * Scratch result of checkDuplicate, reassigned in the email and phone loops; only
     * contains(true) is ever read from it.
     */
    private static ArrayList<Boolean> checkDuplicate = null;
    /**
     * Scratch map for email entries. A new HashMap is created before every add, so each entry in
     * the returned list is a separate object even though this field is reused.
     */
    private static HashMap<String, Object> hashMap = null;
    /**
     * Written as ACCOUNT_NAME, with AccountType as ACCOUNT_TYPE, on the raw contact that
     * createContact inserts first.
     */
    final static String AccountName = "";
    final static String AccountType = "";

    /**
     * Looks up the contact id from uriContact, then reads TITLE from the contact's first
     * Organization data row. Returns "" when nothing is found, when the value is null, or when it
     * is the literal text "null". The id is kept in the static contactID field. If the first
     * cursor is empty, "" is returned.
     */
    public static String retrieveContactDesignation(Context context, Uri uriContact) {
        Contacts.uriContact = uriContact; // Save the passed URI
        Contacts.contactID = null;
        // The projection holds only _ID, and only the first row is read, so a URI that matches
        // several contacts yields the id of whichever row comes first.
        Cursor contactCursor = context.getContentResolver().query(Contacts.uriContact, new String[]{ContactsContract.Contacts._ID}, null, null, null);
        if (contactCursor != null) {
            try {
                if (contactCursor.moveToFirst()) {
                    // Get the contact ID for the first contact in the cursor
                    Contacts.contactID = contactCursor.getString(contactCursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                }
            } catch (Exception e) {
                // A failure while reading the id is printed and leaves contactID null, which then
                // makes the method return "".
                e.printStackTrace();
            }
            contactCursor.close();
        }

        String designation = null;
        // The placeholders bind the id and the MIME type as arguments rather than splicing them
        // into the SQL text. The MIME type limits the Data rows to Organization entries.
        String whereName = ContactsContract.Data.CONTACT_ID + " = ?" + " AND " + ContactsContract.Data.MIMETYPE + " = ?";
        if (Contacts.contactID == null) {
            return "";
        }
        String[] whereNameParams = new String[]{Contacts.contactID, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
        Cursor organizationCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, whereName, whereNameParams, null);
        if (organizationCursor != null) {
            try {
                if (organizationCursor.moveToFirst()) {
                    // Only the first Organization row returned is read; a TITLE stored on any
                    // later Organization row of the same contact is not seen.
                    designation = organizationCursor.getString(organizationCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.TITLE));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            organizationCursor.close();
        }

        // The literal four-letter text null is treated like a missing value, so both give "".
        if (designation != null && !designation.equals("null")) {
            return designation; // Return the retrieved designation
        } else {
            return "";
        }
    }

    /**
     * Uses the same two-step lookup as retrieveContactDesignation, but reads COMPANY from the
     * first Organization data row. Returns "" when the URI yields no id, when no Organization row
     * exists, when COMPANY is null or when it is the text null.
     */
    public static String retrieveContactOrganization(Context context, Uri uriContact) {
        Contacts.uriContact = uriContact; // Save the passed URI
        // Reset before the query, so an empty cursor cannot leave an id from an earlier call in
        // place.
        Contacts.contactID = null;
        Cursor contactCursor = context.getContentResolver().query(Contacts.uriContact, new String[]{ContactsContract.Contacts._ID}, null, null, null);
        if (contactCursor != null) {
            try {
                if (contactCursor.moveToFirst()) {
                    // Get the contact ID for the first contact in the cursor
                    Contacts.contactID = contactCursor.getString(contactCursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            contactCursor.close();
        }

        String organization = null;
        String whereOrganization = ContactsContract.Data.CONTACT_ID + " = ?" + " AND " + ContactsContract.Data.MIMETYPE + " = ?";
        // Without an id there is nothing to filter the Data rows on, so the second query is
        // skipped.
        if (Contacts.contactID == null) {
            return "";
        }
        String[] whereOrganizationParams = new String[]{Contacts.contactID, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
        Cursor organizationCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, whereOrganization, whereOrganizationParams, null);
        if (organizationCursor != null) {
            try {
                if (organizationCursor.moveToFirst()) {
                    // Only the first Organization row is read; a COMPANY stored on any later
                    // Organization row is ignored.
                    organization = organizationCursor.getString(organizationCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.COMPANY));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            organizationCursor.close();
        }

        if (organization != null && !organization.equals("null")) {
            return organization; // Return the retrieved organization
        } else {
            return "";
        }
    }

    /**
     * Collects every postal address of the contact behind the URI as maps keyed street, city,
     * country, formatted_address, postal_code, state, type, primary and invalid. Null fields
     * become "". Rows are deduplicated by exact formatted_address text. The first map kept is
     * marked primary. The result is an empty list when the URI has no rows or the contact has no
     * postal data.
     */
    public static ArrayList<HashMap<String, Object>> retrieveContactAddress(Context context, Uri uriContact) {
        Contacts.uriContact = uriContact; // Save the passed URI
        ArrayList<HashMap<String, Object>> contactAddresses = new ArrayList<>(); // Initialize a list to store the retrieved contact addresses
        // Only _ID is projected. The first row's id drives the postal query, and any further
        // contact rows are ignored.
        Cursor c = context.getContentResolver().query(Contacts.uriContact, new String[]{ContactsContract.Contacts._ID}, null, null, null);
        String street = null;
        String postal_code = null;
        String city = null;
        String state = null;
        String country = null;
        String formattedAddress = null;

        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    // Get the contact ID for the first contact in the cursor
                    String contact_id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    // The contact id is joined straight into the selection text rather than bound
                    // as an argument; its value comes from the provider's own _ID column.
                    Cursor phonesCursor = context.getContentResolver().query(
                            ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + "=" + contact_id,
                            null,
                            null);

                    if (phonesCursor != null) {
                        try {
                            // Visits every postal row of the contact. All six fields and the type
                            // are reassigned on each row, so no value carries over from the
                            // previous row.
                            while (phonesCursor.moveToNext()) {
                                street = phonesCursor.getString(phonesCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                                formattedAddress = phonesCursor.getString(phonesCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
                                city = phonesCursor.getString(phonesCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                                country = phonesCursor.getString(phonesCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                                postal_code = phonesCursor.getString(phonesCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                                state = phonesCursor.getString(phonesCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.REGION));

                                // TYPE is an integer column read through getString, so the codes
                                // below are compared as text.
                                String addressTypeValue = phonesCursor.getString(phonesCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));

                                // Map the stored postal type code to a readable label
                                if (addressTypeValue != null && !addressTypeValue.isEmpty()) {
                                    // A row with TYPE 2 gets the label Office and one with 1 gets
                                    // Home. A code not listed here keeps its digits as the label.
                                    switch (addressTypeValue) {
                                        case "2":
                                            addressTypeValue = "Office";
                                            break;
                                        case "3":
                                            addressTypeValue = "Other";
                                            break;
                                        case "1":
                                            addressTypeValue = "Home";
                                            break;
                                        case "0":
                                            addressTypeValue = "Custom";
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                // Null becomes "" before the duplicate check. After the first row,
                                // any later row without a formatted address therefore matches that
                                // "" and is dropped.
                                if (formattedAddress == null) {
                                    formattedAddress = "";
                                }
                                HashMap<String, Object> hashMap1 = null;

                                // The first row kept is marked primary; every later row kept gets
                                // primary false. invalid is always false.
                                if (contactAddresses.size() == 0) {
                                    hashMap1 = new HashMap<>();
                                    if (street == null) {
                                        street = "";
                                    }
                                    hashMap1.put("street", street);
                                    if (city == null)
                                        city = "";
                                    hashMap1.put("city", city);
                                    if (country == null)
                                        country = "";
                                    hashMap1.put("country", country);
                                    hashMap1.put("formatted_address", formattedAddress);
                                    if (postal_code == null)
                                        postal_code = "";
                                    hashMap1.put("postal_code", postal_code);
                                    if (state == null)
                                        state = "";
                                    hashMap1.put("state", state);
                                    if (addressTypeValue == null)
                                        addressTypeValue = "";
                                    hashMap1.put("type", addressTypeValue);
                                    hashMap1.put("primary", true);
                                    hashMap1.put("invalid", false);
                                    contactAddresses.add(hashMap1);
                                } else {
                                    // Builds one flag per stored entry. The row is added only when
                                    // no stored formatted_address equals this one exactly, so
                                    // addresses differing only in case or spacing become separate
                                    // entries.
                                    ArrayList<Boolean> checkIfPresentOrNot = new ArrayList<>();
                                    for (int i = 0; i < contactAddresses.size(); i++) {
                                        HashMap<String, Object> innerHashMap = contactAddresses.get(i);
                                        if (formattedAddress.equals(innerHashMap.get("formatted_address"))) {
                                            checkIfPresentOrNot.add(true);
                                        } else {
                                            checkIfPresentOrNot.add(false);
                                        }
                                    }
                                    if (!checkIfPresentOrNot.contains(true)) {
                                        hashMap1 = new HashMap<>();
                                        if (street == null) {
                                            street = "";
                                        }
                                        hashMap1.put("street", street);
                                        if (city == null)
                                            city = "";
                                        hashMap1.put("city", city);
                                        if (country == null)
                                            country = "";
                                        hashMap1.put("country", country);
                                        hashMap1.put("formatted_address", formattedAddress);
                                        if (postal_code == null)
                                            postal_code = "";
                                        hashMap1.put("postal_code", postal_code);
                                        if (state == null)
                                            state = "";
                                        hashMap1.put("state", state);
                                        if (addressTypeValue == null)
                                            addressTypeValue = "";
                                        hashMap1.put("type", addressTypeValue);
                                        hashMap1.put("primary", false);
                                        hashMap1.put("invalid", false);
                                        contactAddresses.add(hashMap1);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // An exception on one row ends the loop, but the entries added before
                            // it are still returned.
                            e.printStackTrace();
                        }
                        phonesCursor.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            c.close();
        }
        return contactAddresses;
    }

    /**
     * Returns each email of the contact behind the URI as a map with email_address, Emailid_type,
     * primary, invalid and unsubscribed. The first entry kept is primary, and later addresses that
     * exactly match a stored one are skipped. Returns an empty list when the URI has no rows or
     * the contact has no email rows.
     */
    public static ArrayList<HashMap<String, Object>> retrieveContactEmail(Context context, Uri uriContact) {
        Contacts.uriContact = uriContact; // Save the passed URI
        ArrayList<HashMap<String, Object>> contactEmails = new ArrayList<>(); // Initialize a list to store the retrieved contact emails
        Cursor c = context.getContentResolver().query(Contacts.uriContact, new String[]{ContactsContract.Contacts._ID}, null, null, null);
        String email = null;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    // Get the contact ID for the first contact in the cursor
                    String contact_id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    // The contact id is joined into the selection text, so the cursor holds every
                    // email row of that contact, whatever its type.
                    Cursor emails = context.getContentResolver().query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contact_id,
                            null,
                            null);
                    // Declared outside the loop and never reset per row. A row whose type matches
                    // no case keeps the previous row's label, or "" on the first row.
                    String type = "";
                    if (emails != null) {
                        try {
                            while (emails.moveToNext()) {
                                email = emails.getString(emails.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.ADDRESS));
                                // Phone.TYPE and Email.TYPE both name the shared type column, so
                                // this reads the email's own type code.
                                int phoneType = emails.getInt(emails.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
                                // Maps only home, work, other and mobile to text labels;
                                // TYPE_CUSTOM and any other code leave type as it was.
                                switch (phoneType) {
                                    case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                                        type = "TYPE_HOME";
                                        break;
                                    case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                                        type = "TYPE_WORK";
                                        break;
                                    case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
                                        type = "TYPE_OTHER";
                                        break;
                                    case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:
                                        type = "TYPE_MOBILE";
                                        break;
                                    default:
                                        break;
                                }
                                String id_type_name = type;
                                // An entry is kept when either the address or the label is
                                // non-empty. A null address throws here, and the catch below then
                                // ends the loop with the entries added so far.
                                if (!email.isEmpty() || !id_type_name.isEmpty()) {
                                    if (contactEmails.size() == 0) {
                                        // The first entry is taken without a duplicate check and
                                        // marked primary true.
                                        hashMap = new HashMap<>();
                                        hashMap.put("email_address", email);
                                        hashMap.put("Emailid_type", id_type_name);
                                        hashMap.put("primary", true);
                                        hashMap.put("invalid", false);
                                        hashMap.put("unsubscribed", false);
                                        contactEmails.add(hashMap);
                                    } else {
                                        // Compares the address exactly and case-sensitively
                                        // against each stored email_address. Any tag other than
                                        // ForNumber10digit selects the plain comparison.
                                        checkDuplicate = checkDuplicate(contactEmails, "email_address", email, "");
                                        if (!checkDuplicate.contains(true)) {
                                            hashMap = new HashMap<>();
                                            hashMap.put("email_address", email);
                                            hashMap.put("Emailid_type", id_type_name);
                                            hashMap.put("primary", false);
                                            hashMap.put("invalid", false);
                                            hashMap.put("unsubscribed", false);
                                            contactEmails.add(hashMap);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        emails.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            c.close();
        }
        return contactEmails;
    }

    /**
     * Returns each phone number of the contact behind the URI as a map with phone_number,
     * phone_type, primary, invalid and unsubscribed. Numbers are reduced to digits, with a leading
     * plus restored. Later numbers are checked for duplicates both exactly and by their last ten
     * digits. The first entry kept is primary.
     */
    public static ArrayList<HashMap<String, Object>> retrieveContactNumberWork(Context context, Uri uriContact) {
        Contacts.uriContact = uriContact; // Save the passed URI
        ArrayList<HashMap<String, Object>> contactNumberWork = new ArrayList<>(); // Initialize a list to store the retrieved contact numbers
        ContentResolver cr = context.getContentResolver();
        Cursor c = context.getContentResolver().query(Contacts.uriContact, new String[]{ContactsContract.Contacts._ID}, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    // Get the contact ID for the first contact in the cursor
                    String contactId = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    // Selects every phone row of the contact, of any type; the id is joined into
                    // the selection text.
                    Cursor pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                            null, null);
                    String number = null;
                    String type = "";
                    if (pCur != null) {
                        try {
                            while (pCur.moveToNext()) {
                                // A null NUMBER makes the startsWith call below throw, and the
                                // catch then ends the loop with the entries added so far.
                                number = pCur.getString(pCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                int phoneType = pCur.getInt(pCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
                                // Recorded before the digits are stripped, because stripping also
                                // removes the plus sign.
                                boolean isPlusPresent = number.startsWith("+");
                                // As in the email loop, type persists across rows, so an unlisted
                                // type such as TYPE_FAX_WORK keeps the previous row's label.
                                switch (phoneType) {
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                        type = "TYPE_HOME";
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                        type = "TYPE_WORK";
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                        type = "TYPE_MOBILE";
                                        break;
                                    case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                                        type = "TYPE_OTHER";
                                        break;
                                    default:
                                        break;
                                }
                                String numberType = type;
                                // Example: "+91 98765-43210" becomes "919876543210" here and
                                // "+919876543210" once the plus is put back.
                                number = number.replaceAll("\\D", "");
                                // A number with no digits is still kept when it has a type label,
                                // because either side being non-empty is enough.
                                if (!number.isEmpty() || !numberType.isEmpty()) {
                                    HashMap<String, Object> hashMap2 = null;
                                    // The first number is stored whole, plus included, and marked
                                    // primary without any duplicate check.
                                    if (contactNumberWork.size() == 0) {
                                        if (isPlusPresent) {
                                            number = "+" + number;
                                        }
                                        hashMap2 = new HashMap<>();
                                        hashMap2.put("phone_number", number);
                                        hashMap2.put("phone_type", numberType);
                                        hashMap2.put("primary", true);
                                        hashMap2.put("invalid", false);
                                        hashMap2.put("unsubscribed", false);
                                        contactNumberWork.add(hashMap2);
                                    } else {
                                        if (isPlusPresent) {
                                            number = "+" + number;
                                        }
                                        // First an exact comparison against every stored
                                        // phone_number, plus sign included.
                                        checkDuplicate = checkDuplicate(contactNumberWork, "phone_number", number, "");
                                        if (!checkDuplicate.contains(true)) {
                                            // The length counts the plus sign, so "+123456789"
                                            // (ten characters) also takes this branch.
                                            if (number.length() >= 10) {
                                                // Example: with "+919876543210" stored, a later
                                                // "09876543210" has the last ten digits
                                                // "9876543210". Those match the stored number's last
                                                // ten, so the row is skipped. A non-matching number
                                                // is stored as these ten digits only, without any
                                                // country prefix or plus sign.
                                                String last10DigitsOfNumber = number.substring(number.length() - 10);
                                                checkDuplicate = checkDuplicate(contactNumberWork, "phone_number", last10DigitsOfNumber, "ForNumber10digit");
                                                if (!checkDuplicate.contains(true)) {
                                                    hashMap2 = new HashMap<>();
                                                    hashMap2.put("phone_number", last10DigitsOfNumber);
                                                    hashMap2.put("phone_type", numberType);
                                                    hashMap2.put("primary", false);
                                                    hashMap2.put("invalid", false);
                                                    hashMap2.put("unsubscribed", false);
                                                    contactNumberWork.add(hashMap2);
                                                }
                                            } else {
                                                // Numbers shorter than ten characters are only
                                                // checked for exact duplicates and are stored whole.
                                                hashMap2 = new HashMap<>();
                                                hashMap2.put("phone_number", number);
                                                hashMap2.put("phone_type", numberType);
                                                hashMap2.put("primary", false);
                                                hashMap2.put("invalid", false);
                                                hashMap2.put("unsubscribed", false);
                                                contactNumberWork.add(hashMap2);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        pCur.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            c.close();
        }
        // An empty list when the URI has no rows, the contact has no phone rows, or the first row
        // fails.
        return contactNumberWork;
    }

    /**
     * Returns one Boolean per entry of input, in the same order, telling whether that entry's
     * value under the key from equals value. Callers only ask whether any flag is true. With the
     * tag ForNumber10digit, each stored value is cut to its last ten characters before comparing.
     */
    private static ArrayList<Boolean> checkDuplicate(ArrayList<HashMap<String, Object>> input, String from, String value, String special_case_condition) {
        // A null value is compared as "", so it matches entries that lack the key.
        if (value == null)
            value = "";
        ArrayList<Boolean> duplicate = new ArrayList<>();
        for (int i = 0; i < input.size(); i++) {
            HashMap<String, Object> hashMap = input.get(i);
            // A missing key gives "". A key mapped to null gives the text "null" through
            // String.valueOf, which the ten-digit branch below leaves whole.
            String currentValue = hashMap.containsKey(from) ? String.valueOf(hashMap.get(from)) : "";
            if (special_case_condition.equals("ForNumber10digit")) {
                try {
                    if (!currentValue.equals("null")) {
                        int length = currentValue.length();
                        // For a stored value shorter than ten characters, substring throws
                        // StringIndexOutOfBoundsException. The catch prints it and the full value
                        // is compared instead; for example "12345" never equals a ten-digit tail.
                        currentValue = currentValue.substring(length - 10);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (currentValue.equals(value)) {
                duplicate.add(true);
            } else {
                duplicate.add(false);
            }
        }
        return duplicate;
    }

    /**
     * Reads the display name column from the first row the URI returns, without resolving a
     * contact id. Returns "" for an empty cursor, a read failure, a null name or the text null.
     * Sets the shared uriContact but leaves contactID untouched.
     */
    public static String retrieveContactFullName(Context context, Uri uriContact) {
        Contacts.uriContact = uriContact; // Save the passed URI
        // A null projection asks for all columns, so the display name column is present for a
        // contacts URI; if it is missing, getColumnIndexOrThrow throws and the catch leaves the
        // name null.
        Cursor contactCursor = context.getContentResolver().query(Contacts.uriContact, null, null, null, null);
        String fullName = null;
        if (contactCursor != null) {
            try {
                if (contactCursor.moveToFirst()) {
                    // Get the display name for the first contact in the cursor
                    fullName = contactCursor.getString(contactCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            contactCursor.close();
        }

        if (fullName != null && !fullName.equals("null")) {
            return fullName; // Return the retrieved full name
        } else {
            return "";
        }
    }


    /**
     * Inserts one new contact with its name, phones, emails, organization rows and addresses in a
     * single batch, then shows a toast with the outcome. displayName may be null and then no name
     * row is added. companyName, designation and all three lists must be non-null, because they
     * are dereferenced without checks. Nothing is returned, and a failed batch is reported only
     * through the toast.
     */
    public static void createContact(Context context, String displayName, String companyName, String designation, ArrayList<HashMap<String, Object>> alAddress, ArrayList<HashMap<String, Object>> alPhone, ArrayList<HashMap<String, Object>> alEmail) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // This raw-contact insert must stay at index 0 of ops: every later insert uses
        // withValueBackReference(..., 0) to take its RAW_CONTACT_ID from this operation's result.
        ops.add(ContentProviderOperation.newInsert(
                        ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, AccountType)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, AccountName)
                .build());

        //------------------------------------------------------ Names
        if (displayName != null) {
            ops.add(ContentProviderOperation.newInsert(
                            ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                            0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(
                            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                            displayName).build());
        }

        // An empty list adds no phone rows. The phone_type key of each map is not read.
        int mobileNumberCount = alPhone.size();
        if (mobileNumberCount > 0) {
            for (int i = 0; i < mobileNumberCount; i++) {
                HashMap<String, Object> hash_object = alPhone.get(i);
                // emailType holds the phone_number value as text; a missing key becomes the text
                // "null" and is inserted as the number.
                String emailType = String.valueOf(hash_object.get("phone_number"));
                // A primary value that is not a Boolean throws ClassCastException out of the
                // method before any insert is sent.
                Boolean is_primary = (Boolean) hash_object.get("primary");
                // The primary entry is stored as TYPE_MOBILE and every other entry as TYPE_OTHER,
                // whatever label the source list carried.
                int ContactsContract_type = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
                if (is_primary != null && is_primary) {
                    ContactsContract_type = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
                }

                //------------------------------------------------------ Mobile Numbers
                ops.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                                0)
                        .withValue(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
                                emailType)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                                ContactsContract_type).build());
            }
        }

        // Same pattern for emails: the address from email_address goes into Email.DATA, and the
        // Emailid_type key is ignored.
        int emailCount = alEmail.size();
        if (emailCount > 0) {
            for (int i = 0; i < emailCount; i++) {
                HashMap<String, Object> hash_object = alEmail.get(i);
                String emailType = String.valueOf(hash_object.get("email_address"));
                Boolean is_primary = (Boolean) hash_object.get("primary");
                int ContactsContract_type = ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
                if (is_primary != null && is_primary) {
                    // The primary address gets Email.TYPE_MOBILE; the others get TYPE_OTHER.
                    ContactsContract_type = ContactsContract.CommonDataKinds.Email.TYPE_MOBILE;
                }
                //------------------------------------------------------ Email
                ops.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
                                0)
                        .withValue(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Email.DATA,
                                emailType)
                        .withValue(ContactsContract.CommonDataKinds.Email.TYPE,
                                ContactsContract_type).build());
            }
        }

        //------------------------------------------------------ Organization
        if (!companyName.equals("")) {
            // An empty companyName skips this row. Company and title are written as two separate
            // Organization rows, both typed TYPE_WORK.
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID,
                            0)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(
                            ContactsContract.CommonDataKinds.Organization.COMPANY,
                            companyName)
                    .withValue(
                            ContactsContract.CommonDataKinds.Organization.TYPE,
                            ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                    .build());
        }

        // A null designation throws NullPointerException here, after the earlier operations are
        // built but before anything is sent.
        if (!designation.equals("")) {
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID,
                            0)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(
                            ContactsContract.CommonDataKinds.Organization.TITLE,
                            designation)
                    .withValue(
                            ContactsContract.CommonDataKinds.Organization.TYPE,
                            ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                    .build());
        }

        int addressCount = alAddress.size();
        if (addressCount > 0) {
            for (int i = 0; i < addressCount; i++) {
                HashMap<String, Object> hash_object = alAddress.get(i);

                String street = "";
                if (hash_object.containsKey("street"))
                    street = String.valueOf(hash_object.get("street"));

                // A missing type key becomes the text "null", which matches no label below and
                // ends up as TYPE_OTHER.
                String addressType = String.valueOf(hash_object.get("type"));
                String city = "";
                if (hash_object.containsKey("city"))
                    city = String.valueOf(hash_object.get("city"));

                String country = "";
                if (hash_object.containsKey("country"))
                    country = String.valueOf(hash_object.get("country"));

                String postal_code = "";
                if (hash_object.containsKey("postal_code"))
                    postal_code = String.valueOf(hash_object.get("postal_code"));

                String state = "";
                if (hash_object.containsKey("state"))
                    state = String.valueOf(hash_object.get("state"));

                //------------------------------------------------------ Address
                int StructuredPostal = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER;
                // Compared case-insensitively: "Home" or "HOME" gives TYPE_HOME. Labels that match
                // none of the three, such as Office or Other, fall back to TYPE_OTHER.
                if (addressType.equalsIgnoreCase("home")) {
                    StructuredPostal = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME;
                } else if (addressType.equalsIgnoreCase("work")) {
                    StructuredPostal = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK;
                } else if (addressType.equalsIgnoreCase("custom")) {
                    StructuredPostal = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM;
                }

                ops.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID,
                                0)
                        .withValue(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                        .withValue(
                                ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                                street)
                        .withValue(
                                ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                                city)
                        .withValue(
                                ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
                                country)
                        .withValue(
                                ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                                postal_code)
                        .withValue(
                                ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                                state)
                        .withValue(
                                ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                StructuredPostal).build());
            }
        }

        // All collected operations go to the contacts authority in one applyBatch call. On any
        // exception the trace is printed and the message is shown in a toast instead of being
        // thrown to the caller.
        try {
            context.getContentResolver().applyBatch(
                    ContactsContract.AUTHORITY, ops);
            ToastMsgCustom.ShowSuccessMsg(context, "Contact is successfully added to Phonebook");
        } catch (Exception e) {
            e.printStackTrace();
            ToastMsgCustom.ShowSuccessMsg(context, "Exception: " + e.getMessage());
        }
    }

    /**
     * Returns the first non-empty address found, trying the email types in the order work, home,
     * work again, other and custom. Each query binds Contacts.contactID to Email.CONTACT_ID. The type
     * constant is joined into the selection text, and only the first row of each query is read.
     * Returns "" when all lookups fail or when the result is the text "null". The contact id is
     * read with moveToNext on a new cursor, which behaves like moveToFirst.
     */
    public static String retrieveOutmailsEmail(Context context, Uri uriContact) {
        Contacts.uriContact = uriContact; // Save the passed URI
        // Reset before the query, so a URI with no rows returns "" instead of using an id from an
        // earlier call.
        Contacts.contactID = null;
        // Execute a query to retrieve the contact ID
        Cursor contactCursor = context.getContentResolver().query(
                Contacts.uriContact, new String[]{ContactsContract.Contacts._ID}, null, null, null
        );

        if (contactCursor != null) {
            try {
                if (contactCursor.moveToNext()) {
                    // Retrieve the contact ID from the cursor
                    Contacts.contactID = contactCursor.getString(contactCursor.getColumnIndexOrThrow(
                            ContactsContract.Contacts._ID));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            contactCursor.close();
        }

        String email = null;
        if (Contacts.contactID == null) {
            return "";
        }

        // Query work emails
        Cursor workEmailCursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ? AND " +
                        ContactsContract.CommonDataKinds.Email.TYPE + " = " +
                        ContactsContract.CommonDataKinds.Email.TYPE_WORK,
                new String[]{Contacts.contactID}, null);

        // Only the first row of each type is read; a second work address of the same contact is
        // never looked at.
        if (workEmailCursor != null) {
            try {
                if (workEmailCursor.moveToNext()) {
                    email = workEmailCursor.getString(
                            workEmailCursor.getColumnIndexOrThrow(
                                    ContactsContract.CommonDataKinds.Email.ADDRESS));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            workEmailCursor.close();
        }

        // Each later query runs only while email is still null or empty, so the first non-empty
        // hit wins. For example, a contact with no work email but one home email returns the home
        // address and runs no further queries.
        if (email == null || email.equals("")) {
            // Query home emails
            Cursor homeEmailCursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ? AND " +
                            ContactsContract.CommonDataKinds.Email.TYPE + " = " +
                            ContactsContract.CommonDataKinds.Email.TYPE_HOME,
                    new String[]{Contacts.contactID}, null);

            if (homeEmailCursor != null) {
                try {
                    if (homeEmailCursor.moveToNext()) {
                        email = homeEmailCursor.getString(
                                homeEmailCursor.getColumnIndexOrThrow(
                                        ContactsContract.CommonDataKinds.Email.ADDRESS));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                homeEmailCursor.close();
            }

            if (email == null || email.equals("")) {
                // Query work emails again
                Cursor mobileEmailCursor = context.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ? AND " +
                                ContactsContract.CommonDataKinds.Email.TYPE + " = " +
                                ContactsContract.CommonDataKinds.Email.TYPE_WORK,
                        new String[]{Contacts.contactID}, null);

                if (mobileEmailCursor != null) {
                    try {
                        if (mobileEmailCursor.moveToNext()) {
                            email = mobileEmailCursor.getString(
                                    mobileEmailCursor.getColumnIndexOrThrow(
                                            ContactsContract.CommonDataKinds.Email.ADDRESS));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mobileEmailCursor.close();
                }

                // Reached only when the earlier lookups produced nothing usable.
                if (email == null || email.equals("")) {
                    // Query other emails
                    Cursor otherEmailCursor = context.getContentResolver().query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ? AND " +
                                    ContactsContract.CommonDataKinds.Email.TYPE + " = " +
                                    ContactsContract.CommonDataKinds.Email.TYPE_OTHER,
                            new String[]{Contacts.contactID}, null);

                    if (otherEmailCursor != null) {
                        try {
                            if (otherEmailCursor.moveToNext()) {
                                email = otherEmailCursor.getString(
                                        otherEmailCursor.getColumnIndexOrThrow(
                                                ContactsContract.CommonDataKinds.Email.ADDRESS));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        otherEmailCursor.close();
                    }

                    // Last fallback; if it finds nothing, email stays null or empty.
                    if (email == null || email.equals("")) {
                        // Query custom emails
                        Cursor customEmailCursor = context.getContentResolver().query(
                                ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ? AND " +
                                        ContactsContract.CommonDataKinds.Email.TYPE + " = " +
                                        ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM,
                                new String[]{Contacts.contactID}, null);

                        if (customEmailCursor != null) {
                            try {
                                if (customEmailCursor.moveToNext()) {
                                    email = customEmailCursor.getString(
                                            customEmailCursor.getColumnIndexOrThrow(
                                                    ContactsContract.CommonDataKinds.Email.ADDRESS));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            customEmailCursor.close();
                        }
                    }
                }
            }
        }

        // Empty text was already rejected by the checks above; this check also turns null and the
        // text null into "".
        if (email != null && !email.equals("null")) {
            return email;
        } else {
            return "";
        }
    }
}
