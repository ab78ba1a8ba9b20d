/*
 * A callback with one method and no arguments, which LoginController keeps as its listener.
 */
package talrinex.android.sdk;

public interface ActionListener {

  void onAction();

}
