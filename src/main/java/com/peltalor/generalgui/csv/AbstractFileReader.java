package com.peltalor.generalgui.csv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class parses comma separated values (CSV). It treats \r\n in the files as end of line,
 * so should work fine with Windows, Unix or Mac. The class does not trim lines. It keeps the 
 * values as they are found in the file. If the values in the file are quoted (") then the parser 
 * removes the enclosing quotes from the value.
 * 
 */
public class AbstractFileReader <T> implements Iterator<T> {

	// Object that contains all the data for the input file
    private File inputFile;
    private BufferedReader in;
    
    /**
     * Holds the line last read by hasNext; currentLineValuesList holds its split values until the
     * next hasNext call.
     */
    protected String currentLine;
    protected List<String> currentLineValuesList;
    protected ValueParser columnParser = new ValueParser();
    
    private static final Logger logger = Logger.getLogger(AbstractFileReader.class);
            
    /**
     * Constructor (use if you are going to pass in the file, try bulkOrderCSVFileReader)
     */
    public AbstractFileReader() {
    }

    /**
     * Set the file to be parsed. The file must be an object
     * @param file the file to parse, e.g. c:\orders.csv
     */
    public void setFile(File file) throws FileNotFoundException {
        this.inputFile = file;
        // Releases any reader left from an earlier file before opening the new one. If opening
        // fails, in stays null and hasNext returns false.
        closeReader();
        // Setup a character Reader based on the input file
        this.in = new BufferedReader(new InputStreamReader(new FileInputStream(this.inputFile)));
    }

	/**
	 * This method specified by the Iterator interface.  It looks through the items
	 * in the csv file <code>inputFile</code> top to bottom until the end of file is reached.
	 * This method does not create any concrete object other than the csv field internal
	 * Strings.  The parser keeps the values as found, not trimming them.
	 * Set the file to be parsed using <code>setFile</code>, then
	 * <code>hasNext</code> reads each line in the file and returns true if there is another line in the file,
     *
     * @return boolean, true until the last row is reached
     */
    public boolean hasNext() {
        if (this.in == null) {
            return false;
        }
        try {
            // Each call consumes one line, so calling hasNext twice without using the row skips
            // that row.
            this.currentLine = this.in.readLine();
        }
        catch (IOException ex) {
            // A read error is treated as end of data, but the reader is left open.
            logger.error("[hasNext] " + ex);
            return false;
        }
        if (this.currentLine == null) {
            // At end of file the reader is closed and nulled, so later calls return false without
            // reading.
            closeReader();
            return false;
        }
        this.currentLineValuesList = split(this.currentLine);
        return true;
    }

    /**
     * This method specified by the Iterator interface.  Returns null here; subclasses return
     * an object containing the values for the current row in the file.
     * 
     * @return T, Object representing this line
     */
    public T next() {
    	// Subclasses build their row object from currentLineValuesList, which hasNext has already
    	// filled.
    	return null;
    }


    /**
     * Does nothing, required by Iterator interface.
     */
    public void remove() {
    }

    private void closeReader() {
        if (this.in != null) {
            try {
                this.in.close();
            }
            catch (IOException ex) {
                logger.error("[closeReader] " + ex);
            }
            // Nulling makes closeReader safe to call twice and marks the reader as finished for
            // hasNext.
            this.in = null;
        }
    }
    
    /**
     * Splits a line of text (not including the end of line) into a List containing 
     * each of the values separated by "," eg the 4 values "a,b,c,d" becomes List["a","b","c","d"]
     * @param line The line of separated (CSV) values
     * @return List of values
     */
    public List<String> split(String line) {
    	List<String> valuesList = new ArrayList<String>();
        StringBuffer currentValue = new StringBuffer();
        boolean isInquotes = false;
        boolean isStarted = false;
        for (int i=0; i <line.length(); i++) {
        	int character = (int) line.charAt(i);
        	if (isInquotes) { // Already in quotes, looking for another " to close off the value
        		// A quote that follows a closed quoted section is then taken as an escaped quote,
        		// so "a""b" yields a"b.
        		isStarted = true; // something inside quotes is in fact started
        		if (character == CSV.QUOTE) { // look for " which closes value
        			isInquotes = false;
        		} else { // not a quote, just add to value
        			currentValue.append((char) character);
        		}
        	} else { // Slightly different logic if not in quotes yet
        		if (character == CSV.QUOTE) { // We do have a quote, which opens a new value
        			isInquotes = true;
        			// An opening quote at the start of a value adds nothing to it.
        			if (isStarted) { // is a double-quote inside quotes, so add quote to value
        				currentValue.append(CSV.QUOTE);
        			}
        		} else if (character == CSV.COLUMN_SEPARATOR) { // Found a comma meaning previous values completed
            		valuesList.add(currentValue.toString()); // Add the value to the list
            		currentValue = new StringBuffer(); // Create a brand new value for the next column
            		isStarted = false; // Whatever follows this comma has not started
        		} else if (character == CSV.RETURN) { // found a return, expect to find an end of line on the way.
        			// ignore
        		} else if (character == CSV.END_OF_LINE) { // found an end of line, so we are done
        			// Any characters after the end of line are dropped.
        			break; // all chars till end of line have been handled
        		} else { // anything else, just add the character to the value
            		currentValue.append((char) character); // append to current value
        		}
        	}        	
        }
        // The last value is always added, so an empty line gives one empty value and "a," gives
        // ["a", ""].
        valuesList.add(currentValue.toString()); // Don't forget to add the last value at the end!!!
		return valuesList;    	
    }
}
