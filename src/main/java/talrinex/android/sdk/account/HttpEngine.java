package talrinex.android.sdk.account;

import android.util.SparseArray;

/**
 * Starts HttpRequestTasks and keeps the running ones by id so they can be cancelled.
 */
public final class HttpEngine {
	private static final SparseArray<HttpRequestTask> tasks = new SparseArray<HttpRequestTask>();

	private HttpEngine() {
	}

	/**
	 * Runs request in the background; parser reports on the UI thread. Returns the task id.
	 */
	public static int execute(HttpRequest request, ResponseParser parser, int type) {
		HttpRequestTask task = new HttpRequestTask(parser, type);
		synchronized (tasks) {
			tasks.put(task.getTaskId(), task);
		}
		task.execute(request);
		return task.getTaskId();
	}

	/**
	 * Runs request on the calling thread (not the UI thread): the parsed result, or the failure
	 * code as an Integer. The parser's onSuccess/onFailure are not called.
	 */
	public static Object requestSync(HttpRequest request, ResponseParser parser, int type) {
		HttpRequestTask task = new HttpRequestTask(parser, type);
		Object result = task.doInBackground(request);
		return result == null ? Integer.valueOf(task.responseCode) : result;
	}

	public static void cancel(int taskId, boolean mayInterrupt) {
		HttpRequestTask task;
		synchronized (tasks) {
			task = tasks.get(taskId);
			tasks.remove(taskId);
		}
		if (task != null) {
			task.cancel(mayInterrupt);
		}
	}

	static void removeTaskById(int taskId) {
		synchronized (tasks) {
			tasks.remove(taskId);
		}
	}

	static void removeTask(HttpRequestTask task) {
		removeTaskById(task.getTaskId());
	}
}
