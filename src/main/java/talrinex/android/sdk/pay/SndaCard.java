package talrinex.android.sdk.pay;

/**
 * 盛大卡 (channel e_sndacard). Face values and lengths are plain choices; the code gives none.
 */
public final class SndaCard extends CardType {
	public SndaCard() {
		set("e_sndacard", new int[] { 5, 10, 30, 50, 100 }, 15, 16, 8, 9);
	}
}
