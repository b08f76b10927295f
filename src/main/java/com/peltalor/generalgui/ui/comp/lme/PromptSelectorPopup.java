package com.peltalor.generalgui.ui.comp.lme;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.Strategy;
import com.peltalor.api.StrategyLeg;
import com.peltalor.api.Tradable;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.desktop.PatsDialog;
import com.peltalor.util.Disposable;
import com.peltalor.util.PropertyChangeSupportEx;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * This popup shows a pair of prompt selectors, the second of which can be shown or hidden.
 */
public class PromptSelectorPopup extends PropertyChangeSupportEx implements Disposable {

	/** the title bar background colour */
	private final static Color TITLE_COLOUR = new Color(73, 146, 85);

	/** the localized resource bundle */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	/** the icons */
	private static final Icon LEFT_ARROW = ImageManager.getLocalizedImageIcon(bundle, "Popleft_image" );
	private static final Icon RIGHT_ARROW = ImageManager.getLocalizedImageIcon(bundle, "Popright_image" );

	/** the property name fired when the reset button on the popup is clicked */ 
	public static final String RESET_BUTTON = "RESET_BUTTON";

	/** The choices for the position of the popup */
	public enum Position {
		/** above component */
		ABOVE,
		/** below component */ 
		BELOW };

	/** the actual popup */
	PatsDialog popup;
	/** the first selector */
	private PromptSelector selector;
	/** the 2. selector */
	private PromptSelector secondSelector;
	/** the panel that holds the 2 selectors */
	private JPanel selectorPanel;
	
	/** button to show hide 2. selector */
	private JButton expand;
	/** indicates if the secondselector is showing */
	private boolean secondSelectorShowing = false;
	/** offset for relocation purposes */
	private Point offset;
	
	/** selector listener, creates property change event for first & second selectors */
	private SelectorListener selectorListener = new SelectorListener();
	/** position for relative location of popup */
	private Position pos;

	/** the label that contains the currently selected commodity */
	private JLabel titleLabel;
	/** ref to tradable commodity */
	private Commodity commodity;

	/** the window ancestor of the calling component */
	private Window parent;
	/** the calling component itself */
	private Component parentComponent;
	/** keeps the popup positioned relative to the parent window */
	private final ComponentAdapter parentMover = new ComponentAdapter() {
		// The popup is placed again whenever the owner window moves or resizes.
		public void componentResized(ComponentEvent e) {
			setLocationRelativeToParent();
		}
		public void componentMoved(ComponentEvent e) {
			setLocationRelativeToParent();
		}};
	/** used for notification purposes */
	private Component launchComponent;
	
