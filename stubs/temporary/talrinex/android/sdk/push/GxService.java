// TEMPORARY placeholder (sdk branch, issue 12) for the first-commit src/main/java/talrinex/android/sdk/push/GxService.java,
// excluded until the push issue (14) makes it compile; DELETE this file then. It keeps the two start calls TalriNex
// makes (they start the service) and the service does no push work.
package talrinex.android.sdk.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class GxService extends Service {
	private static void start(String appId, String appKey, boolean test, Context ctx) {
		Intent intent = new Intent(ctx, GxService.class);
		intent.putExtra("appId", appId);
		intent.putExtra("appKey", appKey);
		intent.putExtra("test", test);
		ctx.startService(intent);
	}

	public static void startTest(String appId, String appHash, Context ctx) {
		start(appId, appHash, true, ctx);
	}

	public static void startConfigured(String appId, String appHash, boolean fastRefresh, Context ctx) {
		start(appId, appHash, fastRefresh, ctx);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
