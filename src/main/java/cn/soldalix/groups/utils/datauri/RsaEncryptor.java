/*
 * Encrypts text with a built-in RSA public key using PKCS#1 v1.5 padding and returns the
 * ciphertext as Base64 without line breaks.
 */
package cn.soldalix.groups.utils.datauri;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaEncryptor {
    private static String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC177OEqNv2L8BsKGJapQrLUo+Jubw3nB+N1EYBWyiHmPExMkie3R8m+5vf7dIgt2it22/1zfXQpkTc1Khst4tkUxcqPE5WlBlg07w5gCxA0w+ykWzGps+Hd9r470LJ3V8Pj7CJq14T0pKeNqmEdbydL5EWr+r3fnAg90jN/9qrEwIDAQAB";

    public static String encrypt(String rawText) throws Exception {
        // The key is parsed from its Base64 X.509 form on every call; nothing is cached.
        byte[] decoded = Base64.decode(PUBLIC_KEY.getBytes("UTF-8"), Base64.NO_WRAP);

        RSAPublicKey pubKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decoded));

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        // Only one RSA block is produced, so the UTF-8 bytes must fit within the key size minus 11
        // padding bytes, or doFinal throws.
        return Base64.encodeToString(cipher.doFinal(rawText.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