	/**
	 * create the popup for a specific commodity
	 * @param comp the calling component used to work out the position relative to this component
	 * @param commodity the commodity 
	 */
	public PromptSelectorPopup(Component comp, Commodity commodity) {
		this.commodity = commodity;
		
		// The owner must be a Frame or Dialog. A component with no window ancestor also ends in
		// the exception below.
		parent = SwingUtilities.getWindowAncestor(comp);
		parentComponent = comp;
		if (parent instanceof Frame) {
			popup = new PatsDialog((Frame)parent);
		} else if (parent instanceof Dialog) {
			popup = new PatsDialog((Dialog)parent);
		} else {
			throw new IllegalArgumentException("comp is not part of a frame or dialog");
		}
		// There is no native title bar. topPanel serves as the title bar.
		popup.setUndecorated(true);
		
		JButton close = new JButton(ImageManager.getLocalizedCancelIcon());
		
		close.setMargin(new Insets(0, 0, 0, 0));
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				hide();
				// Old and new values are both null, so the event is always delivered. Its source
				// is the action listener, not this popup.
				firePropertyChange(new PropertyChangeEvent(this, RESET_BUTTON, null, null));
			}
		});

		JPanel topPanel = new JPanel(new BorderLayout(0, 0));
		topPanel.add(createTitleLabel(), BorderLayout.CENTER);
		topPanel.add(close, BorderLayout.EAST);
		popup.getContentPane().add(topPanel, BorderLayout.NORTH);
		popup.getContentPane().add(createSelectorPanel(), BorderLayout.CENTER);
	}


	/**
	 * create the title label
	 * @return the constructed title label
	 */
	private JLabel createTitleLabel() {
		titleLabel = new JLabel();
		titleLabel.setForeground(Color.WHITE);
		titleLabel.setBackground(TITLE_COLOUR);
		titleLabel.setOpaque(true);
		if (commodity != null) {
			titleLabel.setText(commodity.getShortDisplayName());
		}
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		
		return titleLabel;
	}

	/**
	 * create the selector panel
	 * @return the selector panel
	 */
	private Component createSelectorPanel() {
		selector = new PromptSelector(false);
		selector.addClickListener(new TradableContextMenuOnRightClick());
		// launchComponent is still null during construction. setLaunchComponent passes it on
		// later.
		selector.setLaunchComponent(launchComponent);
		selector.addPropertyChangeListener(selectorListener);
		// The popup is repacked when the selector's contents change size.
		selector.addPropertyChangeListener("change", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				popup.pack();
			}
		});
		selector.setCommodity(commodity);
		
		secondSelector = new PromptSelector(true);
		secondSelector.addClickListener(new TradableContextMenuOnRightClick());
		secondSelector.setLaunchComponent(launchComponent);
		// The selector starts hidden, matching secondSelectorShowing being false.
		secondSelector.setVisible(false);
		secondSelector.setCommodity(commodity);
		secondSelector.addPropertyChangeListener("change", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {				
				if (evt.getPropertyName().equals("change")) {
					popup.pack();
				}
			}
		});

		// The right arrow marks the collapsed state, and the left arrow marks the expanded one.
		expand = new JButton(RIGHT_ARROW);
		expand.setMargin(new Insets(0, 0, 0, 0));
		expand.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showSecondSelector(!secondSelectorShowing);
			}
		});
		
		selectorPanel = new JPanel(new GridBagLayout());
		selectorPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.GRAY));
		GridBagConstraints cs = new GridBagConstraints();		

		cs.gridx = 0;
		cs.gridy = 0;
		cs.fill = GridBagConstraints.VERTICAL;
		selectorPanel.add(selector, cs);
		
		cs.gridx++;
		selectorPanel.add(expand, cs);

		cs.gridx++;
		selectorPanel.add(secondSelector, cs);
		
		// The constructor registers the listener, so the instance needs no field. It must run
		// after both selectors exist.
		new TitleUpdater();
		
		return selectorPanel;
	}

	/**
	 * show or hide second selector
	 * @param show if <code>true</code> show the second selector else hide it
	 */
	private void showSecondSelector(boolean show) {
		if (secondSelectorShowing == show)
			return;
		
		secondSelectorShowing = show;
		if (secondSelectorShowing) {
			// The second selector's selections reach this popup's listeners only while it is
			// expanded, because selectorListener is attached here and detached on collapse.
			secondSelector.addPropertyChangeListener(selectorListener);
			secondSelector.setVisible(true);
			expand.setIcon(LEFT_ARROW);
		} else {
			secondSelector.removePropertyChangeListener(selectorListener);
			secondSelector.setVisible(false);
			expand.setIcon(RIGHT_ARROW);
		}
		setTitleText();
		
		popup.pack();
	}
	
	/**
	 * checks if the popup is showing
	 * @return <code>true</code> if the popup is showing or else <code>false</code>
	 */
	public boolean isShowing() {
		if (popup == null)
			return false;
		else
			return popup.isShowing();
	}

	/**
	 * sets the location of the popup relative to the calling component
	 */
	private void setLocationRelativeToParent() {
		// pos stays null until show() is called, so earlier calls such as those from setTradable
		// leave the location alone.
		if (pos == null) {
			return;
		}
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension  dim = popup.getSize();

		// getLocationOnScreen throws when the component is not showing, so the popup is left where
		// it is in that case.
		if (parentComponent.isShowing()) {
			Point p = parentComponent.getLocationOnScreen();
			if (pos == Position.ABOVE) {
				p.y -= dim.getHeight();
			}
			// This keeps the popup on screen vertically. For example, with the component at y=900,
			// a popup 200 high and a screen 1000 high, BELOW gives 900+200>1000, so y becomes 800.
			if (p.y + dim.height > screenSize.height) {
				p.y = screenSize.height - dim.height;
			}
			if (p.y < 0) {
				p.y = 0;
			}
			// The offset is added after the screen clamping, so it can move the popup past the
			// screen edges.
			if (offset != null) {
				p.x += offset.x;
				p.y += offset.y;
			}
			popup.setLocation(p.x, p.y);
		}
	}

	/**
	 * show at the given position relative to the position of the calling component
	 * @see #setLocationRelativeToParent()
	 * @param pos
	 */
	public void show(Position pos) {
		show(null, pos);
	}

	/**
	 * show at the given position relative to the position of the calling component with an offset specif
	 * @param offset the offset to be added to the final location
	 * @param pos where relative to the calling component the popup should be placed
	 */
	public void show(Point offset, Position pos) {
		popup.pack();
		this.pos = pos;
		this.offset = offset;
		setLocationRelativeToParent();
		// Removing before adding keeps repeated show() calls from registering parentMover on the
		// parent window more than once.
		parent.removeComponentListener(parentMover);
		parent.addComponentListener(parentMover);
		popup.setVisible(true);
		// Every show() expands the second selector. If it is already showing, the call returns
		// early, and the listener it attached stays in place.
		showSecondSelector(true);
	}

	/**
	 * hide the popup
	 */
	public void hide() {
		popup.setVisible(false);
	}

	/**
	 * dispose the popup
	 */
	public void dispose() {
		// Removing the listener stops later moves of the parent window from repositioning the
		// disposed popup.
		parent.removeComponentListener(parentMover);
		popup.dispose();
	}

	/**
	 * this method sets the tradable to the one given. If the tradable given is null or not an LME
	 * tradable the popup is hidden instead.
	 * No events will be triggered
	 * @param t
	 */
	public void setTradable(Tradable t) {
		// Null or non-LME tradables hide the popup. LME tradables are set without firing updates.
		if (t != null && t.getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.LME) {
			setTradable(t, false);
		} else {
			hide();
		}
	}
	
	/**
	 * sets the tradable, will only fire updated if fireUpdate is set. 
	 * @param tradable
	 * @param fireUpdates
	 */
	void setTradable(Tradable tradable, boolean fireUpdates) {
		if (tradable != null) {
			if (tradable.getType() == Tradable.Type.DAILY_PROMPTS) {
				// This compares identity, so setting the same instance again does not clear the
				// second selector.
				if (tradable != selector.getTradable()) {
					selector.setTradable(tradable, fireUpdates);
					// The second selection is cleared first and then rebased on the new daily
					// prompt.
					secondSelector.setTradable(null);
					secondSelector.setCarryFrom(tradable);
					secondSelector.setCommodity(tradable.getCommodity());
				}
			} else if (tradable.getType() == Tradable.Type.STRATEGY) {
				Strategy strategy = (Strategy)tradable;
				// 107: two-legged carry, 108: single daily strategy
				if ( strategy.getStrategyType() == 107 ) {
					// Type 107 is read as two legs. Leg 0 goes to the first selector and leg 1 to
					// the second, with the carry base set before the second tradable.
					StrategyLeg leg1 = strategy.getLeg(0);
					StrategyLeg leg2 = strategy.getLeg(1);
					selector.setTradable(leg1.getTradable(), fireUpdates);
					secondSelector.setCarryFrom(leg1.getTradable());
					secondSelector.setTradable(leg2.getTradable(), fireUpdates);
				} else if ( strategy.getStrategyType() == 108 ) {
					// A 108 strategy fills only the first selector. Other strategy types leave
					// both selectors unchanged.
					selector.setTradable(strategy, fireUpdates);
					secondSelector.setTradable(null);
					secondSelector.setCarryFrom(null);
				}
			}
		}

		// The popup's commodity follows the first selector's tradable. A new commodity may change
		// the title width, so the popup is repacked and placed again.
		Tradable t = selector.getTradable();
		if (t != null) {
			Commodity cm = t.getCommodity();
			if (commodity != cm) {
				commodity = cm;
				selector.setCommodity(commodity);
				secondSelector.setCommodity(commodity);
				popup.pack();
				setLocationRelativeToParent();
			}
		}
		
		setTitleText();
	}

	/**
	 * set the title text
	 */
	private void setTitleText() {
		if (commodity != null) {
			titleLabel.setText(commodity.getShortDisplayName());
		}
	}

	/**
	 * this listener ensures that if the first selection is changed while the second selector
	 * isn't showing, the change is posted to the listeners. 
	 */
	private class SelectorListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals("selectedTradable")) {
				if (evt.getSource() == selector) {
					secondSelector.setCarryFrom((Tradable)evt.getNewValue());
					// While the second selector is showing, a change in the first selector only
					// resets its carry base and is not passed on. Only the second selector's own
					// selection is forwarded.
					if (!secondSelectorShowing) {
						firePropertyChange(evt);
					}
					popup.pack();
				} else {
					firePropertyChange(evt);
				}
			}
		}
	}

	/**
	 * used for notification purposes
	 * @param statusBar
	 */
	public void setLaunchComponent(Component statusBar) {
		this.launchComponent = statusBar;
		if ( selector != null ) {
			selector.setLaunchComponent(launchComponent);
		}
		if ( secondSelector != null ) {
			secondSelector.setLaunchComponent(launchComponent);
		}
	}

	/**
	 * this class updates the current tradable label
	 */
	private class TitleUpdater implements PropertyChangeListener {
		
		/** constructor register this listener to make sure that updates 
		 *  a triggered whenever the selectable changes
		 */
		TitleUpdater() {
			selector.addPropertyChangeListener("selectedTradable", this);
			// The second selector updates the title on any property change, while the first does
			// so only on selectedTradable.
			secondSelector.addPropertyChangeListener(this);
		}
		
		/**
		 * updates the title
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			setTitleText();
		}
	}	
}
