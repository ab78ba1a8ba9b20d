package talrinex.android.sdk.pay;

/**
 * Hears the answer of a MessageDialog: flag is true for the confirming button.
 */
interface ResultListener {
	void onResult(MessageDialog dialog, boolean flag);
}
