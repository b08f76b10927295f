/*
 * A popup button that builds a SelectorPanel on its first action, shows it as its popup, and
 * passes the tradables and commodities picked in the panel's tree to registered listener
 * components. The user confirms a pick by releasing space or left double-clicking in the tree,
 * which calls performAction and notifies each listener list. Row entry sources given through
 * addTradableTableModel supply the tradables marked as already added. In a JTrader session they
 * also get the tree's root SessionNode as a row entry listener. Copy selectors receive the same
 * panel and tree, so several buttons open one selector.
 */
package com.peltalor.generalgui.ui.comp.button;

import com.peltalor.api.Commodity;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.listener.TableRowEntrySource;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.selector.SelectorPanel;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;
import com.peltalor.generalgui.ui.selector.SessionNode;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsCommodityUpdated;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.PopupButton;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

/**
 * A popup button showing a selector panel, with listeners to fire when tradables or commodities
 * are selected in it.
 */

public class SelectorButton extends PopupButton {

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");

	/**
	 * Notified in the order of registration, and a listener added twice is called twice.
	 */
	private ArrayList<ComponentWhichCanHaveItsTradablesUpdated> tslList;
	private ArrayList<ComponentWhichCanHaveItsCommodityUpdated> cslList;
	private SelectorTreeModel.SelectorType selectorType;

	/**
	 * Null until the first action builds the panel, or until a copy source assigns it; the row
	 * entry listener methods and the focus request do nothing while it is null.
	 */
	private JTree selectorTree;
	private TableRowEntrySource[] sources;
	/**
	 * Buttons that take over this button's panel and tree once the panel is built.
	 */
	private SelectorButton[] copySelectors;
	private SelectorPanel embeddedSelectorPanel;


	public SelectorButton(boolean addText) {
		this(SelectorTreeModel.SelectorType.ALL, addText);
	}

	public SelectorButton(SelectorTreeModel.SelectorType selectorType, boolean addText) {
		super(ImageManager.getImageIcon(SelectorButton.class, bundle.getString("Add_image")), null);
		if(addText) {
			setText(bundle.getString("AddSelectorButton"));
		} else {
			// With no text the button is shown as an icon-only rollover button.
			ButtonUtils.configureRolloverButton(this, getIcon());
		}
	    setToolTipText(bundle.getString("AddSelectorTooltip"));
		this.selectorType = selectorType;
	    setMargin(new Insets(0, 5, 0, 5));
	    this.tslList = new ArrayList<ComponentWhichCanHaveItsTradablesUpdated>();
	    this.cslList = new ArrayList<ComponentWhichCanHaveItsCommodityUpdated>();
	}

	/**
	 * Allow this selector button to inject its selector panel into an additional one or more selector
	 * buttons.
	 * @param copySelector
	 */
	public void setCopySelectors(SelectorButton... copySelector) {
		// Read only when the panel is first built, so copies set after the first action never
		// receive the panel.
		this.copySelectors = copySelector;
	}

	private void updateCopySelectors(JComponent popupComponent) {
		if(copySelectors != null) {
			for(SelectorButton copySelector : copySelectors) {
				copySelector.setPopupComponent(popupComponent);
				// Assigning the private field directly gives the copy a tree to focus and a root
				// for its row entry listener methods; its own actionPerformed then skips building
				// a panel, because its popup is already a SelectorPanel.
				copySelector.selectorTree = selectorTree;
			}
	    }
	}

	public void addTradableSelectionListener(ComponentWhichCanHaveItsTradablesUpdated tsl) {
		this.tslList.add(tsl);
	}

	public void addCommoditySelectionListener(ComponentWhichCanHaveItsCommodityUpdated csl) {
		this.cslList.add(csl);
	}

	public void addTradableTableModel(TableRowEntrySource... models) {
		// Replaces any previously given sources instead of appending to them.
		this.sources = models;
	}

	public void addTableRowEntryListener() {
		// Listeners are registered only in a JTrader session, while removeTableRowEntryListener
		// removes them without checking the session.
		if(sources != null && selectorTree != null && SessionContext.getSessionContext().isJTrader()) {
			// The tree model's root must be a SessionNode for this cast to succeed.
			SessionNode sessionNode = (SessionNode) selectorTree.getModel().getRoot();
			for(TableRowEntrySource model : sources) {
			    model.addTableRowEntryListener(sessionNode);
			}
		}
	 }

