/*
 * Plain holder pairing a long time value with a text string.
 */
package talrinex.android.sdk.model;

public class LongStringPair {

	public long time;
	public String text;
	
	public LongStringPair(long time, String text) {
		super();
		this.time = time;
		this.text = text;
	}
}
