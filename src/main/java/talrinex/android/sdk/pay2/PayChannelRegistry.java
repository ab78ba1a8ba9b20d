/*
 * Keeps a fixed table of payment channels keyed by single-bit flags and turns it into per-request
 * channel maps. buildChannels selects channels from a bit mask with a premium of 100, while
 * parseChannels selects channels from a server JSON object whose keys are channel names and reads
 * each channel's status and premium. Both paths create a fresh registry, look up the ChannelInfo
 * and call toPayItem, so every resulting SparseArray maps a flag to a DataItem. Its private
 * helpers then pick entries back out of such a map by flag.
 */
package talrinex.android.sdk.pay2;

import android.util.SparseArray;

import com.z.core.DataItem;
import com.z.core.SimpleDataItem;

import talrinex.android.sdk.pay.TelecomCard;
import talrinex.android.sdk.pay.JiuyouCard;
import talrinex.android.sdk.pay.JunnetCard;
import talrinex.android.sdk.pay.UnicomCard;
import talrinex.android.sdk.pay.SndaCard;
import talrinex.android.sdk.pay.SohuCard;
import talrinex.android.sdk.pay.TianxiaCard;
import talrinex.android.sdk.pay.QCoinCard;
import talrinex.android.sdk.pay.NeteaseCard;
import talrinex.android.sdk.pay.WanmeiCard;
import talrinex.android.sdk.pay.MobileTopupCard;
import talrinex.android.sdk.pay.ZhengtuCard;
import talrinex.android.sdk.pay.ZongyouCard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一管理支付方式，key标识渠道，flag是一个标记
 */
@SuppressWarnings("rawtypes")
public final class PayChannelRegistry {

	private SparseArray<ChannelInfo> channels;

	private PayChannelRegistry() {
		// The four arrays below are parallel: position i of keys, payClasses, iconNames, flags and
		// titles together describe one channel, so all five must keep the same length and order.
		channels = new SparseArray<ChannelInfo>(15);
		String[] keys = { "e_unicom", "e_telecom", "e_szx", "e_qqcard",
				"e_sndacard", "e_wanmei", "e_netease", "e_sohu", "e_jiuyou",
				"e_zhengtu", "e_junnet", "e_zongyou", "e_tianxia", "a_quick",
				"sms_upay", "e_mobile", "mo9" };
		// 后四种支付方式没有处理类
		Class payClasses[] = { UnicomCard.class, TelecomCard.class,
				MobileTopupCard.class, QCoinCard.class, SndaCard.class,
				WanmeiCard.class, NeteaseCard.class, SohuCard.class,
				JiuyouCard.class, ZhengtuCard.class, JunnetCard.class,
				ZongyouCard.class, TianxiaCard.class, null, null, null, null };
		String[] iconNames = { "gx_payment_1", "gx_payment_2", "gx_payment_3",
				"gx_payment_4", "gx_payment_5", "gx_payment_6", "gx_payment_7",
				"gx_payment_8", "gx_payment_9", "gx_payment_10",
				"gx_payment_11", "gx_payment_12", "gx_payment_13",
				"gx_icon_zhifubao", "gx_pay_sms", "gx_pay_bank", "gx_payment_mo9" };

		int amount = keys.length;
		// Each flag is a distinct power of two, so the flags can be OR-ed into the paytype mask
		// that buildChannels reads. Flag 1 is bank card, 65536 Alipay, 262144 SMS and 1048576 Mo9.
		int flags[] = { 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096,
				8192, 65536, 262144, 1, 1048576 };
		String titles[] = { "联通充值卡", "电信充值卡", "移动充值卡", "QQ", "盛大", "完美",
				"网易", "搜狐", "9游", "征途", "俊卡", "纵游", "天下通", "支付宝", "短信",
				"银行卡", "Mo9" };
		// SparseArray.append falls back to an ordered insert when a key is smaller than the last
		// one. Flag 1 therefore still ends up first even though it is appended after 262144.
		for (int i = 0; i < amount; i++) {
			channels.append(flags[i], new ChannelInfo(keys[i], titles[i],
					payClasses[i], iconNames[i]));
		}
	}

	/**
	 * Returns the flag (the SparseArray key), not the position, of the channel whose key string
	 * equals name, or -1 when none matches. Every flag is positive, so -1 cannot be confused with
	 * a real flag.
	 */
	private int findKeyByName(String name) {
		int amount = channels.size();
		int index = -1;
		for (int i = 0; i < amount; i++) {
			if (name.equals(channels.valueAt(i).key)) {
				index = channels.keyAt(i);
				break;
			}
		}
		return index;
	}

