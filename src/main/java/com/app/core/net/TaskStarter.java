/*
 * Creates an HttpTask from a priority and a flag, then executes it with a single RequestSpec.
 */
package com.app.core.net;

public final class TaskStarter {

    private static void execute2(int proiority, int flag, RequestSpec spec) {
	HttpTask task = new HttpTask(proiority, flag);
	task.execute(new RequestSpec[]{spec});
    }


}
