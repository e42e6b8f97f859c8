/*
 * An autocomplete field that turns chosen or typed entries into Keyword tokens. The
 * TokenCompleteTextView base asks getViewForObject for the chip view of each token. When the user
 * commits text without picking a suggestion, it asks defaultObject to build a Keyword from that
 * raw text.
 */
package com.dordazo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordazo.R;
import com.dordazo.classroom.model.Keyword;
import com.dordazo.common.tokenautocomplete.TokenCompleteTextView;

public class ContactsCompletionViewMaterial extends TokenCompleteTextView<Keyword> {

    public ContactsCompletionViewMaterial(Context context) {
        super(context);
    }

    public ContactsCompletionViewMaterial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactsCompletionViewMaterial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View getViewForObject(Keyword person) {

        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating against the parent with attachToRoot false gives correct layout params without
        // adding the chip to the parent.
        LinearLayout view = (LinearLayout) l.inflate(R.layout.contact_token, (ViewGroup) getParent(), false);

        ((TextView) view.findViewById(R.id.name)).setText(person.getKeywordName());

        return view;
    }

    @Override
    protected Keyword defaultObject(String completionText) {
        //Stupid simple example of guessing if we have an email or not
        int index = completionText.indexOf('@');
        // The '@' check picks a branch, but each branch makes a Keyword from the unchanged
        // completion text.
        if (index == -1) {
            return new Keyword(completionText);
        } else {
            return new Keyword(completionText);
        }
    }
}
