// Stand-in for Umeng social's listener holder
// (com.umeng.socialize.controller.listener.SocializeListeners); only the listener the code uses.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

	public interface SocializeClientListener {
		void onStart();

		void onComplete(int status, SocializeEntity entity);
	}
}
