package talrinex.android.sdk.pay;

import android.text.TextUtils;

/**
 * A prepaid card kind: its face values, the channel code sent as the charge type and the allowed
 * lengths of card number and password. Subclasses set the values in a public no-argument
 * constructor (ChargeDialog creates them from the channel's Class).
 */
public abstract class CardType {
	int[] amounts;
	String channelCode;
	int minNumberLength;
	int maxNumberLength;
	int minCodeLength;
	int maxCodeLength;

	final boolean hasFixedNumberLength() {
		return minNumberLength == maxNumberLength;
	}

	final boolean hasFixedCodeLength() {
		return minCodeLength == maxCodeLength;
	}

	/**
	 * The card number is digits only, the password letters and digits, both within their lengths.
	 */
	final boolean isValidInput(String cardNo, String pwd) {
		if (cardNo == null || pwd == null) {
			return false;
		}
		int n = cardNo.length();
		int c = pwd.length();
		return n >= minNumberLength && n <= maxNumberLength && TextUtils.isDigitsOnly(cardNo)
				&& c >= minCodeLength && c <= maxCodeLength && pwd.matches("[0-9A-Za-z]+");
	}

	final void set(String code, int[] values, int minNumber, int maxNumber, int minCode, int maxCode) {
		channelCode = code;
		amounts = values;
		minNumberLength = minNumber;
		maxNumberLength = maxNumber;
		minCodeLength = minCode;
		maxCodeLength = maxCode;
	}
}
