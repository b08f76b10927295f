/* Stand-in for the maker's com.peltalor.util library (absent from this source): the log directory (with a lock file so two running clients use different ones), log4j's file log there, and old log clean-up. */
package com.peltalor.util.logging;

import com.peltalor.util.config.Config;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * The log base directory is the "logs" folder of the application directory, or what the
 * {@value #LOG_DIR_PROPERTY} system property names. The first running client logs into the
 * day's folder (yyyy-MM-dd) below it; a client that finds its lock file held logs into
 * "instance2", "instance3", ... below that.
 * When log4j has no appender yet, a rolling file log {@value #APPLICATION_LOG} is set up in the
 * log directory (and warnings go to the console).
 */
public final class LoggingUtils {

    private static final Logger logger = Logger.getLogger(LoggingUtils.class);

    /** System property: the log base directory. */
    public static final String LOG_DIR_PROPERTY = "com.peltalor.util.logging.logDir";

    public static final String LOCK_FILE = "log.lck";
    public static final String APPLICATION_LOG = "application.log";

    private static final int MAX_INSTANCES = 20;
    private static final long DAY = 24L * 60L * 60L * 1000L;
    private static final String PATTERN = "%d{ISO8601} %-5p [%t] %c{1} - %m%n";

    private static LoggingUtils instance;

    private final File baseDir;
    private File logDir;
    private File lockFile;
    private RandomAccessFile lockAccess;
    private FileLock lock;

    private LoggingUtils() {
        String property = System.getProperty(LOG_DIR_PROPERTY);
        baseDir = (property != null && property.trim().length() > 0)
                ? new File(property.trim()) : new File(Config.getApplicationDirectory(), "logs");
        chooseLogDir();
        configureLog4j();
        Runtime.getRuntime().addShutdownHook(new Thread("Log lock release") {
            public void run() {
                releaseLockFile();
            }
        });
    }

    public static synchronized LoggingUtils getInstance() {
        if (instance == null) {
            instance = new LoggingUtils();
        }
        return instance;
    }

    public String getLogBaseDir() {
        return baseDir.getAbsolutePath();
    }

    /** The directory this client logs into. */
    public synchronized String getLogDir() {
        return logDir.getAbsolutePath();
    }

    /** The path of the named log file in the log directory. */
    public String getLogFilePath(String name) {
        return new File(getLogDir(), name).getAbsolutePath();
    }

    /** Deletes the files of the log directory last changed more than the given number of days ago. */
    public synchronized void removeOldLogs(int days) {
        File[] files = logDir.listFiles();
        if (files == null) {
            return;
        }
        long limit = System.currentTimeMillis() - days * DAY;
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            if (f.isFile() && !f.getName().equals(LOCK_FILE) && f.lastModified() < limit) {
                if (f.delete()) {
                    logger.info("Removed old log " + f);
                } else {
                    logger.warn("Cannot remove old log " + f);
                }
            }
        }
    }

    /** Frees the log directory for other clients. */
    public synchronized void releaseLockFile() {
        try {
            if (lock != null && lock.isValid()) {
                lock.release();
            }
            if (lockAccess != null) {
                lockAccess.close();
            }
        } catch (IOException e) {
            logger.warn("Cannot release log lock " + lockFile, e);
        }
        lock = null;
        lockAccess = null;
        if (lockFile != null && lockFile.exists() && !lockFile.delete()) {
            logger.warn("Cannot delete log lock " + lockFile);
        }
    }

    /** The first directory whose lock file this process can hold. */
    private void chooseLogDir() {
        // a folder a day (yyyy-MM-dd) below the base directory: the error report offers the days
        File day = new File(baseDir, new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        for (int i = 1; i <= MAX_INSTANCES; i++) {
            File dir = i == 1 ? day : new File(day, "instance" + i);
            if (tryLock(dir)) {
                logDir = dir;
                return;
            }
        }
        // every directory is held: log into the day's directory without a lock
        logDir = day;
        logDir.mkdirs();
    }

    private boolean tryLock(File dir) {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        File file = new File(dir, LOCK_FILE);
        RandomAccessFile access = null;
        try {
            access = new RandomAccessFile(file, "rw");
            FileLock l = access.getChannel().tryLock();
            if (l == null) {
                access.close();
                return false;
            }
            access.setLength(0);
            access.writeBytes(java.lang.management.ManagementFactory.getRuntimeMXBean().getName());
            lockAccess = access;
            lock = l;
            lockFile = file;
            return true;
        } catch (OverlappingFileLockException e) {
            closeQuietly(access);
            return false;
        } catch (IOException e) {
            closeQuietly(access);
            return false;
        }
    }

    private static void closeQuietly(RandomAccessFile access) {
        if (access != null) {
            try {
                access.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    private void configureLog4j() {
        Logger root = Logger.getRootLogger();
        if (root.getAllAppenders().hasMoreElements()) {
            return;
        }
        try {
            RollingFileAppender file = new RollingFileAppender(new PatternLayout(PATTERN),
                    new File(logDir, APPLICATION_LOG).getAbsolutePath(), true);
            file.setMaxFileSize("10MB");
            file.setMaxBackupIndex(5);
            root.addAppender(file);
        } catch (IOException e) {
            System.err.println("Cannot open the log file in " + logDir + ": " + e);
        }
        ConsoleAppender console = new ConsoleAppender(new PatternLayout(PATTERN), ConsoleAppender.SYSTEM_ERR);
        console.setThreshold(Level.WARN);
        root.addAppender(console);
        root.setLevel(Level.INFO);
    }
}
