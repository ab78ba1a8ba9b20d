/*
 * Handles the idle message posted by HttpRequestTask. It shuts down the shared HTTP client,
 * removes anything still queued, and nulls the shared handler so the next task constructed creates
 * a fresh one.
 */
package talrinex.android.sdk.account;

import android.os.Handler;
import android.os.Message;

final class TaskTimeoutCallback
  implements Handler.Callback
{
  final HttpRequestTask task;
  
  TaskTimeoutCallback(HttpRequestTask task)
  {
    this.task = task;
  }
  
  public final boolean handleMessage(Message msg)
  {
    HttpRequestTask.closeHttpClient();
    HttpRequestTask.timeoutHandler.removeCallbacksAndMessages(null);
    HttpRequestTask.clearTimeoutHandler();
    return true;
  }
}
