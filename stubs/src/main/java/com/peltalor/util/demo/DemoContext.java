/* Stand-in for the maker's com.peltalor.util library (absent from this source): the state of demo mode: its licence (always expired here), the demo user and the demo password check. */
package com.peltalor.util.demo;

import com.peltalor.util.config.Config;
import com.peltalor.util.license.PatsLicense;

import java.security.SecureRandom;

import org.apache.log4j.Logger;

public enum DemoContext {
    INSTANCE;

    private static final Logger logger = Logger.getLogger(DemoContext.class);

    private PatsLicense license;
    private String userName;

    /**
     * A secret made afresh in each run and never shown or stored: no password typed by a user
     * matches it, so the demo password never lifts the expired licence.
     */
    private final String demoPassword = newSecret();

    private static String newSecret() {
        byte[] bytes = new byte[24];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder("\u0000");
        for (int i = 0; i < bytes.length; i++) {
            sb.append(Integer.toHexString((bytes[i] & 0xff) | 0x100).substring(1));
        }
        return sb.toString();
    }

    /** Whether the application runs in demo mode (the "demo" launch property). */
    public boolean isDemo() {
        return Config.isDemo();
    }

    /** Sets up the demo licence (the built-in trial). */
    public synchronized void initialise() {
        license = PatsLicense.createTrialLicense();
        logger.info("Demo mode: " + license + (license.isExpired() ? " (expired)" : ""));
    }

    public synchronized PatsLicense getPatsLicense() {
        if (license == null) {
            initialise();
        }
        return license;
    }

    /** In demo mode, whether the licence has expired. */
    public boolean isExpired() {
        return isDemo() && getPatsLicense().isExpired();
    }

    /**
     * Tries a licence key typed by the user; the licence changes only for a key that carries the
     * maker's signature (none can here). Returns whether the licence is still expired.
     */
    public synchronized boolean validateLicense(String key) {
        PatsLicense keyed = PatsLicense.fromKey(key);
        if (keyed != null && !keyed.isExpired()) {
            license = keyed;
        } else {
            logger.warn("Licence key not accepted");
        }
        return isExpired();
    }

    public String getDemoPassword() {
        return demoPassword;
    }

    public synchronized void setUserName(String name) {
        userName = name;
    }

    public synchronized String getUserName() {
        return userName;
    }
}
