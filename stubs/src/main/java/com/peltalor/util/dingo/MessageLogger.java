/* Stand-in for the maker's com.peltalor.util library (absent from this source): writes records (header + message) to a dingo log such as PTA.log, and reads them back for replay; keeps the on/off level and the size limit of the named logs. */
package com.peltalor.util.dingo;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

/**
 * Record format (UTF-8): a header line "sequence TAB yyyy-MM-dd HH:mm:ss.SSS TAB tag TAB
 * length", then length bytes of message, then a line end. The message of a ProMark item is its
 * type, a SOH (0x01) and its fields.
 * <p>
 * Each logger has a name ("promark", "stas", "japi", "priceFeed"); a log whose level is 0 writes
 * nothing, and a log stops writing (isLimitReached) once it reaches the maximum size in
 * kilobytes (0 for no limit).
 */
public class MessageLogger {

    private static final Logger logger = Logger.getLogger(MessageLogger.class);

    public enum LogMessageTag {
        SYSTEM, INFO, USER, SENT, RECEIVED, PRICE, ERROR
    }

    /** Default maximum size of a log in kilobytes. */
    public static final int DEFAULT_MAX_LOG_SIZE = 500;

    private static final String MAX_SIZE_KEY = "maxLogSizeKB";
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String CHARSET = "UTF-8";

    private static final Map<String, LogLevel> logs = Collections.synchronizedMap(new LinkedHashMap<String, LogLevel>());
    private static final Map<String, MessageLogger> loggers = Collections.synchronizedMap(new LinkedHashMap<String, MessageLogger>());
    private static volatile int maxLogSize = DEFAULT_MAX_LOG_SIZE;

    private final String name;
    private final OutputStream out;
    private long written;
    private boolean limitReached;
    private boolean closed;

    /** A logger writing to the stream, known by its name to getLoggers(). */
    public MessageLogger(OutputStream out, String name) {
        this.out = out;
        this.name = name;
        loggers.put(name, this);
    }

    public String getName() {
        return name;
    }

    /** Whether the log of this name is on (it is unless its level is 0). */
    public boolean isEnabled() {
        LogLevel level = logs.get(name);
        return level == null || level.level > 0;
    }

    /**
     * Writes a record; the header's length is set to the message's length in bytes. Nothing is
     * written when the log is off, closed or full.
     */
    public synchronized void log(String message, DingoLogHeader header) throws IOException {
        if (closed || out == null || !isEnabled() || limitReached) {
            return;
        }
        byte[] body = (message == null ? "" : message).getBytes(CHARSET);
        header.setLen(body.length);
        byte[] head = formatHeader(header).getBytes(CHARSET);
        long size = head.length + body.length + 1;
        int max = maxLogSize;
        if (max > 0 && written + size > max * 1024L) {
            limitReached = true;
            logger.warn("Log " + name + " reached its limit of " + max + " KB; no more records are written");
            return;
        }
        out.write(head);
        out.write(body);
        out.write('\n');
        out.flush();
        written += size;
    }

    /** Kilobytes written so far. */
    public synchronized long getLogSize() {
        return (written + 1023) / 1024;
    }

    public synchronized boolean isLimitReached() {
        return limitReached;
    }

    public synchronized void close() {
        if (closed) {
            return;
        }
        closed = true;
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            logger.warn("Cannot close log " + name, e);
        }
    }

    private static String formatHeader(DingoLogHeader header) {
        return header.getSequence() + "\t" + new SimpleDateFormat(TIME_FORMAT).format(header.getTimeStamp())
                + "\t" + header.getTag() + "\t" + header.getLen() + "\n";
    }

    /**
     * Reads the next record: returns its header and puts its message into the buffer from the
     * offset (a longer message is cut to the buffer, and the header's length with it). Throws
     * EOFException at the end of the log.
     */
    public static DingoLogHeader read(byte[] buffer, int offset, InputStream in) throws IOException {
        String line;
        do {
            line = readLine(in);
            if (line == null) {
                throw new EOFException("End of log");
            }
        } while (line.trim().length() == 0);
        String[] fields = line.split("\t");
        if (fields.length < 4) {
            throw new IOException("Not a log record header: " + line);
        }
        long sequence;
        int len;
        Date time;
        LogMessageTag tag;
        try {
            sequence = Long.parseLong(fields[0].trim());
            time = new SimpleDateFormat(TIME_FORMAT).parse(fields[1].trim());
            tag = LogMessageTag.valueOf(fields[2].trim());
            len = Integer.parseInt(fields[3].trim());
        } catch (NumberFormatException e) {
            throw new IOException("Bad log record header: " + line);
        } catch (ParseException e) {
            throw new IOException("Bad time in log record header: " + line);
        } catch (IllegalArgumentException e) {
            throw new IOException("Bad tag in log record header: " + line);
        }
        int room = Math.max(0, buffer.length - offset);
        int keep = Math.min(len, room);
        readFully(in, buffer, offset, keep);
        skipFully(in, len - keep);
        int end = in.read();
        if (end != '\n' && end != -1) {
            throw new IOException("Log record of sequence " + sequence + " is longer than its header says");
        }
        return new DingoLogHeader(sequence, keep, time, tag);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            line.write(b);
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return line.toString(CHARSET);
    }

    private static void readFully(InputStream in, byte[] buffer, int offset, int len) throws IOException {
        int done = 0;
        while (done < len) {
            int n = in.read(buffer, offset + done, len - done);
            if (n < 0) {
                throw new EOFException("Log record cut short");
            }
            done += n;
        }
    }

    private static void skipFully(InputStream in, int len) throws IOException {
        for (int i = 0; i < len; i++) {
            if (in.read() < 0) {
                throw new EOFException("Log record cut short");
            }
        }
    }

    // ---- the named logs

    /** The levels of the named logs (the settings screen edits this map). */
    public static Map<String, LogLevel> getLogs() {
        return logs;
    }

    /** The loggers made so far, by name. */
    public static Map<String, MessageLogger> getLoggers() {
        return loggers;
    }

    /** Maximum size of a log in kilobytes; 0 for no limit. */
    public static void setMaxLogSize(int kilobytes) {
        maxLogSize = Math.max(0, kilobytes);
    }

    public static int getMaxLogSize() {
        return maxLogSize;
    }

    /** Reads the log levels (one int per log name) and the size limit from the node. */
    public static void loadLoggers(Preferences node) throws BackingStoreException {
        String[] keys = node.keys();
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(MAX_SIZE_KEY)) {
                setMaxLogSize(node.getInt(MAX_SIZE_KEY, DEFAULT_MAX_LOG_SIZE));
            } else {
                logs.put(keys[i], new LogLevel(keys[i], node.getInt(keys[i], 1)));
            }
        }
    }

    /** Writes the log levels and the size limit to the node. */
    public static void saveLoggers(Preferences node) throws BackingStoreException {
        List<LogLevel> levels;
        synchronized (logs) {
            levels = new ArrayList<LogLevel>(logs.values());
        }
        for (LogLevel level : levels) {
            node.putInt(level.id, level.level);
        }
        node.putInt(MAX_SIZE_KEY, maxLogSize);
        node.flush();
    }

    /** Closes every logger. */
    public static void closeLogs() {
        List<MessageLogger> all;
        synchronized (loggers) {
            all = new ArrayList<MessageLogger>(loggers.values());
        }
        for (MessageLogger l : all) {
            l.close();
        }
    }
}
