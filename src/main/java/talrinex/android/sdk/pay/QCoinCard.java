package talrinex.android.sdk.pay;

/**
 * Q币卡 (channel e_qqcard). Face values and lengths are plain choices; the code gives none.
 */
public final class QCoinCard extends CardType {
	public QCoinCard() {
		set("e_qqcard", new int[] { 5, 10, 15, 30, 60, 100 }, 9, 10, 12, 12);
	}
}
