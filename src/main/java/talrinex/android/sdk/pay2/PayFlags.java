/*
 * Integer constants naming the payment channel flags. The single-bit *_FLAG values match the flags
 * in PayChannelRegistry's table, so callers can OR them into the paytype mask. The combined values
 * are such sums, for example 3 = bank card | unicom and 7 = bank card | unicom | telecom.
 */
package talrinex.android.sdk.pay2;

public interface PayFlags {
	/**
	 * 524288 is bit 19, which no registry channel uses, so the merged card entry from
	 * getDefaultPayments cannot collide with a real channel's key.
	 */
	int PAY_OTHER_FLAG = 524288;
	int PAY_MO9_FLAG = 1048576;
	int PAY_EXTRA_1 = 0x100001;
	int PAY_EXTRA_2 = 0x100002;
	int PAY_EXTRA_3 = 0x100003;
	int PAY_EXTRA_4 = 1048580;
	int PAY_EXTRA_5 = 1048581;
	int PAY_COMBINED_ALL = 7;
	int PAY_EXTRA_6 = 1048582;
	int PAY_EXTRA_7 = 1048583;
	int PAY_EXTRA_8 = 1048584;
	int PAY_BANK_CARD = 1;
	int PAY_UNICOM_CARD = 2;
	int PAY_COMBINED_BANK_UNICOM = 3;
	int PAY_TELECOM_CARD = 4;
	int PAY_COMBINED_BANK_TELECOM = 5;
	int PAY_COMBINED_UNICOM_TELECOM = 6;
	int PAY_BANK_FLAG = 1;
	int PAY_UNICOM_FLAG = 2;
	int PAY_TELECOM_FLAG = 4;
	int PAY_MOBILE_FLAG = 8;
	int PAY_QQ_FLAG = 16;
	int PAY_SNDA_FLAG = 32;
	int PAY_WANMEI_FLAG = 64;
	int PAY_NETEASE_FLAG = 128;
	int PAY_SOHU_FLAG = 256;
	int PAY_JIUYOU_FLAG = 512;
	int PAY_ZHENGTU_FLAG = 1024;
	int PAY_JUNNET_FLAG = 2048;
	int PAY_ZONGYOU_FLAG = 4096;
	int PAY_TIANXIA_FLAG = 8192;
	int PAY_ALIPAY_FLAG = 65536;
	int PAY_RESERVED_FLAG = 131072;
	int PAY_SMS_FLAG = 262144;
}
