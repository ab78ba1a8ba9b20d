/*
 * Turns an HTTP response body held in a ByteBuffer into a Result object with Gson, optionally
 * decrypting it first, and passes progress and success on to a CallBack. The target is either a
 * Result class or a generic Type, depending on the constructor used, and parseResponse uses
 * resultClass whenever it is set. Calling setKeys switches parseResponse to the AES path: the body
 * is Base64-decoded when possible, decrypted, then parsed. An attachment given at construction
 * goes to the next parsed result and is then cleared, so later responses on the same parser carry
 * none.
 */
package talrinex.android.sdk.model;

import android.util.Base64;
import android.util.Log;

import com.google.mgson.Gson;
import com.z.core.CoreUtils;

import talrinex.android.sdk.Config;
import talrinex.android.sdk.account.AccountUtils;
import talrinex.android.sdk.account.CallBack;
import talrinex.android.sdk.account.FailureResult;
import talrinex.android.sdk.account.HttpRequestTask;
import talrinex.android.sdk.account.Result;
import talrinex.android.sdk.account.ResponseParser;
import talrinex.android.sdk.pay.JsonResult;

import java.lang.reflect.Type;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public final class GsonResponseParser  implements ResponseParser {
    
	private static final String TAG = "GsonParser";
	

    private CallBack callBack;
    private Class<? extends Result> resultClass;
    private Object attachment;
    private Type resultType;
    
    /**
     * Decryption happens only when key and iv are both non-null; with either one missing,
     * responses are read as plain text.
     */
    private byte[] key;
    private byte[] iv;

    protected GsonResponseParser() {
    }

    public GsonResponseParser(CallBack callBack, Class<? extends Result> resultClass, Object attch) {
    	
        this.callBack = callBack;
        this.resultClass = resultClass;
        this.attachment = attch;
        
    }


	private GsonResponseParser(CallBack callBack) {
        this.callBack = callBack;
        // This constructor fixes the target class to JsonResult.
        this.resultClass = JsonResult.class;
    }

    private GsonResponseParser(CallBack callBack, Class<? extends Result> clazz) {
        this(callBack, clazz, null);
    }

    public GsonResponseParser(CallBack callBack, Type resultType, Object attch) {
		this.resultType = resultType;
	    this.callBack = callBack;
	    this.attachment = attch;
	}

	private GsonResponseParser(CallBack callBack, Type resultType) {
		this(callBack, resultType, null);
	}

	@SuppressWarnings("unused")
	private static String getFirstString(JSONObject jobj, String... keys) throws JSONException {
        // A single key is used directly; with several keys the loop runs from the end, so the last
        // key present in the object wins. For example, keys ("a","b") with both present read "b".
        // A missing key, or a value whose text is "null" in any case, gives an empty string.
        String key = null;
        String result = "";
        if (keys != null) {
            if (keys.length == 1) {
                key = keys[0];
            } else {
                for (int i = keys.length - 1; i >= 0; --i) {
                    if (jobj.has(keys[i])) {
                        key = keys[i];
                        break;
                    }
                }
            }
        }
        if (key != null && jobj.has(key)) {
            result = jobj.getString(key);
            if (result != null && "null".equals(result.toLowerCase())) {
                result = "";
            }
        }
        return result;
    }

    private void setCallBack(CallBack callBack2) {
        this.callBack = callBack2;
    }

    @Override
    public Object getResult() {
        return null;
    }

    @Override
	public Object parseResponse(ByteBuffer length,String charset, int requestCode) {
		
        // A buffer still being written has its position at the end of the data; after flip the
        // position is 0, so the limit marks the end instead.
        int size = length.position();
        if (size == 0) {
            size = length.limit();
        }
    	    	
    	String data = null;
		try {
			 if(key != null && iv != null) {
				  
				 byte[] encryptData;
				 
				 try {
					
					// Base64 decoding is tried first; if it throws, the raw bytes are decrypted as
					// they are.
					encryptData = Base64.decode(length.array(), 0, size, Base64.DEFAULT);
					
					 
				 } catch(Exception e) {
					
					 encryptData = new byte[size];
					 System.arraycopy(length.array(), 0, encryptData, 0, size);
					 
				 }
			     
				 byte[] decryptData = AccountUtils.decryptAes(encryptData,key, iv);
				 
				 // Decodes with the platform default charset, not the charset argument; trim drops
				 // leading and trailing characters at or below space, including zero bytes.
				 data = new String(decryptData).trim();
	 
			}else {
				
				 // Without keys, the bytes are decoded with the charset the caller passes.
				 data = new String(length.array(), 0, size, charset);
			}
			}catch(Exception e) {
				 e.printStackTrace();
			} 
        
        Result result = null;
        try {
        	
        	if(HttpRequestTask.DEBUG_LOG == true) Log.i(TAG, "response data " + attachment + "------------" + data);
        	if (data == null) {
        		// Throwing here sends a missing body into the catch below, so the caller gets a
        		// FailureResult instead of null.
        		throw new IllegalStateException("response data unavailable");
        	}
             
        	
            Gson gson = new Gson();
            // resultClass is null only when a Type constructor was used.
            if(resultClass != null) {
            	
            	result = gson.fromJson(data, resultClass);
            }else {
            	 result = gson.fromJson(data, resultType);
            }
       
            
            
            if(this.attachment != null){
            	
            	result.setAttch(attachment);
            	
            	// Cleared after use so the attachment goes to one result only.
            	attachment = null;
            }
   
         
            if (callBack != null) {
                callBack.onFailure(requestCode, result);
            }
        } catch (Exception e) {
            if (Log.isLoggable(Config.getLogTag(), Log.DEBUG)) {
                Log.d(Config.getLogTag(), String.valueOf(e.getMessage()));
            }
            // Any error from Gson, the attachment step or the callback ends here, and the caller
            // receives a FailureResult built from the decoded text, which may be null.
            result = new FailureResult(data);
        }
        return result;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onFailure(int progress) {
        // The int received here is forwarded to the callback's onProgress.
        if (callBack != null) {
            callBack.onProgress(progress);
        }
    }


    @Override
    public boolean isJsonResponse() {
        return true;
    }

    @Override
    public void onSuccess(Object result, int requestCode) {
        if (callBack != null) {
            // The object from parseResponse is cast to Result, so it must be a Result or null.
            callBack.onSuccess(requestCode, (Result) result);
        }
    }


	public void setKeys(String key, String iv) {
		// Turns both strings into raw key and IV bytes; this must happen before parseResponse for
		// decryption to apply.
		this.key = CoreUtils.toBytes(key);
		this.iv = CoreUtils.toBytes(iv);
	}
	
	

}
