/*
 * A replayable log item that sets up the application for a replay session. Its play method
 * initialises configuration under a fixed user and wipes the user preferences. It then binds the
 * player's session, price feed and message logger into SessionContext, and builds the main frame
 * hidden, with a login handler that reports success. The item carries no payload: its log string
 * is empty, load and reCreateMessage do nothing, and copy keeps only the player and the sequence.
 * createCreator returns a factory keyed by TYPE that rebuilds the item from a sequence number.
 */
package com.peltalor.generalgui.dingostuff;

import com.peltalor.eetrader.ui.toolbar.AppFrame;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.context.OrderExportContext;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.context.UserContext;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.login.LoginHandler;
import com.peltalor.util.PeltalorApplicationID;
import com.peltalor.util.config.Config;
import com.peltalor.util.dingo.DingoLogHeader;
import com.peltalor.util.dingo.DingoPlayItem;
import com.peltalor.util.dingo.MessageLogger;

import java.io.IOException;
import java.util.Date;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

import javax.swing.JFrame;

public class StartProMark extends ProMarkLogItem
{
	public static final String TYPE = "Start ProMark";
	
	public StartProMark(DingoLogHeader header, ProMarkPlayer player) {
		super(header, player);
	}
	public StartProMark(ProMarkPlayer player)
	{
		// The header length is the length of TYPE, and the entry is tagged as a system message.
		super(new DingoLogHeader(TYPE.length(), new Date(), MessageLogger.LogMessageTag.SYSTEM), player);
	}
	
	public StartProMark()
	{
		super(new DingoLogHeader(TYPE.length(), new Date(), MessageLogger.LogMessageTag.SYSTEM), null);
	}
	
	public StartProMark(ProMarkPlayer player,long sequence)
	{
		super(new DingoLogHeader(sequence,TYPE.length(), new Date(), MessageLogger.LogMessageTag.SYSTEM), player);
	}
	
	@Override
	public String toString()
	{
		return "Start ProMark";
	}
	
	public boolean play()
	{
		try
		{
		    // Config must be initialised before the migration and the getUserNode call below.
		    Config.init(PeltalorApplicationID.PROMARK, "5.0", "dingo");
		    Config.setUserName("DINGO");
            Config.performProfileMigration();
           
            Branding.load();
		    
    		Preferences userNode = Config.getUserNode(); 
    
    		// start from empty user preferences
    		userNode.clear();
			// clear only removes this node's own keys, so each child node is removed as well for
			// the replay to start from empty preferences.
			String[] strings = userNode.childrenNames();
			for(String child: strings)
			{
				userNode.node(child).removeNode();
			}
    		
            // Settings are sealed once; on a later play the already sealed settings keep the nodes
            // bound the first time.
            if(!GUISettings.isSealed())
            {
                GUISettings.setNode(userNode, Config.getSystemNode());
                GUISettings.seal();
            }
  		
            // The session's price feed is replaced only when the player supplies one.
            if (player.getPriceFeed() != null) player.getSession().setPriceFeed(player.getPriceFeed());
                        
    		// The session is registered first because the following getSessionContext calls
    		// configure that context.
    		SessionContext.setSession(player.getSession());
    		
    		SessionContext.getSessionContext().setUserContext(new UserContext("DINGO",1));
    		
    		SessionContext.getSessionContext().setOrderExportContext(new OrderExportContext());

    		SessionContext.getSessionContext().setMessageLogger(player.getMessageLogger());
    		
    		GUISettings.getGeneralSettings().setDisplayAlerts(false);

    		// The frame is built for its side effects and stays hidden.
    		JFrame f = new AppFrame(new FakeLoginHandler());
    		f.setVisible(false);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean match(Pattern pattern)
	{
		// The item's own state is not consulted; the pattern is only tested against the fixed text
		// "promark".
		return pattern.matcher("promark").matches();
	}
	
	public Object getObject()
	{
		return new Object();
	}
	@Override
	public String getLogString() 
	{
		return "";
	}
	@Override
	public void reCreateMessage() 
	{
	}
	public DingoPlayItem copy() 
	{
		return new StartProMark(this.player,this.header.getSequence());
	}
	
	
	
	@Override
	public void load(String input, DingoLogHeader header) throws IOException 
	{
	}
	
	@Override
	public String getType() {
		return TYPE;
	}
	
	@Override
	public MessageLogger.LogMessageTag getLoggerTag() 
	{
		return MessageLogger.LogMessageTag.SYSTEM;
	}
	
	public static ProMarkLogItemCreator createCreator(final ProMarkPlayer player) 
	{
		return new ProMarkLogItemCreator() {
			public DingoPlayItem createReceived(long sequence) {
				return new StartProMark(player, sequence);
			}

			public String getType() {
				return TYPE;
			}

			@Override
			public String toString() {
				return "Start Pro-Mark";
			}
		};
	}

	/**
	 * Sets the inherited succeeded flag at construction and reports the fixed user name used in
	 * play.
	 */
	private static class FakeLoginHandler extends LoginHandler
	{
		public FakeLoginHandler()
		{
			super(null,false);
			succeeded = true;
		}

		@Override
		public String getLoginName()
		{
			return "DINGO";
		}
		
	}

}
