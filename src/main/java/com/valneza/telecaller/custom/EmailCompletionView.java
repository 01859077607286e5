/*
 * Lets the user enter e-mail recipients as tokens, where each token is a string map. Typed text
 * becomes a token holding the first e-mail address found in it, and each token is shown as a chip
 * with its name, or with its address when there is no usable name.
 */
package com.valneza.telecaller.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valneza.telecaller.R;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.HashMap;
import java.util.regex.Matcher;

public class EmailCompletionView extends TokenCompleteTextView<HashMap<String, String>> {

    public EmailCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates email_row against the parent for layout parameters without attaching it, and
     * returns only the name TextView as the chip.
     */
    @Override
    protected View getViewForObject(HashMap<String, String> object) {

        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = l.inflate(R.layout.email_row, (ViewGroup) getParent(), false);
        TextView view1 = (TextView) view.findViewById(R.id.name);
        String name = object.get("name");
        // A missing name, an empty one, or the literal string "null" all fall back to showing the
        // address.
        if (name == null || name.equals("") || name.equals("null")) {
            view1.setText(object.get("email_address"));
        } else {
            view1.setText(name);
        }
        return view1;
    }

    /**
     * The matched address goes into both email_address and original_email_address. Text with no
     * address gives an empty map, which getViewForObject shows as a chip with no text, since both
     * lookups return null.
     */
    @Override
    protected HashMap<String, String> defaultObject(String completionText) {
        HashMap<String, String> person_obj;
        // Use the first e-mail address found in the text, if any
        Matcher m = Patterns.EMAIL_ADDRESS.matcher(completionText);
        if (m.find()) {
            String name = m.toMatchResult().group(0);
            person_obj = new HashMap<>();
            person_obj.put("email_address", name);
            person_obj.put("original_email_address", name);
            return person_obj;
        } else {
            person_obj = new HashMap<>();
            return person_obj;
        }
    }
}
