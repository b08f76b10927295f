/*
 * Entry point: runs Main.startUp with the arguments, then builds and shows the log entry frame on
 * the Swing event thread.
 */
package com.peltalor.generalgui.logentry;

import com.peltalor.eetrader.ui.toolbar.Main;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

public class LogEntryMain {

    public static void main(String[] args) {
        try {
            Main.startUp(args);
            start();
        } catch (Exception e) {
            // If startUp throws, start is skipped and no frame appears.
            e.printStackTrace();
        } // try - catch
    } // main()

    private static void start() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                LogEntryFrame frame = new LogEntryFrame();
                frame.pack();
                // pack comes first so the size is known; the frame's top-left corner goes to the
                // screen centre point.
                frame.setLocation(GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint());
                frame.setVisible(true);
            } // run()
        });

    } // start()

} // LogEntryMain
