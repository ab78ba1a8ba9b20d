package talrinex.android.sdk.pay;

/**
 * 网易卡 (channel e_netease). Face values and lengths are plain choices; the code gives none.
 */
public final class NeteaseCard extends CardType {
	public NeteaseCard() {
		set("e_netease", new int[] { 10, 15, 30, 50 }, 13, 13, 9, 9);
	}
}
