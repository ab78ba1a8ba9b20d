/*
 * One-method callback that receives a single long through onValue.
 */
package talrinex.android.sdk.account;

public abstract interface ValueCallback
{
  public abstract void onValue(long paramLong);
}
