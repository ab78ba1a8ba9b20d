package talrinex.android.sdk.pay;

/**
 * 搜狐卡 (channel e_sohu). Face values and lengths are plain choices; the code gives none.
 */
public final class SohuCard extends CardType {
	public SohuCard() {
		set("e_sohu", new int[] { 5, 10, 15, 30, 50, 100 }, 20, 20, 12, 12);
	}
}
