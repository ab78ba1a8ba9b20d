package talrinex.android.sdk.pay;

/**
 * 电信充值卡 (channel e_telecom). Face values and lengths are plain choices; the code gives none.
 */
public final class TelecomCard extends CardType {
	public TelecomCard() {
		set("e_telecom", new int[] { 10, 20, 30, 50, 100 }, 19, 19, 18, 18);
	}
}
