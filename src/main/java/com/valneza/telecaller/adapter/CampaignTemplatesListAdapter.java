/*
 * Renders one row per campaign template from a list of maps and never changes that list, so the
 * caller owns it and must refresh the adapter after editing it. getView builds a fresh row every
 * time. It fills four channel counters (WhatsApp, SMS, email, all) from a JSON "count" string, and
 * dims or colors each channel by the boolean flags in the map. It also shows a removal banner when
 * "action" is "true" and formats "interval" according to its leading type token.
 */
package com.valneza.telecaller.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valneza.telecaller.R;
import com.valneza.telecaller.util.Utility;
import com.valneza.telecaller.util.Utils;
import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class CampaignTemplatesListAdapter extends BaseAdapter {
    private final ArrayList<HashMap<String, Object>> campaignTemplateData;
    private final Activity activity;
    /**
     * These three final literals are constant variables, which Java requires for use as the switch
     * case labels below. They are matched against the trimmed first token of the interval.
     */
    private final String interval_text = "interval-text";
    private final String interval_datetime = "datetime";
    private final String interval_date = "interval-date";
    /**
     * Reassigned on every getView call and read only within that same call, so no row depends on a
     * value left by another row.
     */
    private String deleted_at;

    public CampaignTemplatesListAdapter(Activity activity, ArrayList<HashMap<String, Object>> campaignTemplateData) {
        this.activity = activity;
        this.campaignTemplateData = campaignTemplateData;
    }

    @Override
    public int getCount() {
        return campaignTemplateData.size();
    }

    @Override
    public Object getItem(int i) {
        return campaignTemplateData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the list is reordered or
        // filtered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // convertView is ignored and a new row is always inflated, so no colors, visibility or
        // text carry over from a recycled row.
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.campaign_template_view, viewGroup, false);
        // Holds a color int, not a context; it is the dimmed color for disabled channels and for
        // the "All" block.
        int actContext = activity.getColor(R.color.faint);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView txt_Initials = view.findViewById(R.id.txt_Initials);
        TextView TempInterval = view.findViewById(R.id.TempInterval);
        LinearLayout include_whatsapp = view.findViewById(R.id.include_whatsapp);
        // Each channel block gets weight 1, so the four blocks split any leftover width equally.
        include_whatsapp.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        include_whatsapp.setPadding(2, 0, 2, 0);
        IconicsTextView whatsapp_iconic_txt = include_whatsapp.findViewById(R.id.iconic_txt);
        whatsapp_iconic_txt.setText(activity.getString(R.string.cmd_whatsapp));
        TextView whatsapp_txt = include_whatsapp.findViewById(R.id.txt);
        whatsapp_txt.setMaxLines(1);
        whatsapp_txt.setEllipsize(TextUtils.TruncateAt.END);

        LinearLayout include_sms = view.findViewById(R.id.include_sms);
        include_sms.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        include_sms.setPadding(2, 0, 2, 0);
        IconicsTextView sms_iconic_txt = include_sms.findViewById(R.id.iconic_txt);
        sms_iconic_txt.setText(activity.getString(R.string.cmd_message_text));
        TextView sms_txt = include_sms.findViewById(R.id.txt);
        sms_txt.setMaxLines(1);
        sms_txt.setEllipsize(TextUtils.TruncateAt.END);

        LinearLayout include_email = view.findViewById(R.id.include_email);
        include_email.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        include_email.setPadding(2, 0, 2, 0);
        IconicsTextView email_iconic_txt = include_email.findViewById(R.id.iconic_txt);
        email_iconic_txt.setText(activity.getString(R.string.cmd_email));
        TextView email_txt = include_email.findViewById(R.id.txt);
        email_txt.setMaxLines(1);
        email_txt.setEllipsize(TextUtils.TruncateAt.END);

        LinearLayout include_all = view.findViewById(R.id.include_all);
        include_all.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        include_all.setPadding(2, 0, 2, 0);
        IconicsTextView all_iconic_txt = include_all.findViewById(R.id.iconic_txt);
        TextView all_txt = include_all.findViewById(R.id.txt);
        // The "All" block shows plain text in place of an icon glyph, with its own padding and a
        // 14sp size.
        all_iconic_txt.setText("All");
        all_iconic_txt.setPadding(2, 0, 2, 0);
        all_iconic_txt.setTextSize(14);

        all_txt.setMaxLines(1);
        all_txt.setEllipsize(TextUtils.TruncateAt.END);

        FrameLayout deleted = view.findViewById(R.id.deleted);
        TextView deleted_at_txt = view.findViewById(R.id.deleted_at);
        HashMap<String, Object> map = campaignTemplateData.get(i);
        HashMap<String, String> templateCount = null;
        // Counters default to "0". String.valueOf turns a key that is present but mapped to null
        // into the text "null", which later steps must handle.
        String all = "0", whatsapp = "0", sms = "0", email = "0", template = String.valueOf(map.getOrDefault("template", ""));
        String interval = String.valueOf(map.getOrDefault("interval", ""));
        String count = String.valueOf(map.getOrDefault("count", ""));
        deleted_at = String.valueOf(map.getOrDefault("deleted_at", ""));

        if (String.valueOf(map.getOrDefault("action", "false")).equals("true")) {
            deleted.setVisibility(View.VISIBLE);
            String finalDate = "";
            if (!deleted_at.isEmpty()) {
                // The stored removal time is parsed with the pattern yyyy-MM-dd HH:mm:ss and
                // passed with the UTC zone name, along with the format and timezone keys, to
                // Utility.getDateTime. An empty value leaves only the label.
                finalDate = "Removed At :" + Utility.getDateTime(activity, deleted_at, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "");
            } else {
                finalDate = "Removed At :";
            }
            deleted_at_txt.setText(finalDate);
            deleted_at_txt.setTypeface(null, Typeface.ITALIC);
        } else {
            deleted.setVisibility(View.GONE);
        }

        // Worked example: count {"whatsapp":"3","sms":null,"all":"5"} gives 3, 0 (JSON null reads
        // back as "null" and becomes "0"), 0 for the missing email, and 5.
        if (!count.isEmpty()) {
            templateCount = new HashMap<>();
            try {
                JSONObject jsonMailTemplate_count = new JSONObject(count);
                Iterator<String> keysIterator = jsonMailTemplate_count.keys();
                while (keysIterator.hasNext()) {
                    String key = keysIterator.next();

                    String values = jsonMailTemplate_count.getString(key);

                    if (values == null || values.equalsIgnoreCase("null") || values.isEmpty()) {
                        values = "0";
                    }

                    templateCount.put(key, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            whatsapp = templateCount.getOrDefault("whatsapp","0");
            email = templateCount.getOrDefault("email","0");
            sms = templateCount.getOrDefault("sms","0");
            all = templateCount.getOrDefault("all","0");
        }

        whatsapp_txt.setText(whatsapp);
        sms_txt.setText(sms);
        email_txt.setText(email);
        all_txt.setText(all);

        // The sequence number fills the initials circle and defaults to "1".
        txt_Initials.setText(String.valueOf(map.getOrDefault("sequence","1")));
        tvTitle.setText(String.valueOf(map.getOrDefault("template_name","")));
        boolean IsEmailCheck = false;
        // When present, the email, whatsapp and sms values must be Boolean. A string or null value
        // would fail on the cast or the unboxing.
        if (map.containsKey("email")) {
            IsEmailCheck = (boolean) map.get("email");
        }
        boolean IsWhatsApp = false;
        if (map.containsKey("whatsapp")) {
            IsWhatsApp = (boolean) map.get("whatsapp");
        }
        boolean IsSms = false;
        if (map.containsKey("sms")) {
            IsSms = (boolean) map.get("sms");
        }
        if (template != null && template.equals("null")) {
        }
        // Turns the "null" produced by String.valueOf back into an empty interval, which later
        // yields blank interval text.
        if (interval == null || interval.equals("null")) {
            interval = "";
        }

        if (!IsEmailCheck) {
            email_txt.setTextColor(actContext);
            email_iconic_txt.setTextColor(actContext);
        } else {
            email_txt.setTextColor(activity.getColor(R.color.black));
            email_iconic_txt.setTextColor(activity.getColor(R.color.color_blue));
        }

        if (!IsWhatsApp) {
            whatsapp_txt.setTextColor(actContext);
            whatsapp_iconic_txt.setTextColor(actContext);
        } else {
            whatsapp_txt.setTextColor(activity.getColor(R.color.black));
            whatsapp_iconic_txt.setTextColor(activity.getColor(R.color.checkinGreen));
        }

        if (!IsSms) {
            sms_txt.setTextColor(actContext);
            sms_iconic_txt.setTextColor(actContext);
        } else {
            sms_txt.setTextColor(activity.getColor(R.color.black));
            sms_iconic_txt.setTextColor(activity.getColor(R.color.colorOrange));
        }

        // "All" is highlighted only when all three channels are on.
        if (IsEmailCheck && IsWhatsApp && IsSms) {
            all_txt.setTextColor(activity.getColor(R.color.black));
            all_iconic_txt.setTextColor(activity.getColor(R.color.black));
        } else {
            all_iconic_txt.setTextColor(actContext);
            all_txt.setTextColor(actContext);
        }

        // The code expects the first element to be a type token and the second its value. The
        // value is used only when there are exactly two elements; otherwise the interval text
        // stays blank.
        List<String> IntervalValues = Utils.GetReturnArraylistBasedOnString(interval);
        String date = "";
        if (IntervalValues.size() == 2) {
            date = IntervalValues.get(1);
        }
        if (date == null) {
            date = "";
        }
        String DatePrint = "";
        if (IntervalValues.size() >= 1 && !date.isEmpty()) {
            String DateFormatType = IntervalValues.get(0).trim();
            switch (DateFormatType) {
                case interval_date -> {
                    DatePrint = Utility.getDate(activity, date, "yyyy-MM-dd", "CRM_DATE_FORMAT");

                }
                case interval_text -> {
                    // Example: the tokens interval-text and 3 print "3 Days". An unknown type
                    // token matches no case and leaves the text empty.
                    DatePrint = date + " Days";
                }
                case interval_datetime -> {
                    // Unlike the removal banner, the fourth argument here is "HH:mm:ss" instead of
                    // "UTC".
                    DatePrint = Utility.getDateTime(activity, date, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "HH:mm:ss", "LOGIN_TIMEZONE", "");
                }
            }
        }
        TempInterval.setText(DatePrint);
        return view;
    }

    /**
     * Returns a number from 400 to 20399 inclusive: nextInt(20000) gives 0 to 19999, then 400 is
     * added. A new Random is created per call.
     */
    public String gen() {
        Random rng = new Random();
        int number = rng.nextInt(20000) + 400;
        return String.valueOf(number);
    }
}
