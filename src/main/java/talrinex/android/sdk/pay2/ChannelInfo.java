/*
 * Holds one payment channel's key, display title, handler class and icon name. toPayItem copies
 * them into a DataItem together with a caller-supplied flag and premium, and PayChannelRegistry
 * calls it for every entry it builds.
 */
package talrinex.android.sdk.pay2;

import com.z.core.DataItem;
import com.z.core.SimpleDataItem;

/**
 * 定义支付渠道信息
 */
@SuppressWarnings("rawtypes")
final class ChannelInfo {
	/** 支付方式标识 */
	String key;
	/** 支付方式展示名称 */
	private String title;
	/** 支付处理类 */
	private java.lang.Class<?> payClass;
	private String iconName;

	public ChannelInfo(String key, String title, java.lang.Class<?> payClass,
			String iconName) {
		super();
		this.key = key;
		this.title = title;
		this.payClass = payClass;
		this.iconName = iconName;
	}

	@SuppressWarnings("unchecked")
	final DataItem toPayItem(int flag, int premium) {
		// Slots used are 1 title, 3 premium, 4 icon, 5 handler class, 6 flag and 7 key.
		// getDefaultPayments reuses slots 1, 4 and 6 for its merged card entry.
		DataItem payItem = new SimpleDataItem((byte) 0);
		payItem.set(6, flag);
		payItem.set(1, title);
		payItem.set(4, iconName);
		payItem.set(5, payClass);
		payItem.set(7, key);
		payItem.set(3, premium);
		return payItem;
	}
}
