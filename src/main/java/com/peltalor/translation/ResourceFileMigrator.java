/*
 * Merges translated values from a tab separated import file into copies of the property files in
 * the input directory, and writes the merged copies to the output directory. process first loads
 * the import file into propertyFiles, then handles each input file whose name has entries there.
 * Each such file is read line by line, and every line is echoed, replaced or dropped in order by
 * appending to the output through writeOutputToFile. The keys met are then checked against the
 * import entries, and any import key not found is logged. The skipContinuation field carries state
 * across the lines of one file.
 */
package com.peltalor.translation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.springframework.util.StringUtils;

public class ResourceFileMigrator {

	/**
	 * Column indexes into a tab split import line; column 1 is never read.
	 */
	private static final int COL_KEY = 0;
	private static final int COL_JAPANESE = 2;
	private static final int COL_PROPERTY_FILE_NAME = 3;
	
	private static final String INPUT_DIR = "C:\\temp\\translate\\current\\";
	private static final String OUTPUT_DIR = "C:\\temp\\translate\\new\\";
	private static final String COMPARE_WITH = "C:\\temp\\translate";
	
	private static final String TAB_SPLITTER = "\t";
	private static final String EQUALS_SPLITTER = "=";
	private static final String COMMENT = "#";
	private static final String BLANK_LINE = "BLANK_LINE";
	private static final String UI_TRANSLATION_FILE = "translation.properties";
	
	/**
	 * Filled by loadImportFileToMemory before any file is processed, keyed by trimmed property
	 * file name; each inner map is keyed by trimmed property key and keeps import order.
	 */
	private Map<String, Map<String, String>> propertyFiles = new HashMap<String, Map<String, String>>();
	/**
	 * True while the lines that follow belong to a backslash-continued value that has already been
	 * replaced, so those lines are not copied.
	 */
	private boolean skipContinuation;
	
	public static void main(String[] args) {
		new ResourceFileMigrator().process();
	}
	
	private void process() {
		try {
			String fileName = COMPARE_WITH  + "\\" + UI_TRANSLATION_FILE;
	    	loadImportFileToMemory(fileName);
	    	String[] files = findAllPropertyFiles();
	    	for (String f : files) {
	    		// A file is processed only when its name exactly matches an import file name; any
	    		// other file gets no output copy at all.
	    		if (propertyFiles.get(f) == null) {
	    			System.out.println("File will not be processed, there are no updates for it : " + f);
	    		}
	    		else {
	    			System.out.println("Processing " + f);
		    		processFile(f);
	    		}
	    	}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String[] findAllPropertyFiles() {
    	ArrayList<String> list = new ArrayList<String>();
	    File folder = new File(INPUT_DIR);
	    // listFiles returns null when INPUT_DIR is missing or is not a directory; the loop then
	    // throws, and process prints the trace.
	    File[] listOfFiles = folder.listFiles(); 
	     
	    for (int i = 0; i < listOfFiles.length; i++) 
	    {
	      if (listOfFiles[i].isFile()) 
	      {
	        String file = listOfFiles[i].getName();
	        // Only all-lowercase or all-uppercase suffixes are accepted.
	        if (file.endsWith(".properties") || file.endsWith(".PROPERTIES"))
	        {
	          list.add(file);
	        }
	      }//end if 
	    }//end for
	     
	    return list.toArray(new String[list.size()]);
	}
	
	private void processFile(String fileName) throws Exception {
		// the output is written line by line in append mode: a run starts from an empty file
		new File(OUTPUT_DIR + fileName).delete();
		// Order matters: the set of keys met is built while the file is written, and is then used
		// to find the import keys that the file lacks.
		HashSet<String> existingKeys = checkForUpdatedValues(fileName);
		checkForMissingValues(fileName, existingKeys);
	}
	
	private void checkForMissingValues(String fileName, HashSet<String> existingKeys) {
		Map<String, String> propertyMap = propertyFiles.get(fileName);
		 Iterator<String> iter = propertyMap.keySet().iterator();
		 while (iter.hasNext()) {
			 String key = iter.next().trim();
			 if (!existingKeys.contains(key)) {
				 this.log("This key has no value : " + key);
			 }
		 }
	}
	
	private HashSet<String> checkForUpdatedValues(String fileName) throws Exception {
		HashSet<String> allKeys = new HashSet<String>(); 
		InputStream fileInputStream = new FileInputStream(INPUT_DIR + fileName);
		BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream));
		
		Map<String, String> propertyMap = propertyFiles.get(fileName);
    	
    	String line = null;
    	while((line = reader.readLine()) != null) {
    		// Blank or whitespace-only lines become empty output lines.
    		if (!StringUtils.hasText(line)) {
    			writeOutputToFile(fileName, BLANK_LINE, "");
    		}
    		else if (line.startsWith(COMMENT)) {
    			if (this.missingKeysComment(line)) {
    				// A key named in a missing-key comment counts as met, so checkForMissingValues
    				// does not report it.
    				String missingKey = findAndUpdateMissingKey(fileName, propertyMap, line);
    				if (missingKey != null) {
    					allKeys.add(missingKey);
    				}
    			}
    			else {
    				this.writeOutputToFile(fileName, COMMENT, line);
    			}
    		}
    		else {
    			String key = validateAndWriteExistingProperties(fileName, propertyMap, line);
    			if (key != null) {
    				allKeys.add(key);
    			}
    		}
    	}
    	return allKeys;
	}
	
