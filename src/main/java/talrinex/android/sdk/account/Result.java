/*
 * Contract for parsed server replies: a code equal to CODE_SUCCESS (1) means success, with
 * message, JSON parsing and an attached object.
 */
package talrinex.android.sdk.account;

import org.json.JSONException;
import org.json.JSONObject;

public interface Result {
    int CODE_SUCCESS = 1;

    int getCode();

    String getMsg();

    boolean isSuccess();

    void parser(JSONObject json) throws JSONException;

    void setAttch(Object attch);
}
