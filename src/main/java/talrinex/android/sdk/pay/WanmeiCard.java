package talrinex.android.sdk.pay;

/**
 * 完美卡 (channel e_wanmei). Face values and lengths are plain choices; the code gives none.
 */
public final class WanmeiCard extends CardType {
	public WanmeiCard() {
		set("e_wanmei", new int[] { 15, 30, 50, 100 }, 10, 10, 15, 15);
	}
}
