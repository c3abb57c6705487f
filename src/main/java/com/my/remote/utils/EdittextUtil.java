package com.my.remote.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Input checks: a price with at most two decimals, the 18-character Chinese ID number and a name
 * in Chinese characters.
 */
public class EdittextUtil {

	// 省级行政区代码
	private static final String[] PROVINCES = { "11", "12", "13", "14", "15",
			"21", "22", "23", "31", "32", "33", "34", "35", "36", "37", "41",
			"42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61",
			"62", "63", "64", "65", "71", "81", "82", "91" };

	/**
	 * Weights for the first 17 digits by position; each is 2^(17-i) mod 11, e.g. i=0 gives 2^17
	 * mod 11 = 7.
	 */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7,
			9, 10, 5, 8, 4, 2 };

	// 价格最多两位小数
	public static void setPricePoint(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the first '.' counts, and at most two characters may follow it, e.g.
				// "12.345" becomes "12.34". The delete fires this watcher again, and that call
				// finds nothing to trim.
				int point = s.toString().indexOf('.');
				if (point >= 0 && s.length() - point > 3) {
					s.delete(point + 3, s.length());
				}
			}
		});
	}

	/**
	 * An 18-character ID number: a province code, a real birth date not in the future and the
	 * ISO 7064 mod 11-2 check character. Returns true when the number is valid.
	 */
	public static boolean IDCardValidate(String id) throws ParseException {
		// Only the 18-character form passes; a lower-case x is accepted as the check character.
		if (id == null || !id.matches("\\d{17}[\\dXx]")
				|| !Arrays.asList(PROVINCES).contains(id.substring(0, 2))) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		// Characters 7–14 are the birth date. Strict parsing returns null for an impossible date
		// such as 19990230 instead of rolling it over.
		Date birth = format.parse(id.substring(6, 14), new ParsePosition(0));
		if (birth == null || birth.after(new Date())) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// The regex allows X only in the last place, so the first 17 characters are digits
			// here.
			sum += (id.charAt(i) - '0') * WEIGHTS[i];
		}
		// sum % 11 picks the check character, e.g. remainder 0 gives '1' and remainder 2 gives
		// 'X'.
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id
				.charAt(17));
	}

	// 是否全为汉字
	public static boolean checkChinese(String name) {
		// An empty name fails because + needs at least one character.
		return name.matches("[\\u4e00-\\u9fa5]+");
	}
}
