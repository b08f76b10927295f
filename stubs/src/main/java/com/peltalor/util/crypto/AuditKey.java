/* Stand-in for the maker's com.peltalor.util library (absent from this source): the AES key and record format shared by EncryptOutputStream and DecryptInputStream. */
package com.peltalor.util.crypto;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A stream starts with the magic bytes "PAUD" and a version byte; then come records, each an
 * int length n, a 16-byte IV and n bytes of AES/CBC/PKCS5 cipher text.
 */
final class AuditKey {

    static final byte[] MAGIC = { 'P', 'A', 'U', 'D', 1 };
    static final int IV_LENGTH = 16;
    static final int MAX_RECORD = 16 * 1024 * 1024;

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final char[] PASSPHRASE = "com.peltalor.util.audit: audit trail of the trading client".toCharArray();
    private static final byte[] SALT = "peltalor-audit-salt".getBytes(Charset.forName("US-ASCII"));
    private static final int ITERATIONS = 10000;

    private static SecretKey key;

    private AuditKey() {
    }

    static synchronized SecretKey getKey() throws IOException {
        if (key == null) {
            try {
                SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
                byte[] bytes = factory.generateSecret(new PBEKeySpec(PASSPHRASE, SALT, ITERATIONS, 128)).getEncoded();
                key = new SecretKeySpec(bytes, "AES");
            } catch (GeneralSecurityException e) {
                throw new IOException("Cannot make the audit key: " + e);
            }
        }
        return key;
    }

    static Cipher cipher(int mode, byte[] iv) throws IOException {
        try {
            Cipher c = Cipher.getInstance(TRANSFORMATION);
            c.init(mode, getKey(), new IvParameterSpec(iv));
            return c;
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot set up the audit cipher: " + e);
        }
    }
}
