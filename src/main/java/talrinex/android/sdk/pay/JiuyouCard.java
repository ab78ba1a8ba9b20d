package talrinex.android.sdk.pay;

/**
 * 9游卡 (channel e_jiuyou). Face values and lengths are plain choices; the code gives none.
 */
public final class JiuyouCard extends CardType {
	public JiuyouCard() {
		set("e_jiuyou", new int[] { 10, 30, 50, 100 }, 19, 19, 19, 19);
	}
}
