package com.dordazo.stylecommon;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomFontHelper {

	/**
	 * Custom attributes are not read here; the textview's font is left unchanged.
	 *
	 * @param textview  - the TextView
	 * @param context   - the Context of the textview
	 * @param attributeSet - the attributes supplied to the textview
	 */
	public static void setCustomFont(TextView textview, Context context,
									 AttributeSet attributeSet) {
	}

	/**
	 * Grab the typeface from the font cache and set it on the textview
	 *
	 * @param textview
	 * @param font
	 * @param context
	 */
	public static void setCustomFont(TextView textview, String font,
								 Context context) {
		if (font != null) {
			Typeface tf = FontCache.get(font, context);
			if (tf != null) {
				textview.setTypeface(tf);
			}
		}
	}
}
