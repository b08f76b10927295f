/*
 * Connection thread tied to the servers table: it reads host and port from the selected row and
 * hands them to the inherited socket opener. Selecting a row records the new index and interrupts
 * this thread, and every icon update also refreshes the login handler's action state.
 */
package com.peltalor.login;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

public class ServerConnectionThread extends PddConnectionThread {
    private static final Logger logger = Logger
            .getLogger(ServerConnectionThread.class);

    public ServerConnectionThread(LoginHandler theLoginHdl) {
        super(theLoginHdl, theLoginHdl.serverDetailsPanel.getServersTable());
    }

    @Override
    protected int getTabIndex() {
        return 1;
    }

    @Override
    protected void setIcon(boolean success) {
        // The base icon update runs first, so the login action state is recomputed after the new
        // result is shown.
        super.setIcon(success);
        getLoginHandler().updateLoginActionState();
    }

    @Override
    protected void addListSelectionListener() {
        getServersTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                setSelectedRow(getServersTable().getSelectedRow());
                ServerConnectionThread.this.interrupt();
            }
        });
    }

    @Override
    protected boolean openConnection(TableModel tmodel) {
        final int index = getSelectedRow();
        // Indexes past the table end skip connecting; with 3 rows, index 3 returns false.
        if (tmodel.getRowCount() > index) {
            // Empty cells become empty strings, so openSocketConnection never receives null.
            String host = (tmodel.getValueAt(index, 0) == null) ? "" : tmodel.getValueAt(index,
                    0).toString();
            String port = (tmodel.getValueAt(index, 1) == null) ? "" : tmodel.getValueAt(index,
                    1).toString();

            logger.debug("[Index position " + index + "] [Connecting to host  " + host + " port ] " + port);
            return openSocketConnection(host, port);
        }
        return false;
    }
}
