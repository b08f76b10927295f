/*
 * Packs the user's preference settings and selected configuration files into one zip archive.
 * exportProfile opens a deflate-compressed stream on the target file, writes the settings entry
 * first, then adds each matching file from the config directory, and closes the archive. The
 * settings XML is built fully in memory before it is written. Any exception on the way is wrapped
 * in an ExportFailedException naming the target file.
 */
package com.peltalor.generalgui.profile;

import com.peltalor.util.IOStreams;
import com.peltalor.util.config.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class ProfileExporter {

    public void exportProfile(File exportFile) throws ExportFailedException {
        try {
            ZipOutputStream zipStream = createZipOutputStream(exportFile);
            addSettingsFileToZipStream(zipStream);
            addAdditionalFilesToZipStream(zipStream);
            zipStream.close();
        } catch (Exception e) {
            throw new ExportFailedException("Failed to write preferences to " + exportFile, e);
        }
    }

    private ZipOutputStream createZipOutputStream(File file) throws FileNotFoundException {
        ZipOutputStream zipStream = new ZipOutputStream(new FileOutputStream(file));
        // Best compression trades speed for size; every entry added later inherits this level and
        // the deflate method.
        zipStream.setLevel(Deflater.BEST_COMPRESSION);
        zipStream.setMethod(ZipOutputStream.DEFLATED);
        return zipStream;
    }

    private void addSettingsFileToZipStream(ZipOutputStream zipStream) throws IOException, BackingStoreException {
        // The preferences export writes to an output stream, so buffering it as bytes lets it
        // reuse the same input-to-zip copy path as ordinary files.
        byte[] settingsXmlBytes = writeSettingsXmlToByteArray();
        ByteArrayInputStream inStream = new ByteArrayInputStream(settingsXmlBytes);
        copyToZipStream(ProfileManager.USER_SETTINGS_FILE, inStream, zipStream);
    }

    private void copyToZipStream(String entryName, InputStream inStream, ZipOutputStream zipStream) throws IOException {
        ZipEntry entry = new ZipEntry(entryName);
        // Each entry must be opened before its bytes are copied and closed afterwards, so the next
        // putNextEntry starts a fresh entry.
        zipStream.putNextEntry(entry);
        IOStreams.copyFromInputStreamToOutputStream(inStream, zipStream);
        zipStream.closeEntry();

    }

    private byte[] writeSettingsXmlToByteArray() throws IOException, BackingStoreException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        Preferences userNode = Config.getUserNode();
        // Syncing first makes the exported subtree match what the backing store holds, including
        // pending changes.
        userNode.sync();

        userNode.exportSubtree(byteStream);
        return byteStream.toByteArray();
    }

    private void addAdditionalFilesToZipStream(ZipOutputStream zipStream) throws IOException {
        File configDir = Config.getConfigDirectory();
        File[] configFiles = configDir.listFiles();
        // Entries are stored under the bare file name, so the archive stays flat and the importer
        // can write them straight back into the config directory.
        for (File nextFile : configFiles) {
            if (shouldBeAddedToZip(nextFile)) {
                FileInputStream inStream = new FileInputStream(nextFile);
                copyToZipStream(nextFile.getName(), inStream, zipStream);
                inStream.close();
            }
        }
    }

    private boolean shouldBeAddedToZip(File file) {
        // isFile excludes subdirectories even when their names carry a profile suffix.
        return file.isFile() && ProfileManager.isAdditionalProfileFile(file.getName());
    }
}
