package com.valneza.telecaller.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.widget.LinearLayout;
import androidx.core.content.ContextCompat;
import com.valneza.telecaller.R;
import com.valneza.telecaller.APIServices.CallingAPIServices;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.singleton.TagModuleConcept;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    private static MySharedPreference myPreference;

    // Masking Function Calculation

    public interface SendTagBackToActivity {
        void sendTag(ArrayList<HashMap<String, String>> tagNameList);
    }


    /**
     * Calls go out only when the Synapse dropdown list in the dynamic form DB has entries.
     * Otherwise a telephony warning is shown and no request is made.
     */
    public static void CallServiceURL(Activity activity, String OriginalNumber, String callingServiceSelected, String module_name, String record_id) {
        LinkedHashMap<String, String> synapse_values = DBDynamicForm.getInstance(activity).getDomListValueKey(Constant.SYNAPSE_DOM_LIST);

        if (synapse_values != null && !synapse_values.isEmpty()) {

            ToastMsgCustom.ShowSuccessMsg(activity, "Making Synapse Call...");

            CallingAPIServices c_services = new CallingAPIServices().getInstance(activity);

            // Dialogs are shown only while the activity is alive, because showing one on a
            // destroyed activity fails.
            if (!activity.isDestroyed())
                AlertDialogCustom.showProgressDialog(activity, "Connecting your call ...", false);

            c_services.callingIntegratedAPIS(activity, OriginalNumber, callingServiceSelected,
                    module_name, record_id, new CallingAPIServices.VolleyResponseListener() {

                        @Override
                        public void onError(String message) {
                            // Callbacks may arrive off the main thread, so all dialog work is
                            // posted to the UI thread.
                            activity.runOnUiThread(() -> {
                                if (!activity.isDestroyed()) {
                                    AlertDialogCustom.dismissDialog(activity);
                                    AlertDialogCustom.showDialog(activity, "", message, "MESSAGE_ERROR_TYPE");
                                }
                            });
                        }

                        @Override
                        public void onResponse(String response) {
                            activity.runOnUiThread(() -> {
                                // An empty body and the literal text "null" are both treated as no
                                // response.
                                if (!response.isEmpty() && !response.equals("null")) {
                                    try {
                                        JSONObject synapse_response = new JSONObject(response);

                                        if (synapse_response.length() > 0) {
                                            // The progress dialog is dismissed here without an
                                            // isDestroyed check, unlike the other branches.
                                            AlertDialogCustom.dismissDialog(activity);
                                            // A missing "status" stays 0 and is reported as a
                                            // failed call. Only 200 counts as connected.
                                            int status = 0;
                                            if (synapse_response.has("status"))
                                                status = synapse_response.getInt("status");

                                            if (status == 200)
                                                ToastMsgCustom.ShowSuccessMsg(activity, "Call Connected Successfully...");
                                            else {
                                                if (!activity.isDestroyed())
                                                    AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.synapse_call_error_title), activity.getResources().getString(R.string.synapse_call_error_desc), "MESSAGE_ERROR_TYPE");
                                            }
                                        } else {
                                            if (!activity.isDestroyed()) {
                                                AlertDialogCustom.dismissDialog(activity);
                                                AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.synapse_call_error_title), activity.getResources().getString(R.string.synapse_call_error_desc), "MESSAGE_ERROR_TYPE");
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        if (!activity.isDestroyed()) {
                                            AlertDialogCustom.dismissDialog(activity);
                                            AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.synapse_call_error_title), activity.getResources().getString(R.string.synapse_call_error_desc), "MESSAGE_ERROR_TYPE");
                                        }
                                    }
                                } else {
                                    if (!activity.isDestroyed()) {
                                        AlertDialogCustom.dismissDialog(activity);
                                        AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                                    }
                                }
                            });
                        }
                    });

        } else
            AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.telephony_error), activity.getResources().getString(R.string.telephony_error_msg), "MESSAGE_WARNING_TYPE");
    }

    /**
     * Admins are never masked. Otherwise masking is on when the stored setting for the type is
     * non-null and non-empty; its content is not checked here.
     */
    public static boolean CheckIfMasking(Context context, String MaskingType) {

        MySharedPreference myPreference = MySharedPreference.getInstance(context);
        // getData("IS_USER_ADMIN") must not return null here, or equals throws.
        boolean isAdmin = myPreference.getData("IS_USER_ADMIN").equals("1");
        boolean isMasking = false;
        if (!isAdmin) {
            switch (MaskingType) {
                case "MASK_PHONE_NUMBER":
                    isMasking = myPreference.getData("MASK_PHONE_NUMBER") != null && !(myPreference.getData("MASK_PHONE_NUMBER")).isEmpty();
                    break;
                case "MASK_EMAIL_ADDRESS":
                    isMasking = myPreference.getData("MASK_EMAIL_ADDRESS") != null && !(myPreference.getData("MASK_EMAIL_ADDRESS")).isEmpty();
                    break;
                default:
                    break;
            }
        }
        return isMasking;
    }

    /**
     * Returns the value unchanged for admins, for unconfigured settings and for unknown masking
     * types.
     */
    public static String ApplyMaskingIfConfigured(Context context, int length, String orignialString, String MaskingType) {
        MySharedPreference myPreference = MySharedPreference.getInstance(context);
        boolean applyMask = !myPreference.getData("IS_USER_ADMIN").equals("1");

        if (applyMask) {
            switch (MaskingType) {
                case "MASK_PHONE_NUMBER":
                    boolean isPhoneMask = myPreference.getData("MASK_PHONE_NUMBER") != null && !(myPreference.getData("MASK_PHONE_NUMBER")).isEmpty();
                    if (isPhoneMask)
                        return NumberMaskingFunction(context, length, orignialString, MaskingType);
                    break;
                case "MASK_EMAIL_ADDRESS":
                    boolean isEmailMask = myPreference.getData("MASK_EMAIL_ADDRESS") != null && !(myPreference.getData("MASK_EMAIL_ADDRESS")).isEmpty();
                    if (isEmailMask)
                        return NumberMaskingFunction(context, length, orignialString, MaskingType);
                    break;
                default:
                    return orignialString;
            }
        }

        return orignialString;
    }

    /**
     * Builds a mask of '#' (show) and '*' (hide) for the configured type and applies it through
     * ReturnMaskNumber. length drives the mask size and must not exceed orignialString's length.
     * Types other than the ones below leave the mask empty, so the result is "".
     */
    public static String NumberMaskingFunction(Context context, int length, String orignialString, String MaskingType) {
        String mask = "";
        MySharedPreference myPreference = MySharedPreference.getInstance(context);

        String MaskString = "";

        switch (MaskingType) {
            case "MASK_PHONE_NUMBER":

                MaskString = myPreference.getData("MASK_PHONE_NUMBER");
                try {
                    JSONObject jsonObject = new JSONObject(MaskString);

                    String maskingType = "";

                    if (jsonObject.has("type"))
                        maskingType = jsonObject.getString("type");

                    switch (maskingType) {
                        // Keeps the first three characters visible. Example: length 10 gives
                        // "###*******".
                        case "First Three":
                            // Values of three characters or fewer are returned unmasked, because
                            // no part is left to hide.
                            if (length > 3) {
                                String displayStar = String.valueOf(orignialString.substring(0, 3).length());
                                char[] array = new char[Integer.parseInt(displayStar)];
                                String web_brand = new String(array);
                                // A new char array holds only '\0', so this yields displayStar
                                // copies of '#'. trim() does not change a run of '#' or '*'.
                                web_brand = web_brand.replace("\0", "#");
                                web_brand = web_brand.trim();

                                char[] array1 = new char[length - 3];
                                String web_brand1 = new String(array1);
                                web_brand1 = web_brand1.replace("\0", "*");
                                web_brand1 = web_brand1.trim();
                                mask = web_brand + web_brand1;

                            } else
                                return orignialString;
                            break;
                        case "Middle Three":
                            if (length > 3) {
                                // Centres a three-character window. Example: length 10 gives
                                // middle 5.0, getDiff 1, start 4, end 7, so "****###***". Length
                                // 11 gives start (int)4.5 = 4 and an end part of 4 stars.
                                double middle = (int) Math.floor(length) / 2.0;
                                int getDiff = (int) Math.floor(3) / 2;

                                int start = (int) (middle - getDiff);
                                int end = start + 3;
                                // Requires end <= orignialString.length(), which holds when length
                                // matches the string's length and is above 3.
                                String startString = orignialString.substring(0, start);
                                String endString = orignialString.substring(end);

                                String displayStarStart = String.valueOf(startString.length());
                                String displayStarEnd = String.valueOf(endString.length());

                                char[] array = new char[Integer.parseInt(displayStarStart)];
                                String startStringArray = new String(array);
                                startStringArray = startStringArray.replace("\0", "*");
                                startStringArray = startStringArray.trim();

                                // The window width is whatever remains after the two star runs,
                                // which is 3 here.
                                char[] array1 = new char[length - (Integer.parseInt(displayStarStart) + Integer.parseInt(displayStarEnd))];
                                String maskedString = new String(array1);
                                maskedString = maskedString.replace("\0", "#");
                                maskedString = maskedString.trim();

                                char[] array2 = new char[Integer.parseInt(displayStarEnd)];
                                String endStringArray = new String(array2);
                                endStringArray = endStringArray.replace("\0", "*");
                                endStringArray = endStringArray.trim();

                                mask = startStringArray + maskedString + endStringArray;
                            } else
                                return orignialString;

                            break;
                        case "Last Three":
                            // Keeps the last three characters visible. Example: length 10 gives
                            // "*******###".
                            if (length > 3) {
                                String displayStartStar = String.valueOf(orignialString.substring(length - 3).length());
                                char[] array = new char[length - 3];
                                String startStringArray = new String(array);
                                startStringArray = startStringArray.replace("\0", "*");
                                startStringArray = startStringArray.trim();

                                char[] array1 = new char[Integer.parseInt(displayStartStar)];
                                String maskedString = new String(array1);
                                maskedString = maskedString.replace("\0", "#");
                                maskedString = maskedString.trim();

                                mask = startStringArray + maskedString;

                            } else
                                return orignialString;

                            break;
                        // Hides every character, with no length check, so even short values are
                        // fully starred.
                        case "None":
                            char[] noneMask = new char[length];
                            String noneString = new String(noneMask);
                            mask = noneString;
                            mask = mask.replace("\0", "*");
                            mask = mask.trim();

                            break;
                        case "Custom":
                            // The visible count and position come from the "custom" and
                            // "characters" keys of the same setting.
                            mask = CustomMaskingNumber(jsonObject, orignialString, length);

                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return orignialString;
                }

                break;
            // Email masking follows the same rules as phone masking but reads the
            // MASK_EMAIL_ADDRESS setting.
            case "MASK_EMAIL_ADDRESS":

                MaskString = myPreference.getData("MASK_EMAIL_ADDRESS");
                try {
                    JSONObject jsonEmail = new JSONObject(MaskString);

                    String maskingType = "";

                    if (jsonEmail.has("type"))
                        maskingType = jsonEmail.getString("type");

                    switch (maskingType) {
                        case "First Three":
                            if (length > 3) {
                                String displayStar = String.valueOf(orignialString.substring(0, 3).length());
                                char[] array = new char[Integer.parseInt(displayStar)];
                                String web_brand = new String(array);
                                web_brand = web_brand.replace("\0", "#");
                                web_brand = web_brand.trim();

                                char[] array1 = new char[length - 3];
                                String web_brand1 = new String(array1);
                                web_brand1 = web_brand1.replace("\0", "*");
                                web_brand1 = web_brand1.trim();
                                mask = web_brand + web_brand1;
                            } else
                                return orignialString;
                            break;
                        case "Middle Three":
                            if (length > 3) {
                                double middle = (int) Math.floor(length) / 2.0;
                                int getDiff = (int) Math.floor(3) / 2;

                                int start = (int) (middle - getDiff);
                                int end = start + 3;
                                String startString = orignialString.substring(0, start);
                                String endString = orignialString.substring(end);

                                String displayStarStart = String.valueOf(startString.length());
                                String displayStarEnd = String.valueOf(endString.length());

                                char[] array = new char[Integer.parseInt(displayStarStart)];
                                String startStringArray = new String(array);
                                startStringArray = startStringArray.replace("\0", "*");
                                startStringArray = startStringArray.trim();

                                char[] array1 = new char[length - (Integer.parseInt(displayStarStart) + Integer.parseInt(displayStarEnd))];
                                String maskedString = new String(array1);
                                maskedString = maskedString.replace("\0", "#");
                                maskedString = maskedString.trim();

                                char[] array2 = new char[Integer.parseInt(displayStarEnd)];
                                String endStringArray = new String(array2);
                                endStringArray = endStringArray.replace("\0", "*");
                                endStringArray = endStringArray.trim();

                                mask = startStringArray + maskedString + endStringArray;
                            } else
                                return orignialString;
                            break;
                        case "Last Three":
                            if (length > 3) {
                                String displayStartStar = String.valueOf(orignialString.substring(length - 3).length());
                                char[] array = new char[length - 3];
                                String startStringArray = new String(array);
                                startStringArray = startStringArray.replace("\0", "*");
                                startStringArray = startStringArray.trim();

                                char[] array1 = new char[Integer.parseInt(displayStartStar)];
                                String maskedString = new String(array1);
                                maskedString = maskedString.replace("\0", "#");
                                maskedString = maskedString.trim();

                                mask = startStringArray + maskedString;
                            } else
                                return orignialString;
                            break;
                        case "None":
                            char[] noneMask = new char[length];
                            String noneString = new String(noneMask);
                            mask = noneString;
                            mask = mask.replace("\0", "*");
                            mask = mask.trim();

                            break;
                        case "Custom":
                            mask = CustomMaskingNumber(jsonEmail, orignialString, length);
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return orignialString;
                }
                break;

        }

        return ReturnMaskNumber(orignialString, mask);
    }

    // /////////////////////////////////******************* CUSTOM MASKING
    // ********************//////////////////////////////////////////////////////////////////////

    private static String CustomMaskingNumber(JSONObject jsonObject, String phoneNumber, int length) {
        try {

            String maskingType = "", numberOfCharacters = "";

            if (jsonObject.has("custom"))
                maskingType = jsonObject.getString("custom");
            if (jsonObject.has("characters"))
                numberOfCharacters = jsonObject.getString("characters");

            // A missing, empty or "null" count counts as 0. A non-numeric count throws
            // NumberFormatException, which this method does not catch.
            int count = Integer.parseInt(numberOfCharacters.equals("null") || numberOfCharacters.isEmpty() ? "0" : numberOfCharacters);

            // When count is 0 or not below length, the mask is all '#', so the whole value stays
            // visible.
            if (count > 0 && length > count) {

                String mask = "";

                switch (maskingType) {
                    case "First":
                        String displayStar = String.valueOf(phoneNumber.substring(0, count).length());
                        char[] array = new char[Integer.parseInt(displayStar)];
                        String web_brand = new String(array);
                        web_brand = web_brand.replace("\0", "#");
                        web_brand = web_brand.trim();

                        char[] array1 = new char[length - (count + 0)];
                        String web_brand1 = new String(array1);
                        web_brand1 = web_brand1.replace("\0", "*");
                        web_brand1 = web_brand1.trim();
                        mask = web_brand + web_brand1;
                        break;

                    case "Middle":
                        // Same centring as Middle Three with count as the width. Example: length
                        // 10 and count 4 give start 3, end 7, so "***####***".
                        double middle = (int) Math.floor(length) / 2.0;
                        int getDiff = (int) Math.floor(count) / 2;

                        int start = (int) (middle - getDiff);
                        int end = start + count;
                        String startString = phoneNumber.substring(0, start);
                        String endString = phoneNumber.substring(end);

                        String displayStarStart = String.valueOf(startString.length());
                        String displayStarEnd = String.valueOf(endString.length());

                        char[] array3 = new char[Integer.parseInt(displayStarStart)];
                        String startStringArray = new String(array3);
                        startStringArray = startStringArray.replace("\0", "*");
                        startStringArray = startStringArray.trim();

                        char[] array4 = new char[length - (Integer.parseInt(displayStarStart) + Integer.parseInt(displayStarEnd))];
                        String maskedString = new String(array4);
                        maskedString = maskedString.replace("\0", "#");
                        maskedString = maskedString.trim();

                        char[] array5 = new char[Integer.parseInt(displayStarEnd)];
                        String endStringArray = new String(array5);
                        endStringArray = endStringArray.replace("\0", "*");
                        endStringArray = endStringArray.trim();

                        mask = startStringArray + maskedString + endStringArray;
                        break;

                    case "Last":
                        // Example: length 10 and count 2 give "********##".
                        String displayStartStar = String.valueOf(phoneNumber.substring(length - count).length());
                        char[] arrayStar = new char[length - (0 + count)];
                        String startStringArray2 = new String(arrayStar);
                        startStringArray2 = startStringArray2.replace("\0", "*");
                        startStringArray2 = startStringArray2.trim();

                        char[] arrayA = new char[Integer.parseInt(displayStartStar)];
                        String endStringArray2 = new String(arrayA);
                        endStringArray2 = endStringArray2.replace("\0", "#");
                        endStringArray2 = endStringArray2.trim();

                        mask = startStringArray2 + endStringArray2;
                        break;
                    default:
                        char[] arrayD = new char[length];
                        String noneString = new String(arrayD);
                        mask = noneString;
                        mask = mask.replace("\0", "*");
                        mask = mask.trim();
                        break;
                }

                return mask;
            } else {
                // All '#' here means nothing is hidden, unlike the default branch above, which is
                // all '*'.
                char[] arrayD = new char[length];
                String noneString = new String(arrayD);
                String mask = noneString;
                mask = mask.replace("\0", "#");
                mask = mask.trim();
                return mask;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return phoneNumber;
        }
    }

    // '#' keeps the original character at that position, '*' hides it, anything else is copied as is
    private static String ReturnMaskNumber(String originalNumber, String maskedField) {
        int counter = 0;
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < maskedField.length(); i++) {

            char ch = maskedField.charAt(i);

            if (ch == '#') {
                result.append(originalNumber.charAt(counter));
                counter++;
            } else if (ch == '*') {
                result.append(ch);
                counter++;
            } else {
                result.append(ch);
            }
        }
        return result.toString();
    }

    /**
     * Masks phone-like words (10 or more characters that match Patterns.PHONE) inside
     * subFieldValue. A null context returns subject untouched.
     */
    public static SpannableString SetSubjectFieldValueAfterMasking(Context context, SpannableString subject, String subFieldValue) {


        SpannableStringBuilder builder = new SpannableStringBuilder(subFieldValue);
        if (context == null)
            return subject;

        try {
            String[] splitString = subFieldValue.split("\\r?\\n");
            for (String s : splitString) {
                String[] splitArray = s.split(" ");

                if (splitArray.length > 0) {
                    // A line holding a single word replaces the whole builder with its masked
                    // form, discarding text built from earlier lines.
                    if (splitArray.length == 1) {
                        for (String item : splitArray) {
                            if (item != null && !item.isEmpty() && item.matches(Patterns.PHONE.toString())) {
                                if (item.length() >= 10) {
                                    try {
                                        String maskingString = ApplyMaskingIfConfigured(context, item.trim().length(), item, "MASK_PHONE_NUMBER");
                                        builder = SpannableStringBuilder.valueOf(maskingString);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } else {
                        for (String item : splitArray) {
                            if (item.matches(Patterns.PHONE.toString())) {

                                if (item.length() >= 10) {

                                    // indexOf finds the first occurrence in the whole value. The
                                    // offsets stay valid after replace only because masking keeps
                                    // the length of a trimmed word.
                                    int start = subFieldValue.indexOf(item);
                                    int end = start + item.length();

                                    try {
                                        String maskingString = ApplyMaskingIfConfigured(context, item.trim().length(), item, "MASK_PHONE_NUMBER");
                                        item = maskingString;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    builder.replace(start, end, item);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (subFieldValue != null && !subFieldValue.isEmpty() && subFieldValue.matches(Patterns.PHONE.toString())) {
                if (subFieldValue.length() >= 10) {
                    try {
                        String maskingString = ApplyMaskingIfConfigured(context, subFieldValue.trim().length(), subFieldValue, "MASK_PHONE_NUMBER");
                        builder = SpannableStringBuilder.valueOf(maskingString);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }


        return SpannableString.valueOf(builder);
    }


    /**
     * Adds a ChipGroup showing tagNameList, with a removable chip per tag and a trailing chip that
     * opens tag selection. tagNameList is changed in place and passed back through
     * sendTagBackToActivity after every change.
     */
    public static void CreateAddTagForMassTag(LinearLayout l_layout_child1, String moduleNameSingle, Activity activity, final ArrayList<HashMap<String, String>> tagNameList, String moduleName, SendTagBackToActivity sendTagBackToActivity) {

        ChipGroup tagList = new ChipGroup(activity);
        Utils.generalizeFont(tagList, activity);
        tagList.setClipToOutline(true);

        for (int i = 0; i < tagNameList.size(); i++) {

            final HashMap<String, String> tagNameAttributes = tagNameList.get(i);

            final String tagName = tagNameAttributes.get("name");
            final Chip tagChip = new Chip(activity);
            Utils.generalizeFont(tagChip, activity);

            int paddingDPPhone = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, activity.getResources().getDisplayMetrics());
            tagChip.setPadding(paddingDPPhone, paddingDPPhone, paddingDPPhone, paddingDPPhone);

            tagChip.setText(FromHtml.getHtmlBoldUnderLine(tagName, false, false));
            tagChip.setCloseIconResource(R.drawable.ic_close);
            tagChip.setChipStartPadding(2);
            tagChip.setChipEndPadding(20);

            tagChip.setEllipsize(TextUtils.TruncateAt.END);
            tagChip.setCloseIconEndPadding(2);
            tagChip.setCloseIconVisible(true);
            tagChip.setTextSize(14);

            // Uses the static myPreference field, which must be set before this runs, or the call
            // throws NullPointerException.
            tagChip.setCloseIconTint(ColorStateList.valueOf(ContextCompat.getColor(activity, myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
            tagChip.setChipStrokeColor(ColorStateList.valueOf(ContextCompat.getColor(activity, myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
            tagChip.setChipStrokeWidth(2);
            tagChip.setChipBackgroundColorResource(android.R.color.transparent);

            tagChip.setOnCloseIconClickListener(view -> {

                try {

                    // Removes by map equality, so a duplicate tag map removes the first equal
                    // entry, not necessarily this chip's own.
                    tagNameList.remove(tagNameAttributes);
                    tagList.removeView(view);
                    sendTagBackToActivity.sendTag(tagNameList);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            tagList.addView(tagChip);
        }

        final Chip tagChip = new Chip(activity);
        int paddingDPPhone = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, activity.getResources().getDisplayMetrics());
        tagChip.setPadding(paddingDPPhone, paddingDPPhone, paddingDPPhone, paddingDPPhone);
        tagChip.setText(FromHtml.getHtmlBoldUnderLine(activity.getString(R.string.add_tag, moduleNameSingle), false, false));
        tagChip.setTextSize(14);
        Utils.generalizeFont(tagChip, activity);
        tagChip.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(activity, myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        tagChip.setCloseIconTint(ColorStateList.valueOf(ContextCompat.getColor(activity, myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        tagChip.setChipStrokeColor(ColorStateList.valueOf(ContextCompat.getColor(activity, myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        tagChip.setChipStrokeWidth(2);
        tagChip.setChipBackgroundColorResource(android.R.color.transparent);
        tagList.addView(tagChip);

        //This is for add tag onClick
        tagChip.setOnClickListener(view -> {
            // An empty selection leaves the current tags and chips unchanged.
            TagModuleConcept.TagSelectedListPOP(activity, "multi-choice", moduleNameSingle, moduleName, "", tagNameList, paramArrayList -> {

                int count = paramArrayList.size();
                if (count > 0) {
                    // Clears the chips and refills the shared list before rebuilding. The emptied
                    // ChipGroup stays in l_layout_child1, and the recursive call adds a new one.
                    tagList.removeAllViews();
                    tagNameList.clear();

                    for (int i = 0; i < count; i++) {
                        tagNameList.add(i, paramArrayList.get(i));
                    }
                    l_layout_child1.requestFocus();
                    sendTagBackToActivity.sendTag(tagNameList);

                    CreateAddTagForMassTag(l_layout_child1, moduleNameSingle, activity, tagNameList, moduleName, sendTagBackToActivity);
                }
            }, true, false, true);
        });

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);

        l_layout_child1.addView(tagList, layoutParams);
    }
}
