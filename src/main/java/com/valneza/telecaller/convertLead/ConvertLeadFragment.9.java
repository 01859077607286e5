package com.valneza.telecaller.convertLead;

import android.view.View;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;
import com.valneza.telecaller.util.Utils;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class ConvertLeadFragment extends Fragment {

    private Map<String, Object> name_value_list;
    private String isAdmin;
    private String assigned_user_id;

    public interface GetSaveData {
        void SaveData(Map<String, Object> name_value_list);

        void CheckValidation(boolean check, String module_fieldname);

        void SaveData_view(String Edit_classname, List<View> edit_views, List<View> mandatory_lable_list, String AlertTitle);


    }

    public interface AccountDataSet {
        void Account_Data(String account_id, String account_name);
    }

    /**
     * Writes duration_hours and duration_minutes into name_value_list, which must be non-null.
     * Partial minutes are dropped: a gap of 1h 30m 59s gives "1" and "30". A due date at or before
     * the start gives "0" and "0".
     */
    private void getHoursMinutes(String start_date, String due_date) {

        // Custom date format
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        Date d1, d2;

        try {
            d1 = sdf.parse(start_date);
            d2 = sdf.parse(due_date);

            // Get msec from each, and subtract.
            long diff = Objects.requireNonNull(d2).getTime() - Objects.requireNonNull(d1).getTime();
            long diffSeconds = diff / 1000;
            // Gaps under one second also count as zero, since diffSeconds truncates toward zero.
            if (diffSeconds <= 0) {
                name_value_list.put("duration_hours", "0");
                name_value_list.put("duration_minutes", "0");
            } else {
                long diffMinutes = diff / (60 * 1000);
                int hours = (int) (diffMinutes / 60);
                int minutes = (int) (diffMinutes % 60);
                name_value_list.put("duration_hours", "" + hours);
                name_value_list.put("duration_minutes", "" + minutes);
            }

        } catch (ParseException e) {
            // Unparseable dates leave the duration unset.
        }

    }

    /**
     * For non-admins, limits a field by who owns the record. A null AssignedUserID leaves the view
     * untouched.
     */
    private void RestrictFieldsAccess(View v, String AssignedUserID, String fieldAcessType) {

        if (AssignedUserID == null)
            return;

        if (fieldAcessType == null)
            fieldAcessType = "";


        String classname = Utils.getClassName(v.getClass());
        // Admins are never restricted; isAdmin must be non-null here.
        if (!isAdmin.equals("1")) {
            if (!fieldAcessType.equals("")) {
                // Non-owners can still see a read_owner_write field, but it is disabled.
                if (fieldAcessType.trim().equals("read_owner_write")) {
                    if (!AssignedUserID.trim().equals(assigned_user_id)) {
                        // Disabling a LinearLayout alone does not disable its children, so each
                        // direct child is disabled too. Deeper descendants are not reached.
                        if (classname.equalsIgnoreCase("LinearLayout")) {
                            LinearLayout linearLayout = (LinearLayout) v;
                            linearLayout.setEnabled(false);
                            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                                linearLayout.getChildAt(i).setEnabled(false);
                            }
                        } else {
                            v.setEnabled(false);
                        }
                    }

                } else if (fieldAcessType.equals("owner_read_owner_write")) {
                    // The owner gets the view enabled and visible again, and everyone else has it
                    // hidden.
                    if (AssignedUserID.equals(assigned_user_id)) {
                        v.setEnabled(true);
                        v.setVisibility(View.VISIBLE);
                    } else {
                        v.setEnabled(false);
                        v.setVisibility(View.GONE);
                    }
                }
            }
        }

    }
}
