/*
 * A Result that always fails: isSuccess is false, getCode is 0, only the constructor's message is
 * kept, and parser and setAttch ignore their input.
 */
package talrinex.android.sdk.account;

import org.json.JSONObject;

public final class FailureResult
  implements Result
{
  private String msg;

  public FailureResult(String paramString)
  {
    this.msg = paramString;
  }

  public final String getMsg()
  {
    return this.msg;
  }

  public final void parser(JSONObject paramJSONObject)
  {
  }

  public final int getCode()
  {
    return 0;
  }

  public final boolean isSuccess()
  {
    return false;
  }

  public final void setAttch(Object paramObject)
  {
  }
}
