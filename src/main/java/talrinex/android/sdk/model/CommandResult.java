/*
 * Generic command reply that Gson fills with a command number, a return code and a typed data
 * payload; getCode exposes rtn, and the other Result methods return fixed values without reading
 * any field.
 */
package talrinex.android.sdk.model;

import com.google.mgson.annotations.SerializedName;

import talrinex.android.sdk.account.Result;

import org.json.JSONObject;

public final class CommandResult<T> implements Result {

	@SerializedName("cmd")
	public int cmd;
	@SerializedName("rtn")
	public int rtn;
	@SerializedName("data")
	public T data;

	public Object attachment;

	@Override
	public int getCode() {
		return rtn;
	}

	@Override
	public String getMsg() {
		return null;
	}

	@Override
	public void parser(JSONObject jobj) {
	}

	@Override
	public boolean isSuccess() {
		return false;
	}

	@Override
	public void setAttch(Object attch) {
	}
}
