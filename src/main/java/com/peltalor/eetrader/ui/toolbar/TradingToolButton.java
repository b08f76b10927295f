/*
 * Opens a trading tool's window, either when the button is clicked or when a list of tradables is
 * dropped on it. The constructor copies the tool's icon and tooltip and wires a click to
 * activate() with no arguments. It also makes the button its own drop target, so drop() hands the
 * transferred list to activate(tradables). Both paths end in show(), which gives help-enabled
 * windows the general settings font before passing the window to ShowManagedWindow.
 */
package com.peltalor.eetrader.ui.toolbar;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

import com.peltalor.eetrader.ui.message.ProMarkMessageSubTypes;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.util.ShowManagedWindow;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.MessageHandler;

/**
 * The button of a trading tool in the toolbar: a click opens the tool's window
 * on the active desktop, and tradables dropped on it open the tool for them.
 */
public class TradingToolButton extends JButton implements DropTargetListener {
    private static final Logger logger = Logger.getLogger(TradingToolButton.class);

    private final TradingTool tool;
    private final ResourceBundle bundle;

    public TradingToolButton(TradingTool tradingTool, ResourceBundle bndle, DesktopController desktopController) {
        tool = tradingTool;
        bundle = bndle;
        setIcon(tool.getIcon());
        setToolTipText(tool.getTooltip());
        setRolloverEnabled(true);
        setFocusPainted(false);
        setVerticalTextPosition(SwingConstants.BOTTOM);
        setHorizontalTextPosition(SwingConstants.CENTER);
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                show(tool.activate());
            }
        });
        // The new DropTarget attaches itself to the button, so no field needs to keep it; without
        // this line, drops on the button never reach drop().
        new DropTarget(this, this);
    }

    /**
     * Shows the tool's short name under its icon, or the icon alone: the tool's icon
     * (an OverLayedIcon) paints the name, as the Start button's does.
     */
    public void setIconAndText(boolean iconAndText) {
        // Only an OverLayedIcon can switch its label on or off. Revalidate and repaint run for any
        // icon so the layout and painting pick up the change.
        if (getIcon() instanceof OverLayedIcon) {
            ((OverLayedIcon) getIcon()).setIconAndText(iconAndText);
        }
        revalidate();
        repaint();
    }

    private void show(ManagedWindow mw) {
        // Other window types are shown with the font they already have.
        if (mw instanceof HelpEnabledWindowPane) {
            TradingToolUtil.updateWindowFont((HelpEnabledWindowPane) mw);
        }
        ShowManagedWindow.getInstance().showManagedWindow(mw);
    }

    public void drop(DropTargetDropEvent event) {
        // A drop is rejected when the tool can launch with neither a tradable nor a commodity.
        // Otherwise it is accepted as a copy, so the drag source keeps its data.
        if (!tool.canLaunchWithTradable() && !tool.canLaunchWithCommodity()) {
            event.rejectDrop();
            return;
        }
        event.acceptDrop(DnDConstants.ACTION_COPY);
        Transferable transferable = event.getTransferable();
        try {
            // The list is read only after acceptDrop, as the drop API requires. Data in another
            // flavour or of another type throws and ends in the catch below.
            ArrayList tradables = (ArrayList) transferable.getTransferData(TradableListTransferable.PATS_TRADABLE_FLAVOUR);
            show(tool.activate(tradables));
        } catch (Exception e) {
            // Any failure, including one from activate, is logged and alerted as an internal error
            // instead of breaking the drag.
            logger.error("could not open " + tool.getToolName() + " for the dropped tradables", e);
            MessageHandler.alert(e.getMessage(), ProMarkMessageSubTypes.INTERNAL_ERROR.toString(), 5);
        }
        // Reached both after a successful open and after a failure.
        event.dropComplete(true);
    }

    /**
     * The drag callbacks do nothing; the accept or reject decision is made only at drop time.
     */
    public void dragEnter(DropTargetDragEvent event) {
    }

    public void dragOver(DropTargetDragEvent event) {
    }

    public void dropActionChanged(DropTargetDragEvent event) {
    }

    public void dragExit(DropTargetEvent event) {
    }
}
