package com.valneza.telecaller.convertLead;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.create.DynamicModuleSelectActivity;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.list.RecordsListActivity;
import com.valneza.telecaller.scopeStorage.AndroidDataStorage;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.util.Utils;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

public class ConvertLeadFragment extends Fragment {

    private MySharedPreference myPreference;
    private DBDynamicForm db;
    public AndroidDataStorage storageActions;
    private ArrayList<HashMap<String, String>> ArrayMapNoteAttachment;
    private ActivityResultLauncher<Intent> resultLauncher;
    private String Module_key;

    private LinearLayout linear_create;
    private LinearLayout.LayoutParams params;
    private ListView lvAttach;

    private List<View> allViews;

    /**
     * Renders a comma-separated multi-select value as chips under the container's first child.
     * MoreOrLess false is the collapsed view and true is the expanded view. The container must
     * carry R.id.dom_name and R.id.function tags, because both are read with toString().
     */
    private void DisplayMultiSelectField(final LinearLayout dynamicFieldContainer, final String field_value, boolean MoreOrLess) {

        // Each comma-separated item becomes one chip. The item is a key that is resolved to its
        // display text further down.
        final List<String> listValues = Utils.ConvertStringToList(field_value, ",");

        int length = listValues.size();
        ChipGroup chipGroup = new ChipGroup(getActivity());
        chipGroup.setClipToOutline(true);

        // Collapsed view shows at most two values
        int insertValueMaxLength = (!MoreOrLess && length > 2) ? 2 : length;

        // Old chips are cleared only when there is at least one value to show. For an empty value,
        // whatever was rendered before is left in place.
        if (insertValueMaxLength > 0) {
            int childCount = dynamicFieldContainer.getChildCount();
            // The loop stops at index 1, so child 0 (the field's label) survives. Everything after
            // it, including the previous ChipGroup, is removed before the new group is added.
            for (int i = childCount - 1; i > 0; i--) {
                dynamicFieldContainer.removeViewAt(i);
            }
        }

        for (int i = 0; i < insertValueMaxLength; i++) {
            String field_texts = listValues.get(i);
            final Chip chip = new Chip(getActivity());
            int paddingDp = 4; // in dp
            int paddingPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp, getResources().getDisplayMetrics());
            chip.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
            // Turns the stored key into the label shown to the user, using the container's
            // dom_name and function tags.
            String field_text = Utils.GetMultiSelectValueBasedOnKey(getActivity(), dynamicFieldContainer.getTag(R.id.dom_name).toString(), field_texts, dynamicFieldContainer.getTag(R.id.function).toString()).toString();
            chip.setText(FromHtml.getHtmlBoldUnderLine(field_text, false, false));
            chip.setChipStartPadding(2);
            chip.setChipEndPadding(20);
            chip.setCloseIconEndPadding(2);
            chip.setCloseIconVisible(false);
            chip.setTextSize(14);
            // THEME_COLOR_PRIMARY is stored as a color resource id, not a color value, so it goes
            // through ContextCompat.getColor.
            chip.setChipStrokeColor(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
            chip.setChipStrokeWidth(2);
            chip.setChipBackgroundColorResource(android.R.color.transparent);
            chipGroup.addView(chip);
        }
        // This is the toggle chip. It is always added to the group, but it is hidden when there
        // are two or fewer values.
        final Chip chip1 = new Chip(getActivity());
        if (!MoreOrLess) {
            if (length > 2) {
                // Shows how many values are hidden. For example, with 5 values the collapsed view
                // shows 2 chips and this chip reports 5 - 2 = 3.
                chip1.setText(FromHtml.getHtmlBoldUnderLine(getString(R.string.tag_readMore_text, length - 2), false, false));
                chip1.setVisibility(View.VISIBLE);
            } else {
                chip1.setVisibility(View.GONE);
            }
        } else {
            if (length > 2) {
                chip1.setVisibility(View.VISIBLE);
                chip1.setText(R.string.read_less);
            } else {
                chip1.setVisibility(View.GONE);
            }

        }
        chip1.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
        chip1.setChipStartPadding(2);
        chip1.setTextSize(14);

        chip1.setChipBackgroundColorResource(android.R.color.transparent);
        chipGroup.addView(chip1);

        chip1.setOnClickListener(view12 -> {
            // The toggle's current text decides the next state. Text ending with the readMore
            // string means the view is collapsed, so the redraw is expanded. Any other text, such
            // as read_less, collapses it again.
            String readMoreMsg = chip1.getText().toString();
            // The group is emptied before the redraw. The recursive call then removes this group
            // from the container and adds a fresh one.
            chipGroup.removeAllViews();
            boolean readText1 = readMoreMsg.endsWith(getString(R.string.readMore));
            DisplayMultiSelectField(dynamicFieldContainer, field_value, readText1);
        });

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.setMargins(0, 0, 0, 0);

        dynamicFieldContainer.addView(chipGroup, params1);
    }

