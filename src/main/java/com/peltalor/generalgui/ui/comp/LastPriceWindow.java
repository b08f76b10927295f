package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.Tool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

public class LastPriceWindow extends JWTWindowPane implements DropTargetListener, PropertyChangeListener{

	private static final long serialVersionUID = -1507758845688554564L;

	private static final Logger logger = Logger.getLogger(LastPriceWindow.class);
	
	private LastPricePanel lastPricePanel;
	private OrderHandler orderHandler;
	public static LastPriceWindow INSTANCE;
	
	private int capacity;
	private int graphCapacity;
	
	private static final String WINDOW_CAPACITY = "capacity";
	private static final String GRAPH_CAPACITY = "gcapacity";
	
	public static final Dimension WINDOW_SIZE = IS_4K_DISPLAY ? new Dimension(480, 550) : new Dimension(250, 300);
	
	/**
	 * Constructor
	 */
	public LastPriceWindow() {
		this(20, 4000);
	}

	/**
	 * Map of last price window for each Tradable.
	 */
	private static Map<Tradable, LastPriceWindow> windowMap = new HashMap<Tradable, LastPriceWindow>();
	
	public LastPriceWindow(int capacity, int graphCapacity){
		this.capacity = capacity;
		this.graphCapacity = graphCapacity;
		
		createGUI();
		
		setWindowSize(WINDOW_SIZE);

		/*
		 * Disposes the lastprice panel when window is closed.
		 */
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				if(logger.isDebugEnabled()) {
					logger.debug("Disposing off LastPriceWindow");
				}
				
				lastPricePanel.dispose();
				
				if(orderHandler != null){
					orderHandler.removePropertyChangeListener(LastPriceWindow.this);
					orderHandler.dispose();
				}
			}
			
			public void windowClosed(WindowEvent windowEvent){
				INSTANCE = null;
			}
		});
		
		// add as a drop target for tradables
		new java.awt.dnd.DropTarget(this, this);
	}
	
	/**
	 * Whether the given tradable is the one shown in this window.
	 */
	protected boolean isTradableShownOnScreen(Tradable tradable) {
		return tradable == lastPricePanel.getTradable();
	}
	
	/**
	 * set the order handler associated with this window 
	 * @param oh the order handler whose selected tradable is followed
	 */
	public void setOrderHandler(OrderHandler oh){
		orderHandler = oh;
		setTradable(oh.getSelectedTradable());
		oh.addPropertyChangeListener("selectedTradable", this);
	}
	
	/**
	 * Singleton thing
	 * @return the shared window, created on first use
	 */
	public static LastPriceWindow getInstance(){
		if (INSTANCE == null){
			INSTANCE = new LastPriceWindow();
		}

		return INSTANCE;		
	}

	/**
	 * Responsible for creating the GUI components
	 */
	protected boolean createGUI() {
		
		setLayout(new BorderLayout());
		lastPricePanel = new LastPricePanel(capacity, graphCapacity);
		add(lastPricePanel, BorderLayout.CENTER);
		
		Tool lastTradedTool = ToolBarModel.getInstance().getTool(LastTradedTool.NAME);
		OverLayedIcon ic = lastTradedTool.getIcon();
		
		if(ic != null) {
			setWindowIcon(ic.getIcon());
		}
		
		return true;
	}
	
	/**
	 * Sets the tradable for this LastPriceWindow.
	 * 
	 * @param tradable The tradable to set.
	 */
	public void setTradable(Tradable tradable){
		lastPricePanel.setTradable(tradable, capacity, graphCapacity);
		if(tradable != null) {
			setWindowName(tradable.getFullDisplayName());
		} else {
			setWindowName("-");
		}
	}
	
	
	/**
	 * Empty implementation from implementing interface.
	 * 
	 * @see java.awt.dnd.DropTargetListener#dragEnter(java.awt.dnd.DropTargetDragEvent)
	 */
	public void dragEnter(DropTargetDragEvent dtde) {
		
	}

	/**
	 * Empty implementation from implementing interface.
	 * 
	 * @see java.awt.dnd.DropTargetListener#dragOver(java.awt.dnd.DropTargetDragEvent)
	 */
	public void dragOver(DropTargetDragEvent dtde) {
		
	}

	/**
	 * Empty implementation from implementing interface.
	 * 
	 * @see java.awt.dnd.DropTargetListener#dropActionChanged(java.awt.dnd.DropTargetDragEvent)
	 */
	public void dropActionChanged(DropTargetDragEvent dtde) {
		
	}

	/**
	 * Empty implementation from implementing interface.
	 * 
	 * @see java.awt.dnd.DropTargetListener#dragExit(java.awt.dnd.DropTargetEvent)
	 */
	public void dragExit(DropTargetEvent dte) {
		
	}
	
	/**
	 * Sets the tradable for this window upon being dropped.
	 * 
	 * @see java.awt.dnd.DropTargetListener#drop(java.awt.dnd.DropTargetDropEvent)
	 */
	public void drop(DropTargetDropEvent event) {
			
		event.acceptDrop(DnDConstants.ACTION_COPY);
		
		Transferable transferable = event.getTransferable();
		
		DataFlavor d = TradableListTransferable.PATS_TRADABLE_FLAVOUR;
		
		try {
			ArrayList tradables = (ArrayList) transferable.getTransferData(d);
			if(tradables.size() > 0){
				setTradable((Tradable) tradables.get(0));
			}
		
			repaint();
		} catch (Exception e){
			logger.error("Error dropping tradables", e);
		} 
		event.dropComplete(true);
	}
	
	/**
	 * Listens for changes to the selectedTradable property, and sets the tradable to that new selected one.
	 * 
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if(evt.getPropertyName().equals("selectedTradable")){
			setTradable((Tradable) evt.getNewValue());
		}		
	}
	
	
	public String getHelpId() {
		return "LastPriceWindow";
	}
	
	protected String getToolName(){
		return LastTradedTool.NAME;
	}
	
	protected void loadContent(Preferences node) throws BackingStoreException 
	{
		super.loadContent(node);
		
		String tradableCode = node.get("selectedTradable", null);
		if (tradableCode != null){
			Session session = SessionContext.getSessionContext().getSession();
			Tradable selectedTradable = session.getRefDataManager().getTradableFromCode(tradableCode);
			
			capacity = node.getInt(WINDOW_CAPACITY, this.capacity);
			graphCapacity = node.getInt(GRAPH_CAPACITY, this.graphCapacity);
			
			setTradable(selectedTradable);
			
			windowMap.put(selectedTradable, this);
		}
	}
	
	protected void saveContent(Preferences node) throws BackingStoreException{
		super.saveContent(node);
		
		Tradable tradable = lastPricePanel.getTradable();
		node.putInt(WINDOW_CAPACITY, this.capacity);
		node.putInt(GRAPH_CAPACITY, this.graphCapacity);
		
		if (tradable == null){
			node.remove("selectedTradable");
		} else {
			node.put("selectedTradable", tradable.getCode());
		}
	}
	
	public static Map<Tradable, LastPriceWindow> getWindowMap() {
		return windowMap;
	}
	
	public void closed() {
		windowMap.remove(this.lastPricePanel.getTradable());
		super.closed();
	}
}
