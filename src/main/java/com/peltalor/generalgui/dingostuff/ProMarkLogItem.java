package com.peltalor.generalgui.dingostuff;

import com.peltalor.util.dingo.DingoFilter;
import com.peltalor.util.dingo.DingoLogHeader;
import com.peltalor.util.dingo.DingoPlayItem;
import com.peltalor.util.dingo.DingoPlayer;
import com.peltalor.util.dingo.MessageLogger;
import com.peltalor.util.dingo.dingoHeader;

import java.io.IOException;
import java.util.Date;

@dingoHeader(logName="promark")
public abstract class ProMarkLogItem implements DingoPlayItem
{
	protected DingoLogHeader header;
	protected ProMarkPlayer player;
	protected String failureReason;
	private boolean isEnabled = true;
	
	public ProMarkLogItem(DingoLogHeader h,ProMarkPlayer player)
	{
		this.player = player;
		header = h;
	}
	
	public abstract void load(String input,DingoLogHeader header) throws IOException;
	public abstract String getType();

	
	public DingoLogHeader getHeader()
	{
		return header;
	}
	
	public String getOriginalMessage()
	{
		return getType()+"\u0001"+getLogString();
	}
	
	public boolean isEnabled() {
		return isEnabled;
	}
	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}
	
	
	protected void createHeader(long sequence)
	{
		reCreateMessage();
		String message = getOriginalMessage();
		header = new DingoLogHeader(sequence, message.length(), this.getTimeStamp(),getLoggerTag());
		if (sequence < 0 ) header.takeNextSequence();			
	}
	
	
	protected abstract MessageLogger.LogMessageTag getLoggerTag();
	
	protected abstract String getLogString();
	
	public void log(MessageLogger logger) throws IOException
	{
		if (header == null) createHeader(-1);		
		logger.log(getOriginalMessage(), header);		
	}
	
	public Date getTimeStamp()
	{
		if (header != null)
		{
			return header.getTimeStamp();
		}
		return new Date();
	}
	
	public DingoPlayer getLogPlayer()
	{
		return player;
	}
	
	public boolean isFilteredOut(DingoFilter filter)
	{
		return false;
	}
	
	public String getFailureReason() {
		return failureReason;
	}
	public void setFailureReason(String reason) {
		this.failureReason = reason;
	}
}