    /**
     * Builds a read-only picker field for a relate or flex-relate value. The same metadata is
     * tagged on both the EditText and its TextInputLayout, so later code can read it from either
     * view.
     */
    public void createRelateTextInputLayout(final String nameText, String name_serial_word, String record_id, String display_label, String field_Value, final String view_type, String relate_module, String dom_name, boolean isEnableView, String user_access, String mapping, String function_str, String fieldAccess) {

        final TextInputLayout textInputLayout = new TextInputLayout(getActivity());
        final EditText editText = new EditText(getActivity());
        Utils.generalizeFont(editText, getActivity());
        editText.setId(View.generateViewId());
        editText.setTag(R.id.view_type, view_type);
        editText.setTag(R.id.mapping, mapping);
        editText.setTag(R.id.name, nameText);
        editText.setTag(R.id.fieldAccess, fieldAccess);
        editText.setTag(R.id.table_name, name_serial_word);
        editText.setTag(R.id.relate, function_str);
        editText.setTag(R.id.record_id, record_id);
        editText.setTag(R.id.display_label, display_label);
        editText.setTag(R.id.relate_module, relate_module);
        editText.setTag(R.id.dom_name, dom_name);
        // Not focusable, so a tap goes to the click listener and opens a picker instead of the
        // keyboard.
        editText.setFocusable(false);
        editText.setClickable(true);
        editText.setEnabled(isEnableView);
        editText.setTextSize(16);
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_angle_right).colorRes(R.color.cardview_separator).sizeDp(10), null);
        editText.setCompoundDrawablePadding(4);
        textInputLayout.setTag(R.id.name, nameText);
        textInputLayout.setTag(R.id.fieldAccess, fieldAccess);
        textInputLayout.setTag(R.id.view_type, view_type);
        textInputLayout.setTag(R.id.relate, function_str);
        textInputLayout.setTag(R.id.mapping, mapping);
        textInputLayout.setTag(R.id.display_label, display_label);
        textInputLayout.setTag(R.id.relate_module, relate_module);
        textInputLayout.setTag(R.id.table_name, name_serial_word);
        textInputLayout.setTag(R.id.record_id, record_id);
        textInputLayout.setTag(R.id.relate, function_str);
        textInputLayout.setTag(R.id.display_label, display_label);
        textInputLayout.setId(View.generateViewId());          //generating dynamic id
        // The required flag is looked up with the key Module_key + "convert_lead". A value of "1"
        // adds " *" to the hint.
        if (db.getQueryResult(Module_key + "convert_lead", "required", nameText).equals("1")) {
            textInputLayout.setHint(display_label + " *");
        } else {
            textInputLayout.setHint(display_label);
        }
        textInputLayout.setEnabled(isEnableView);
        // allViews keeps the fields in the order they are built, which is also their order on
        // screen.
        allViews.add(textInputLayout);
        linear_create.addView(textInputLayout, params);
        // The EditText is added to the layout after the layout is placed, and getEditText()
        // returns it only once this addView has run.
        textInputLayout.addView(editText);
        if (textInputLayout.getEditText() != null) {
            // A prefilled value locks the field, except for assigned_user_id, which stays
            // editable.
            if ((field_Value != null && !field_Value.equals(""))) {
                textInputLayout.getEditText().setText(FromHtml.getHtmlBoldUnderLine(field_Value, false, false));
                textInputLayout.setTag(R.id.record_id, record_id);
                textInputLayout.getEditText().setTag(R.id.record_id, record_id);
                if (!nameText.equals("assigned_user_id")) {
                    textInputLayout.setEnabled(false);
                }
            }
        }
        // The click reads its data from tags rather than method parameters, so tags updated later
        // (for example record_id) are what gets sent. The record_id, view_type, name and
        // relate_module tags must be non-null here, or toString() throws.
        editText.setOnClickListener(v -> {
            String viewType = editText.getTag(R.id.view_type).toString();
            String name_str = editText.getTag(R.id.name).toString();
            String record_id12 = editText.getTag(R.id.record_id).toString();
            String relateModule = editText.getTag(R.id.relate_module).toString();
            String displayName = editText.getText().toString();
            // Only "relate" and "flex-relate" open a picker. Any other view_type makes the tap do
            // nothing. The result comes back through resultLauncher.
            if (viewType.equals("relate")) {
                Intent intent = new Intent(getActivity(), RecordsListActivity.class);
                intent.putExtra("relate_module", relateModule);
                intent.putExtra("name", name_str);
                intent.putExtra("record_id", record_id12);
                intent.putExtra("field_text", displayName);
                intent.putExtra("LIST_TYPE", "RELATE_LIST");
                resultLauncher.launch(intent);

            } else if (viewType.equals("flex-relate")) {
                Intent intent = new Intent(getActivity(), DynamicModuleSelectActivity.class);
                intent.putExtra("relate_module", relateModule);
                intent.putExtra("name", name_str);
                intent.putExtra("record_id", record_id12);
                intent.putExtra("field_text", displayName);
                intent.putExtra("LIST_TYPE", "RELATE_LIST");
                resultLauncher.launch(intent);
            }
        });
    }

    /**
     * Builds an attachment block: a header row with the label and an upload icon, followed by a
     * ListView for attached files.
     */
    private void createButtonWithListView(String nameText, String display_label, String view_type, String mapping, String fieldAccess) {

        final LinearLayout linearLayout11 = new LinearLayout(getActivity());
        linearLayout11.setOrientation(LinearLayout.VERTICAL);
        linearLayout11.setTag(R.id.name, nameText);
        linearLayout11.setTag(R.id.fieldAccess, fieldAccess);
        linearLayout11.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.card_background_square));
        linearLayout11.setTag(R.id.view_type, view_type);

        TextView text_display = new TextView(getActivity());
        text_display.setText(display_label);
        text_display.setTextSize(16);
        Utils.generalizeFont(text_display, getActivity());
        // As with the chips, the theme value is used as a color resource id (through colorRes).
        int themeColor = myPreference.getDataInt("THEME_COLOR_PRIMARY");
        TextView text_View = new TextView(getActivity());
        text_View.setCompoundDrawablesWithIntrinsicBounds(null, null, new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_upload).sizeDp(20).colorRes(themeColor), null);
        text_View.setCompoundDrawablePadding(8);
        text_View.setPadding(12, 12, 12, 12);
        text_View.setTag(R.id.view_type, view_type);
        text_View.setTag(R.id.name, nameText);
        text_View.setTag(R.id.fieldAccess, fieldAccess);
        text_View.setTextSize(16);
        Utils.generalizeFont(text_View, getActivity());
        text_display.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        text_display.setPadding(12, 12, 10, 10);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        text_View.setLayoutParams(params2);
        // The margins still take effect even though they are set after setLayoutParams, because
        // params2 is the same object the view holds.
        params2.setMargins(0, 0, 6, 0);
        text_View.setPadding(14, 14, 18, 14);
        LinearLayout linearLayout1 = new LinearLayout(getActivity());
        linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout1.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout1.addView(text_display);
        linearLayout1.addView(text_View);
        linearLayout11.addView(linearLayout1);

        LinearLayout.LayoutParams paramsItems1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsItems1.setMargins(5, 10, 5, 10);
        // lvAttach is a single field. Each call replaces it, so only the list from the last call
        // made here is kept.
        lvAttach = new ListView(getActivity());
        lvAttach.setId(View.generateViewId());
        lvAttach.setDivider(null);
        lvAttach.setDividerHeight(10);
        lvAttach.setPadding(2, 2, 2, 2);
        linearLayout11.setLayoutParams(paramsItems1);
        linearLayout11.setPadding(10, 10, 10, 10);
        linearLayout11.addView(lvAttach);
        linear_create.addView(linearLayout11, paramsItems1);

        allViews.add(linearLayout11);

        text_View.setOnClickListener(view1 -> {
            String viewType1 = text_View.getTag(R.id.view_type).toString();
            if (viewType1.equals("file") && viewType1.equals("custom-file")) {
                showFileChooser();
            }
        });

    }

    private void showFileChooser() {

        // The picker opens only while the total size of ArrayMapNoteAttachment is under 25000.
        // Otherwise the file size limit message is shown instead.
        if (Utils.getSizeAttachedFile(ArrayMapNoteAttachment) < 25000) {
            storageActions.openIntentChooser1(getActivity(), "", getActivity().getActivityResultRegistry(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    result.getData();
                }
            });
        } else {
            ToastMsgCustom.ShowErrorMsg(getActivity(), getString(R.string.file_size_25mb_limitation_msg));
        }
    }

    /**
     * Builds a rich text field made of the editor, a divider, a character counter, a hidden
     * color-picker card, and a formatting toolbar that starts hidden.
     */
    private void createRichText(String nameText, String view_type, boolean isEnableView, String displayLabel, String field_Value, String mapping, String fieldAccess) {

        LinearLayout linearLayoutEdit = new LinearLayout(getActivity());
        linearLayoutEdit.setTag(R.id.name, nameText);
        linearLayoutEdit.setTag(R.id.fieldAccess, fieldAccess);
        linearLayoutEdit.setTag(R.id.mapping, mapping);
        linearLayoutEdit.setTag(R.id.view_type, view_type);
        linearLayoutEdit.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.card_background));
        linearLayoutEdit.setOrientation(LinearLayout.VERTICAL);
        linearLayoutEdit.setPadding(6, 6, 6, 6);
        linearLayoutEdit.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        CardView cardView = new CardView(getActivity());
        cardView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        cardView.setRadius(8);
        cardView.setCardElevation(5);
        cardView.setPadding(5, 5, 5, 5);
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        cardView.addView(recyclerView);

        LinearLayout linearLayout_toolbar = new LinearLayout(getActivity());
        linearLayout_toolbar.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout_toolbar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        HorizontalScrollView toolbar = new HorizontalScrollView(getActivity());
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The toolbar buttons come from the email_format_option_item layout and are looked up by
        // id below.
        View view = getLayoutInflater().inflate(R.layout.email_format_option_item, null);
        linearLayout.addView(view);

        toolbar.addView(linearLayout);

        IconicsTextView iconicsTextView = new IconicsTextView(getActivity());
        iconicsTextView.setText(R.string.cmd_close);
        iconicsTextView.setTextSize(24);
        iconicsTextView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        iconicsTextView.setPadding(10, 14, 10, 0);
        iconicsTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.Black));
        iconicsTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the scrollable toolbar take the remaining width, which keeps the close
        // icon at the end.
        params4.weight = 1;
        toolbar.setLayoutParams(params4);


        linearLayout_toolbar.addView(toolbar);
        linearLayout_toolbar.addView(iconicsTextView);

        // The toolbar starts hidden; the focus listener below shows it.
        linearLayout_toolbar.setVisibility(View.GONE);

        // Closing hides the toolbar and any open color-picker card together.
        iconicsTextView.setOnClickListener(v -> {
            linearLayout_toolbar.setVisibility(View.GONE);
            cardView.setVisibility(View.GONE);
        });

        RichEditor editor = new RichEditor(getActivity());
        editor.setEditorHeight(200);
        editor.setEditorFontSize(14);
        editor.setEditorFontColor(Color.BLACK);
        editor.setEnabled(isEnableView);
        editor.setPlaceholder("Insert text here...");

        editor.setPadding(10, 10, 0, 10);

        // Formatting toolbar is shown only while the editor has focus
        editor.setOnFocusChangeListener((view12, hasFocus) -> {
            if (hasFocus) {
                linearLayout_toolbar.setVisibility(View.VISIBLE);
            } else {
                linearLayout_toolbar.setVisibility(View.GONE);
                cardView.setVisibility(View.GONE);
            }
        });

        final View view_color = view.findViewById(R.id.view_textcolor);

        final View view_bg_color = view.findViewById(R.id.view_textBackgroundColor);

        // The text color swatch starts from the saved "textcolor" preference.
        view_color.setBackgroundColor(myPreference.getDataInt("textcolor"));

        int BgColor = myPreference.getDataInt("textBackgroundColor");
        // A value of -1 means no background color is saved, so the neutral line color is shown
        // instead.
        if (BgColor != -1) {
            view_bg_color.setBackgroundColor(BgColor);
        } else {
            view_bg_color.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.view_line));
        }


        // Copies of the views are captured by the listeners below.
        CardView finalCardView = cardView;
        RecyclerView finalRecyclerView = recyclerView;
        RichEditor finalEditor = editor;
        // Each toolbar action hides the color card first, so only one panel is open at a time.
        view.findViewById(R.id.action_textcolor).setOnClickListener(v -> {
            finalCardView.setVisibility(View.VISIBLE);
            Utils.ColorPickerpop("textcolor", finalCardView, finalRecyclerView, getActivity(), selectColor -> {
                finalCardView.setVisibility(View.GONE);
                finalEditor.setTextColor(selectColor);
                view_color.setBackgroundColor(selectColor);
            });
        });


        view.findViewById(R.id.action_action_textBackgroundColor).setOnClickListener(v -> {
            finalCardView.setVisibility(View.VISIBLE);
            // The same -1 rule as the initial swatch applies: -1 shows the neutral line color.
            Utils.ColorPickerpop("textBackgroundColor", finalCardView, finalRecyclerView, getActivity(), selectColor -> {
                finalCardView.setVisibility(View.GONE);
                finalEditor.setTextBackgroundColor(selectColor);
                if (selectColor != -1) {
                    view_bg_color.setBackgroundColor(selectColor);
                } else {
                    view_bg_color.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.view_line));
                }
            });
        });


        view.findViewById(R.id.action_undo).setOnClickListener(v -> {
            finalCardView.setVisibility(View.GONE);
            finalEditor.undo();
        });

        view.findViewById(R.id.action_redo).setOnClickListener(v -> {
            finalCardView.setVisibility(View.GONE);
            finalEditor.redo();
        });

        view.findViewById(R.id.action_bold).setOnClickListener(v -> {
            finalCardView.setVisibility(View.GONE);
            finalEditor.setBold();
        });

        view.findViewById(R.id.action_italic).setOnClickListener(v -> {
            finalCardView.setVisibility(View.GONE);
            finalEditor.setItalic();
        });

        view.findViewById(R.id.action_underline).setOnClickListener(v -> {
            finalCardView.setVisibility(View.GONE);
            finalEditor.setUnderline();
        });

        view.findViewById(R.id.action_insert_bullets).setOnClickListener(v -> {
            finalCardView.setVisibility(View.GONE);
            finalEditor.setBullets();
        });

        view.findViewById(R.id.action_insert_numbers).setOnClickListener(v -> {
            finalCardView.setVisibility(View.GONE);
            finalEditor.setNumbers();
        });
        // Opens a dialog to collect the URL and its display text before inserting the link.
        view.findViewById(R.id.action_insert_link).setOnClickListener(v -> {
            finalCardView.setVisibility(View.GONE);
            OpenDialog(finalEditor);

        });

        View line_view = new View(getActivity());
        line_view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.view_line));
        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        params5.setMargins(0, 20, 0, 20);
        line_view.setLayoutParams(params5);

        TextView number_sign = new TextView(getActivity());
        number_sign.setTextSize(14);
        number_sign.setText("Characters : 0 ");
        Utils.generalizeFont(number_sign, getActivity());
        number_sign.setGravity(Gravity.END);
        number_sign.setPadding(0, 0, 20, 4);

        // Long-click on the editor is turned off.
        editor.setLongClickable(false);

        // The counter shows the length of the text the editor reports on each change. For example,
        // "abc" shows "Characters : 3".
        editor.setOnTextChangeListener(text -> {
            number_sign.setText("Characters : " + text.length());
        });

        linearLayoutEdit.addView(editor);
        linearLayoutEdit.addView(line_view);
        linearLayoutEdit.addView(number_sign);
        linearLayoutEdit.addView(cardView);
        linearLayoutEdit.addView(linearLayout_toolbar);
        // The block is registered in allViews and then placed in the form with the shared params.
        allViews.add(linearLayoutEdit);
        linear_create.addView(linearLayoutEdit, params);
    }

    /**
     * Shows a link dialog. The OK button stays disabled until the URL field matches
     * Patterns.WEB_URL.
     */
    private void OpenDialog(RichEditor editor) {

        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View DialogView = factory.inflate(R.layout.prompt, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(DialogView);
        EditText et_display_name = DialogView.findViewById(R.id.et_display_name);
        final EditText editText = DialogView.findViewById(R.id.et_link_name);

        editText.setVisibility(View.VISIBLE);
        et_display_name.setVisibility(View.VISIBLE);
        builder.setCancelable(false)
                .setTitle("Edit Link")
                .setPositiveButton("OK",
                        (dialog, id) -> {
                            // An empty display name falls back to the URL itself, so the inserted
                            // link always has visible text.
                            if (et_display_name.getText().length() == 0) {
                                et_display_name.setText(editText.getText().toString());
                            }
                            // Nothing is inserted when no editor is given.
                            if (editor != null) {
                                editor.insertLink(editText.getText().toString(), et_display_name.getText().toString());
                            }

                        })
                .setNegativeButton("Cancel",
                        (dialog, id) -> {
                            dialog.cancel();
                            AlertDialogCustom.dismissDialog(getActivity());
                        });

        final AlertDialog alertDialog = builder.create();
        // The dialog is shown only while the activity is not finishing.
        if (!getActivity().isFinishing()) {
            alertDialog.show();
        }
        // Dialog buttons exist only after show(), so OK is disabled after show() and not on the
        // builder.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

        // OK is enabled only for a valid URL
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole URL must match, so partial or padded input keeps OK disabled.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(Patterns.WEB_URL.matcher(editText.getText()).matches());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Builds a vertical radio group with one button per entry in arrayList, in list order. Each
     * button gets a generated id, and fieldValue is not used to preselect a button.
     */
    public void createRadioGroup(final String radio_tag, ArrayList<String> arrayList, boolean isEnableView, String fieldValue, String mapping, String fieldAccess) {
        final RadioGroup radioGroup = new RadioGroup(getActivity());
        radioGroup.setOrientation(LinearLayout.VERTICAL);
        radioGroup.setId(View.generateViewId());
        radioGroup.setTag(R.id.name, radio_tag);
        radioGroup.setTag(R.id.fieldAccess, fieldAccess);
        radioGroup.setTag(R.id.mapping, mapping);
        for (int i = 0; i < arrayList.size(); i++) {
            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setId(View.generateViewId());
            radioButton.setText(FromHtml.getHtmlBoldUnderLine(arrayList.get(i), false, false));
            Utils.generalizeFont(radioButton, getActivity());
            radioGroup.addView(radioButton);
        }
        radioGroup.setEnabled(isEnableView);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
        });
        allViews.add(radioGroup);
        linear_create.addView(radioGroup, params);
    }
}
