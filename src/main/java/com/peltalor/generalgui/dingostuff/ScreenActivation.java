/*
 * Records which trading tool was opened and with which tradables, purpose, lot count and trader
 * account. It turns that record into a tag=value message and can read the message back. One
 * constructor captures the values from a live TradingContext; the other parses a logged message.
 * getMessage writes the same tags and separators that parse reads. activate rebuilds a context
 * from the session's ref data manager, opens the tool and adds its window to the active desktop,
 * creating a desktop if there is none.
 */
package com.peltalor.generalgui.dingostuff;

import com.peltalor.api.OrderException;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.dingo.DingoStringArrayComponent;
import com.peltalor.util.dingo.dingo;

import java.util.ArrayList;

public class ScreenActivation
{
	private String toolName;
	private String[] tradableCodes;
	private String purpose;
	private int lots = 0;
	private String traderAccount;

	/**
	 * Parses a message
	 * @param fromLogFile
	 */
	public ScreenActivation(String fromLogFile)
	{
		parse(fromLogFile);
	}
	
	void parse(String data)
	{
		// Fields are separated by the SOH character, the same (char)1 that getMessage appends
		// after each field. An empty string yields one empty field that matches no tag, so the
		// fields keep their defaults.
		String[] values = data.split("\001");

		for (String s : values)
		{
			// Tags not listed below are ignored, and a repeated tag overwrites the earlier value.
			String[] pair = s.split("=");
			if (pair[0].equals("TA"))
				traderAccount = pair[1];
			if (pair[0].equals("CD"))
				tradableCodes = pair[1].split(",");
			if (pair[0].equals("PURPOSE")) //FIXME yuck hard coding
				purpose = pair[1];
			if (pair[0].equals("LTS"))
				lots = Integer.parseInt(pair[1]);
			if (pair[0].equals("TOOL")) //FIXME yuck hard coding
				toolName = pair[1];				
		}
	}

	/**
	 * Create a ScreenActivation from screen data
	 * @param context : tradable & purpose
	 * @param tool : trading screen to be opened
	 */
	public ScreenActivation(TradingContext context, TradingTool tool)
	{
		toolName = tool.getToolName();
		// A list of tradables takes precedence over the single tradable; if neither is set,
		// tradableCodes stays null and activate opens the tool without a context.
		ArrayList<Tradable> tradables = context.getTradables();
		if (tradables != null)
		{
			int index = 0;
			this.tradableCodes = new String[tradables.size()];
			
			for (Tradable t: tradables)
			{
				tradableCodes[index++] = t.getCode();
			}			
		}
		else if (context.getTradable()!=null)
			this.tradableCodes = new String[] {context.getTradable().getCode()};
		if (context.getPurpose() != null)
		{
			this.purpose = context.getPurpose().toString();
		}
		
		// Lots and account are only captured when an order handler exists. A missing selected
		// account falls back to the session's default account, stored by its toString so activate
		// can look it up by that string.
		if (context.getOrderHandler() != null)
		{
			lots = context.getOrderHandler().getLots();
			TraderAccount selectedAccount = context.getOrderHandler().getSelectedAccount();
			if (selectedAccount == null)
				selectedAccount = SessionContext.getSessionContext().getSession().getRefDataManager().getDefaultTraderAccount();
			if (selectedAccount != null)
				traderAccount = selectedAccount.toString();
		}
	}
	
	void activate()
	{
		RefDataManager reMgr = SessionContext.getSessionContext().getSession().getRefDataManager();

		TradingTool tool =  (TradingTool)ToolBarModel.getInstance().getTool(toolName);
		TradingContext ctx = null;
		// A null or empty code array leaves ctx null, so the tool opens with no context.
		if (tradableCodes != null)
		{
			ArrayList<Tradable> tradables = new ArrayList<Tradable>();
			for (String tCode : tradableCodes)
			{
				tradables.add(reMgr.getTradableFromCode(tCode));
			}
			// Several tradables get a list context with no order handler, so the lots and account
			// are not applied; only the single-tradable case builds a DefaultOrderHandler with
			// them.
			if (tradables.size() > 1)
			{
				ctx = new TradingContext(tradables);
			}
			else if (tradables.size() ==1)
			{
				OrderHandler oh = new DefaultOrderHandler();
				oh.setLots(lots);
				oh.setSelectedAccount(reMgr.getTraderAccount(traderAccount));
				ctx = new TradingContext(oh, tradables.get(0),tool.isFloating());	
			}	
		}
			
		// activate the tool
		ManagedWindow mw;
		if (ctx == null)
			mw = tool.activate();
		else
			mw = tool.activate(ctx);
		DesktopController desktopController = DesktopController.getInstance();
		Desktop activeDesk = desktopController.getActiveDesktop();
		if (activeDesk == null)
		{
			activeDesk = desktopController.createDesktop();
			desktopController.setActiveDesktop(activeDesk);
		}
		// An OrderException is only printed, and the window is still added to the desktop below.
		if ( mw instanceof TradeAction)
		{
			try
			{
				((TradeAction)mw).activate(activeDesk);
			} catch (OrderException e)
			{	
				e.printStackTrace();
			}
		}

		activeDesk.setActive(true);
		activeDesk.addWindow(mw);

	}

	public void setToolName(String toolName)
	{
		this.toolName = toolName;
	}

	public String getToolName()
	{
		return toolName;
	}

	@dingo(displayClass = DingoStringArrayComponent.class)
	public String[] getTradables()
	{
		return tradableCodes;
	}

	public void setTradables(String[] values)
	{
		tradableCodes = values;
	}
	
	@Override
	public String toString()
	{
		return "Open " + toolName;
	}

	public String getPurpose() {
		return purpose;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

	public int getLots() {
		return lots;
	}

	public void setLots(int lots) {
		this.lots = lots;
	}

	public String getTraderAccount() {
		return traderAccount;
	}

	public void setTraderAccount(String traderAccount) {
		this.traderAccount = traderAccount;
	}
	//TAG=value<SOH>TAG2=value2<SOH>TAG3=value3<SOH>
	@dingo(suppress=true)
	String getMessage()
	{
		// For account T1, codes {X,Y}, lots 5 and tool Ladder this gives TA=T1, CD=X,Y, LTS=5 and
		// TOOL=Ladder, each followed by (char)1. Lots of 0 are omitted, and parse then leaves the
		// default 0, so the value round-trips. An empty code array is omitted and comes back as
		// null.
		StringBuilder sb = new StringBuilder();
		if (traderAccount != null && !traderAccount.isEmpty())
			sb.append("TA").append("=").append(traderAccount).append((char)1);
		if (tradableCodes != null && tradableCodes.length > 0)
		{
			sb.append("CD").append("=").append(tradableCodes[0]);
			for(int i=1; i<tradableCodes.length; i++)
			{
				sb.append(",");
				sb.append(tradableCodes[i]);
			}
			sb.append((char)1);
		}
		if (lots  != 0)
			sb.append("LTS").append("=").append(lots).append((char)1);
		if (toolName != null && !toolName.isEmpty())
			sb.append("TOOL").append("=").append(toolName).append((char)1);
		// Unlike TA and TOOL, an empty purpose is still written.
		if (purpose != null)
			sb.append("PURPOSE").append("=").append(purpose).append((char)1);
		return sb.toString();
	}
	
}
