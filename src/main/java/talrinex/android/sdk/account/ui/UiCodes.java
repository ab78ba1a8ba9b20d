/*
 * Integer codes for the account UI in two contiguous runs, BASE 4096 to 4102 and ITEM 4103 to
 * 4114. Because the interface extends StatusListener, implementers must also provide its
 * callbacks. DialogController uses the same numbers as literal style keys, e.g. 4100 for the
 * options dialog, 4101 for the loading dialog and 4104 in the options dialog's button list.
 */
package talrinex.android.sdk.account.ui;

import talrinex.android.sdk.account.StatusListener;

public abstract interface UiCodes
  extends StatusListener
{
  public static final int CODE_ITEM_1 = 4103;
  public static final int CODE_ITEM_2 = 4104;
  public static final int CODE_ITEM_3 = 4105;
  public static final int CODE_ITEM_4 = 4106;
  public static final int CODE_ITEM_5 = 4107;
  public static final int CODE_ITEM_6 = 4108;
  public static final int CODE_ITEM_7 = 4109;
  public static final int CODE_ITEM_8 = 4110;
  public static final int CODE_ITEM_9 = 4111;
  public static final int CODE_ITEM_10 = 4112;
  public static final int CODE_ITEM_11 = 4113;
  public static final int CODE_ITEM_12 = 4114;
  public static final int CODE_BASE_1 = 4096;
  public static final int CODE_BASE_2 = 4097;
  public static final int CODE_BASE_3 = 4098;
  public static final int CODE_BASE_4 = 4099;
  public static final int CODE_BASE_5 = 4100;
  public static final int CODE_BASE_6 = 4101;
  public static final int CODE_BASE_7 = 4102;
}
