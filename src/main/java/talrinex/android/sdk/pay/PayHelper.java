package talrinex.android.sdk.pay;

import android.content.Context;

/**
 * Looks up the sdk's resources by name in the app package.
 */
public final class PayHelper {
	private PayHelper() {
	}

	public static int getResourceId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
