/*
 * Holds a chosen report file and a Swing file chooser for saving reports, with a nested file
 * filter that lists every directory and each file whose name ends in a dot plus a given extension.
 */
package com.peltalor.eetrader.ui.reports;

import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

public class ReportSave
{
	private static Logger logger = Logger.getLogger(ReportSave.class);
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private File file;
	private JFileChooser chooser;

	/**
	 * The description is the label the chooser shows for this filter, and the extension is given
	 * without its leading dot.
	 */
	protected class ExtensionFilter extends FileFilter
	{
	    protected String desc;
	    protected String extension;

	    public ExtensionFilter( String desc, String extension )
	    {
	    	this.desc = desc;
	    	this.extension = extension;
	    }

	    public boolean accept( File file )
	    {
	        // accept all directories
	        if ( file.isDirectory() )
	        {
	            return true;
	        }

	        // accept any file that matches the extension
	        String name = file.getName();
	        int length = name.length();

	        // The name must be longer than the extension and have a dot just before it. With
	        // extension "csv", "a.csv" passes (5 > 3, and the character at index 1 is '.'), ".csv"
	        // also passes, while "csv" and "acsv" fail.
	        if ( name.endsWith( extension ) && length > extension.length()
	        	 && name.charAt( length - extension.length() - 1 ) == '.' )
	        {
	            return true;
	        }

	        return false;
	    }

	    public String getDescription()
	    {
	        return desc;
	    }
	}

	private void setFileName( File file )
	{
		this.file = file;
	}

	private File getFileName()
	{
		return file;
	}
}
