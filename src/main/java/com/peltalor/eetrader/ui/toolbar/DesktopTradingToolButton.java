/*
 * Toolbar button that opens a trading tool's defined window on a desktop, either when clicked or
 * when a tradable list is dropped on it. Clicks go to ButtonAdapter, which acts only for a
 * DesktopTradingTool that does not need a tradable. Drops go to drop, which passes the dropped
 * list to the tool's getParams. Both paths pick or create a desktop through the shared
 * DesktopController, make it active and call addDefinedWindow with params[0] as a Class array and
 * params[1] as an Object array. updateEnableState has to be called whenever the tool's enabled
 * state changes.
 */
package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.eetrader.ui.message.ProMarkMessageSubTypes;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.DesktopException;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.MessageHandler;

import java.awt.datatransfer.DataFlavor;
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

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * This is the button that will go in the toolbar at the top of the main application window's gui.
 */
public class DesktopTradingToolButton extends JButton implements DropTargetListener {
    private static final Logger logger = Logger.getLogger(DesktopTradingToolButton.class);

    private Tool tool;
    private ResourceBundle bundle;
    private DesktopController desktopController;

    /**
     * This constructor constructs the button to be used with the supplied tradingtool
     */
    public DesktopTradingToolButton(Tool tradingTool, ResourceBundle bndle, DesktopController newDesktopController) {
        Icon icon = null;

        tool = tradingTool;
        bundle = bndle;
        desktopController = newDesktopController;

        ButtonAdapter buttonListener = new ButtonAdapter(tradingTool, desktopController);

        addActionListener(buttonListener);

        // The drop target is registered last in this block. If setting the icon or tooltip throws,
        // the button is left without drag-and-drop, and the error is logged and shown in a modal
        // dialog.
        try {
            setIcon(tradingTool.getIcon());
            setToolTipText(tradingTool.getTooltip());
            setRolloverEnabled(true);
            setFocusPainted(false);
            new DropTarget(this, this);
        } catch (Exception e) {
            logger.error("TradingToolButton: Error loading toolbar image: \n" + e);
            JOptionPane.showMessageDialog(null, "TradingToolButton: Error loading toolbar image: \n" + e, "ERROR", JOptionPane.ERROR_MESSAGE);
        }

    }

    @Override
    public void drop(DropTargetDropEvent event) {
        // isDropAcceptable returns true in every case, so every drop is accepted as a copy.
        if (!isDropAcceptable(event)) {
            event.rejectDrop();
            return;
        }

        event.acceptDrop(DnDConstants.ACTION_COPY);
        Transferable transferable = event.getTransferable();

        {
            // Get the app wide transfer data flavor
            DataFlavor tradableFlavour = (TradableListTransferable.PATS_TRADABLE_FLAVOUR);

            try {
                // get the tradable list
                ArrayList tradableList = (ArrayList) transferable.getTransferData(tradableFlavour);

                // The cast assumes the tool is a DesktopTradingTool; if getParams returns null, no
                // window is opened.
                Object[] params = ((DesktopTradingTool) tool).getParams(tradableList);

                if (params != null) {
                    Desktop desktop = desktopController.getActiveDesktop();
                    // Unlike a click, a drop with no active desktop always creates a new desktop
                    // rather than reusing an existing one.
                    if (desktop == null) {
                        desktop = desktopController.createDesktop();
                        desktopController.setActiveDesktop(desktop);
                    }
                    desktop.setActive(true);

                    desktop.addDefinedWindow(((DesktopTradingTool) tool).getDefinedWindowName(), (Class[]) params[0], (Object[]) params[1]);
                }
            } catch (DesktopException desktopException) {
                MessageHandler.alert(desktopException.getMessage(), ProMarkMessageSubTypes.INTERNAL_ERROR.toString(), 5);

            } catch (Exception e) {
                MessageHandler.alert(e.getMessage(), ProMarkMessageSubTypes.INTERNAL_ERROR.toString(), 5);
            }
        }

        // Completion is reported as successful even when an alert was raised above.
        event.dropComplete(true);
    }

    /**
     * Updates the trading tool button's enabled state.
     */
    public void updateEnableState() {
        setEnabled(tool.isEnabled());
    }

    /**
     * The drag feedback handlers do nothing; all the work happens in drop.
     */
    @Override
    public void dragEnter(DropTargetDragEvent dropTargetDragEvent) {
    }

    @Override
    public void dragOver(DropTargetDragEvent dropTargetDragEvent) {
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dropTargetDragEvent) {
    }

    @Override
    public void dragExit(DropTargetEvent dropTargetEvent) {
    }

    private boolean isDropAcceptable(DropTargetDropEvent event) {
        return true;
    }

    /**
     * Click handler holding its own references to the same tool and controller the outer button
     * was built with.
     */
    class ButtonAdapter implements ActionListener {
        Tool tool;
        DesktopController desktopController;

        ButtonAdapter(Tool trad, DesktopController controller) {
            this.tool = trad;
            desktopController = controller;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (this.tool instanceof DesktopTradingTool) {
                DesktopTradingTool dtTool = (DesktopTradingTool) this.tool;
                // A click on a tool that needs a tradable does nothing; such tools open only
                // through a drop.
                if (!dtTool.needsTradable()) {
                    Object[] params = dtTool.getParams();
                    if (params != null) {
                        Desktop desktop = desktopController.getActiveDesktop();
                        // With no active desktop, the first desktop in the controller's array is
                        // reused, and a new one is created only when the array is empty.
                        if (desktop == null) {
                            Desktop desktops[] = desktopController.getDesktopArray();
                            if (desktops.length == 0) {
                                desktop = desktopController.createDesktop();
                            } else {
                                desktop = desktops[0];
                            }
                        }

                        desktopController.setActiveDesktop(desktop);
                        desktop.setActive(true);
                        ManagedWindow newwin;
                        try {
                            // On a DesktopException the error is logged and alerted, and the
                            // handler returns before touching newwin.
                            newwin = desktop.addDefinedWindow(((DesktopTradingTool) tool).getDefinedWindowName(), (Class[]) params[0], (Object[]) params[1]);
                        } catch (DesktopException e1) {

                            logger.error("Error adding the defined window", e1);
                            MessageHandler.alert(e1.getMessage(), ProMarkMessageSubTypes.INTERNAL_ERROR.toString(), 5);
                            return;
                        }

                        // A window already attached to another desktop is moved to this one;
                        // otherwise, including when it has no desktop, it is added here.
                        if (newwin.getDesktop() != null && (!newwin.getDesktop().equals(desktop))) {
                            desktopController.moveWindow(newwin, desktop);
                        } else {
                            desktop.addWindow(newwin);
                        }
                    }
                }
            }
        }
    }
}
