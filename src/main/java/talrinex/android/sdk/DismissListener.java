/*
 * Dialog button listener that does nothing but dismiss its dialog; the install prompt uses it for
 * its cancel button.
 */
package talrinex.android.sdk;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener{
	DismissListener(){
	}
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}
}
