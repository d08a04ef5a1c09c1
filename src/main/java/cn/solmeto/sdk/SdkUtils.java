/*
 * Gives callers the two halves of a reply check: decryptRsa recovers the text inside a base64 RSA
 * signature with the embedded public key, and sha1 hashes text in the same hex form, so the two
 * can be compared. Both log and return "" on any failure instead of throwing.
 */
package cn.solmeto.sdk;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Checks of the score server's replies: the SHA-1 of the content and the signature, which the
 * server makes with its private RSA key and which is opened here with the public one.
 */
public class SdkUtils {
	// public half of the score server's key pair (the stand-in server keeps the private half in stubs/data/lmmob)
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDHUGCLQ+h3HFAXilL6c6C1GfzdH2qs5qyFweFNy0AirXW1Chn5HAJakWJIzi/2rnd2LU9KnkIKGSmHQtkTpkp9bKEB/4R4Bqtlx+stLWRZHZIV75oeEyCqyMs76rLRc7ptQ6xJ1o9ULfTQkNkwEMxtw/BjKWoGEunzx8WLZxW+zQIDAQAB";

	/** The text the base64 signature holds, or "" when it cannot be opened. */
	public static String decryptRsa(String sign) {
		try {
			// The key is rebuilt from its base64 X.509 form on every call.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			// Surrounding whitespace is trimmed off the signature before decoding, and the
			// recovered bytes are read as UTF-8.
			return new String(cipher.doFinal(Base64.decode(sign.trim(), Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			LogUtil.logException(e);
			return "";
		}
	}

	/** The SHA-1 of the text (UTF-8) in lower-case hex. */
	public static String sha1(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// OR with 0x100 forces three hex digits and substring(1) keeps the low two with a
				// leading zero: byte 0x0a becomes "10a" and then "0a".
				sb.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			LogUtil.logException(e);
			return "";
		}
	}
}