	private String findAndUpdateMissingKey(String fileName, Map<String, String> propertyMap, String line) {
		if (!this.missingKeysComment(line)) {
			return null;
		}
		
		// the key follows the "!Missing!" marker in the comment line
    	String key = null;
    	// For "# !Missing! btn.ok = OK" the second part is " btn.ok = OK", and splitting that at
    	// the first '=' gives the key "btn.ok". If the marker ends the line, the trailing empty
    	// part is dropped, and key stays null.
    	String[] splitMissing = line.split("!Missing!");
    	if (splitMissing.length > 1) {
    		String[] splitEquals = splitMissing[1].split(EQUALS_SPLITTER, 2);
    		key = splitEquals[0].trim();
    	}
    	
    	// The comment is kept, with its marker changed to !English!, followed by
    	// key=importedValue, only when the import holds the key; otherwise nothing is written, and
    	// the comment line disappears from the output.
    	String text = line.replace("!Missing!", "!English!");
    	if (propertyMap.containsKey(key)) {
    		String value = propertyMap.get(key);
    		writeOutputToFile(fileName, COMMENT, text);
    		writeOutputToFile(fileName, key, value);
    	}
    	return key;
	}
	
	private boolean missingKeysComment(String line) {
		return line.contains("!Missing!");
	}
	
	private String validateAndWriteExistingProperties(String fileName, Map<String, String> propertyMap, String origLine) {
    	// The split is made at the first '=' only, so a value containing '=' stays whole.
    	String [] items = origLine.split(EQUALS_SPLITTER, 2);
    	// A line without '=' is copied as is, unless it follows a replaced value.
    	if (items.length != 2) {
    		if (!skipContinuation) {
    			writeOutputToFile(fileName, COMMENT, origLine);
    		}
    		// Skipping continues only while each skipped line itself ends in a backslash; the
    		// first line that does not end in one closes the run, but that line is still skipped.
    		skipContinuation = skipContinuation && origLine.endsWith("\\");
    		return null;
    	}
    	// Any line containing '=' ends a skip run.
    	skipContinuation = false;
    	String key = items[0].trim();
    	String origVal = items[1];
    	if (propertyMap != null && key != null) {
    		String newVal = propertyMap.get(key);
    		if (newVal != null && origVal != null) {
    			// Escaped \n sequences in the original become spaces, and the comparison ignores
    			// case and surrounding whitespace. For example, the original "Hello\nWorld" and
    			// the import "hello world" match, so the original text is kept.
    			String o = stripNewLineChars(origVal);
    			if (newVal.trim().equalsIgnoreCase(o.trim())) {
    				writeOutputToFile(fileName, key, origVal);
    			}
    			else {
    				writeOutputToFile(fileName, key, newVal);
    				// The import value is written on a single line, so the continuation lines of
    				// the original must be dropped.
    				skipContinuation = origVal.endsWith("\\");
    			}
    		}
    		else if (newVal == null && origVal != null) { 
    			writeOutputToFile(fileName, key, origVal);
    		}
    	}
    	return key;
	}
	
