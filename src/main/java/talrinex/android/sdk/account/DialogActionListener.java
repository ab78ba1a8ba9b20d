package talrinex.android.sdk.account;

/**
 * The login dialog's side of LoginController: it takes the action codes (1 login page ... 10).
 */
public interface DialogActionListener extends ActionCallback {
}
