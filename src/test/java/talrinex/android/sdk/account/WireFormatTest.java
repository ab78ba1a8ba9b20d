/*
 * Checks the wire format through the SDK's own classes. A SignedRequest body must be params=
 * followed by Base64 of encrypted, URL-encoded pairs, then &appid=, and must carry a sign over the
 * other pairs. JsonResponseParser must turn a Base64, encrypted reply into an Account using the
 * app keys. decodeBody reverses the request side. The reply test builds its input with
 * AccountUtils.encrypt, so both directions use the same CoreUtils.toKeyBytes keys.
 */
package talrinex.android.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.util.Base64;

import com.z.core.CoreUtils;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.HashMap;

import talrinex.android.sdk.SdkConfig;

/**
 * The signed and encrypted request body and the encrypted reply, through the SDK's own classes.
 */
@RunWith(RobolectricTestRunner.class)
public class WireFormatTest {
	/**
	 * Fixed app id and key. Both feed CoreUtils.toKeyBytes for the cipher, and the key also signs.
	 */
	static final String APP_ID = "20001";
	static final String APP_KEY = "k9f3a7c2";

	private static HashMap<String, String> decodeBody(String body) throws Exception {
		assertTrue(body.startsWith("params="));
		// lastIndexOf finds the appid suffix. Both params= and &appid= are 7 characters long, so
		// the two substrings cut them off.
		int at = body.lastIndexOf("&appid=");
		assertEquals(APP_ID, body.substring(at + 7));
		byte[] plain = AccountUtils.decryptAes(Base64.decode(body.substring(7, at), Base64.DEFAULT),
				CoreUtils.toKeyBytes(APP_ID), CoreUtils.toKeyBytes(APP_KEY));
		HashMap<String, String> map = new HashMap<String, String>();
		// trim drops leading and trailing characters up to U+0020, zero bytes included, before
		// splitting. An & inside a value is URL-encoded in the plain text, so splitting on & is
		// exact, as the value a b&c shows.
		for (String pair : new String(plain, "UTF-8").trim().split("&")) {
			int eq = pair.indexOf('=');
			map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}

	@Test
	public void signedRequestIsSignedThenEncrypted() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		SdkConfig config = new SdkConfig(RuntimeEnvironment.getApplication(), APP_ID, APP_KEY);
		HashMap<String, String> params = new HashMap<String, String>();
		// A space and an & in the value check that encoding survives the round trip.
		params.put(RequestParams.KEY_USER, "a b&c");
		params.put(RequestParams.KEY_Z, "1");
		SignedRequest request = new SignedRequest("/x", params, config);

		HashMap<String, String> sent = decodeBody(EntityUtils.toString(request.getEntity()));
		assertEquals("a b&c", sent.get(RequestParams.KEY_USER));
		assertEquals(APP_ID, sent.get("appid"));
		// KEY_Z set to 1 makes the request send neither a token nor the z pair itself.
		assertFalse("z asks for no token", sent.containsKey("token") || sent.containsKey(RequestParams.KEY_Z));
		// The sign is taken out first because it is computed over every other sent pair, appid
		// included; its encoded form is 32 characters.
		String sign = sent.remove("sign");
		assertEquals(CoreUtils.encodeBytes(SignedRequest.signParams(sent, APP_KEY)), sign);
		assertEquals(32, sign.length());
	}

	@Test
	public void encryptedReplyBecomesTheResult() throws Exception {
		JSONObject json = new JSONObject().put("code", 1).put("msg", "").put("result", new JSONObject()
				.put("token", "t0k").put("username", "player01").put("accounttype", 1).put("userid", 10001L));
		byte[] reply = Base64.encode(AccountUtils.encrypt(json.toString().getBytes("UTF-8"),
				CoreUtils.toKeyBytes(APP_ID), CoreUtils.toKeyBytes(APP_KEY)), Base64.DEFAULT);
		JsonResponseParser parser = new JsonResponseParser(null, Account.class);
		parser.setKeys(APP_ID, APP_KEY);

		// The Base64 text of the encrypted JSON becomes an Account, whose session holds the token
		// after CoreUtils.encode, not the raw t0k.
		Account account = (Account) parser.parseResponse(ByteBuffer.wrap(reply), "UTF-8", 2);
		assertTrue(account.isSuccess());
		assertEquals(10001L, account.getUserId());
		assertEquals("player01", account.getName());
		assertEquals(CoreUtils.encode("t0k".getBytes()), account.getSession());

		// a reply not encrypted with the app's keys is no result
		Object plain = parser.parseResponse(ByteBuffer.wrap(json.toString().getBytes("UTF-8")), "UTF-8", 2);
		// Plain JSON still yields a Result, but one that reports no success.
		assertFalse(((Result) plain).isSuccess());
	}
}
