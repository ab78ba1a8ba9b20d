package talrinex.android.sdk;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The install prompt's OK button: installs the Alipay service apk at path.
 */
final class InstallListener implements DialogInterface.OnClickListener {
	private final String path;
	private final Context context;

	InstallListener(String path, Context context) {
		this.path = path;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		PayHelper.installApk(context, path);
	}
}