	 public void removeTableRowEntryListener() {
		 if(sources != null && selectorTree != null) {
			 SessionNode sessionNode = (SessionNode) selectorTree.getModel().getRoot();
			 for(TableRowEntrySource source : sources) {
				 source.removeTableRowEntryListener(sessionNode);
			 }
		}
	}

	 /**
	  * The set of currently added tradables. Convenience method for allowing the selector panel to
	  * mark the added tradables when they're first displayed.
	  */
	 private Set<Object> getAddedTradables() {
		// Stays empty when there are no sources or the session is not JTrader, so the panel then
		// marks nothing as added.
		Set<Object> tradables = new HashSet<Object>();
		if(sources != null && SessionContext.getSessionContext().isJTrader()) {
			for(TableRowEntrySource source : sources){
				tradables.addAll(source.getTradables());
			}
		}
		 return tradables;
	 }

	/*
	 * @see java.awt.Component#setFont(java.awt.Font)
	 */
	@Override
	public void setFont(Font f) {
		// Only the embedded panel and its children receive the font; the button's own font is
		// never changed, and before the panel exists the call has no effect.
		if(embeddedSelectorPanel != null) {
			embeddedSelectorPanel.setFont(f);
			setFontForAllSubComp(embeddedSelectorPanel, f);
		}
	}

	/**
	 * Walks the component tree depth-first, setting the font on each container before its children
	 * and skipping null entries.
	 */
	private void setFontForAllSubComp(Component comp, Font font) {
		if(comp != null) {
			comp.setFont(font);
			if(comp instanceof Container) {
				Component[] subArray = ((Container)comp).getComponents();
				if(subArray != null) {
					for(Component subComp : subArray) {
						setFontForAllSubComp(subComp, font);
					}
				}
			}
		}
	}

	/*
	 * @see com.peltalor.swingext.PopupButton#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		// Lazily create the selector panel on first use and hook up its tree.
		if(!(getPopupComponent() instanceof SelectorPanel)) {
			final SelectorPanel selectorPanel = new SelectorPanel(getAddedTradables(), true, selectorType, new boolean[]{true});
			embeddedSelectorPanel = selectorPanel;
			selectorTree = selectorPanel.getSelectorTree();
		    // Must run after selectorTree is assigned, because it does nothing while the tree is
		    // null.
		    addTableRowEntryListener();
			// If the panel has no tree, the popup component is not replaced, so the next action
			// tries to build the panel again.
			if(selectorTree != null) {
				selectorTree.addTreeExpansionListener(new TreeExpansionListener() {
					public void treeExpanded(TreeExpansionEvent e) {
						// Expanding or collapsing changes the tree's size, so the popup's resize
						// handling runs again.
						componentResized(null);
					}
					public void treeCollapsed(TreeExpansionEvent e) {
						componentResized(null);
					}
				});
				selectorPanel.setPreferredSize(new Dimension(250, 550));
				setPopupComponent(selectorPanel);
				// Copies are updated only after this button's popup is set, so they share the same
				// panel instance.
				updateCopySelectors(selectorPanel);

				selectorTree.addKeyListener(new KeyAdapter() {
					public void keyReleased(KeyEvent e) {
						if(e.getKeyCode() == KeyEvent.VK_SPACE) {
							performAction(selectorPanel);
						}
					}
				});
				selectorTree.addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						if(SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2){
							performAction(selectorPanel);
						}
					}
				});
			}
		}
		if(selectorTree != null) {
			// Deferred with invokeLater so the focus request runs after super.actionPerformed has
			// shown the popup.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					selectorTree.requestFocus();
				}
			});
			// The popup opens only when a tree exists.
			super.actionPerformed(evt);
		}
	}

	protected void performAction(SelectorPanel selectorPanel) {
		// Tradables are sent before commodities, and a null list from the panel skips that
		// notification.
		ArrayList<Tradable> list = selectorPanel.getSelectedTradables();
		tradablesSelected(list);

		List<Commodity> commList = selectorPanel.getSelectedCommodities();
		commoditiesSelected(commList);
	}

	private void tradablesSelected(ArrayList<Tradable> list) {
		if(list != null) {
			for(ComponentWhichCanHaveItsTradablesUpdated tsl : tslList){
				tsl.addTradables(list);
			}
		}
	}

	private void commoditiesSelected(List<Commodity> list) {
		if(list != null) {
			for(ComponentWhichCanHaveItsCommodityUpdated csl : cslList) {
				csl.addCommodities(list);
			}
		}
	}
}
