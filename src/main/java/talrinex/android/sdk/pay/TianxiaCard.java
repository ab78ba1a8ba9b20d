package talrinex.android.sdk.pay;

/**
 * 天下通卡 (channel e_tianxia). Face values and lengths are plain choices; the code gives none.
 */
public final class TianxiaCard extends CardType {
	public TianxiaCard() {
		set("e_tianxia", new int[] { 10, 20, 30, 50, 100 }, 15, 15, 8, 8);
	}
}
