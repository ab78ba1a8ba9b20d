package talrinex.android.sdk;

import android.util.Base64;

/**
 * Base64 text of key and signature bytes.
 */
final class Base642 {
	private Base642() {
	}

	static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}

	static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
