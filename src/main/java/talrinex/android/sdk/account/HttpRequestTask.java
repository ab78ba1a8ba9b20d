/*
 * Runs one HTTP request per AsyncTask through a single shared Apache HttpClient and reports the
 * outcome to a ResponseParser on the main thread. doInBackground returns either the response
 * handler's result or a boxed failure code, and onPostExecute chooses onSuccess or onFailure from
 * responseCode. A main-looper Handler shared by all tasks closes the client 90 seconds after the
 * last finished request. A socket timeout closes it at once, and getHttpClient rebuilds it lazily
 * on the next request.
 */
package talrinex.android.sdk.account;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import talrinex.android.sdk.Config;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class HttpRequestTask
  extends AsyncTask<HttpRequest, Integer, Object>
{
  public static final boolean DEBUG_LOG = Boolean.TRUE;
  protected static final String LOG_TAG = "HttpEngine";
  public static final String CHARSET_UTF8 = "UTF-8";
  public static final int ERROR_NO_NETWORK = -1000;
  public static final int ERROR_UNKNOWN = -999;
  private static final int MSG_TIMEOUT = 1;
  private static final int TIMEOUT_MS = 90000;
  /**
   * Built lazily by getHttpClient and reset to null by closeHttpClient, both synchronized on the
   * class, so every task shares one client and connection pool until it is closed.
   */
  private static DefaultHttpClient sharedClient = null;
  private static int instanceCount = 0;
  final ResponseParser packet;
  int requestType;
  protected int taskId;
  private String requestTag = null;
  int responseCode;
  /**
   * Created by the first task constructed and shared by all tasks; TaskTimeoutCallback nulls it,
   * after which the next constructor makes a new one.
   */
  static Handler timeoutHandler;
  
  protected HttpRequestTask(ResponseParser p, int type)
  {
    if (p == null) {
      throw new RuntimeException("OutPacket and Inpacke must not null");
    }
    this.packet = p;
    
    instanceCount += 1;
    // Ids count up from 1 across all tasks created in the process.
    this.taskId = instanceCount;
    this.requestType = type;
    if (timeoutHandler == null) {
      timeoutHandler = new Handler(Looper.getMainLooper(), new TaskTimeoutCallback(this));
    }
  }
  
  static Object decodeResponse(HttpRequestTask task, ByteBuffer buffer, String contentType)
  {
    return task.decodeResponse(buffer, contentType);
  }
  
  private Object decodeResponse(ByteBuffer buffer, String contentType)
  {
    return this.packet.parseResponse(buffer, contentType, this.requestType);
  }
  
  /**
   * Only params[0] is used. The request's timeout is written into the client's own params, so it
   * changes the shared client and stays in force for later requests until one of them sets
   * another.
   */
  private Object executeRequest(HttpRequest... params)
  {
    if (DEBUG_LOG) {
      Log.i("HttpEngine", "doInBackground start conntection ");
    }
    HttpRequest request = params[0];
    
    Object innerHttpTask = null;
    try
    {
      DefaultHttpClient httpClient = getHttpClient();
      
      HttpUriRequest httpRequest = request.createRequest();
      int timeout = request.getTimeout();
      HttpParams params_http = httpClient.getParams();
      params_http.setIntParameter("http.connection.timeout", timeout);
      params_http.setIntParameter("http.socket.timeout", timeout);
      
      httpClient.getParams().setParameter("Content-Type", "application/x-www-form-urlencoded");
      
      innerHttpTask = httpClient.execute(httpRequest, new BodyResponseHandler(this, (byte) 0));
      return innerHttpTask;
    }
    catch (ClientProtocolException e)
    {
      if (Log.isLoggable(Config.getLogTag(), 3)) {
        Log.d(Config.getLogTag(), e.toString());
      }
    }
    catch (SocketTimeoutException e)
    {
      if (Log.isLoggable(Config.getLogTag(), 3)) {
        Log.d(Config.getLogTag(), e.toString());
      }
      // SocketTimeoutException is an IOException, so this catch must come before that one. It maps
      // to 408 and closes the shared client so the next request builds a new one. A
      // ClientProtocolException leaves responseCode as it was.
      this.responseCode = 408;
      closeHttpClient();
    }
    catch (IOException e)
    {
      if (Log.isLoggable(Config.getLogTag(), 3)) {
        Log.d(Config.getLogTag(), e.toString());
      }
      this.responseCode = 404;
    }
    catch (Exception e)
    {
      if (Log.isLoggable(Config.getLogTag(), 3)) {
        Log.i(Config.getLogTag(), e.toString());
      }
      this.responseCode = -999;
    }
    // Reached only after a caught exception, since success returns from inside the try; the result
    // is then the boxed code, e.g. Integer 404 for an IOException.
    request.reset();
    return Integer.valueOf(this.responseCode);
  }
  
  final void publishProgress(int progress)
  {
    publishProgress(new Integer[] { Integer.valueOf(progress) });
  }
  
  private void reportProgress(Integer... progress)
  {
    super.onProgressUpdate(progress);
    if (this.packet != null) {
      progress[0].intValue();
    }
  }
  
  private static int getRequestType(HttpRequestTask reference)
  {
    return reference.requestType;
  }
  
  protected static synchronized DefaultHttpClient getHttpClient()
  {
    // Settings used when the client is first built: 10-second connect and read timeouts, a
    // 1-second wait for a pooled connection, HTTP/1.1 with UTF-8, redirects not followed, stale
    // checking and TCP_NODELAY on, and a thread-safe manager for http on 80 and https on 443.
    if (sharedClient == null)
    {
      HttpParams params = new BasicHttpParams();
      params.setIntParameter("http.connection.timeout", 10000);
      params.setIntParameter("http.socket.timeout", 10000);
      
      ConnManagerParams.setTimeout(params, (long)1000);
      
      HttpProtocolParams.setUseExpectContinue(params, true);
      HttpConnectionParams.setStaleCheckingEnabled(params, true);
      HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
      HttpProtocolParams.setContentCharset(params, "utf-8");
      HttpClientParams.setRedirecting(params, false);
      HttpConnectionParams.setTcpNoDelay(params, true);
      
      SchemeRegistry schReg = new SchemeRegistry();
      schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
      schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
      ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(params, schReg);
      sharedClient = new DefaultHttpClient(conMgr, params);
    }
    return sharedClient;
  }
  
  static synchronized void closeHttpClient()
  {
    try
    {
      // Shutting down the pool and clearing the field makes getHttpClient rebuild on next use. If
      // shutdown throws, the exception is ignored and the field stays set.
      if (sharedClient != null)
      {
        sharedClient.getConnectionManager().shutdown();
        sharedClient = null;
      }
    }
    catch (Exception e) {}
  }
  
  static void clearTimeoutHandler()
  {
    timeoutHandler = null;
  }
  
  public final int getTaskId()
  {
    return this.taskId;
  }
  
  protected final Object doInBackground(HttpRequest... params)
  {
    return executeRequest(params);
  }
  
  protected final void onCancelled()
  {
    super.onCancelled();
    HttpEngine.removeTaskById(this.taskId);
  }
  
  protected final void onPostExecute(Object response)
  {
    super.onPostExecute(response);
    // Shared client is shut down once no request has finished for 90 seconds
    if (timeoutHandler != null)
    {
      // Removing the pending message before posting a new one restarts the 90-second countdown
      // after every finished request.
      if (timeoutHandler.hasMessages(1)) {
        timeoutHandler.removeMessages(1);
      }
      timeoutHandler.sendEmptyMessageDelayed(1, 90000L);
    }
    if (Log.isLoggable(Config.getLogTag(), 3)) {
      Log.d(Config.getLogTag(), "responseCode  " + this.responseCode);
    }
    // A cancelled task still restarts the timer but skips removal from HttpEngine and both parser
    // callbacks.
    if (isCancelled()) {
      return;
    }
    HttpEngine.removeTask(this);
    // Success needs a non-null result and a code of 200 or 206. A failed request returns a
    // non-null Integer such as 408, but its code still sends it to onFailure.
    if ((response != null) && ((this.responseCode == 200) || (this.responseCode == 206))) {
      this.packet.onSuccess(response, this.requestType);
    } else {
      this.packet.onFailure(this.requestType);
    }
  }
  
  protected final void onProgressUpdate(Integer... values)
  {
    reportProgress(values);
  }
}
