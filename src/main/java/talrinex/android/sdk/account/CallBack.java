package talrinex.android.sdk.account;

/**
 * Receives request outcomes tagged with an action code, and integer progress updates.
 */
public interface CallBack {
    void onFailure(int action, Result result);

    void onProgress(int progress);

    void onSuccess(int action, Result result);
}
