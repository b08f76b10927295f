/* Stand-in for the maker's com.peltalor.util library (absent from this source): writes an encrypted stream that DecryptInputStream reads back; each flush seals what was written as one record. */
package com.peltalor.util.crypto;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;

public class EncryptOutputStream extends FilterOutputStream {

    private final DataOutputStream data;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private final SecureRandom random = new SecureRandom();
    private boolean headerWritten;
    private boolean closed;

    public EncryptOutputStream(OutputStream out) {
        super(out);
        data = new DataOutputStream(out);
    }

    public void write(int b) throws IOException {
        checkOpen();
        pending.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        checkOpen();
        pending.write(b, off, len);
    }

    /** Encrypts what was written since the last flush as one record and flushes it out. */
    public void flush() throws IOException {
        checkOpen();
        if (!headerWritten) {
            data.write(AuditKey.MAGIC);
            headerWritten = true;
        }
        if (pending.size() > 0) {
            byte[] iv = new byte[AuditKey.IV_LENGTH];
            random.nextBytes(iv);
            byte[] sealed;
            try {
                sealed = AuditKey.cipher(Cipher.ENCRYPT_MODE, iv).doFinal(pending.toByteArray());
            } catch (GeneralSecurityException e) {
                throw new IOException("Cannot encrypt: " + e);
            }
            pending.reset();
            data.writeInt(sealed.length);
            data.write(iv);
            data.write(sealed);
        }
        data.flush();
    }

    public void close() throws IOException {
        if (closed) {
            return;
        }
        try {
            flush();
        } finally {
            closed = true;
            out.close();
        }
    }

    private void checkOpen() throws IOException {
        if (closed) {
            throw new IOException("Stream closed");
        }
    }
}
