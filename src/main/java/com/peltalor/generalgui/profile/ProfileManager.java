/*
 * Static entry point that forwards imports and exports to one shared importer and exporter, and
 * holds the file-name rules both of them use.
 */
package com.peltalor.generalgui.profile;

import java.io.File;

public class ProfileManager {

    static final String ZIP_EXTENSION = ".zip";
    static final String XML_EXTENSION = ".xml";

    /**
     * Matched as name suffixes, so both "prism.xml" and "user.prism.xml" qualify.
     */
    static final String PRISM_EXTENSION = "prism.xml";
    static final String BESTX_EXTENSION = "bestx.xml";

    public static final String USER_SETTINGS_FILE = "PM-settings.xml";
    public static final String DEFAULT_EXPORT_FILENAME = "profile.zip";
    public static final String EXPORT_EXTENSION = ZIP_EXTENSION;
    private static ProfileImporter importer = new ProfileImporter();
    private static ProfileExporter exporter = new ProfileExporter();

    public static void importProfile(File importFile) throws ImportFailedException {
        importer.importProfile(importFile);
    }

    public static void exportProfile(File exportFile) throws ExportFailedException {
        exporter.exportProfile(exportFile);
    }

    /**
     * The exporter uses this test to pick files and the importer uses it to pick zip entries to
     * extract.
     */
    static boolean isAdditionalProfileFile(String fileName) {
        return fileName.endsWith(PRISM_EXTENSION) || fileName.endsWith(BESTX_EXTENSION);
    }
}
