/*
 * Builds a dialog of toggle buttons, one per exchange in a list model, laid out in a scrollable
 * grid. All buttons of a build share one ButtonGroup, so at most one is selected, and they share
 * the caller's ActionListener, which receives each button's short display name as the action
 * command. The buttons are also kept in a map keyed by that name, so setExchange can select one by
 * name and clearButtonSelection can reach them all. setExchangeList swaps in a new list and
 * rebuilds the grid.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Exchange;
import com.peltalor.swingext.desktop.PatsDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.ListModel;

public class ExchangePopup extends PatsDialog {

    private Exchange selectedExchange;

    private ListModel exchangeList;

    private ActionListener actionListener;

    /**
     * Short display name to JToggleButton; null until buildGui runs with a non-null list, and
     * replaced on every rebuild. If two exchanges share a short name, the later button overwrites
     * the earlier entry.
     */
    private Map buttonMap;

    public ExchangePopup(Exchange exchange, ListModel exchangeList, ActionListener actionListener) {
        this.selectedExchange = exchange;
        this.exchangeList = exchangeList;
        this.actionListener = actionListener;
        buildGui();
    }

    /**
     * Creates a new ExchangePopup with the specified {@code parentDialog}
     * as its parent, {@code exchange} as the selected exchange,
     * {@code exchangeList} as the list of exchanges, and {@code actionListener}
     * as its action listener
     *
     * @param parentDialog
     * @param exchange
     * @param exchangeList
     * @param actionListener
     */
    public ExchangePopup(JDialog parentDialog, Exchange exchange, ListModel exchangeList, ActionListener actionListener) {
        super(parentDialog);

        this.selectedExchange = exchange;
        this.exchangeList = exchangeList;
        this.actionListener = actionListener;
        buildGui();
    }

    /**
     * Creates a new ExchangePopup with the specified {@code parentFrame}
     * as its parent, {@code exchange} as the selected exchange,
     * {@code exchangeList} as the list of exchanges, and {@code actionListener}
     * as its action listener
     *
     * @param parentFrame
     * @param exchange
     * @param exchangeList
     * @param actionListener
     */
    public ExchangePopup(JFrame parentFrame, Exchange exchange, ListModel exchangeList, ActionListener actionListener) {
        super(parentFrame);

        this.selectedExchange = exchange;
        this.exchangeList = exchangeList;
        this.actionListener = actionListener;
        buildGui();
    }

    public boolean isQueryOnExitAllowed() {
        return false;
    }

    /**
     * Selection goes through the button, so its ButtonGroup deselects whatever button was selected
     * before; a name with no button leaves the selection unchanged.
     */
    public void setExchange(Exchange exchange) {

        if (buttonMap == null) {
            return;
        }

        JToggleButton tb = (JToggleButton) buttonMap.get(exchange.getShortDisplayName());

        if (tb != null) {
            tb.setSelected(true);
        }
    }

    public void setExchangeList(ListModel exchangeList, Exchange selectedEx) {

        if (exchangeList == null) {
            return;
        }

        // Old buttons exist only if a list was set before, so the content pane is emptied just
        // then, before buildGui adds the new scroll pane.
        if (this.exchangeList != null) {
            getContentPane().removeAll();
        }

        this.exchangeList = exchangeList;
        this.selectedExchange = selectedEx;
        buildGui();
    }

    protected void buildGui() {

        if (exchangeList == null) {
            return;
        }

        // With zero rows the grid adds as many rows as needed: 4 exchanges give 2 columns by 2
        // rows, 5 give 3 columns by 2 rows, and an empty list gives 2 columns and no buttons.
        int columns = (exchangeList.getSize()) % 2 == 0 ? 2 : 3;
        JPanel buttonPanel = new JPanel(new GridLayout(0, columns));
        ButtonGroup buttonGroup = new ButtonGroup();
        JToggleButton tmpButton = null;
        String buttonString = null;
        Exchange ex = null;

        if (buttonMap != null) {
            buttonMap.clear();
        }

        buttonMap = new HashMap();

        for (int i = 0; i < exchangeList.getSize(); i++) {
            ex = (Exchange) exchangeList.getElementAt(i);
            buttonString = ex.getShortDisplayName();
            tmpButton = new JToggleButton(buttonString);
            buttonGroup.add(tmpButton);

            buttonMap.put(buttonString, tmpButton);

            // Only the button whose exchange equals the one passed in starts selected; if none
            // matches, no button is selected.
            if (ex.equals(selectedExchange)) {
                tmpButton.setSelected(true);
            }

            // The listener tells exchanges apart by this command, the same key setExchange uses to
            // look a button up.
            tmpButton.setActionCommand(buttonString);
            tmpButton.addActionListener(actionListener);
            tmpButton.setFocusable(false);
            buttonPanel.add(tmpButton);
        }

        JScrollPane scrollPane = new JScrollPane();

        scrollPane.setViewportView(buttonPanel);

        // Limit the scroll pane to the parent's height, leaving room for the scroll bar.
        int parentHeight = (int) getParent().getPreferredSize().getHeight();
        int scrollPaneHeight = (int) scrollPane.getViewport().getPreferredSize().getHeight();
        int scrollPaneWidth = (int) scrollPane.getViewport().getPreferredSize().getWidth();

        // Example: a parent 300 high and a viewport 120 wide by 450 high give a preferred size of
        // 138 by 300, the extra 18 being the scroll bar's room.
        if (scrollPaneHeight > parentHeight) {
            scrollPane.setPreferredSize(new Dimension(scrollPaneWidth + 18, parentHeight));
        }

        this.add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * A button in a ButtonGroup cannot be turned off by setSelected(false) while it is the group's
     * selection, so the group is cleared when the model reports one; setSelected(false) is used
     * only for buttons without a group.
     */
    public void clearButtonSelection() {
        Object obj;

        if (buttonMap != null) {
            Iterator buttonIterator = buttonMap.keySet().iterator();

            while (buttonIterator.hasNext()) {
                obj = buttonMap.get(buttonIterator.next());

                if (obj instanceof AbstractButton) {
                    ButtonModel model = ((AbstractButton) obj).getModel();
                    ButtonGroup group = model instanceof DefaultButtonModel ? ((DefaultButtonModel) model).getGroup() : null;

                    if (group != null) {
                        group.clearSelection();
                    } else {
                        ((AbstractButton) obj).setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * Does nothing here, since each constructor builds its content by calling buildGui.
     */
    @Override
    protected void init() {
    }
}
