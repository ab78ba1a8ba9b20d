// Stand-in for Umeng update's callback (com.umeng.update.UmengUpdateListener).
// updateStatus: 0 has update, 1 no update, 2 not on Wi-Fi while only Wi-Fi checks are allowed.
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
