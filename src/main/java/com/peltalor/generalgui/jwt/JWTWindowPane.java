/*
 * Lays out the pane with a content container in the centre and a message status bar along the
 * bottom. Every add and setLayout call is then redirected to that content container, so subclasses
 * fill only the centre. The status bar filters messages through the subclass's
 * isTradableShownOnScreen. The one order handler is shared by the status bar and by floating child
 * windows, whatever the tab.
 */
package com.peltalor.generalgui.jwt;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessageBar;
import com.peltalor.eetrader.ui.message.ProMarkMessageSubTypes;
import com.peltalor.eetrader.ui.message.StandardMessageBarFilter;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.Message;
import com.peltalor.util.MessageHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.lang.reflect.Constructor;

import org.apache.log4j.Logger;

public abstract class JWTWindowPane extends HelpEnabledWindowPane
{
	private Logger logger = Logger.getLogger(JWTWindowPane.class);

	private Container container = null;
	private MessageBar statusBar = null;
	protected OrderHandler orderHandler;

	public JWTWindowPane()
	{
		this(new BorderLayout());
	}

	public JWTWindowPane(LayoutManager lm)
	{
		// buildGUI must run first because it uses super.setLayout and super.add to lay out the
		// pane itself; the overridden setLayout that follows sets only the content container's
		// layout.
		buildGUI();
		setLayout(lm);
	}

	// Built from the constructor so the status bar exists once construction is done.
	private void buildGUI()
	{
		super.setLayout(new BorderLayout());
		super.add(getContentPane(), BorderLayout.CENTER);
		super.add(getStatusBar(), BorderLayout.SOUTH);
	}

	public Component add(Component c)
	{
		return getContentPane().add(c);
	}

	public Component add(String name, Component c)
	{
		return getContentPane().add(name, c);
	}

	public Component add(Component c, int index)
	{
		return getContentPane().add(c, index);
	}

	public void add(Component c, Object constraints)
	{
		getContentPane().add(c, constraints);
	}

	public void add(Component c, Object constraints, int index)
	{
		getContentPane().add(c, constraints, index);
	}

	public void setLayout(LayoutManager lm)
	{
		getContentPane().setLayout(lm);
	}

	/**
	 * Posts the text as an info message; the interval is ignored.
	 */
	public void setText(String t, int interval)
	{
		MessageHandler.getMessageHandler().addMessage(new Message(Message.MessageSeverity.INFO, ProMarkMessageSubTypes.USER_INPUT.toString(), t));
	}

	public Container getContentPane()
	{
		if (container == null)
			container = new Container();
		return container;
	}

	public MessageBar getStatusBar()
	{
		if (statusBar == null)
		{
			// The anonymous filter answers isTradableRelevant by delegating to the subclass's
			// isTradableShownOnScreen.
			statusBar = new MessageBar(new StandardMessageBarFilter(this)
			{
				public boolean isTradableRelevant(Tradable tradable)
				{
					return JWTWindowPane.this.isTradableShownOnScreen(tradable);
				}
			});
			statusBar.registerHelpButton(getHelpId());
		}
		return statusBar;
	}

	/**
	 * works out whether the given Tradable is relevant to this screen
	 * @param tradable
	 */
	protected abstract boolean isTradableShownOnScreen(Tradable tradable);

	protected void init()
	{
	}

	public void setOrderHandler(OrderHandler orderHandler)
	{
		// Relies on statusBar having been built by the constructor, so the status bar and this
		// pane end up holding the same handler, which then registers its short keys on this pane.
		statusBar.setOrderHandler(orderHandler);
		this.orderHandler = orderHandler;
		orderHandler.setShortKeys(this);
	}

	/**
	 * The tab number is ignored, so every tab and floating child gets the same shared handler.
	 */
	public OrderHandler getOrderHandler(int currentTab)
	{
		return orderHandler;
	}

	public OrderHandler getOrderHandler()
	{
		return orderHandler;
	}

	/**
	 * Assumes there will be 1 order handler to be used by all floated windows
	 * @param tabNumber
	 * @param aClass
	 */
	protected ManagedWindow createFloatingChild(int tabNumber, Class aClass)
	{
		try
		{
			// The class needs a public constructor taking a single OrderHandler, and the shared
			// handler's addRef is called before each new window receives it. Any failure is logged
			// as a warning and returns null.
			Constructor c = aClass.getConstructor(new Class[] {OrderHandler.class});
			OrderHandler orderHandler = getOrderHandler(tabNumber);
			orderHandler.addRef();
			return (ManagedWindow)c.newInstance(new Object[] {orderHandler});
		}
		catch (Exception e)
		{
			logger.warn("could not find ctor when recreating floating child", e);
		}
		return null;
	}

	public void closed()
	{
		// The status bar's model is released before the superclass handles the close.
		this.getStatusBar().releaseModel();
		super.closed();
	}

}
