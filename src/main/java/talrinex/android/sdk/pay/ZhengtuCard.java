package talrinex.android.sdk.pay;

/**
 * 征途卡 (channel e_zhengtu). Face values and lengths are plain choices; the code gives none.
 */
public final class ZhengtuCard extends CardType {
	public ZhengtuCard() {
		set("e_zhengtu", new int[] { 10, 20, 30, 50, 100 }, 16, 16, 8, 8);
	}
}
