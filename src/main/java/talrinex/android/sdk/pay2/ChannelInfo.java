package talrinex.android.sdk.pay2;

import com.z.core.ValueStore;
import com.z.core.DefaultValueStore;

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
	final ValueStore toPayItem(int flag, int premium) {
		ValueStore payItem = new DefaultValueStore();
		payItem.put(6, flag);
		payItem.put(1, title);
		payItem.put(4, iconName);
		payItem.put(5, payClass);
		payItem.put(7, key);
		payItem.put(3, premium);
		return payItem;
	}
}
