package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Commodity;
import com.peltalor.swingext.desktop.PatsDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.ListModel;

/**
 * A PopupDialog that allows the user to select a Commodity on which to filter.
 * The value can be set using the <code>setCommodity</code> method.
 * 
 */
public class CommodityPopup extends PatsDialog {

  /**
   * The currently selected Commodity for the component.
   */
  private Commodity selectedCommodity;

  /**
   * The set of Commodities to map with buttons.
   */
  private ListModel commodityList;

  /**
   * The ActionListener that handles the component actions.
   */
  private ActionListener actionListener;

  /**
   * The set of JToggleButtons that match Commodities.
   */
  private Map buttonMap;

  /**
   * Constructor
   * 
   * @param ownerFrame
   *          the parent dialog.
   * @param selectedCommodity
   *          the currently selected commodity.
   * @param commodityList
   *          the available set of commodities.
   * @param listener
   *          the ActionListener to receive updates when the user selects a
   *          button.
   */
  public CommodityPopup(final JDialog ownerFrame,
                        final Commodity selectedCommodity,
                        final ListModel commodityList,
                        final ActionListener listener) {
    super(ownerFrame);
    init(selectedCommodity, commodityList, listener);
  }

  /**
   * Constructor
   * 
   * @param ownerFrame
   *          the parent frame.
   * @param selectedCommodity
   *          the currently selected commodity.
   * @param commodityList
   *          the available set of commodities.
   * @param listener
   *          the ActionListener to receive updates when the user selects a
   *          button.
   */
  public CommodityPopup(final JFrame ownerFrame,
                        final Commodity selectedCommodity,
                        final ListModel commodityList,
                        final ActionListener listener) {
    super(ownerFrame);
    init(selectedCommodity, commodityList, listener);
  }

  /**
   * Initializes the object and builds the user interface.
   * 
   * @param selectedCommodity
   *          the currently selected Commodity.
   * @param commodityList
   *          the actual set of available Commodities.
   * @param listener
   *          the ActionListenerto receive updates.
   */
  private void init(final Commodity selectedCommodity,
                    final ListModel commodityList,
                    final ActionListener listener) {
    this.selectedCommodity = selectedCommodity;
    this.commodityList = commodityList;
    this.actionListener = listener;
    buildGui();
  }

  /**
   * Enables outside entities to select a Commodity using the actual Commodity
   * class.
   * 
   * @param commodity
   *          the Commodity to select.
   */
  public void setCommodity(final Commodity commodity) {
    if (buttonMap == null) {
      return;
    }
    final JToggleButton tb = (JToggleButton) buttonMap.get(commodity
        .getShortDisplayName());
    if (tb != null) {
      tb.setSelected(true);
    }
  }

  protected void buildGui() {
    if (commodityList == null) {
      return;
    }
    final int columns = (commodityList.getSize() % 2 == 0) ? 2 : 3;
    final JPanel buttonPanel = new JPanel(new GridLayout(0, columns));
    final ButtonGroup buttonGroup = new ButtonGroup();
    JToggleButton tmpButton = null;
    Commodity com = null;
    String buttonString = null;
    if (buttonMap != null) {
      buttonMap.clear();
    }
    buttonMap = new HashMap();
    for (int i = 0; i < commodityList.getSize(); i++) {
      com = (Commodity) commodityList.getElementAt(i);
      buttonString = com.getShortDisplayName();
      tmpButton = new JToggleButton(buttonString);
      buttonGroup.add(tmpButton);
      buttonMap.put(buttonString, tmpButton);
      if (com.equals(selectedCommodity)) {
        tmpButton.setSelected(true);
      }
      tmpButton.setActionCommand(buttonString);
      tmpButton.addActionListener(actionListener);
      tmpButton.setFocusable(false);
      buttonPanel.add(tmpButton);
    }

    // Wrap the buttons in a scroll pane no taller than the parent
    JScrollPane scrollPane = new JScrollPane();
    scrollPane.setViewportView(buttonPanel);
    final int parentHeight = (int) getParent().getPreferredSize().getHeight();
    final int scrollPaneHeight = (int) scrollPane.getViewport()
        .getPreferredSize().getHeight();
    final int scrollPaneWidth = (int) scrollPane.getViewport()
        .getPreferredSize().getWidth();
    if (scrollPaneHeight > parentHeight) {
      scrollPane.setPreferredSize(new Dimension(scrollPaneWidth + 18,
          parentHeight));
    }

    add(scrollPane, BorderLayout.CENTER);
  }

  protected void init() {
  }
}
