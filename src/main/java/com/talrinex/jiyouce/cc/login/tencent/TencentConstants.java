/*
 * Holds the Tencent application ID as a mutable public static string.
 */
package com.talrinex.jiyouce.cc.login.tencent;

public class TencentConstants
{
	public static String APP_ID = "YOUR_TENCENT_APP_ID";
}
