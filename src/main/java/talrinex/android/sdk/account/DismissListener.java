/*
 * Single-method callback for a dismissal notification.
 */
package talrinex.android.sdk.account;

public interface DismissListener {
    public abstract void onDismiss();
}
