package talrinex.android.sdk.account;

import android.content.Context;
import android.view.View;

/**
 * Finds a screen's views by name and keeps their ids under int keys.
 */
public interface ViewBinder {
	int getId(int key);

	void init(View view, Context context, View.OnClickListener clickListener);
}
