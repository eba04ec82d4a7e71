/*
 * Static helpers for form input: phone and email checks, hiding the soft keyboard, and a hint
 * drawn at its own text size.
 */
package cn.beldeza.main;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class PublicUtils {

	/**
	 * A mainland mobile number: 11 digits, 1 then 3-9.
	 */
	public static boolean isPhoneNumberValid(String phone) {
		// matches needs the whole string to fit. For example, 13812345678 passes, while
		// 12812345678 and 138123456789 fail.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static void hideSoft(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view only supplies its window token.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Shows hint in size sp, whatever the text size of view.
	 */
	public static void setHintSize(String hint, int size, TextView view) {
		SpannableString ss = new SpannableString(hint);
		// The true argument makes size count in density-independent pixels. The span covers the
		// whole hint.
		ss.setSpan(new AbsoluteSizeSpan(size, true), 0, ss.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setHint(new SpannedString(ss));
	}
}
