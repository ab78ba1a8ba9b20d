package talrinex.android.sdk.account;

import android.content.Context;

/**
 * Resource ids looked up by name once and then read by int symbol.
 */
public interface ResourceIdSource {
	int getResourceId(int symbol);

	void loadResourceIds(Context context);
}