	private void writeOutputToFile(String fileName, String key, String value) {
		// BLANK_LINE and COMMENT act as markers in the key position: the first writes an empty
		// line, the second writes the value verbatim, and any other key is written as key=value.
		if (key.equals(BLANK_LINE)) {
			this.writeTextFile(OUTPUT_DIR + fileName, "");
		}
		else if (key.equals(COMMENT)) {
			this.writeTextFile(OUTPUT_DIR + fileName, value);
		}
		else {
			this.writeTextFile(OUTPUT_DIR + fileName, key + "=" + value);
		}
	}
    
	public void writeTextFile(String fileName, String s) { 
        PrintWriter pw = null;
        try {
            // Each call opens the file in append mode, writes one line and closes it. An I/O
            // failure is rethrown unchecked, and process catches it, which ends the whole run.
            pw = new PrintWriter(new FileWriter(fileName, true));
            pw.println(s);
        } catch (Exception e) {
            throw new RuntimeException (e);
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }
	
    private void log(String s) {
    	System.out.println(s);
    }
    
    private String stripNewLineChars(String s) {
    	String text = s;
    	// Replaces the two-character escape backslash-n with a space; real line breaks are left as
    	// they are.
    	text = text.replace("\\n", " ");
    	return text;
    }
    
    // reads the tab separated import file: key, translated value and target property file per line
    private void loadImportFileToMemory(String fileName) throws FileNotFoundException {
    	InputStream fileInputStream = new FileInputStream(fileName);
		int count = 0;
		BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream));
		String line = null;
		try {
	    	while((line = reader.readLine()) != null) {
	    		if (!StringUtils.hasText(line)) {
	    			continue;
	    		}
	    		count++;
	    		// Only lines with at least four tab separated columns, whose fourth column
	    		// contains "properties", are loaded, yet count includes every non-blank line. For
	    		// "btn.ok<TAB>OK<TAB>OK-ja<TAB>app.properties", app.properties gets btn.ok =
	    		// OK-ja; a later line with the same file and key overwrites that value.
	    		String[] items = line.split(TAB_SPLITTER);
	    		if (items.length <= 3 || !items[COL_PROPERTY_FILE_NAME].contains("properties")) {
	    			continue;
	    		}
	    		String key = items[COL_KEY].trim();
	    		String value = items[COL_JAPANESE].trim();
	    		String propertyFileName = items[COL_PROPERTY_FILE_NAME].trim();

	    		if (propertyFiles.get(propertyFileName) == null) {
	    			 propertyFiles.put(propertyFileName, new LinkedHashMap<String, String>());
	    		}
	    		Map<String, String> map = propertyFiles.get(propertyFileName);
	    		map.put(key, value);
	    	}
	    	printLoadDetails();
	    	log("TOTAL = " + count);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private void printLoadDetails() {
    	Set<Map.Entry<String, Map<String, String>>> hashmap = propertyFiles.entrySet();
		Iterator<Map.Entry<String, Map<String, String>>> iterator = hashmap.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Map<String, String>> entry = iterator.next();
			String key = entry.getKey();
			int size = entry.getValue().size();
			this.log( key + " => " + size + " entries");
		}
    }

}
