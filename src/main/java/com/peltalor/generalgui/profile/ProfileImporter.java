/*
 * Restores a profile from either a bare preferences XML file or a zip produced by the exporter.
 * The file is validated first: it must be a regular file whose name ends in .zip or .xml, matched
 * case-sensitively, so "PROFILE.ZIP" is rejected. Zip entries are sorted by name: the settings
 * entry is imported into Preferences, matching additional files are copied into the config
 * directory, and everything else is ignored. Failures the importer raises itself pass through
 * unchanged; all others are wrapped with the file name.
 */
package com.peltalor.generalgui.profile;

import com.peltalor.util.IOStreams;
import com.peltalor.util.config.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class ProfileImporter {

    public void importProfile(File importFile) throws ImportFailedException {
        checkImportFileIsValid(importFile);
        String fileName = importFile.getName();
        try {
            // Validation has already guaranteed one of these suffixes, so exactly one branch runs.
            if (fileName.endsWith(".zip"))
                loadPreferencesFromZip(importFile);
            else if (fileName.endsWith(".xml"))
                loadPreferencesFromXmlStream(new FileInputStream(importFile));
        } catch (ImportFailedException e) {
            // Rethrown as is so specific messages, such as a zip lacking settings, are not wrapped
            // in the generic one.
            throw e;
        } catch (Exception e) {
            throw new ImportFailedException("Failed to read preferences from " + importFile, e);
        }
    }

    private void checkImportFileIsValid(File importFile) throws ImportFailedException {
        if (importFile == null || !importFile.isFile() || !hasValidImportFileExtension(importFile.getName())) {
            throw new ImportFailedException("Not a valid import file");
        }
    }

    private boolean hasValidImportFileExtension(String fileName) {
        return fileName.endsWith(ProfileManager.ZIP_EXTENSION) || fileName.endsWith(ProfileManager.XML_EXTENSION);
    }

    private void loadPreferencesFromZip(File file) throws IOException, InvalidPreferencesFormatException, ImportFailedException {
        ZipFile zipFile = new ZipFile(file);
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        boolean settingsLoaded = false;
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            if (entry.isDirectory()) {
                // skip
            } else if (entry.getName().equals(ProfileManager.USER_SETTINGS_FILE)) {
                // The settings XML is applied directly to the preference tree; the flag records
                // that at least one settings entry was seen.
                loadPreferencesFromXmlStream(zipFile.getInputStream(entry));
                settingsLoaded = true;
            } else if (ProfileManager.isAdditionalProfileFile(entry.getName())) {
                extractZipEntry(entry, zipFile);
            }
        }
        zipFile.close();
        // This check runs only after the whole zip has been walked, so additional files may
        // already be written to disk when it throws.
        if (!settingsLoaded)
            throw new ImportFailedException("Zip file did not contain any settings file");
    }

    private void loadPreferencesFromXmlStream(InputStream inStream) throws IOException, InvalidPreferencesFormatException {
        // The static import merges the XML into whichever preference nodes the active factory
        // provides.
        Preferences.importPreferences(inStream);
        // Flag the import to XMLPreferencesFactory when it is the active factory.
        if (System.getProperty("java.util.prefs.PreferencesFactory", "").equalsIgnoreCase("com.peltalor.util.config.XMLPreferencesFactory")) {
            System.setProperty("com.peltalor.util.config.XMLPreferencesFactory.importPreferences", "true");
        }
    }

    private void extractZipEntry(ZipEntry entry, ZipFile zipFile) throws IOException {
        String destinationDir = Config.getConfigDirectory().getAbsolutePath();
        // Only the bare file name is used so entries cannot escape the config directory
        String extractedFilePath = destinationDir + File.separator + new File(entry.getName()).getName();
        // For an entry named "sub/a.prism.xml" the target is the config directory plus
        // "a.prism.xml"; an existing file there is truncated and overwritten.
        InputStream inStream = zipFile.getInputStream(entry);
        OutputStream outStream = new FileOutputStream(extractedFilePath);
        IOStreams.copyFromInputStreamToOutputStream(inStream, outStream);
        inStream.close();
        outStream.close();
    }
}
