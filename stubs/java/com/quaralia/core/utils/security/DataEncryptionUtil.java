// Stand-in for the platform framework's DataEncryptionUtil: an MD5 digest, and a reversible AES
// encryption keyed by the setting encryption.key.
package com.quaralia.core.utils.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DataEncryptionUtil
{
    /**
     * Marks a text as encrypted by the reversible instance.
     */
    public static final String ENCRYPTED_PREFIX = "{AES}";

    private final String algorithm;

    private DataEncryptionUtil(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * Only the "Digest" type is available here; algorithm names the MessageDigest, such as MD5.
     */
    public static DataEncryptionUtil getInstance(String type, String key, String iv, String algorithm) {
        if (!"Digest".equals(type)) {
            throw new IllegalArgumentException("Unsupported encryption type " + type);
        }
        return new DataEncryptionUtil(algorithm);
    }

    public static DataEncryptionUtil getInstanceReversible() {
        return new DataEncryptionUtil("AES");
    }

    /**
     * A digest gives lowercase hex; AES gives Base64 behind ENCRYPTED_PREFIX.
     */
    public String encryption(String text, Boolean flag) {
        try {
            if ("AES".equals(algorithm)) {
                byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
                return ENCRYPTED_PREFIX + Base64.getEncoder().encodeToString(encrypted);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        }
        catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public boolean isUseEncrypt(String text) {
        return text != null && text.startsWith(ENCRYPTED_PREFIX);
    }

    public String decryption(String text, Boolean flag) {
        try {
            byte[] encrypted = Base64.getDecoder().decode(text.substring(ENCRYPTED_PREFIX.length()));
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(encrypted), StandardCharsets.UTF_8);
        }
        catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        String key = System.getProperty("encryption.key", "development-only-key");
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"));
        return cipher;
    }
}