	private static int indexOfName(String name, String[] names) {
		int length = names.length;
		int index = -1;
		for (int i = 0; i < length; i++) {
			if (name.equals(names[i])) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Example: a paytype of 0x10005 has bits 1, 4 and 65536 set, giving entries for bank card,
	 * telecom card and Alipay, each with a premium of 100.
	 */
	public static SparseArray<DataItem> buildChannels(int paytype) {

		SparseArray<DataItem> channels = new SparseArray<DataItem>(20);
		PayChannelRegistry registry = new PayChannelRegistry();
		// Testing all 32 single bits covers any flag the registry could hold. Bits that the
		// registry does not know return null and are skipped.
		for (int i = 0; i < 32; i++) {
			int flag = 1 << i;
			ChannelInfo info = registry.findChannel(flag);
			if ((paytype & flag) != 0 && info != null) {
				channels.append(flag, info.toPayItem(flag, 100));
			}
		}
		return channels;
	}

	/**
	 * Example: {"e_szx":{"status":1,"premium":"95.5"}} gives one entry at flag 8 with a premium of
	 * 95. Unknown names, entries without a status of 1, and keys whose value is not a JSON object
	 * are all left out, and the last case throws JSONException.
	 */
	public static SparseArray<DataItem> parseChannels(JSONObject result)
			throws JSONException {
		Iterator<String> keys = result.keys();
		PayChannelRegistry registry = new PayChannelRegistry();
		SparseArray<DataItem> channels = new SparseArray<DataItem>(16);
		while (keys.hasNext()) {
			String channelName = keys.next();
			JSONObject channelJson = result.getJSONObject(channelName);
			int index = registry.findKeyByName(channelName);
			if (index >= 0) {
				if (channelJson.has("status")
						&& channelJson.getInt("status") == 1) {
					// When "premium" is absent, the premium defaults to 100, the same value
					// buildChannels always uses.
					channels.put(index, registry.channels.get(index).toPayItem(
							index, channelJson.has("premium") ? parsePremium(channelJson.getString("premium")) : 100));
				}
			}
		}
		return channels;
	}
	
	private static int parsePremium(String v) {
		int value = 100;
		try {
			// Fractions are cut toward zero ("12.9" gives 12). Unparseable text leaves 100.
			value = (int) Float.valueOf(v).floatValue();
		} catch (Exception e) {
			
		}
		return value;
	}

	/**
	 * Scans every entry and returns the ChannelInfo stored under exactly this flag, or null when
	 * the flag is not registered.
	 */
	private ChannelInfo findChannel(int key) {

		int amount = channels.size();
		ChannelInfo info = null;
		for (int i = 0; i < amount; i++) {
			if (channels.keyAt(i) == key) {
				info = channels.valueAt(i);
			}
		}
		return info;
	}
	
	/**
	 * 0x100000 equals 1048576, the Mo9 flag in the registry table, just as 0x1, 0x40000 and
	 * 0x10000 below match the bank card, SMS and Alipay flags.
	 */
	private static DataItem getMo9(SparseArray<DataItem> payments) {
		return getByKey(payments, 0x100000);
	}

	private static DataItem getBankCard(SparseArray<DataItem> payments) {
		return getByKey(payments, 0x1);
	}
	private static DataItem getSms(SparseArray<DataItem> payments) {
		return getByKey(payments, 0x40000);
	}
	private static DataItem getAlipay(SparseArray<DataItem> payments) {
		return getByKey(payments, 0x10000);
	}
	/**
	 * Builds the top-level menu in the fixed order Alipay, bank card, SMS, Mo9, including only the
	 * entries present in the map.
	 */
	private static DataItem[] getDefaultPayments(SparseArray<DataItem> payments) {
		List<DataItem> list = new ArrayList<DataItem>();
		DataItem item = getAlipay(payments);
		if(item != null) list.add(item);
		item = getBankCard(payments);
		if(item != null) list.add(item);
		item = getSms(payments);
		if(item != null) list.add(item);
		item = getMo9(payments);
		if(item != null) list.add(item);
		// 其余的充值卡合并为一项
		if(payments.size() > list.size()) {
			SimpleDataItem other = new SimpleDataItem();
			other.set(1, "充值卡");
			other.set(4, "gx_pay_other");
			other.set(6, PayFlags.PAY_OTHER_FLAG);
			list.add(other);
		}
		return list.toArray(new DataItem[list.size()]);
	}
	
	/**
	 * Collects the card channels in a fixed display order that starts with telecom before unicom,
	 * which is not the flag order. Flags that are missing from the map are skipped.
	 */
	private static DataItem[] getCardPayments(SparseArray<DataItem> payments) {
		List<DataItem> card = new ArrayList<DataItem>(13);
		int[] cardType = new int[] { PayFlags.PAY_TELECOM_FLAG,
				PayFlags.PAY_UNICOM_FLAG, PayFlags.PAY_MOBILE_FLAG, PayFlags.PAY_QQ_FLAG,
				PayFlags.PAY_SNDA_FLAG, PayFlags.PAY_WANMEI_FLAG, PayFlags.PAY_SOHU_FLAG,
				PayFlags.PAY_NETEASE_FLAG, PayFlags.PAY_JIUYOU_FLAG, PayFlags.PAY_ZHENGTU_FLAG,
				PayFlags.PAY_ZONGYOU_FLAG, PayFlags.PAY_TIANXIA_FLAG, PayFlags.PAY_JUNNET_FLAG };
		for(int card_Type : cardType) {
			DataItem item = getByKey(payments, card_Type);
			if(item != null) card.add(item);
		}
		return card.toArray(new DataItem[card.size()]);
	}
	
	/**
	 * Returns null both when payments is null and when the key is absent.
	 */
	public static DataItem getByKey(SparseArray<DataItem> payments, final int key) {
		return payments != null ? payments.get(key) : null;
	}
}
