/*
 * Builds SpannableStrings that mark given words in a text, either with copies of a style or,
 * through CoreUtils.highlight, with a color.
 */
package com.z.core;

import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;

public final class TextSpans {
	private TextSpans() {
	}

	/**
	 * Gives every occurrence of each word its own copy of style.
	 */
	public static SpannableString styleWords(String text, CharacterStyle style, String[] words) {
		SpannableString span = new SpannableString(text);
		if (words != null) {
			for (String w : words) {
				if (TextUtils.isEmpty(w)) {
					continue;
				}
				// The search resumes after each match ends, so matches never overlap: in "aaa" the
				// word "aa" is styled only at 0 to 2.
				for (int from = text.indexOf(w); from >= 0; from = text.indexOf(w, from + w.length())) {
					// wrap gives a fresh span object each time, because setting one span object
					// again moves it instead of adding a second.
					span.setSpan(CharacterStyle.wrap(style), from, from + w.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return span;
	}

	public static SpannableString colorWords(String text, int color, String[] words) {
		return (SpannableString) CoreUtils.highlight(text, color, words);
	}
}
