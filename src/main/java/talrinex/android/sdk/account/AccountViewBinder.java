/*
 * Looks up named views in the host app's resources and records their numeric ids under fixed keys,
 * so callers can later ask getId(key) for a real view id. init must run before getId. It resolves
 * six button names and attaches the given click listener to each one found in the view. It also
 * resolves three field names, which are only recorded and not wired.
 */
package talrinex.android.sdk.account;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

public final class AccountViewBinder
  implements ViewBinder
{
  com.z.core.IdTable idMap = new com.z.core.IdTableImpl();
  
  private int lookupViewId(int key)
  {
    return this.idMap.get(key);
  }
  
  static int lookupViewId(AccountViewBinder binder, int key)
  {
    return binder.lookupViewId(key);
  }
  
  private void bindButtons(View view, Context context, View.OnClickListener clickListener)
  {
    Resources res = context.getResources();
    String pkgName = context.getPackageName();
    // Names and keys pair by index, so "gx2_charge" is stored under key 1 and "gx2_swith_account"
    // under key 6. An unknown name resolves to 0; findViewById then returns null and
    // setOnClickListener throws.
    String[] buttonNames = { "gx2_charge", "gx2_buy_list", "gx2_modify_pwd", "gx2_modify_info", "gx2_bind_phone", "gx2_swith_account" };
    int[] buttonIds = { 1, 2, 3, 4, 5, 6 };
    int i = buttonNames.length;
    for (int j = 0; j < i; j++)
    {
      String name = buttonNames[j];
      int id = res.getIdentifier(name, "id", pkgName);
      this.idMap.put(buttonIds[j], Integer.valueOf(id));
      View button = view.findViewById(id);
      button.setOnClickListener(clickListener);
    }
    String[] fieldNames = { "gx_name", "gx_password", "gx_password_confirm" };
    int[] fieldIds = { 7, 8, 9 };
    i = fieldNames.length;
    for (int j = 0; j < i; j++)
    {
      String name = fieldNames[j];
      int id = res.getIdentifier(name, "id", pkgName);
      this.idMap.put(fieldIds[j], Integer.valueOf(id));
    }
  }
  
  static void bindButtons(AccountViewBinder binder, View view, Context context, View.OnClickListener clickListener)
  {
    binder.bindButtons(view, context, clickListener);
  }
  
  public int getId(int key)
  {
    return lookupViewId(key);
  }
  
  public void init(View view, Context context, View.OnClickListener clickListener)
  {
    bindButtons(view, context, clickListener);
  }
}
