/*
 * Builds a trade ticket panel with a volume spinner and a price spinner side by side, an optional
 * gradient title bar showing the contract name, and, for LME tradables, a carry button and a price
 * direction selector. setTradable passes the tradable to the price spinner, updates the title
 * label and shows or hides the LME controls. Choosing a direction rewrites the sign of the current
 * price, and any spinner change reselects the direction from that sign, so the two stay in step.
 * The carry button creates a prompt popup on first use; LME carry picks from it flow back through
 * setTradable, the OrderHandler and the enclosing managed window. The listener and sizing methods
 * forward to both spinners, so buildGUI must have run first, which the constructor ensures.
 */
package com.peltalor.eetrader.ui.ticket;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.LotsSpinnerWithBigButtons;
import com.peltalor.generalgui.ui.comp.PriceSpinnerWithBigButtons;
import com.peltalor.generalgui.ui.comp.lme.PriceDirectionComponent;
import com.peltalor.generalgui.ui.comp.lme.PromptSelectorPopup;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.selector.SelectorTreeCellRenderer;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.swingext.desktop.DesktopUtils;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.Disposable;
import com.peltalor.util.font.FontManager;
import com.peltalor.util.font.ScreenAdapter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

public class TradePanel extends JPanel implements ActionListener,
		Disposable
{
	/**
	 * A single static titled border with an empty title, shared by every panel instance through
	 * buildGUI.
	 */
	private static final Border DEFAULT_PANEL_BORDER = BorderFactory
			.createTitledBorder("");
	private static ImageIcon carryIcon;
	static
	{
		
		// Loaded once when the class loads; if the resource is not found, carryIcon stays null and
		// the carry button gets no icon.
		URL iconImageURL = SelectorTreeCellRenderer.class.getClassLoader()
				.getResource("com/peltalor/generalgui/images/carry.gif");
		if (iconImageURL != null)
		{
			carryIcon = new ImageIcon(iconImageURL);
		}
	}
	
	private static Logger logger = Logger.getLogger(TradePanel.class);

	private static final Font DEFAULT_FONT = FontManager.getDefaultFont();	
	protected static Font labelFont = DEFAULT_FONT;
	/**
	 * Bold edit font for both spinners: 40pt on a 4K display, otherwise 24pt.
	 */
	protected static Font editFont = DEFAULT_FONT.deriveFont(Font.BOLD,
			(ScreenAdapter.is4kDispaly() ? 40.0f : 24.0f));
	/**
	 * Applied to both spinners when they are created; setButtonSize can change it later for one
	 * panel.
	 */
	protected static Dimension buttonSize = new Dimension(70, 40);

	private LotsSpinnerWithBigButtons volumeSpinner;
	private PriceSpinnerWithBigButtons priceSpinner;
	private ResourceBundle bundle;
	private JLabel contractLabel;

	private JButton carryButton;
	private PriceDirectionComponent priceComponent;

	private GradientPanel titlePanel;
	private JPanel volPricePanel;

	/**
	 * Held here because the prompt popup is created lazily in CarryAction. They are copied onto
	 * the popup when it is created, so a listener added after that point never reaches the popup.
	 */
	private ArrayList<PropertyChangeListener> promptChangeListeners;
	private PromptSelectorPopup promptSelector;
	private OrderHandler orderHandler;
	
	private boolean bWantsTitle;
	/**
	 * Type code of the last non-null Price given to setPrice; actionPerformed uses it to fetch a
	 * fresh price of the same type.
	 */
	private int priceType;

	/**
	 * Creates and returns a new TradePanel.
	 * 
	 * @param bundle the resource bundle supplying the label texts.
	 * @param orderHandler the OrderHandler to update the volume.
	 * @param bWantsTitle whether a title bar showing the contract is added.
	 */
	public TradePanel(ResourceBundle bundle, 
			OrderHandler orderHandler,
			boolean bWantsTitle)
	{
		super(new BorderLayout());
		this.bundle = bundle;
		this.bWantsTitle = bWantsTitle;

		this.orderHandler = orderHandler;
		this.promptChangeListeners = new ArrayList<PropertyChangeListener>();

		// Runs in the constructor so the spinners exist before any listener delegation or sizing
		// method is called.
		buildGUI();
	}
	
	public void addPromptChangeListener(PropertyChangeListener l)
	{
		promptChangeListeners.add(l);
	}
	
	public void removePromptChangeListener(PropertyChangeListener l)
	{
		promptChangeListeners.remove(l);		
	}


	/**
	 * Registers on both spinners rather than on the panel, so property events come from the
	 * spinner that changed.
	 */
	public void addPropertyChangeListener(PropertyChangeListener l)
	{
		volumeSpinner.addPropertyChangeListener(l);
		priceSpinner.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l)
	{
		volumeSpinner.removePropertyChangeListener(l);
		priceSpinner.removePropertyChangeListener(l);
	}

	public void addChangeListener(ChangeListener l)
	{
		volumeSpinner.addChangeListener(l);
		priceSpinner.addChangeListener(l);
	}

	public void removeChangeListener(ChangeListener l)
	{
		volumeSpinner.removeChangeListener(l);
		priceSpinner.removeChangeListener(l);
	}

	public void setButtonSize(Dimension size)
	{
		volumeSpinner.setButtonSize(size);
		priceSpinner.setButtonSize(size);
	}

	public void actionPerformed(ActionEvent actionEvent)
	{
		Tradable tradable = priceSpinner.getTradable();
		// Needs a tradable already set on the price spinner; the price is looked up by the
		// remembered priceType and the handler's implied-prices setting.
		priceSpinner.setValue(tradable.getPrice(priceType,
				orderHandler.getImpliedPrices()));
	}

	public void setVolume(int volume)
	{
		// The volume goes to the OrderHandler, not to the spinner; getVolume reads the spinner
		// back.
		orderHandler.setLots(volume);
	}

	public void setPrice(Price price)
	{
		if (price != null) 
		{
			priceType = price.getType();
			// A price with zero volume clears the spinner unless its type is -1, -2 or -3. For
			// example, type 0 with volume 0 empties the field, while type -2 with volume 0 shows
			// the clone.
			if (price.getVolume() == 0
					&& price.getType() != -1 
					&& price.getType() != -2
					&& price.getType() != -3)
			{
				priceSpinner.setValue(null);
			}
			else
			{
				priceSpinner.setValue(price.getClone());
			}
		}
		else
		{
			priceSpinner.setValue(null);
		}
	}

	public int getVolume()
	{
		return volumeSpinner.getValue();
	}

	public Price getPrice()
	{
		return priceSpinner.getValue();
	}

	public void setOrderHandler(OrderHandler orderHandler)
	{
		// Only the volume spinner holds the handler; the price spinner is never given one.
		this.orderHandler = orderHandler;
		this.volumeSpinner.setOrderHandler(orderHandler);
	}

	/**
	 * The null checks cover calls made before the spinners exist, such as during JPanel
	 * construction. The panel's own background is not changed here.
	 */
	public void setBackground(Color color)
	{
		if (priceSpinner != null)
		{
			priceSpinner.setBackground(color);
		}
		if (volumeSpinner != null)
		{
			volumeSpinner.setBackground(color);
		}
		if (titlePanel != null)
		{
			titlePanel.setBackground(color);
		}
	}

	public JComponent getVolumeTextComponent()
	{
		return volumeSpinner.getTextComponent();
	}

	public JComponent getPriceTextComponent()
	{
		return priceSpinner.getTextComponent();
	}

	public Tradable getTradable()
	{
		return priceSpinner.getTradable();
	}

	public void setTradable(Tradable tradable) 
	{
		priceSpinner.setTradable(tradable);
		// contractLabel exists only when the panel was built with a title.
		if (contractLabel != null)
		{
			if (tradable != null)
			{
				contractLabel.setText(tradable.getFullDisplayName());
			}
			else
			{
				contractLabel.setText("N/A");
			}
		}
		
		// LME tradables show the carry button and the price direction selector
		if (tradable != null)
		{
			// A non-LME tradable hides both LME controls and clears the carry flag. A null
			// tradable leaves their visibility as it was.
			boolean lme = false;
			boolean carry = false;
			Exchange ex = tradable.getExchange(); 
			if (ex != null && ex.getExchangeBehaviour() == Exchange.ExchangeBehaviour.LME)
			{
				lme = true;
				carry = getTradable().getSubtype() == 107;
				// The popup is retargeted only while it is showing; CarryAction sets the tradable
				// again each time it opens the popup.
				if (promptSelector != null && promptSelector.isShowing())
				{
					promptSelector.setTradable(tradable);
				}
			}
			carryButton.setVisible(lme);
			priceComponent.setVisible(lme);
			
			priceComponent.setCarry(carry);
			revalidate();
		}
	}

	public void updateOrderType(OrderType orderType) 
	{
		int reqPrices = orderType.getNumPricesReqd();
		// The spinner is named after the first required price type and hidden when the order type
		// needs no price.
		priceSpinner.setName(reqPrices > 0 ? orderType.getPriceType(0).toString() : "N/A");
		priceSpinner.setVisible(reqPrices > 0);
	}

	/**
	 * Only the two spinners are disposed; the prompt popup and the listener list are left as they
	 * are.
	 */
	public void dispose()
	{
		if (volumeSpinner != null)
		{
			volumeSpinner.dispose();
		}
		if (priceSpinner != null)
		{
			priceSpinner.dispose();
		}
	}

	public void setVolumeEnabled(boolean enabled)
	{
		if (volumeSpinner != null)
		{
			volumeSpinner.setEnabled(enabled);
		}
		doLayout();
	}

	public void setPriceEnabled(boolean enabled)
	{
		if (priceSpinner != null)
		{
			priceSpinner.setEnabled(enabled);
		}
		doLayout();
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		if (volumeSpinner != null)
		{
			volumeSpinner.setEnabled(enabled);
		}
		if (priceSpinner != null)
		{
			priceSpinner.setEnabled(enabled);
		}
		doLayout();
	}

	/**
	 * Adds a component at the beginning of the volume/price row.
	 * @param panel
	 */
	public void addFirst(JComponent panel)
	{
		// Index 0 puts the component left of the volume panel. GridLayout(1, 0) gains a column, so
		// every cell gets narrower.
		volPricePanel.add(panel, 0);
		volPricePanel.revalidate();
	}

	public void resetPanel()
	{
		// Clears the tradable, label and price but leaves the LME controls' visibility unchanged.
		priceSpinner.setTradable(null);
		if (contractLabel != null)
		{
			contractLabel.setText("N/A");
		}
		setPrice(null);
	}

	public void setForeground( Color color )
	{
		if ( volumeSpinner != null )
		{
			volumeSpinner.setForeground( color );
		}
		if ( priceSpinner != null )
		{
			priceSpinner.setForeground( color );
		}
		super.setForeground( color );
	}

	public JLabel getContractLabel()
	{
		return contractLabel;
	}

	public JComponent getTitleBar()
	{
		return this.titlePanel;
	}

	protected void buildGUI()
	{
		// Must come first: the panel builders below add the fields it creates. titlePanel is
		// non-null only when bWantsTitle is true.
		initComponents();
		// One row with as many columns as there are children, 1px apart, so volume and price get
		// equal widths.
		volPricePanel = new JPanel(new GridLayout(1, 0, 1, 0));
		volPricePanel.add(buildVolumePanel());
		volPricePanel.add(buildPricePanel());

		JPanel mainPanel = new JPanel(new BorderLayout());
		if (titlePanel != null)
		{
			mainPanel.add(titlePanel, BorderLayout.NORTH);
		}
		mainPanel.add(volPricePanel, BorderLayout.CENTER);

		setBorder(DEFAULT_PANEL_BORDER);
	
		// Added at NORTH so the content keeps its preferred height and any extra height stays
		// empty below it.
		add(mainPanel, BorderLayout.NORTH);
	}

	private void initComponents()
	{
		// Any failure is logged and swallowed, and the fields not yet assigned stay null. For
		// example, a bundle without a "Volume" key leaves both spinners null.
		try
		{
			volumeSpinner = new LotsSpinnerWithBigButtons(bundle
					.getString("Volume"), labelFont, orderHandler, true);
			volumeSpinner.setEditFont(editFont);
			volumeSpinner.setButtonSize(buttonSize);

			priceSpinner = new PriceSpinnerWithBigButtons(bundle
					.getString("Price"), labelFont, true);
			priceSpinner.setEditFont(editFont);
			priceSpinner.setButtonSize(buttonSize);

			// remove the <enter> input mapping
			KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
			// getInputMap() returns the WHEN_FOCUSED map, and InputMap.remove drops only this
			// map's entry, not entries in a parent map.
			priceSpinner.getTextComponent().getInputMap().remove(ks);
			volumeSpinner.getTextComponent().getInputMap().remove(ks);

			// remove the <ctrl> + <b> input mapping
			ks = KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK);
			priceSpinner.getTextComponent().getInputMap().remove(ks);
			volumeSpinner.getTextComponent().getInputMap().remove(ks);

			// remove the <ctrl> + <i> input mapping
			ks = KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK);
			priceSpinner.getTextComponent().getInputMap().remove(ks);
			volumeSpinner.getTextComponent().getInputMap().remove(ks);

			if (bWantsTitle) {
				this.contractLabel = new JLabel(bundle.getString("Contract"));
				this.contractLabel.setOpaque(false);
				this.titlePanel = new GradientPanel(new FlowLayout(FlowLayout.CENTER));
				this.titlePanel.add(contractLabel);
			}
			// Hidden until setTradable sees an LME tradable.
			this.carryButton = new JButton(new CarryAction());
			this.carryButton.setIcon(carryIcon);
			this.carryButton.setMargin(new Insets(1,1,1,1));
			this.carryButton.setVisible(false);

			initPriceComponent();
		
		}
		catch (Exception ex)
		{
			logger.error("Failed to create spinner fields", ex);
		}
	}

	private void initPriceComponent() 
	{
		this.priceComponent = new PriceDirectionComponent();
		this.priceComponent.setVisible(false);
		this.priceComponent.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e) 
			{
				Price pr = getPrice();
				if (pr != null)
				{
					Tradable tr = getTradable();
					if (tr != null)
					{
						PriceDirectionComponent.PriceDirection pd = priceComponent.getSelectedPriceDirection();
						double price = pr.getPrice();
						// B makes the price positive (-2.5 becomes 2.5), C makes it negative (2.5
						// becomes -2.5), and LEVEL sets it to 0.0. A price already of the right
						// sign is kept.
						switch (pd)
						{
						
						case B:
							if (price < 0) { price = Math.abs(price); }
							break;
							
						case LEVEL:
							price = 0.0;
							break;
							
						case C:
							if (price > 0) { price = -price; }
							break;
						}
						// The new value is rebuilt through the tradable's price format rather than
						// edited in place.
						setPrice(tr.getPriceFormat().getPriceFor(price));
					}
				}
			}
		});
		
		// Goes through this class's addChangeListener, so it runs on volume changes too; it only
		// reads the price. A null price leaves the selected direction unchanged.
		addChangeListener(new ChangeListener() 
		{
			public void stateChanged(ChangeEvent e) 
			{
				Price pr = getPrice();
				if (getTradable() == null)
				{
					return;
				}
				Price zero = getTradable().getPriceFormat().getPriceFor(0.0);
				if (pr != null) 
				{
					// A price equal to the formatted zero selects LEVEL before the sign tests are
					// reached.
					if (pr.equals(zero)) 
					{
						priceComponent.setSelectedPriceDirection(PriceDirectionComponent.PriceDirection.LEVEL);
					}
					else if (pr.getPrice() > 0.0) 
					{
						priceComponent.setSelectedPriceDirection(PriceDirectionComponent.PriceDirection.B);
					}
					else if (pr.getPrice() < 0.0) 
					{
						priceComponent.setSelectedPriceDirection(PriceDirectionComponent.PriceDirection.C);
						
					}
				}
			}
		});
	}

	private JPanel buildVolumePanel()
	{
		JPanel volPanel = new JPanel(new BorderLayout(0, 1));
		volPanel.setBorder(BorderFactory.createEmptyBorder(2, 1, 0, 0));
		// The carry button sits above the volume spinner, just as the direction selector sits
		// above the price spinner, so both columns stay aligned.
		volPanel.add(carryButton, BorderLayout.NORTH);
		volPanel.add(volumeSpinner, BorderLayout.CENTER);
		return volPanel;
	}

	private JPanel buildPricePanel()
	{
		JPanel pricePanel = new JPanel(new BorderLayout(0, 1));
		pricePanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
		pricePanel.add(priceComponent, BorderLayout.NORTH);
		pricePanel.add(priceSpinner, BorderLayout.CENTER);
		return pricePanel;
	}

	/**
	 * The first click that finds a tradable with a commodity creates the popup; every later click
	 * only toggles it. The popup keeps the commodity it was created with.
	 */
	private class CarryAction extends AbstractAction 
	{
		public void actionPerformed(ActionEvent e)
		{
			Tradable selectedTradable = getTradable();
			Commodity commodity = selectedTradable == null ? null : selectedTradable.getCommodity();

			if (promptSelector == null && commodity != null) 
			{
				JButton carryButton = (JButton) e.getSource();
				promptSelector = new PromptSelectorPopup(carryButton.getParent(), commodity);
				promptSelector.setLaunchComponent(TradePanel.this);
				promptSelector.setTradable(selectedTradable);
				
				// The internal listener reacts only to "selectedTradable"; the collected prompt
				// listeners receive every property.
				promptSelector.addPropertyChangeListener("selectedTradable", new TradableSelectionListener());
				for (PropertyChangeListener pl : promptChangeListeners)
				{
					promptSelector.addPropertyChangeListener(pl);
				}
			}
			if (promptSelector != null) 
			{
				if (promptSelector.isShowing())
				{
					promptSelector.hide();
				}
				else
				{
					// The popup is shown before its tradable is refreshed.
					promptSelector.show(PromptSelectorPopup.Position.ABOVE);
					Tradable t = getTradable();
					if (t != null)
					{
						promptSelector.setTradable(t);
					}
				}
			}
		}
		
	}

	private class GradientPanel extends JPanel
	{
		public GradientPanel(LayoutManager lm)
		{
			super(lm);
		}

		public void paintComponent(Graphics g)
		{
			Rectangle r = getBounds();

			Graphics2D g2 = (Graphics2D) g;

			// Non-cyclic, so the top half is solid white and the colour blends to the background
			// at the bottom. For example, at height 30 it is white down to y=15 and reaches the
			// background colour at y=30.
			GradientPaint gp = new GradientPaint(0.0f, r.height / 2,
					Color.white, 0.0f, r.height,
					getBackground(), false);

			g2.setPaint(gp);
			g.fillRect(0, 0, r.width, r.height);

			g.setColor(Color.BLACK);
			// One-pixel black outline inside the bounds.
			g2.drawRect(0, 0, r.width - 1, r.height - 1);
		}
	}

	private class TradableSelectionListener implements PropertyChangeListener 
	{
		public void propertyChange(PropertyChangeEvent evt) 
		{
			Tradable tradable = (Tradable) evt.getNewValue();
			// Only LME carry selections are passed on. They update this panel and the order
			// handler, and are added to the window if it accepts new tradables.
			if (isLMECarry(tradable))
			{
				setTradable(tradable);

				orderHandler.setSelectedTradable(tradable);

				ManagedWindow mw = DesktopUtils
						.getParentManagedWindow(TradePanel.this);
				if (tradable != null && mw instanceof ComponentWhichCanHaveItsTradablesUpdated) 
				{
					ComponentWhichCanHaveItsTradablesUpdated c = (ComponentWhichCanHaveItsTradablesUpdated) mw;
					c.addTradable(tradable);
				}	
			}	
		}
	}
	
	/**
	 * Tests to see if a tradable is an LME Carry strategy
	 * @param tradable
	 * @return true or false;
	 */
	public static boolean isLMECarry(Tradable tradable)
	{
		// Checked in this order: null, LME exchange, STRATEGY type, and then strategy type 107.
		// The cast depends on the type check before it.
		if (tradable == null) return false;
		if (tradable.getExchange()
				.getExchangeBehaviour() != Exchange.ExchangeBehaviour.LME) return false;
		if (tradable.getType() != Tradable.Type.STRATEGY) return false;
		Strategy s = (Strategy) tradable;
		return s.getStrategyType() == 107;
	}

	/**
	 * Tells the carry button to reflect a constraint on the tradable panel
	 * @param enabled
	 */
	public void setCarryButtonEnabled(boolean enabled) {
		carryButton.setEnabled(enabled);
	}

}
