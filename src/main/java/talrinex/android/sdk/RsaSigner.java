/*
 * Signs and verifies strings with RSA over SHA-1; keys and signatures travel as Base64 text
 * through Base642.
 */
package talrinex.android.sdk;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public final class RsaSigner {
  private static final String keyAlgorithm = "RSA";
  private static final String signatureAlgorithm = "SHA1WithRSA";
  private static final String charset = "UTF-8";

  /**
   * Decodes a Base64 PKCS#8 private key, signs the UTF-8 bytes of content and returns the
   * signature as Base64. Any failure, such as a malformed key, is printed and returns null.
   */
  public static String sign(String content, String privateKey) {
    try {
      PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base642.decode(privateKey));
      KeyFactory keyf = KeyFactory.getInstance("RSA");
      PrivateKey priKey = keyf.generatePrivate(priPKCS8);

      Signature signature = Signature.getInstance("SHA1WithRSA");

      signature.initSign(priKey);
      signature.update(content.getBytes("UTF-8"));

      byte[] signed = signature.sign();

      return Base642.encode(signed);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Checks a Base64 signature over the UTF-8 bytes of content against a Base64 X.509 public key.
   * Any exception, including bad Base64 or bad key data, returns false, the same as a mismatch.
   */
  private static boolean verify(String content, String sign, String publicKey) {
    try {
      KeyFactory keyFactory = KeyFactory.getInstance("RSA");
      byte[] encodedKey = Base642.decode(publicKey);
      PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

      java.security.Signature signature = java.security.Signature.getInstance("SHA1WithRSA");

      signature.initVerify(pubKey);
      signature.update(content.getBytes("utf-8"));

      boolean bverify = signature.verify(Base642.decode(sign));
      return bverify;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return false;
  }
}
