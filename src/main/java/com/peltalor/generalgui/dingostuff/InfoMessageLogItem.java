/*
 * Wraps a free-text message as an item of type "UserMessage" that can be logged with the INFO tag
 * and read back. The text is held in an InfoMessage, built by the constructor or rebuilt by load
 * from a logged line; getLogString, copy, getObject and toString all read that one field.
 * Replaying it has no effect and reports success, and match returns false for every pattern.
 * createCreator returns a factory that makes items with null text for load to fill.
 */
package com.peltalor.generalgui.dingostuff;

import com.peltalor.util.dingo.DingoLogHeader;
import com.peltalor.util.dingo.DingoPlayItem;
import com.peltalor.util.dingo.MessageLogger;

import java.io.IOException;
import java.util.regex.Pattern;

public class InfoMessageLogItem extends ProMarkLogItem
{

	private static final String TYPE = "UserMessage";
	private InfoMessage message;
	
	public InfoMessageLogItem (String message, ProMarkPlayer player)
	{
		super (null, player);
		this.message = new InfoMessage(message);
	}
	
	@Override
	protected String getLogString ()
	{
		return this.message.getText ();
	}

	@Override
	protected MessageLogger.LogMessageTag getLoggerTag ()
	{
		return MessageLogger.LogMessageTag.INFO;
	}

	@Override
	public String getType ()
	{
		return TYPE;
	}

	@Override
	public void load (String message, DingoLogHeader header) throws IOException
	{
		this.message = new InfoMessage(message);
	}

	public DingoPlayItem copy ()
	{
		return new InfoMessageLogItem(this.message.getText(),this.player);
	}

    public Object getObject ()
	{
	    return message;
    }
	
	public boolean match (Pattern pattern)
	{
	    // Returning false means a pattern search never selects an info item.
	    return false;
    }
	
	public boolean play() {
		// Replay has nothing to perform, so it always reports success.
		return true;
	}

	@Override
	public void reCreateMessage ()
	{
		//not required
	}
	
	@Override
	public String toString ()
	{
	    return TYPE + ":" + message;
	}

    static ProMarkLogItemCreator createCreator (final ProMarkPlayer player)
    {
        return new ProMarkLogItemCreator() {

            @Override
            public String getType ()
            {
                return TYPE;
            }

            @Override
            public DingoPlayItem createReceived (long sequence)
            {
                // The sequence number is ignored here; the item holds null text until load
                // replaces its InfoMessage.
                return new InfoMessageLogItem(null, player);
            }

            @Override
            public String toString() {
            	return "Info Message";
            }
        };
    }
}
