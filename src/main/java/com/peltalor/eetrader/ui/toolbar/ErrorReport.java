/*
 * Builds an error-report zip that bundles log files, an optional settings.xml and a generated text
 * description holding the user's contact details and problem text. saveReport calls createZip,
 * which gathers log files through zipDirectory and populateFilesList, then writes the description
 * to a temporary file, copies it into the archive and deletes it. Contact fields are persisted
 * through the Preferences node by saveState and loadState, while tradingTool and descriptionText
 * are per-report and reset by clear. logFolders, localCopyLocation and descriptionText must be set
 * before saveReport is called.
 */
package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.util.PreferenceConfigurable;
import com.peltalor.util.SystemPropertyReader;
import com.peltalor.util.logging.LoggingUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class ErrorReport implements PreferenceConfigurable
{

   /**
    * Preference keys under which saveState stores the contact details and loadState reads them
    * back.
    */
   private static final String ERR_USERNAME = "username";
   private static final String ERR_COMPANY = "companyName";
   private static final String ERR_PHONENUMBER = "telno";
   private static final String ERR_EMAIL = "email";
   private static final String ERR_LOCAL_COPY_LOCATION = "localCopyLocation";

   private static final Set<String> ignoreFileTypes = new HashSet<String>()
   {
      {
         add(".lock");
      }
   };

   public String userName;
   public String companyName;
   public String phoneNumber;
   public String email;
   public String callNumber;
   public String tradingTool;
   public String descriptionText;
   public String settings;
   /**
    * Folders whose files end up in the zip; populateFilesList walks each one recursively, so this
    * list must be non-null before a report is saved.
    */
   public List<File> logFolders;
   public String localCopyLocation;
   public boolean settingsIncluded = true;
   /**
    * Set by createZip to the name of the zip it last wrote.
    */
   public StringBuilder fileName;

   private static final String ERROR_REPORT_EMAIL_ADDRESS = "error-report-email";

   /**
    * Absolute file paths gathered by populateFilesList; zipDirectory replaces it with a fresh list
    * on each call.
    */
   private List<String> filesListInDir;

   @Override
   public void saveState(final Preferences node) throws BackingStoreException
   {
      // Null fields are skipped, so any value already stored under that key stays in the node.
      if (userName != null)
      {
         node.put(ERR_USERNAME, userName);
      }
      if (companyName != null)
      {
         node.put(ERR_COMPANY, companyName);
      }
      if (phoneNumber != null)
      {
         node.put(ERR_PHONENUMBER, phoneNumber);
      }
      if (email != null)
      {
         node.put(ERR_EMAIL, email);
      }
      if (localCopyLocation != null)
      {
         node.put(ERR_LOCAL_COPY_LOCATION, localCopyLocation);
      }
   }

   @Override
   public void loadState(final Preferences node) throws BackingStoreException
   {
      userName = node.get(ERR_USERNAME, null);
      companyName = node.get(ERR_COMPANY, null);
      phoneNumber = node.get(ERR_PHONENUMBER, null);
      // The email comes from a JNLP property, not from the node, so a value saved by saveState is
      // not read back here.
      email = SystemPropertyReader.getJNLPProperty(ERROR_REPORT_EMAIL_ADDRESS);
      localCopyLocation = node.get(ERR_LOCAL_COPY_LOCATION, null);
   }

   /**
    * Only the per-report text is reset; contact details stay for the next report.
    */
   public void clear()
   {
      tradingTool = null;
      descriptionText = null;
   }

   /**
    * Writes the archive in the order logs, settings.xml, description, and returns the zip's
    * absolute path.
    */
   private String createZip() throws IOException
   {
      fileName = createFileName();
      // Reports made on the same day share a name, so FileOutputStream truncates and replaces the
      // earlier zip.
      final File errorReportFile = new File(localCopyLocation, fileName.toString());

      ZipEntry entry;
      final FileOutputStream fos = new FileOutputStream(errorReportFile);
      final ZipOutputStream zip = new ZipOutputStream(fos);
      zip.setLevel(Deflater.BEST_COMPRESSION);
      zip.setMethod(ZipOutputStream.DEFLATED);

      // create zip entry for logs
      zipDirectory(new File(LoggingUtils.getInstance().getLogBaseDir()), zip, true);

      // Create zip entry for settings file
      File settingsFile = new File("settings.xml");
      // settings.xml is resolved against the working directory and is added only if it exists.
      if (settingsFile.exists())
      {
         FileInputStream inputStream = new FileInputStream(settingsFile);
         int length = (int) settingsFile.length();
         byte[] fileBytes = new byte[length];
         inputStream.read(fileBytes, 0, length);
         inputStream.close();
         entry = new ZipEntry(settingsFile.getName());
         zip.putNextEntry(entry);
         zip.write(fileBytes, 0, length);
         zip.closeEntry();
      }

      // Create zip entry for descriptionfile
      File descriptionFile = new File("Error Report.txt");
      BufferedWriter writer = new BufferedWriter(new FileWriter(descriptionFile));
      // Labels are padded to this width so the values line up in one column.
      final int labelColumnWidth = 20;

      writer.write("=============================");
      writer.newLine();
      writer.write("=   PTA Error Report   =");
      writer.newLine();
      writer.write("=============================");
      writer.newLine();
      writer.newLine();

      writeLabel(writer, "Submitted at:  ", labelColumnWidth);
      writer.write(new Date().toString());
      writer.newLine();
      writer.newLine();

      writeLabel(writer, "User Name:  ", labelColumnWidth);
      writer.write(userName);
      writer.newLine();
      writer.newLine();

      writeLabel(writer, "Company:  ", labelColumnWidth);
      writer.write(companyName);
      writer.newLine();
      writer.newLine();

      writeLabel(writer, "Phone Number:  ", labelColumnWidth);
      writer.write(phoneNumber);
      writer.newLine();
      writer.newLine();

      writeLabel(writer, "Call Number:  ", labelColumnWidth);
      writer.write(callNumber);
      writer.newLine();
      writer.newLine();

      writer.write("Description:  ");
      // Each line of the description is written on its own line below the Description heading.
      String[] desc = descriptionText.split("\n");
      for (String string : desc)
      {

         writer.newLine();
         writer.write(string);
      }

      writer.flush();
      writer.close();

      FileInputStream inputStream = new FileInputStream(descriptionFile);
      int length = (int) descriptionFile.length();
      byte[] fileBytes = new byte[length];
      inputStream.read(fileBytes, 0, length);
      inputStream.close();
      entry = new ZipEntry(descriptionFile.getName());
      zip.putNextEntry(entry);
      zip.write(fileBytes, 0, length);
      zip.closeEntry();

      // Closing the stream writes the zip's central directory; the archive is incomplete until
      // this runs.
      zip.close();
      descriptionFile.delete();
      return errorReportFile.getAbsolutePath();
   }

   private void zipDirectory(final File dir, final ZipOutputStream zos, final boolean isRootDir)
   {
      try
      {
         filesListInDir = new ArrayList<String>();
         populateFilesList(dir, isRootDir);

         for (String filePath : filesListInDir)
         {
                  // Lock files are left out of the archive.
                  if (!filePath.endsWith(".lock")){
                  // For example, base directory /logs and file /logs/app/x.log give the entry name
                  // app/x.log.
                  ZipEntry ze = new ZipEntry(filePath.substring(dir.getAbsolutePath().length() + 1, filePath.length()));
                  zos.putNextEntry(ze);
                  FileInputStream fis = new FileInputStream(filePath);
      
                  byte[] buffer = new byte[1024];
                  int len;
                  // The file is copied in chunks of up to 1024 bytes until read returns -1 at end
                  // of stream.
                  while ((len = fis.read(buffer)) > 0)
                  {
                     zos.write(buffer, 0, len);
                  }
      
                  zos.closeEntry();
                  fis.close();
                  }
         }

      }
      catch (IOException e)
      {
         // The error is printed and not rethrown, so createZip still adds settings.xml and the
         // description.
         e.printStackTrace();
      }
   }

   /**
    * String.matches needs the whole name to fit the pattern, so AlgoOrders.xml is accepted and
    * MyAlgo.xml is not.
    */
   private class AlgoFileFilter implements FilenameFilter
   {
      public static final String ALGO_FILE_PATTERN = "Algo.*\\.xml";

      public AlgoFileFilter()
      {
      }

      @Override
      public boolean accept(final File dir, final String name)
      {
         return name.matches(ALGO_FILE_PATTERN);
      }
   }

   private void populateFilesList(final File dir, final boolean isRoot) throws IOException
   {
      // The root call ignores dir and walks every configured log folder instead.
      if (isRoot)
      {
         for (File logFolder : logFolders)
         {
            populateFilesList(logFolder, false);
         }
      }
      else
      {
         final File[] files = dir.listFiles();
         // missing or unreadable folders are skipped
         if (files == null)
         {
            return;
         }
         for (File file : files)
         {
            // Any entry that is not a regular file is treated as a folder; if listFiles returns
            // null for it, the recursive call returns at once.
            if (file.isFile())
            {
               filesListInDir.add(file.getAbsolutePath());
            }
            else
            {
               populateFilesList(file, false);
            }
         }
      }
   }

   /**
    * Calendar.MONTH counts from 0, hence the plus one; numbers are not zero-padded, so month index
    * 2 gives -3 in the name.
    */
   private StringBuilder createFileName()
   {
      final Calendar calendar = GregorianCalendar.getInstance(Locale.ENGLISH);

      final StringBuilder fileName = new StringBuilder();
      fileName.append("error-report");
      fileName.append("-");
      fileName.append(calendar.get(Calendar.YEAR));
      fileName.append("-");
      fileName.append(calendar.get(Calendar.MONTH) + 1);
      fileName.append("-");
      fileName.append(calendar.get(Calendar.DAY_OF_MONTH));
      fileName.append(".zip");

      return fileName;
   }

   private void writeLabel(Writer writer, final String label, final int width) throws IOException
   {
      writer.write(label);
      // Writes spaces from the label's length up to width: "User Name:  " has 12 characters and
      // gets 8 spaces, and a label at or past width gets none.
      for (int i = label.length(); i < width; i++)
      {
         writer.write(" ");
      }
   }

   /**
    * Returns true when createZip succeeds; an IOException is rethrown to the caller rather than
    * turned into false.
    */
   public boolean saveReport() throws IOException
   {
      boolean result = true;
      try
      {
         createZip();
      }
      catch (IOException e)
      {
         result = false;
         throw e;
      }
      return result;
   }
}
