package talrinex.android.sdk.pay;

/**
 * 纵游卡 (channel e_zongyou). Face values and lengths are plain choices; the code gives none.
 */
public final class ZongyouCard extends CardType {
	public ZongyouCard() {
		set("e_zongyou", new int[] { 5, 10, 15, 30, 50, 100 }, 15, 15, 15, 15);
	}
}
