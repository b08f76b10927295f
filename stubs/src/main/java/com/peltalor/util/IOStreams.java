/* Stand-in for the maker's com.peltalor.util library (absent from this source): stream copying helpers. */
package com.peltalor.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IOStreams {

    private static final int BUFFER_SIZE = 8192;

    private IOStreams() {
    }

    /** Copies everything the input holds to the output (neither is closed); returns the byte count. */
    public static long copyFromInputStreamToOutputStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long total = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            total += read;
        }
        out.flush();
        return total;
    }
}
