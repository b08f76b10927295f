/*
 * Edits a table cell holding a TraderAccount through an AccountSelectionWidget whose popup opens
 * just below the edited cell. When the widget fires an action with command
 * ACCOUNT_SELECTION_ACTION, editing stops. stopCellEditing hides the popup before delegating, and
 * getCellEditorValue reads the chosen account back from the widget.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.editing.BasicCellEditor;
import com.peltalor.swingext.desktop.DesktopUtils;
import com.peltalor.util.Disposable;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JTable;

public class AccountCellEditor extends BasicCellEditor implements ActionListener, Disposable {
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    
    /**
     * Field initializers run after the super constructor, so this cast picks up the widget passed
     * to super, and the listener added in the constructor lands on that same instance.
     */
    private AccountSelectionWidget accountWidget = (AccountSelectionWidget) super.getComponent();

    public AccountCellEditor() {
        super(new AccountSelectionWidget(bundle.getString("StrategyTableLegAccount"), bundle.getString("StrategyTableNoAccount"), null));

        accountWidget.addActionListener(this);
    }

    /** {@inheritDoc} */
    public Object getCellEditorValue() {
        return accountWidget.getAccount();
    }

    public Component getTableCellEditorComponent(JTable jTable, Object value, boolean selected, int row, int column) {
        accountWidget.setAccount((TraderAccount) value);

        // Places the popup at the table's screen origin plus the cell offset, just under the
        // cell's bottom edge. For example, a table at (100, 200) with a cell at (30, 40) of height
        // 16 gives (130, 256).
        Rectangle cell = jTable.getCellRect(row, column, true);
        Point popupLocation = jTable.getLocationOnScreen();
        popupLocation.x += cell.x;
        popupLocation.y += (cell.y + cell.height);

        accountWidget.setPopupVisible(DesktopUtils.getParentManagedWindow(jTable), popupLocation, true);

        return accountWidget;
    }

    public void actionPerformed(ActionEvent e) {
        // Any other action command leaves editing running.
        if (e.getActionCommand().equals("ACCOUNT_SELECTION_ACTION")) {
            super.stopCellEditing();
        }
    }

    /** {@inheritDoc} */
    public void dispose() {
        if (accountWidget != null)
            accountWidget.dispose();
    }

    public boolean stopCellEditing() {
        accountWidget.setPopupVisible(null, null, false);
        return super.stopCellEditing();
    }
}
