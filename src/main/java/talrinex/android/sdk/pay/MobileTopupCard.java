package talrinex.android.sdk.pay;

/**
 * 移动充值卡 (channel e_szx). Face values and lengths are plain choices; the code gives none.
 */
public final class MobileTopupCard extends CardType {
	public MobileTopupCard() {
		set("e_szx", new int[] { 10, 20, 30, 50, 100, 300, 500 }, 17, 17, 18, 18);
	}
}
