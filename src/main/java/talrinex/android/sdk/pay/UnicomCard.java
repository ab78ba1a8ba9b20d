package talrinex.android.sdk.pay;

/**
 * 联通充值卡 (channel e_unicom). Face values and lengths are plain choices; the code gives none.
 */
public final class UnicomCard extends CardType {
	public UnicomCard() {
		set("e_unicom", new int[] { 20, 30, 50, 100, 300, 500 }, 15, 15, 19, 19);
	}
}
