package talrinex.android.sdk.account;

/**
 * Receives a dialog action code.
 */
public interface ActionCallback {
	void onAction(int action);
}
