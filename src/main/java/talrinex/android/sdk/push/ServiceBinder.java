package talrinex.android.sdk.push;

import android.os.Binder;

/**
 * What GxService.onBind hands out: the running service.
 */
public final class ServiceBinder extends Binder {
	final GxService service;

	public ServiceBinder(GxService service) {
		this.service = service;
	}
}
