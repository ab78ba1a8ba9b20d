/*
 * Logs any uncaught exception, then passes it to the default handler captured when an instance was
 * first made, or kills the process if none was captured.
 */
package com.talrinex.jiyouce.util;

import android.util.Log;

/**
 * 记录未捕获的异常后交给系统默认的处理器（只取一次，不会链到自己的其他实例）
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static Thread.UncaughtExceptionHandler systemHandler;

	public UncaughtExceptionHandler() {
		synchronized (UncaughtExceptionHandler.class) {
			Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
			// Skipping an instance of this class keeps the handler from forwarding to itself.
			if (systemHandler == null && !(current instanceof UncaughtExceptionHandler)) {
				systemHandler = current;
			}
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("jiyouce", "uncaught exception in " + thread.getName(), ex);
		if (systemHandler != null) {
			systemHandler.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}
}
