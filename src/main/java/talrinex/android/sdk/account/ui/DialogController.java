/*
 * Turns integer actions from the account SDK into dialog and toast changes. onAction shows, hides
 * or releases a login dialog, a loading dialog and an options dialog, reading a label (key 514),
 * the current account (key 2), clearFlag(515) and clearFlag(516) from SdkConfig. Dialog style ids
 * are loaded into dialogStyles once, in the constructor. The login and loading dialogs are built
 * on first use and reused until action 7 drops them; the loading dialog is also dropped whenever
 * dismissLoadingDialog runs. handleMessage, run through a handler created on demand, acts only on
 * message 5.
 */
package talrinex.android.sdk.account.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.z.core.CoreUtils;

import talrinex.android.sdk.SdkConfig;
import talrinex.android.sdk.account.Account;
import talrinex.android.sdk.account.DialogActionListener;
import talrinex.android.sdk.account.StatusListener;
import talrinex.android.sdk.pay.PayHelper;

public final class DialogController
  implements Handler.Callback, DialogActionListener
{
  private SdkConfig settings;
  Context context;
  StatusListener listener;
  private Dialog optionsDialog;
  private AccountLoginDialog progressDialog;
  private LoadingDialog loadingDialog;
  private Handler handler;
  /**
   * Style resource ids keyed by numbers in the UiCodes range, such as 4100 and 4101;
   * SparseIntArray.get yields 0 for a key that was never loaded.
   */
  private SparseIntArray dialogStyles;
  
  public DialogController(Context context, SdkConfig settings, StatusListener listener)
  {
    this.settings = settings;
    this.context = context;
    this.listener = listener;
    this.dialogStyles = new SparseIntArray();
    
    ResourceIds.loadResourceIds(this.context, this.settings, this.dialogStyles);
  }
  
  /**
   * Handler(Callback) binds to the calling thread's Looper, so the first call must come from a
   * thread that has one.
   */
  private void ensureHandler()
  {
    if (this.handler == null) {
      this.handler = new Handler(this);
    }
  }
  
  private void sendDelayedMessage(int what, int delay)
  {
    ensureHandler();
    this.handler.sendEmptyMessageDelayed(what, delay);
  }
  
  /**
   * Builds a toast from the gx2_waitting layout, as wide as the screen and as tall as the
   * gx2_gn_56 dimension. The icon and text are filled in, two other children are hidden, and the
   * toast shows briefly at the top.
   */
  private void showIconToast(CharSequence msg, int iconid)
  {
    int toastid = PayHelper.getResourceId(this.context, "gx2_waitting", "layout");
    LinearLayout linearlayout=new LinearLayout(context);
    linearlayout.setOrientation(LinearLayout.HORIZONTAL);
    linearlayout.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
    View localView = LayoutInflater.from(this.context).inflate(toastid, null);
    int id = PayHelper.getResourceId(this.context, "gx2_gn_56", "dimen");
    ((ImageView)localView.findViewById(16908294)).setImageResource(iconid);
    ((TextView)localView.findViewById(16908299)).setText(msg);
    localView.findViewById(16908313).setVisibility(8);
    localView.findViewById(16908301).setVisibility(8);
    linearlayout.addView(localView, new ViewGroup.LayoutParams(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDimensionPixelSize(id)));
    Toast localToast = new Toast(this.context);
    localToast.setDuration(Toast.LENGTH_SHORT);
    localToast.setGravity(Gravity.TOP, 0, 0);
    localToast.setView(linearlayout);
    localToast.show();
  }
  
  private void showProgress(String usr, String pwd)
  {
    showProgressDialog(usr, pwd,Boolean.FALSE.booleanValue());
  }
  
  private void showProgressDialog(String usr, String pwd, boolean toeasy)
  {
    // The login dialog is built once and reused. Its theme is full-screen when the settings ask
    // for it, otherwise the Holo dialog theme on API 11 and up, otherwise Theme_Panel.
    if (this.progressDialog == null) {
      int theme = android.R.style.Theme_Panel;
      if (settings.isFullScreen()) {
        theme = android.R.style.Theme_Black_NoTitleBar_Fullscreen;
      } else if (Build.VERSION.SDK_INT >= 11) {
        theme = android.R.style.Theme_Holo_Dialog_NoActionBar;
      }
      this.progressDialog = new AccountLoginDialog(this.context, theme, this.settings, this.dialogStyles, this.listener);
    }
    // Null or empty text leaves the field as it was, so passing null, null reshows the dialog
    // unchanged.
    if (!TextUtils.isEmpty(usr)) {
      this.progressDialog.setPhoneText(usr);
    }
    if (!TextUtils.isEmpty(pwd)) {
    	this.progressDialog.setPasswordText(pwd,Boolean.FALSE.booleanValue());
    }
    try
    {
      // toeasy picks showLoginPage over a plain show; any exception from showing is ignored.
      if (!toeasy) {
    	  this.progressDialog.show();
      } else {
    	  this.progressDialog.showLoginPage();
      }
    }
    catch (Exception e) {}
  }
  
  private void showLoadingDialog(boolean cancelable, boolean iconable)
  {
  	if (this.progressDialog != null)
	{
	  if (this.progressDialog.isShowing())
	  	this.progressDialog.dismissWithoutCallback();
	}
    // Unlike the login dialog's test, this one is strictly greater, so API level 11 gets the Black
    // full-screen theme.
    int theme = Build.VERSION.SDK_INT > 11 ? android.R.style.Theme_Holo_NoActionBar_Fullscreen
			: android.R.style.Theme_Black_NoTitleBar_Fullscreen;
    if (this.loadingDialog == null)
    {
      int resId = this.dialogStyles.get(4101);
      this.loadingDialog = new LoadingDialog(this.context, theme, resId, this);
    }
    // Visibility settings are reapplied on every call, but the theme and style 4101 apply only
    // when the dialog is first built.
    this.loadingDialog.setCancelVisible(cancelable);
    this.loadingDialog.setProgressVisible(iconable);
    this.loadingDialog.setIconVisible(Boolean.FALSE.booleanValue());
    CharSequence label = (CharSequence)this.settings.getObject(514);
    // A null label keeps whatever message the reused dialog showed last.
    if (label != null) {
      this.loadingDialog.setMessage(label);
    }
    try
    {
      this.loadingDialog.show();
    }
    catch (Exception e) {}
  }
  /**
   * Same steps as showLoadingDialog, except that the icon's visibility is passed in rather than
   * always off.
   */
  private void showLoadingDialogWithCancel(boolean cancelable, boolean progressVisible, boolean iconVisible)
  {
    if (this.progressDialog != null)
    {
      if (this.progressDialog.isShowing())
        this.progressDialog.dismissWithoutCallback();
    }
    int theme = Build.VERSION.SDK_INT > 11 ? android.R.style.Theme_Holo_NoActionBar_Fullscreen
			: android.R.style.Theme_Black_NoTitleBar_Fullscreen;
    if (this.loadingDialog == null)
    {
      int resId = this.dialogStyles.get(4101);
      this.loadingDialog = new LoadingDialog(this.context, theme, resId, this);
    }
    this.loadingDialog.setCancelVisible(cancelable);
    this.loadingDialog.setProgressVisible(progressVisible);
    this.loadingDialog.setIconVisible(iconVisible);
    CharSequence label = (CharSequence)this.settings.getObject(514);
    if (label != null) {
      this.loadingDialog.setMessage(label);
    }
    try
    {
      this.loadingDialog.show();
    }
    catch (Exception e) {}
  }
  private void dismissLoadingDialog()
  {
    try
    {
      if (this.loadingDialog != null)
      {
        if (this.loadingDialog.isShowing()) {
          this.loadingDialog.dismiss();
        }
        this.loadingDialog.clearReferences();
        this.loadingDialog = null;
      }
    }
    catch (Exception e) {}
  }
  
  private void showAccountName()
  {
    Account account = (Account)this.settings.getObject(2);
    // clearFlag(516) is called first on every call. When it returns true and the account has a
    // getThird() value, its openId fills the login field. Otherwise the account name does, or
    // nothing when there is no account, since empty text is skipped.
    if ((this.settings.clearFlag(516)) && (account != null) && (account.getThird() != null)) {
      showProgress(account.getThird().openId, "");
    } else {
      showProgress(account == null ? "" : account.getName(), "");
    }
  }
  
  private void showDefaultMessage()
  {
    showProgress(null, null);
  }
  
  private void showDefaultDialog()
  {
    showProgress(null, null);
  }
  
  private void ensureLoadingDialog()
  {
    if (this.loadingDialog == null)
    {
      int theme = Build.VERSION.SDK_INT > 11 ? android.R.style.Theme_Holo_NoActionBar_Fullscreen
					: android.R.style.Theme_Black_NoTitleBar_Fullscreen;
      int resId = this.dialogStyles.get(4101);
      this.loadingDialog = new LoadingDialog(this.context, theme, resId, this);
    }
  }
  
  @Override
  public final void onAction(int action)
  {
    switch (action)
    {
    case 10: 
      if (this.progressDialog != null) {
        AccountLoginDialog.noOp();
      }
      break;
    case 1: 
      showDefaultDialog();
      return;
    case 6: 
      SdkConfig currentSettings = this.settings;
      DialogInterface.OnClickListener clickListener = new DialogClickListener(this, currentSettings);
      DialogInterface.OnDismissListener dismisslistener = new DialogDismissListener(this);
      // Options dialog built from style 4100. Presses go to DialogClickListener, and closing
      // reports visibility through DialogDismissListener. optionsDialog is never reset afterwards,
      // which affects handleMessage case 5.
      this.optionsDialog = CoreUtils.createDialog(this.context, dialogStyles.get(4100), clickListener, new int[] { 16908313, 16908314, dialogStyles.get(4104) });
      
      this.optionsDialog.setOnDismissListener(dismisslistener);
      
      this.optionsDialog.show();
      break;
    case 2: 
      // Cases 2 and 3 both show the loading dialog with its progress indicator; only 3 shows the
      // cancel control.
      showLoadingDialog(Boolean.FALSE.booleanValue(),Boolean.TRUE.booleanValue());
      break;
    case 3: 
      showLoadingDialog(Boolean.TRUE.booleanValue(),Boolean.TRUE.booleanValue());
      break;
    case 9: 
      showProgressDialog(null, null, Boolean.TRUE.booleanValue());
      break;
    case 5: 
      dismissLoadingDialog();
      // If settings.clearFlag(515) returns true, the login dialog is closed and the result shows
      // only as a top toast with the gx_logo icon. Otherwise the login dialog comes back with the
      // account filled in, and the label shows as a plain short toast.
      if(settings.clearFlag(515))
      {
    	 if (this.progressDialog != null)
    	 {
   	          if (this.progressDialog.isShowing())
   	            this.progressDialog.dismissWithoutCallback();
   	     }
    	 CharSequence label = (CharSequence)settings.getObject(514);
         if (label != null) {
			showIconToast(label, PayHelper.getResourceId(this.context, "gx_logo", "drawable"));
         }
         break;
      }
      if ((this.loadingDialog != null) && (this.loadingDialog.isShowing())) {
        this.loadingDialog.hide();
      }
      showAccountName();
      CharSequence label = (CharSequence)this.settings.getObject(514);
      if (label != null) {
        Toast.makeText(this.context, label, 0).show();
      }
      break;
    case 8: 
      dismissLoadingDialog();
      // Reports status 4 to the listener before reopening the login dialog with the account.
      if (this.listener != null) {
        this.listener.onStatusChanged(4, 0, null, null);
      }
      showAccountName();
      break;
    case 7: 
      // Releases both dialogs so any later action rebuilds them from scratch.
      if (this.progressDialog != null)
      {
    	AccountLoginDialog.access$4200(this.progressDialog);
        this.progressDialog = null;
      }
      if (this.loadingDialog != null)
      {
        this.loadingDialog.clearReferences();
        this.loadingDialog = null;
      }
      break;
    case 4: 
    case 11:  
    default: 
      break;
    }
  }
  
  public final boolean handleMessage(Message msg)
  {
    // Only what 5 does anything. It dismisses the loading dialog and, if no options dialog was
    // ever built, reports visibility true once and drops the listener. Returning false in every
    // case lets the Handler also run its own handleMessage.
    switch (msg.what)
    {
    case 5: 
      dismissLoadingDialog();
      if ((this.optionsDialog == null) && (this.listener != null)) {
        this.listener.onVisibilityChanged(Boolean.TRUE.booleanValue());
        this.listener = null;
      }
      break;
    case 10: 
    case 2: 
    case 3: 
    case 4: 
    case 6: 
    case 7: 
    case 8: 
    case 9: 
    default: 
      return false;
    }
    return false;
  }
}
