// Stand-in for the Tencent open SDK's system helper (com.tencent.utils.SystemUtils): an MD5 sign
// (hex) over the app's signing certificates followed by the given timestamp.
package com.tencent.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes each signing certificate, then the timestamp's UTF-8 bytes, into one lowercase hex MD5;
 * an unknown package leaves only the timestamp hashed.
 */
public class SystemUtils {

	public static String getAppSignatureMD5(Context context, String timestamp) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(
						context.getPackageName(), PackageManager.GET_SIGNATURES);
				if (info.signatures != null) {
					for (Signature signature : info.signatures) {
						md5.update(signature.toByteArray());
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			md5.update(timestamp.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : md5.digest()) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
