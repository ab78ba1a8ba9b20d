/*
 * Loads the saved accounts for a selection dialog and hands the chosen one back to an
 * AccountLoginDialog. The constructor resolves icon and layout ids by name, fills the static icon
 * table that AccountItemHolder reads, and shows a ListDialog that uses this object as its loader.
 * run reads accounts from AccountStore and getItems exposes them. accept passes the chosen account
 * to the callback and then drops its references.
 */
package talrinex.android.sdk.account.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseIntArray;

import com.z.core.ListDialog;
import com.z.core.ListLoader;

import talrinex.android.sdk.account.Account;
import talrinex.android.sdk.account.AccountStore;
import talrinex.android.sdk.account.AccountUtils;

import java.util.Arrays;
import java.util.List;

public final class AccountListLoader implements ListLoader {

    private List<Account> accounts;
    private Context context;
    private AccountLoginDialog callback;

    /**
     * This table is static and each constructor rebuilds it. Keys are the third-party platform
     * values that AccountItemHolder looks up; values are drawable ids, 0 when a name is not found.
     */
    static SparseIntArray thirdIcons;
    static int defaultIcon;

    public AccountListLoader(Context ctx, AccountLoginDialog callback) {
        thirdIcons = new SparseIntArray();
    	Resources resources=ctx.getResources();
    	String pkgName=ctx.getPackageName();
    	int qq_icon=resources.getIdentifier("gx_third_qq", "drawable", pkgName);
        thirdIcons.put(1, qq_icon);
        
        int sina_icon=resources.getIdentifier("gx_third_sina", "drawable", pkgName);
        thirdIcons.put(2, sina_icon);
        
        defaultIcon=resources.getIdentifier("gx2_icon", "drawable", pkgName);

        this.callback = callback;
        int id=resources.getIdentifier("gx2_view_waitting", "layout", ctx.getPackageName());
        int item_id=resources.getIdentifier("gx2_item_account", "layout", ctx.getPackageName());
        ListDialog dialog = new ListDialog<Account>(AccountItemHolder.class,
                ctx, id, this, -1);
        dialog.selectItem(item_id);
        dialog.filter(AccountUtils.getAppFile("imageCache").getAbsolutePath());
        dialog.setTitle((CharSequence) "请选择账号");
        dialog.setMessage("正在读取账号信息");
        dialog.show();
        this.context = ctx;
    }

    @Override
    public void run() {
        AccountStore store = new AccountStore();
        if (context == null) {
            // Falls back to the callback's context when no context is held.
            context = callback.getContext();
        }
        Account[] accounts = store.listAccounts(context);
        // A null or empty result leaves accounts unchanged, so getItems may return null.
        if (accounts != null && accounts.length > 0) {
            this.accounts = Arrays.asList(accounts);
        }
    }

    @Override
    public List<Account> getItems() {
        return accounts;
    }

    @Override
    public boolean accept(Object item) {
        Account account = (Account) item;
        if (callback != null) {
            callback.fillAccount(account);
        }
        // Clearing the callback makes later accept calls skip fillAccount, so the account is
        // delivered at most once per loader.
        this.callback = null;
        this.context = null;
        this.accounts = null;
        return true;
    }

    private boolean onAccountChosen(Account account) {
        if (callback != null) {
            callback.fillAccount(account);
        }
        this.callback = null;
        this.context = null;
        this.accounts = null;
        return true;
    }
}
