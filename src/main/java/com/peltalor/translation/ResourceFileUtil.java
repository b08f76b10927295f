/*
 * Counts the words that need translation in the values of the .properties files in the input
 * directory, and writes the counts to results.txt in the output directory. process first deletes
 * the results file, because every write appends to it. For each matching file,
 * countWordTranslationsRequired sums a word count per line, appends one result line and adds that
 * count to globalCount, whose total is written last. Comment lines, blank lines and lines without
 * '=' add nothing.
 */
package com.peltalor.translation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.springframework.util.StringUtils;

public class ResourceFileUtil {
	
	private static final String INPUT_DIR = "C:\\temp\\translate\\current\\";
	private static final String OUTPUT_DIR = "C:\\temp\\translate\\new\\";
	private static final String OUTPUT_FILE = "results.txt";
	
	private static final String EQUALS_SPLITTER = "=";
	private static final String SPACE_SPLITTER = " ";
	private static final String COMMENT = "#";
	private static final String BLANK_LINE = "BLANK_LINE";
	
	private int globalCount = 0;
	
	private static final String[] VALID_FILE_TYPES = new String[] {".properties"};

	public static void main(String[] args) {
		new ResourceFileUtil().process();
	}
	
	private void process() {
		try {
			// the results are written line by line in append mode: a run starts from an empty file
			new File(OUTPUT_DIR + OUTPUT_FILE).delete();
			String[] files = findAllFiles(VALID_FILE_TYPES);
	    	for (String f : files) {
	    		System.out.println("Processing " + f);
	    		processFile(f);
	    	}
			// This also takes the key=value path, so the last line reads "TOTAL COUNT = ="
			// followed by the total.
			writeOutputToFile(OUTPUT_FILE, "TOTAL COUNT = ", Integer.toString(globalCount));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String[] findAllFiles(String[] types) {
    	ArrayList<String> list = new ArrayList<String>();

	    File folder = new File(INPUT_DIR);
	    File[] listOfFiles = folder.listFiles(); 
	     
	    for (int i = 0; i < listOfFiles.length; i++) 
	    {
	      if (listOfFiles[i].isFile()) 
	      {
	        String file = listOfFiles[i].getName();
	        for (String type : types) {
	        	String lowercaseType = type.toLowerCase();
		        // Only the lowercased type is matched, and endsWith is case sensitive, so a name
		        // ending in ".PROPERTIES" is not listed.
		        if (file.endsWith(lowercaseType))
		        {
		          list.add(file);
		        }
	        	
	        }
	      }//end if 
	    }//end for
	     
	    return list.toArray(new String[list.size()]);
	}

	private void processFile(String fileName) throws Exception {
		countWordTranslationsRequired(fileName);
	}
	
	private void countWordTranslationsRequired(String fileName) throws Exception {
		InputStream fileInputStream = new FileInputStream(INPUT_DIR + fileName);
		BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream));
    	String line = null;
    	
    	int count = 0;
    	while((line = reader.readLine()) != null) {
    		// Lines that start with # or with the text BLANK_LINE are not counted.
    		if (StringUtils.hasText(line) && 
    			!line.startsWith(COMMENT) && 
    			!line.startsWith(BLANK_LINE)) {
    			
    			count = count + countWordsInPropertyFile(fileName, line);
    		}
    	}
    	this.globalCount = this.globalCount + count;
    	// Written through the key=value path, e.g. "app.properties => count=17".
    	writeOutputToFile(OUTPUT_FILE, fileName + " => count", Integer.toString(count));
	}
	
	private int countWordsInPropertyFile(String fileName, String line) {
		// Split at the first '=' only; a line without '=' counts zero.
		String [] items = line.split(EQUALS_SPLITTER, 2);
    	if (items.length != 2) {
    		return 0;
    	}
    	String value = items[1].trim();
    	String v = stripNewLineChars(value);
    	// The value is split on single spaces, so runs of spaces yield empty tokens, which
    	// filterIgnoredWords skips. For example, "Delete {0} -  now" gives "Delete", "{0}", "-",
    	// "", "now", which counts 2.
    	String[] words = v.split(SPACE_SPLITTER);
    	int length = filterIgnoredWords(words);
    	return length;
	}
	
	// placeholders, dashes and image names are not counted as words
	private int filterIgnoredWords(String[] words) {
		int count = 0;
		for (String s : words) {
			String str = s.trim();
			// Only exact tokens are ignored: "{0}," or "{6}" still count as words.
			if (!str.isEmpty() &&
				!str.equals("{0}") && 
				!str.equals("{1}") && 
				!str.equals("{2}") && 
				!str.equals("{3}") && 
				!str.equals("{4}") && 
				!str.equals("{5}") && 
				!str.equals("-") &&
				!str.endsWith(".png") &&
				!str.endsWith(".gif")) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * As in the migrator, BLANK_LINE and COMMENT act as markers in the key position; any other key
	 * is written as key=value.
	 */
	private void writeOutputToFile(String fileName, String key, String value) {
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
            // Opens the file in append mode for each line; a failure is rethrown unchecked and
            // stops the run in process.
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
	
    private String stripNewLineChars(String s) {
    	String text = s;
    	// Turns the escape backslash-n into a space, so "Line\nTwo" splits into two words.
    	text = text.replace("\\n", " ");
    	return text;
    }
}
