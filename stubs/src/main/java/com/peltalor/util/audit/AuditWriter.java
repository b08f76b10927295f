/* Stand-in for the maker's com.peltalor.util library (absent from this source): appends time-stamped UTF-8 lines to the encrypted audit file (*.audit) of this session, in the log directory. */
package com.peltalor.util.audit;

import com.peltalor.util.crypto.EncryptOutputStream;
import com.peltalor.util.logging.LoggingUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public final class AuditWriter {

    private static final Logger logger = Logger.getLogger(AuditWriter.class);

    public static final String EXTENSION = ".audit";

    private static final String LINE_END = "\n";

    private static File currentFile;
    private static OutputStream out;
    private static final StringBuffer content = new StringBuffer();

    private AuditWriter() {
    }

    /** Appends a line, prefixed with the time, to the audit file (opened with the first line). */
    public static synchronized void push(String text) {
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + text;
        try {
            if (out == null) {
                open();
            }
            out.write((line + LINE_END).getBytes("UTF-8"));
            out.flush();
            content.append(line).append(LINE_END);
        } catch (IOException e) {
            logger.error("Cannot write the audit file " + currentFile, e);
        }
    }

    /** Closes the audit file; a later push starts a new one. */
    public static synchronized void closeEncryptOutputStream() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                logger.error("Cannot close the audit file " + currentFile, e);
            }
            out = null;
        }
    }

    /** Whether the file is the one this session writes (or last wrote). */
    public static synchronized boolean isLatestAuditOutputFile(File file) {
        if (file == null || currentFile == null) {
            return false;
        }
        try {
            return file.getCanonicalFile().equals(currentFile.getCanonicalFile());
        } catch (IOException e) {
            return file.getAbsoluteFile().equals(currentFile.getAbsoluteFile());
        }
    }

    /** The text of this session's audit file. */
    public static synchronized String getLatestAuditContent() {
        return content.toString();
    }

    private static void open() throws IOException {
        File dir = new File(LoggingUtils.getInstance().getLogDir());
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File file = new File(dir, stamp + EXTENSION);
        for (int i = 2; file.exists(); i++) {
            file = new File(dir, stamp + "_" + i + EXTENSION);
        }
        out = new EncryptOutputStream(new FileOutputStream(file));
        currentFile = file;
        content.setLength(0);
        logger.info("Audit file " + file);
    }
}
