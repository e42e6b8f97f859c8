package com.dordazo.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Keyword token field of the class search, class edit and material forms. Its tokens and chips are
 * those of ContactsCompletionViewMaterial.
 */
public class ContactsCompletionView extends ContactsCompletionViewMaterial {

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
