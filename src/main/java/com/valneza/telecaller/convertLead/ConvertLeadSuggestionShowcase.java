/*
 * Runs a one-time guided tour over a sample conversion suggestion. It inflates the suggestion chip
 * layout into a chip group and labels the first suggestion with the intent's "module_name" extra.
 * It then chains two highlight prompts, first on the text and then on the link button, and closes
 * once the second prompt is dismissed. The "CONVERTED_LEAD_SUGGESTIONS_SHOWCASE" preference is set
 * to true before any prompt appears. The screen closes on resume whenever "APP_TOUR_SKIP" is set.
 */
package com.valneza.telecaller.convertLead;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valneza.telecaller.R;
import com.valneza.telecaller.kotlinRoom.AppTourSingleton;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.google.android.material.chip.ChipGroup;
import com.mikepenz.iconics.view.IconicsTextView;

public class ConvertLeadSuggestionShowcase extends AppCompatActivity {
    private MySharedPreference myPreference;
    String record_id,record_name;
    ChipGroup chip_group_suggestion_showcase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        // The stored theme must be applied before setContentView, or the layout would inflate with
        // the manifest theme instead.
        setTheme(myPreference.getDataInt("Theme"));
        UniversalSingletons.Companion.languageSelection(this);
        setContentView(R.layout.activity_convert_lead_suggestion_showcase2);

        chip_group_suggestion_showcase = findViewById(R.id.chip_group_suggestion_showcase);
        // The layout is inflated without a parent and then added to the chip group, so the chip
        // group supplies its layout parameters.
        View inflatedLayout = getLayoutInflater().inflate(R.layout.convert_lead_suggestion_chipgroup, null);
        chip_group_suggestion_showcase.addView(inflatedLayout);
        CheckConfig.Companion.applyStatusBarColor(this);
        // Both target views live in the inflated layout, so they are looked up there rather than
        // through the activity.
        TextView txt_suggestion_1 = inflatedLayout.findViewById(R.id.txt_suggestion_1);
        IconicsTextView link_btn_suggestion_1 = inflatedLayout.findViewById(R.id.link_btn_suggestion_1);

        Intent intent = getIntent();
        record_id = intent.getStringExtra("record_id");
        // The text shown under the first prompt is the "module_name" extra, kept in record_name.
        record_name = intent.getStringExtra("module_name");
        txt_suggestion_1.setText(FromHtml.getHtmlBoldUnderLine(record_name, false, true));

        // Writing the flag before the prompts run means it is already true if the user leaves
        // mid-tour; the write at the end stores the same value again.
        myPreference.saveBooleanData("CONVERTED_LEAD_SUGGESTIONS_SHOWCASE", true);
        AppTourSingleton.Companion.showMaterialPromptForRectangle(ConvertLeadSuggestionShowcase.this,txt_suggestion_1,getResources().getString(R.string.txt_suggestion_1_Title),
                getResources().getString(R.string.txt_suggestion_1_Message), new AppTourSingleton.Companion.AppTourInterface() {
                    @Override
                    public void onTourDismiss() {
                        // The second prompt opens only from the first prompt's dismiss callback,
                        // which fixes the order: text first, then the link button.
                        AppTourSingleton.Companion.showMaterialPromptForRectangle(ConvertLeadSuggestionShowcase.this,link_btn_suggestion_1,getResources().getString(R.string.link_btn_suggestion_1_Title),
                                getResources().getString(R.string.link_btn_suggestion_1_Message), ()->{
                                    myPreference.saveBooleanData("CONVERTED_LEAD_SUGGESTIONS_SHOWCASE", true);
                                    finish();
                                });

                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so a skipped tour closes the screen as soon as
        // it would show.
        if (myPreference.getBooleanData("APP_TOUR_SKIP")){
            finish();
        }
    }
}
