/*
 * Stand-in for kd.tsc.tsrbs.common.utils.EncryptionDecryptUtil of tsrbs: encrypts a value for links
 * (tokens, phone numbers, ids in URLs): AES/ECB/PKCS5Padding with a fixed key kept in this class, the
 * result in URL-safe Base64 without padding. Reversible with the same key.
 */
package kd.tsc.tsrbs.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptionDecryptUtil {

    private static final byte[] KEY = "tsrbs-stand-in-k".getBytes(StandardCharsets.UTF_8);

    private EncryptionDecryptUtil() {
    }

    /** The encrypted text of a value's string form; null for null. */
    public static String getEncryptStr(Object value) {
        if (value == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            byte[] bytes = cipher.doFinal(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
