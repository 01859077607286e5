package com.valneza.telecaller.convertLead;

import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.abdeveloper.library.MultiSelectDialog;
import com.abdeveloper.library.MultiSelectModel;
import com.valneza.telecaller.R;
import com.valneza.telecaller.adapter.FileNotAttachAdapter;
import com.valneza.telecaller.custom.ItemsSelectedListPOP;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.util.Utils;
import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ConvertLeadFragment extends Fragment {


    private String Module_key;
    private ArrayList<String> mTeamCollection;
    private boolean RequestFlagForTeamField ;
    private AlertDialog dialog;
    private Map<String, Object> name_value_list;
    private GetSaveData getsaveDataInterface;
    private HashMap<String, Double> map;
    private MySharedPreference myPreference;
    private List<View> allViews;
    private final List<View> allViews_header;
    private int teamCount;
    private DBDynamicForm db;
    private LinearLayout linear_create,linearTeamLayout;
    private ArrayList<TextInputLayout> genratedVisibleTo;
    private String module_required, module_label;
    private HashMap<String, String> spinner_list;
    private LinearLayout.LayoutParams params;

    private void ClearPreviousSetTeam() {
        if (linearTeamLayout != null) {

            // Walks down to index 1 only, so the first child of linearTeamLayout stays; each row's
            // own children are removed before the row itself.
            for (int i = (linearTeamLayout.getChildCount() - 1) ; i > 0; i--) {
                for (int i1 = ((LinearLayout) linearTeamLayout.getChildAt(i)).getChildCount() - 1; i1 >= 0; i1--) {
                    ((LinearLayout) linearTeamLayout.getChildAt(i)).removeViewAt(i1);
                }
                linearTeamLayout.removeViewAt(i);
            }

        }
    }

    private String GetDataBasedOnKey(String key, HashMap<String, Object> records) {
        // A key that is present but maps to null yields the text "null" from String.valueOf, not
        // an empty string; only an absent key gives "".
        String Final_return_value = records.containsKey(key) ? String.valueOf(records.get(key)) : "";
        // String.valueOf never returns null, so this check always passes the value through
        // unchanged.
        return Final_return_value != null ? Final_return_value : "";
    }

    private void Return_data_activity() {

        // A fresh ordered map is made before SaveData_view runs, so SaveData receives entries in
        // insertion order and nothing is left over from an earlier save.
        name_value_list = new LinkedHashMap<>();
        getsaveDataInterface.SaveData_view(Module_key, allViews, allViews_header, module_required);


        // name_value_list was assigned just above and nothing in this method clears it, so
        // SaveData is always reached.
        if (name_value_list != null) {
            getsaveDataInterface.SaveData(name_value_list);
        }
    }

    /**
     * Not attachFile pop-up
     */

    public void showError(Map<String, Double> hashmap) {
        // The dialog is built on the UI thread so showError can be called from a background
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                final View view1 = inflater.inflate(R.layout.file_not_attched, null);
                dialog = new AlertDialog.Builder(getActivity())
                        .setView(view1)
                        .setTitle("Not Attached File ")
                        .setCancelable(false)
                        .setIcon(R.mipmap.ic_launcher)
                        .setNegativeButton("OK", null).create();

                ListView file_list = (ListView) view1.findViewById(R.id.list_fileNotAttached);

                FileNotAttachAdapter adapter = new FileNotAttachAdapter(getActivity(), hashmap);
                file_list.setAdapter(adapter);


                // A newly created dialog is never showing yet, so show() is the branch taken here.
                if (!dialog.isShowing()) {
                    dialog.show();
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Resets the field map after the dialog is set up; the dialog keeps its own
                // reference to the hashmap it was given.
                map = new HashMap<>();

            }
        });

    }

    /**
     * Builds one team row (radio button, team text field, add or remove icon) and appends it to
     * linearTeamLayout. When is_team_set_id is true the row is the primary one with a plus icon,
     * and it also adds rows for the remaining default teams and the user's teams. When it is false
     * the row gets a close icon that removes it. Each row's children keep the order RadioGroup,
     * TextInputLayout, ImageView, because other code reads them by index.
     */
    private void createTeamField(String name, String table_name, String record_id, String heading_name,
                                 String isprimary, final String view_type, String relate_module, String dom_name,
                                 boolean required, boolean is_team_set_id, int index, String value, String mapping,
                                 String relate, String edit_access) {

        linearTeamLayout.setTag(R.id.name, name);
        linearTeamLayout.setTag(R.id.fieldAccess, edit_access);
        linearTeamLayout.setTag(R.id.view_type, view_type);
        linearTeamLayout.setTag(R.id.mapping, mapping);

        // When default teams exist, the first one replaces record_id as the id shown in this row.
        // Default teams after the first get their own rows further down.
        ArrayList<String> gettingDefaultTeamId = Utils.GetDefaultTeamList(getActivity(), record_id);
        String teamId = record_id;
        if (gettingDefaultTeamId != null && gettingDefaultTeamId.size() > 0) {
            teamId = gettingDefaultTeamId.get(0);
        }

        EditText edittext = new EditText(getActivity());
        edittext.setId(View.generateViewId());
        // function use to generalize the font
        Utils.generalizeFont(edittext, getActivity());
        edittext.setTag(R.id.view_type, view_type);
        edittext.setTag(R.id.name, name);
        edittext.setTag(R.id.fieldAccess, edit_access);
        edittext.setTag(R.id.table_name, table_name);
        edittext.setTag(R.id.mapping, mapping);
        edittext.setTag(R.id.record_id, teamId);
        edittext.setTag(R.id.relate_module, relate_module);
        edittext.setTag(R.id.dom_name, dom_name);
        edittext.setTag(R.id.relate, relate);
        edittext.setTag(R.id.display_label, heading_name);
        edittext.setClickable(true);
        // The required flag sets whether the field is enabled, so a false value makes the field
        // read-only.
        edittext.setEnabled(required);
        // TYPE_NULL stops the soft keyboard from opening; teams are chosen through the click
        // listener that opens the multi-select popup.
        edittext.setInputType(InputType.TYPE_NULL);

        ImageView addbutton = new ImageView(getActivity());
        addbutton.setPadding(5, 5, 5, 5);


        LinearLayout.LayoutParams imagebuuton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imagebuuton.rightMargin = 5;
        addbutton.setLayoutParams(imagebuuton);
        addbutton.setId(View.generateViewId());
        addbutton.setTag(R.id.name, name);

        SetColorOnEdittextPlat(edittext);

        // RequestFlagForTeamField is cleared whenever a row is removed or the popup replaces the
        // rows, so rows rebuilt after that never take focus.
        if (RequestFlagForTeamField == false) {
            edittext.setFocusable(false);
        } else {
            edittext.requestFocus();
        }

        LinearLayout.LayoutParams textLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParam.weight = 1;
        TextInputLayout textInputLayout = new TextInputLayout(getActivity());
        textInputLayout.setTag(R.id.name, name);
        textInputLayout.setLayoutParams(textLayoutParam);
        textInputLayout.setTag(R.id.fieldAccess, edit_access);
        textInputLayout.setTag(R.id.view_type, view_type);
        textInputLayout.setTag(R.id.mapping, mapping);
        textInputLayout.setTag(R.id.relate, relate);
        textInputLayout.setId(View.generateViewId());
        textInputLayout.addView(edittext);

        // The query result is not used; the row's enabled state comes from the required argument
        // alone.
        db.getQueryResult(Module_key + "convert_lead", "required", name);

        textInputLayout.setEnabled(required);

        LinearLayout.LayoutParams radioBtnLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        radioBtnLayoutParam.topMargin = 15;
        RadioGroup rg = new RadioGroup(getActivity());
        rg.setLayoutParams(radioBtnLayoutParam);
        rg.setTag(R.id.view_type, view_type);

        rg.setId(View.generateViewId());
        rg.setTag(R.id.name, heading_name);

        RadioButton radioButton = new RadioButton(getActivity());
        radioButton.setScaleX((float) 0.8);
        radioButton.setScaleY((float) 0.8);

        radioButton.setId(View.generateViewId());
        radioButton.setTag(R.id.name, heading_name);
        radioButton.setTag(R.id.module_name, module_label);
        radioButton.setChecked(false);

        rg.addView(radioButton, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        radioButton.setOnClickListener(v -> {

            // Only radio buttons tagged with this fragment's module_label take part in choosing
            // the primary team.
            if (v.getTag(R.id.module_name).equals(module_label)) {
                int teamfieldCount = linearTeamLayout.getChildCount();
                for (int p = 0; p < teamfieldCount; p++)

                {
                    LinearLayout linearLayout = (LinearLayout) linearTeamLayout.getChildAt(p);
                    // Expects every child of linearTeamLayout to be a LinearLayout whose child 0
                    // is a RadioGroup and child 1 a TextInputLayout; any other layout throws
                    // ClassCastException here.
                    RadioGroup radioGroup = (RadioGroup) linearLayout.getChildAt(0);
                    RadioButton radioBtn = (RadioButton) radioGroup.getChildAt(0);
                    TextInputLayout textLayout = (TextInputLayout) linearLayout.getChildAt(1);

                    radioGroup.clearCheck();

                    // Row and radio ids are replaced with the row count after the row is added, so
                    // ids generated earlier are not what this comparison matches.
                    if (radioBtn.getId() == v.getId()) {
                        radioBtn.setChecked(true);
                        // The primary flag is kept in tags on both the radio button and the
                        // EditText; the remove handler reads the EditText tag.
                        radioBtn.setTag(R.id.primary, true);
                        textLayout.getEditText().setTag(R.id.primary, true);
                    } else {
                        radioBtn.setChecked(false);
                        radioBtn.setTag(R.id.primary, false);
                        textLayout.getEditText().setTag(R.id.primary, false);
                    }
                }
            }
        });

        if (is_team_set_id) {
            addbutton.setImageBitmap(
                    new IconicsDrawable(getActivity())
                            .icon(CommunityMaterial.Icon.cmd_plus)
                            .colorRes(Utils.getAttr(getActivity(), "colorPrimary")).sizeDp(18).toBitmap()
            );

            radioButton.setChecked(true);
            // The tag "primary" marks the row that receives the primary mark back when the
            // currently primary row is removed.
            radioButton.setTag(R.id.name, "primary");
            edittext.setTag(R.id.primary, true);
        } else {
            addbutton.setImageBitmap(
                    new IconicsDrawable(getActivity())
                            .icon(CommunityMaterial.Icon.cmd_close)
                            .colorRes(Utils.getAttr(getActivity(), "colorPrimary")).sizeDp(15).toBitmap()
            );

            radioButton.setChecked(false);
            radioButton.setTag(R.id.name, "");
            edittext.setTag(R.id.primary, false);
        }

        LinearLayout indumentry = new LinearLayout(getActivity());
        indumentry.setOrientation(LinearLayout.HORIZONTAL);
        indumentry.setTag(R.id.view_type, view_type);
        indumentry.setTag(R.id.name, name);
        indumentry.setTag(R.id.display_label, heading_name);
        indumentry.setTag(R.id.fieldAccess, edit_access);
        indumentry.setId(View.generateViewId());
        indumentry.setGravity(Gravity.CENTER_VERTICAL);

        indumentry.addView(rg);
        indumentry.addView(textInputLayout);
        indumentry.addView(addbutton);

        linearTeamLayout.addView(indumentry);
        // The row id becomes its 1-based position at the time it was added. For example, the third
        // row added gets id 3. Ids are not renumbered after a removal, so two rows can end up with
        // the same id.
        indumentry.setId(linearTeamLayout.getChildCount());

        radioButton.setId(linearTeamLayout.getChildCount());

        // The container is attached to the form and registered in allViews only once, on the first
        // primary row.
        if (is_team_set_id && linearTeamLayout.getParent() == null) {
            linear_create.addView(linearTeamLayout);
            allViews.add(linearTeamLayout);
        }

        genratedVisibleTo.add(textInputLayout);
        // An empty teamId adds no entry to mTeamCollection, so the popup will not preselect that
        // row.
        if (teamId != null && !teamId.equals("")) {
            textInputLayout.getEditText().setText(getTeamName(teamId));
            mTeamCollection.add(teamId);
        }

        // Recursive call with is_team_set_id false. The recursion stops because only the primary
        // call adds further default-team rows.
        if (gettingDefaultTeamId != null && gettingDefaultTeamId.size() > 1) {
            for (int i = 1; i < gettingDefaultTeamId.size(); i++) {
                // Quote characters are stripped from the id before it is looked up. An id with no
                // team name gets no row.
                String teamids = gettingDefaultTeamId.get(i).replace("\"", "");

                String teamNames = getTeamName(teamids);
                if (teamids != null && !teamids.isEmpty() && teamNames != null && !teamNames.isEmpty()) {
                    // teamCount only grows, which keeps each generated row name "team_set_id" plus
                    // a number unique.
                    teamCount = teamCount + 1;
                    createTeamField("team_set_id" + teamCount, table_name, teamids, heading_name,
                            myPreference.getData("USER_DEFAULT_TEAM"),
                            view_type, relate_module, "", required, false, teamCount,
                            value, mapping, relate, edit_access);
                }


            }
        }

        EditText finalEdittext = edittext;
        LinearLayout finalIndumentry = indumentry;
        View.OnClickListener listener = v -> {
            // The name is read from the tag when the click happens, not when the listener is
            // built.
            String team_name = finalEdittext.getTag(R.id.name).toString();
            createMultiselectPopup(finalIndumentry, team_name, heading_name, view_type,
                    finalEdittext.getTag(R.id.relate_module).toString(), dom_name,
                    required, relate, edit_access, mapping);
        };

        edittext.setOnClickListener(listener);

        if (is_team_set_id) {
            // The primary row also adds a row for each team stored under the USER_TEAMS
            // preference.
            createTeams(edittext, edit_access, myPreference.getData("USER_TEAMS"), heading_name, relate);
        }


        addbutton.setOnClickListener(view -> {
            // On the primary row the icon opens the team picker; on any other row it removes that
            // row.
            if (is_team_set_id) {
                createMultiselectPopup(finalIndumentry, table_name, heading_name, view_type, relate_module,
                        dom_name, required, relate, edit_access, mapping);
            } else {

                RequestFlagForTeamField = false;
                if (linearTeamLayout != null) {
                    for (int i = 0; i < linearTeamLayout.getChildCount(); i++) {

                        LinearLayout linearLayout = (LinearLayout) linearTeamLayout.getChildAt(i);
                        // The row is matched by its name tag; that name is unique because
                        // teamCount only increases.
                        if (linearLayout.getTag(R.id.name).toString().equals(view.getTag(R.id.name).toString())) {
                            TextInputLayout textInputLayout1 = (TextInputLayout) ((LinearLayout) linearTeamLayout.getChildAt(i)).getChildAt(1);

                            // removing the primary team hands the primary mark back to the row tagged "primary"
                            if (textInputLayout1.getEditText().getTag(R.id.primary) != null
                                    && (boolean) textInputLayout1.getEditText().getTag(R.id.primary)) {
                                for (int i1 = 0; i1 < linearTeamLayout.getChildCount(); i1++) {
                                    LinearLayout linear = (LinearLayout) linearTeamLayout.getChildAt(i1);
                                    RadioGroup radioGroup1 = (RadioGroup) linear.getChildAt(0);
                                    TextInputLayout textInputLayout2 = (TextInputLayout)
                                            linear.getChildAt(1);
                                    RadioButton radioButton1 = (RadioButton) radioGroup1.getChildAt(0);
                                    if (radioButton1.getTag(R.id.name).equals("primary")) {
                                        radioGroup1.clearCheck();
                                        textInputLayout2.getEditText().setTag(R.id.primary, true);
                                        radioButton1.setChecked(true);
                                    }
                                }
                            }

                            linearTeamLayout.removeView(linearLayout);
                            break;
                        }
                    }

                }

                // textInputLayout is the one captured when this row was created, so the row's team
                // id is removed from mTeamCollection and the popup no longer preselects it.
                genratedVisibleTo.remove(textInputLayout);
                mTeamCollection.remove(textInputLayout.getEditText().getTag(R.id.record_id));
            }
        });

    }

    /**
     * Shows every team from the local database and preselects those whose ids are in
     * mTeamCollection. On submit it rebuilds every team row, and the first selected team becomes
     * the primary row.
     */
    private void createMultiselectPopup(LinearLayout linearLayout, String table_name, String user_team_name,
                                        final String view_type, String relate_module, String dom_name,
                                        boolean required, String relate, String edit_access, String mapping) {
        ArrayList<String> Team_user_id = new ArrayList<>();
        ArrayList<Integer> preSelectedIndices = new ArrayList<>();
        MultiSelectModel multiSelectModel;
        ArrayList<MultiSelectModel> data = new ArrayList<>();
        List<Map<String, String>> map = DBDynamicForm.getInstance(getActivity()).getTeams();

        for (int i = 0; i < map.size(); i++) {
            // The model id is the list index, so a selected id indexes straight into Team_user_id
            // further down.
            multiSelectModel = new MultiSelectModel(i, map.get(i).get("name"));
            data.add(multiSelectModel);
            Team_user_id.add(map.get(i).get("id"));
        }

        for (int i = 0; i < Team_user_id.size(); i++) {
            if (mTeamCollection.contains(Team_user_id.get(i))) {
                // indexOf returns the first match, which equals i unless the same team id appears
                // twice.
                preSelectedIndices.add(Team_user_id.indexOf(Team_user_id.get(i)));
            }
        }

        MultiSelectDialog multiSelectDialog = new MultiSelectDialog()
                .title("Select " + user_team_name) // setting title for dialog
                .titleSize(25)
                .positiveText("Done")
                .negativeText("Cancel")
                .setMinSelectionLimit(1)
                .setMaxSelectionLimit(data.size())
                .preSelectIDsList(preSelectedIndices) // List of ids that you need to be selected
                .multiSelectList(data) // the multi select model list with ids and name
                .onSubmit(new MultiSelectDialog.SubmitCallbackListener() {
                    @Override
                    public void onSelected(ArrayList<Integer> selectedIds, ArrayList<String> selectedNames, String dataString) {
                        if (selectedIds.size() > 0) {

                            // Removes all rows, and drops every TextInputLayout seen so far from
                            // allViews, before new rows are built. genratedVisibleTo itself is not
                            // cleared, so it keeps growing with each rebuild.
                            for (int i = 0; i < genratedVisibleTo.size(); i++) {
                                RequestFlagForTeamField = false;
                                linearTeamLayout.removeView(linearLayout);
                                linearTeamLayout.removeAllViewsInLayout();
                                allViews.remove(genratedVisibleTo.get(i));
                            }


                        }
                        if (selectedIds.size() > 0) {
                            boolean count = false;
                            // Cleared so that only the teams just selected remain; the
                            // createTeamField calls below add them back.
                            mTeamCollection.clear();
                            for (int i = 0; i < selectedIds.size(); i++) {
                                String teamId = Team_user_id.get(selectedIds.get(i));
                                teamCount = teamCount + 1;
                                // the first selected team becomes the primary row
                                if (count == false) {
                                    createTeamField("team_set_id" + teamCount, table_name, teamId,
                                            user_team_name, teamId, view_type, relate_module,
                                            dom_name, required, true, teamCount,
                                            "", mapping, relate, edit_access);
                                    count = true;
                                } else {

                                    createTeamField("team_set_id" + teamCount, table_name, teamId,
                                            user_team_name, teamId, view_type, relate_module,
                                            dom_name, required, false, teamCount,
                                            "", mapping, relate, edit_access);
                                }

                            }
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });

        // The dialog is shown only while the fragment is attached to an activity.
        if (getActivity() != null) {
            multiSelectDialog.show(getActivity().getSupportFragmentManager(), "multiSelectDialog");
        }
    }

    /**
     * team_in_User is expected to be a JSON array of team ids. Null, empty or "[]" adds no rows;
     * malformed JSON is printed and skipped.
     */
    private void createTeams(EditText editText, String edit_access, String team_in_User, String display_label, String relate) {
        if (team_in_User != null && !team_in_User.equals("") && !team_in_User.equals("[]")) {
            try {
                JSONArray teams_array = new JSONArray(team_in_User);
                String view_type = editText.getTag(R.id.view_type).toString();
                String table_name = editText.getTag(R.id.table_name).toString();
                String relate_module = editText.getTag(R.id.relate_module).toString();
                String dom_name = editText.getTag(R.id.dom_name).toString();
                String mapping = editText.getTag(R.id.mapping).toString();

                // Stops the primary field from taking focus once rows are added from the user's
                // teams.
                editText.setFocusable(false);

                for (int i = 0; i < teams_array.length(); i++) {
                    String team_user_id = String.valueOf(teams_array.getString(i)).replace("\"", "");

                    if (!team_user_id.isEmpty()) {
                        teamCount = teamCount + 1;
                        // The extra rows copy the primary field's enabled state instead of the
                        // original required flag.
                        boolean isEditable = editText.isEnabled();

                        createTeamField("team_set_id" + teamCount, table_name, team_user_id,
                                display_label, team_user_id, view_type, relate_module, dom_name,
                                isEditable, false, teamCount, "",
                                mapping, relate, edit_access);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private String getTeamName(String team_id) {
        String team_name = "";
        // A null or empty id skips the database lookup and returns "".
        if (team_id != null && !team_id.equals("")) {
            team_name = db.getTeamName(team_id);
        }
        return team_name;
    }

    /**
     * Adds a "Copy" checkbox that starts checked and is registered in allViews so its state is
     * saved with the form.
     */
    private void createMultipleEdittextField(String name, String display_label, String view_type,
                                             boolean required, String value, String mapping, String edit_access) {

        CheckBox checkbox = new CheckBox(getActivity());
        Utils.generalizeFont(checkbox, getActivity());

        checkbox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        checkbox.setId(View.generateViewId());
        checkbox.setText(FromHtml.getHtmlBoldUnderLine("Copy " + display_label, false, false));
        checkbox.setTag(R.id.name, name);
        checkbox.setTag(R.id.fieldAccess, edit_access);
        checkbox.setTag(R.id.mapping, mapping);
        checkbox.setTag(R.id.view_type, view_type);
        checkbox.setEnabled(required);

        checkbox.setChecked(true);
        allViews.add(checkbox);
        linear_create.addView(checkbox, params);
    }

    /**
     * Builds a chip that opens a multi-choice list. The chosen keys are stored as a comma-joined
     * string in the record_id tag of the container; value supplies the initial selection in that
     * same format.
     */
    public void createMultiSelect(final String name, final List<String> shouldWriteMulti, String display_label,
                                  String dom_name, boolean required, String value, String mapping, String function
            , String edit_access, HashMap<String, String> spinner_list) {

        LinearLayout multiselect_linear_layout = new LinearLayout(getActivity());
        multiselect_linear_layout.setOrientation(LinearLayout.VERTICAL);
        multiselect_linear_layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        multiselect_linear_layout.setTag(R.id.name, name);
        multiselect_linear_layout.setTag(R.id.fieldAccess, edit_access);
        multiselect_linear_layout.setTag(R.id.view_type, "multi-select");
        multiselect_linear_layout.setTag(R.id.mapping, mapping);
        multiselect_linear_layout.setTag(R.id.name, name);
        multiselect_linear_layout.setTag(R.id.dom_name, dom_name);
        multiselect_linear_layout.setTag(R.id.display_label, display_label);
        multiselect_linear_layout.setTag(R.id.function, function);
        multiselect_linear_layout.setTag(R.id.record_id, value);
        multiselect_linear_layout.setEnabled(required);
        multiselect_linear_layout.setPadding(1, 0, 0, 0);
        Chip chip = new Chip(getActivity());
        // Converts 4dp to pixels for the current screen density, so the chip padding looks the
        // same across devices.
        int paddingDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        chip.setPadding(paddingDp,paddingDp,paddingDp,paddingDp);
        chip.setText(FromHtml.getHtmlBoldUnderLine(getString(R.string.add_tag, display_label), false, false));
        chip.setTextSize(14);
        Utils.generalizeFont(chip, getActivity());
        chip.setEnabled(required);
        chip.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        chip.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        chip.setCloseIconTint(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        chip.setChipStrokeColor(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        chip.setChipStrokeWidth(2);
        chip.setChipBackgroundColorResource(android.R.color.transparent);
        multiselect_linear_layout.addView(chip);

        chip.setOnClickListener(v -> {
            ArrayList<String> items = new ArrayList<>();
            if (multiselect_linear_layout.getTag(R.id.record_id) != null && !multiselect_linear_layout.getTag(R.id.record_id).toString().isEmpty()) {
                items = (ArrayList<String>) Utils.ConvertStringToList(multiselect_linear_layout.getTag(R.id.record_id).toString(), ",");
            }
            ItemsSelectedListPOP.Items_Selected_List_POP
                    (getActivity(), "multi-choice", multiselect_linear_layout.getTag(R.id.display_label).toString(),
                            Utils.GetListFromMap(spinner_list), items, new HashMap<>(), map ->
                    {
                        multiselect_linear_layout.requestFocus();
                        // An empty selection keeps the previous value, so this popup cannot clear
                        // the field.
                        if (map.size() > 0) {
                            // For example, choosing keys a and b stores "a,b", which the chip
                            // click splits on "," the next time it is opened.
                            String selected_list_values = TextUtils.join(",", map.keySet());
                            multiselect_linear_layout.setTag(R.id.record_id, selected_list_values);

                            DisplayMultiSelectField(multiselect_linear_layout, selected_list_values, false);
                        }
                    });

        });

        allViews.add(multiselect_linear_layout);
        linear_create.addView(multiselect_linear_layout, params);
    }

}
