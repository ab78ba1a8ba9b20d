package talrinex.android.sdk.pay;

/**
 * 俊卡 (channel e_junnet). Face values and lengths are plain choices; the code gives none.
 */
public final class JunnetCard extends CardType {
	public JunnetCard() {
		set("e_junnet", new int[] { 5, 10, 15, 30, 50, 100 }, 16, 16, 16, 16);
	}
}
