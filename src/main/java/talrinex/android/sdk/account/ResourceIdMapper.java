/*
 * Maps small fixed symbol numbers to the host app's resource ids, found by name at runtime, so
 * that callers can use stable numbers. loadResourceIds must run before getResourceId returns
 * anything useful.
 */
package talrinex.android.sdk.account;

import android.content.Context;
import android.content.res.Resources;

import com.z.core.IdTable;
import com.z.core.IdTableImpl;

public final class ResourceIdMapper implements ResourceIdSource {
    
    private IdTable idTable = new IdTableImpl();
    
    public final int getResourceId(int symbol) {
        return idTable.get(symbol);
    }
    
    /**
     * names and symbols are parallel arrays indexed together. A name missing from the package is
     * stored as 0, since getIdentifier returns 0.
     */
    private void putResourceIds(String[] names,int[] symbols,Resources resources,String type,String packageName){
        int length = names.length;
        for (int i = 0; i < length; i++) {
            idTable.put(symbols[i], resources.getIdentifier(names[i], type, packageName));
        }
    }
    
    public final void loadResourceIds(Context context) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        putResourceIds(new String[]{
            "gx2_account_activity",
            "gx2_f_home",
            "gx2_f_my_score",
            "gx2_f_recom_game"},
            new int[]{
            1,
            2,
            3,
            4}, resources, "layout", packageName);
        
        // Layouts take symbols 1–4; here gx2_content takes 9 and the other views take 5–8.
        putResourceIds(new String[] { "gx2_content", "gx2_home",
            "gx2_my_record", "gx2_recom_game", "gx2_back_game", }, new int[] {
                9, 5, 6, 7, 8},
                resources, "id", packageName);
    }
}
