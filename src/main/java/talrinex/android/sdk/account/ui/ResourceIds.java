/*
 * Fills a caller-supplied SparseIntArray with resource ids looked up by name in the app's package,
 * stored under fixed integer keys. The full-screen flag from SdkConfig picks one of two layout
 * name sets for keys 4096..4099. The remaining layout keys and all view-id keys are the same in
 * both modes.
 */
package talrinex.android.sdk.account.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseIntArray;

import talrinex.android.sdk.SdkConfig;

public final class ResourceIds {

    // Maps the fixed keys 4096..4114 to the layout and view ids found by name
    static void loadResourceIds(Context context, SdkConfig config,
            SparseIntArray target) {
        Resources resources = context.getResources();
        boolean isFullScreen = config.isFullScreen();
        String pkgName = context.getPackageName();
        // Both branches write the same four keys, so keys 4096..4099 are set whichever mode is
        // active.
        if (isFullScreen) {
            String[] names = { "gx2_f_login", "gx2_f_register_list",
                    "gx2_f_register_phone", "gx2_f_register_user", };
            int[] ids = { 4096, 4097, 4098, 4099, };
            for (int i = 0, n = names.length; i < n; i++) {
                // getIdentifier returns 0 for a missing name, so an absent resource is stored as 0
                // rather than skipped.
                int id = resources.getIdentifier(names[i], "layout", pkgName);
                target.put(ids[i], id);
            }
        } else {
            String[] names = { "gx2_d_login", "gx2_d_register_list",
                    "gx2_d_register_phone", "gx2_d_register_user", };
            int[] ids = { 4096, 4097, 4098, 4099, };
            for (int i = 0, n = names.length; i < n; i++) {
                int id = resources.getIdentifier(names[i], "layout", pkgName);
                target.put(ids[i], id);
            }
        }
        String[] names = { "gx2_f_warring", "gx2_waitting", "gx2_d_fun", };
        int[] ids = { 4100, 4101, 4102, };
        for (int i = 0, n = names.length; i < n; i++) {
            int id = resources.getIdentifier(names[i], "layout", pkgName);
            target.put(ids[i], id);
        }

        names = new String[] { "gx_back", "gx_close", "gx2_login_frame",
                "gx_name", "gx_password", "gx_found_pwd",

                "gx2_reigter_list", "gx2_register_phone", "gx2_register_user",

                "gx2_third_sina", "gx2_third_qq",
                "gx2_more_account", };
        // names and ids are parallel arrays; the loop is bounded by names.length, so ids needs at
        // least as many entries, and entry i of one array goes with entry i of the other.
        ids = new int[] { 4103, 4104,
                4105,

                4106, 4107,
                4108,

                4109, 4110,
                4111,

                4112, 4113,
                4114, };
        for (int i = 0, n = names.length; i < n; i++) {
            int id = resources.getIdentifier(names[i], "id", pkgName);
            target.put(ids[i], id);
        }
    }
}
