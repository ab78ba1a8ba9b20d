/*
 * Callback for status changes, which arrive as two ints and two strings, and for visibility
 * changes. It shares constants for states 1 to 7, codes 512 to 516, modes 1 to 3, a flag and mask
 * strings.
 */
package talrinex.android.sdk.account;

public abstract interface StatusListener
{
  public static final int CODE_CANCEL = 516;
  public static final int CODE_ERROR = 514;
  public static final int CODE_PENDING = 512;
  public static final int CODE_RETRY = 513;
  public static final int CODE_TIMEOUT = 515;
  /**
   * FLAG_MAX and FLAG_SILENT share 65536 (bit 16), so their values alone can't tell them apart.
   */
  public static final int FLAG_MAX = 65536;
  public static final int FLAG_SILENT = 65536;
  public static final String MASK_NUMBER = "######";
  public static final String MASK_PASSWORD = "*********";
  public static final int MODE_ONE = 1;
  public static final int MODE_THREE = 3;
  public static final int MODE_TWO = 2;
  public static final int STATE_BIND = 6;
  public static final int STATE_EXIT = 5;
  public static final int STATE_INIT = 1;
  public static final int STATE_LOGIN = 2;
  public static final int STATE_LOGOUT = 3;
  public static final int STATE_PAY = 4;
  public static final int STATE_RESUME = 7;

  public abstract void onStatusChanged(int paramInt1, int paramInt2, String paramString1, String paramString2);

  public abstract void onVisibilityChanged(boolean paramBoolean);
}
