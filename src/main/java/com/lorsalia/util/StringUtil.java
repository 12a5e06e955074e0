package com.lorsalia.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.lorsalia.common.input.EmotionView;

import java.util.regex.Pattern;

public class StringUtil {

	private static final Pattern TEL = Pattern.compile("^1\\d{10}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * True when s has min to max characters (both inclusive).
	 */
	public static boolean checkLength(String s, int min, int max) {
		return s != null && s.length() >= min && s.length() <= max;
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean checkTel(String s) {
		return s != null && TEL.matcher(s).matches();
	}

	public static boolean checkEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	/**
	 * The text with every face name of EmotionView's table (e.g. "[微笑]") shown as its face
	 * picture, sized to the text.
	 */
	public static CharSequence getComplexPicStr(Context context, String text, float textSize) {
		if (text == null) {
			return null;
		}
		SpannableString ss = new SpannableString(text);
		int size = (int) textSize;
		for (int i = 0; i < EmotionView.FACE_NAMES.length; i++) {
			String name = EmotionView.FACE_NAMES[i];
			int start = text.indexOf(name);
			while (start >= 0) {
				Drawable d = ContextCompat.getDrawable(context, EmotionView.FACE_RES[i]);
				d.setBounds(0, 0, size, size);
				ss.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = text.indexOf(name, start + name.length());
			}
		}
		return ss;
	}
}
