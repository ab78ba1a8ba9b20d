/*
 * Base for server replies of the form {"code":..., "msg":...}, with both fields filled by Gson;
 * isSuccess treats code 1 as success. parser is final and empty and setAttch does nothing, so
 * subclasses receive their data only through Gson field mapping.
 */
package talrinex.android.sdk.model;

import com.google.mgson.annotations.SerializedName;

import talrinex.android.sdk.account.Result;

import org.json.JSONObject;

/**
 * 返回结果基类
 * 
 */
public class BaseResult implements Result {
	
	@SerializedName("code")
	private int code;
	@SerializedName("msg")
	private String msg;

    protected static final int SUCCESS_CODE = 1;
	@Override
	public boolean isSuccess() {
		return code == SUCCESS_CODE;
	}

	/**
	 * @return 返回消息
	 */
	@Override
	public String getMsg() {
		return msg;
	}

	@Override
	public int getCode() {
		return code;
	}


	@Override
	public final void parser(JSONObject jobj) {
	}
	@Override
	public  void setAttch(Object attch) {

	}
	

}
