/*
 * Coordinates account-side requests for the SDK. It sends a nickname request through ApiClient
 * using a LoginCallbackBridge, runs a session query, starts a charge by id through a PayController
 * created once and reused, and parses a login JSON response into the active account and its token.
 * PayController and ApiClient get this object as their callback, so results come back through
 * onResult and onSuccess; both check the listener, and onResult also reads the stored requestCode.
 * release drops the PayController, the listener and the config.
 */
package talrinex.android.sdk;

import android.app.Activity;
import android.content.Context;

import talrinex.android.sdk.account.Account;
import talrinex.android.sdk.account.CallBack;
import talrinex.android.sdk.account.Result;
import talrinex.android.sdk.pay.ApiClient;
import talrinex.android.sdk.pay.BalanceResponse;
import talrinex.android.sdk.pay.PayController;

import org.json.JSONObject;

public final class LoginController implements TalriNexCallback, CallBack {

    private PayController task;
    /**
     * The code of the last charge started by startTask; onResult reads it back.
     */
    private int requestCode;
    ActionListener listener;
    private SdkConfig config;

    /**
     * Builds its own SdkConfig for the activity and copies the fields of the given Config into it.
     */
    private LoginController(Activity activity, ActionListener actionlistener, Config config1) {
        config = new SdkConfig(activity);
        config.copyFrom(config1);
        listener = actionlistener;
    }

    public LoginController(ActionListener actionlistener, SdkConfig config1) {
        config = config1;
        listener = actionlistener;
    }

    private void release() {
        if (task != null) {
            task.release();
            task = null;
        }
        listener = null;
        config = null;
    }

    /**
     * The request code is recorded before the charge starts so that onResult can read it; one
     * PayController serves every call.
     */
    private void startTask(Context activity, int k, long l) {
        requestCode = k;
        if (task == null) {
            task = new PayController(activity, config, this);
        }
        task.startChargeWithId(activity, l);
    }

    /**
     * Returns true once parsing succeeds. The account then becomes active and its token is stored
     * at key 1, which is the key getToken reads.
     */
    private boolean handleLoginResponse(JSONObject jsonobject) {
        boolean flag = Boolean.FALSE;
        Account account = new Account();
        try {
            account.parser(jsonobject);
            flag = Boolean.TRUE;
            config.setActive(account);
            config.put(1, account.getToken());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return flag;
    }

    private void startSession(int k) {
        new ApiClient(config).queryInfo(this, k);
    }

    @Override
    public final void onProgress(int k) {
        if (listener != null) {
            ActionListener actionListener = listener;
            Boolean.FALSE.booleanValue();
        }
    }

    @Override
    public final void onFailure(int k, Result result) {
    }

    @Override
    public final void onSuccess(int i, Result result) {
        try {
            // The cast expects a BalanceResponse; a result of any other type goes to the catch
            // block.
            BalanceResponse balanceresponse = (BalanceResponse) result;
            if (listener != null) {
                ActionListener actionListener = listener;
                Boolean.TRUE.booleanValue();
                int j = balanceresponse.balance;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            if (listener != null) {
                ActionListener actionListener = listener;
                Boolean.FALSE.booleanValue();
            }
        }
    }

    @Override
    public final void onResult(int i, Config config1) {
        if (listener != null) {
            config.getStatus();
            int j = config.type;
            ActionListener actionListener = listener;
            int k = requestCode;
        }
    }

    public final void verifyToken(String s) {
        new ApiClient(config).setNickname(s, new LoginCallbackBridge(this));
    }

}
