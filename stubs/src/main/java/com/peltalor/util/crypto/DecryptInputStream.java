/* Stand-in for the maker's com.peltalor.util library (absent from this source): reads back, decrypted, what EncryptOutputStream wrote (an audit file). */
package com.peltalor.util.crypto;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * A record cut short (a client that stopped while writing) ends the stream; a stream that is not
 * an encrypted audit stream, or a record that does not decrypt, is an IOException.
 */
public class DecryptInputStream extends FilterInputStream {

    private final DataInputStream data;
    private byte[] plain = new byte[0];
    private int pos;
    private boolean headerRead;
    private boolean eof;

    public DecryptInputStream(InputStream in) {
        super(in);
        data = new DataInputStream(in);
    }

    public int read() throws IOException {
        if (!fill()) {
            return -1;
        }
        return plain[pos++] & 0xff;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (!fill()) {
            return -1;
        }
        int n = Math.min(len, plain.length - pos);
        System.arraycopy(plain, pos, b, off, n);
        pos += n;
        return n;
    }

    public int available() throws IOException {
        return plain.length - pos;
    }

    public long skip(long n) throws IOException {
        long skipped = 0;
        while (skipped < n && fill()) {
            int step = (int) Math.min(n - skipped, plain.length - pos);
            pos += step;
            skipped += step;
        }
        return skipped;
    }

    public boolean markSupported() {
        return false;
    }

    /** Makes sure unread plain text is at hand; false at the end of the stream. */
    private boolean fill() throws IOException {
        while (pos >= plain.length) {
            if (eof || !nextRecord()) {
                eof = true;
                return false;
            }
        }
        return true;
    }

    private boolean nextRecord() throws IOException {
        try {
            if (!headerRead) {
                byte[] magic = new byte[AuditKey.MAGIC.length];
                data.readFully(magic);
                for (int i = 0; i < magic.length; i++) {
                    if (magic[i] != AuditKey.MAGIC[i]) {
                        throw new IOException("Not an encrypted audit stream");
                    }
                }
                headerRead = true;
            }
            int length = data.readInt();
            if (length <= 0 || length > AuditKey.MAX_RECORD) {
                throw new IOException("Damaged audit record (length " + length + ")");
            }
            byte[] iv = new byte[AuditKey.IV_LENGTH];
            data.readFully(iv);
            byte[] sealed = new byte[length];
            data.readFully(sealed);
            try {
                plain = AuditKey.cipher(Cipher.DECRYPT_MODE, iv).doFinal(sealed);
            } catch (GeneralSecurityException e) {
                throw new IOException("Audit record does not decrypt: " + e.getMessage());
            }
            pos = 0;
            return true;
        } catch (EOFException e) {
            return false;
        }
    }
}
