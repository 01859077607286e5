/*
 * Turns free text into tag tokens: each token is a map with one "name" key holding the typed text
 * exactly as entered, and its chip shows that name in the email_row layout's TextView.
 */
package com.valneza.telecaller.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valneza.telecaller.R;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.HashMap;

public class EmailTagCompletionView extends TokenCompleteTextView<HashMap<String, String>> {

    public EmailTagCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getViewForObject(HashMap<String, String> object) {

        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = l.inflate(R.layout.email_row, (ViewGroup)getParent(), false);
        TextView view1 = (TextView)view.findViewById(R.id.name);
        // A token with no "name" key shows as an empty chip, because setText(null) shows no text.
        view1.setText(object.get("name"));
        return view1;
    }

    /**
     * No parsing or checking is done; the completion text is stored as the name unchanged, even
     * when it is empty.
     */
    @Override
    protected HashMap<String, String> defaultObject(String completionText) {
    	HashMap<String, String> person_obj;
        person_obj = new HashMap<>();
        person_obj.put("name", completionText);
        return person_obj;
    }
}
