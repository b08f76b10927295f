package com.peltalor.generalgui.dingostuff;

import com.peltalor.api.PriceFeed;
import com.peltalor.api.Session;
import com.peltalor.util.dingo.DingoLogHeader;
import com.peltalor.util.dingo.DingoPlayItem;
import com.peltalor.util.dingo.DingoPlayer;
import com.peltalor.util.dingo.LogPlayerItemCreator;
import com.peltalor.util.dingo.MessageLogger;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.Action;

import org.apache.log4j.Logger;

public class ProMarkPlayer implements DingoPlayer 
{
	private static final Logger logger = Logger.getLogger(ProMarkPlayer.class);
	
	private HashMap<String, ProMarkLogItemCreator> creatorMap = new HashMap<String, ProMarkLogItemCreator>();
	MessageLogger dingoLogger;
	InputStream input;
	private Date lastTimeStamp;
	private Session session;
	private PriceFeed priceFeed;
	private boolean hasMoreToLoad = true;
	private MessageLogger saveLogger;
	DingoPlayItem cachedOne;
	

	ProMarkPlayer(Session session,PriceFeed feed) throws FileNotFoundException
	{
		this.session = session;
		this.priceFeed = feed;
		add(StartProMark.createCreator(this));
		add(OpenTradingScreenItem.createCreator(this));
		add(PlaceOrderLogItem.createCreator(this));
		add(InfoMessageLogItem.createCreator(this));
	}
	
	/**
	 * Reads one item ahead and keeps it in cachedOne; an item whose sequence is past the requested
	 * one is held back for a later call, not dropped.
	 */
	public DingoPlayItem getLogItem(int sequence) throws IOException
	{
		if(cachedOne==null)
		{
			try
			{
				cachedOne = this.getNextDeferred();
			}
			catch(EOFException e)
			{
				// End of file stops further reads, but an item still cached keeps hasMoreToLoad()
				// true.
				hasMoreToLoad  = false;
				return null;
			}
		}
		if(cachedOne==null||cachedOne.getHeader().getSequence()>sequence)
		{
			return null;
		}
		else
		{
			DingoPlayItem result = cachedOne;
			cachedOne = null;
			return result;		
		}
	}

	
	private byte[] buffer = new byte[2000];
	
	protected ProMarkLogItem getNextDeferred() throws IOException
	{
		ProMarkLogItem result = null;
  		if (input == null) {
  			hasMoreToLoad = false;
			return null;
		}
		DingoLogHeader lh = MessageLogger.read(buffer,0,input);
		if (lh != null) System.out.println("getNextDeferred 1 = " +lh.getTimeStamp());
		
		if (lh != null)
		{
			lastTimeStamp = lh.getTimeStamp();
			// the type name ends at the first SOH (0x01) byte
			int indexOf01 = 0;
			while(buffer[indexOf01++]!=1);
			// For a record "ABC", SOH, "xyz" with length 7, the loop stops with indexOf01 at 4,
			// giving type "ABC" and a 3-byte message from offset 4.
			String type = new String(buffer,0,indexOf01-1);
			System.out.println("getNextDeferred 2 = " +lh.getTimeStamp()); 
			return getProMarkLogItem(type, new String(buffer, indexOf01, lh.getLen() - indexOf01 ),lh);			
		}
		return result;
	}
	
	
	
	private ProMarkLogItem getProMarkLogItem(String type, String message,DingoLogHeader lh) throws IOException
	{
		ProMarkLogItem result = null;
		ProMarkLogItemCreator creator = creatorMap.get(type);
		// A type with no registered creator yields null, which getLogItem treats like no item.
		if (creator == null) return null;
		result = (ProMarkLogItem) creator.createReceived(lh.getSequence());
		// Keeping the header read from the file means log() reuses its sequence and timestamp
		// instead of creating a new header.
		result.header=lh;
		result.load(message,lh);
		return result;
	}
	
	public List<LogPlayerItemCreator> getCreators() {
		return new ArrayList<LogPlayerItemCreator>(creatorMap.values());
	}
	
	

	public Date getLastTimeStamp() {
		return lastTimeStamp;
	}
 
	public List<Action> getConfigurationActions() 
	{
		return null;
	}

	public String getDingoPlayerName() 
	{
		return "promark";
	}

	public boolean hasMoreToLoad() 
	{
		return (hasMoreToLoad || cachedOne!=null);
	}

	public void save(DingoPlayItem item) throws IOException {
		saveLogger.log(item.getOriginalMessage(), item.getHeader());		
	}

	public void setTestDirectory(File directory) {
		// do nothing
	}

	/**
	 * A missing PTA.log leaves input null, so the next read reports nothing more to load.
	 */
	public boolean setLoadDirectory(File directory) 
	{
		hasMoreToLoad = true;
		File file = new File(directory,"PTA.log");
		try {
			input = new FileInputStream(file);
		} catch (FileNotFoundException e) 
		{
			input = null;
			return false;
		}
		return true;
	}

	/**
	 * save() and getMessageLogger() both use the logger created here, so this must run before
	 * either.
	 */
	public void setSaveDirectory(File directory) throws FileNotFoundException {
		File f = new File(directory,"promark.log");
		this.saveLogger = new MessageLogger(new FileOutputStream(f),"promark");
		this.dingoLogger = saveLogger;
	}
	
	public String [] getFilterKeys()
	{		
		return new String[0];
	}
	
	private void add(ProMarkLogItemCreator creator)
	{
		// Keyed by type, so a later creator with the same type replaces the earlier one.
		creatorMap.put(creator.getType(), creator);
	}

	@Override
	public String toString() {
		return "Pro-Mark";
	}

	public Session getSession() {
		return session;
	}

	public PriceFeed getPriceFeed()
	{
		return priceFeed;
	}
	
	public MessageLogger getMessageLogger() 
	{
		return dingoLogger;
	}

}
