/*
 * Mirrors the global message list as a bounded, optionally filtered list model by listening to its
 * additions only. Removals and changes in the source are ignored, and release() must be called to
 * detach the listener from the shared list.
 */
package com.peltalor.eetrader.ui.message;

import com.peltalor.util.Filter;
import com.peltalor.util.Message;
import com.peltalor.util.MessageHandler;

import javax.swing.DefaultListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class MessageListModel extends DefaultListModel implements ListDataListener {

    final int capacity;
    private final Filter<Message> filter;

    MessageListModel(int capacity, Filter<Message> filter) {
        this.filter = filter;
        this.capacity = capacity;
        MessageHandler.getMessageHandler().getMessages().addListDataListener(this);
    }

    public void intervalAdded(ListDataEvent e) {
        for (int i = e.getIndex0(); i <= e.getIndex1(); ++i) {
            // Only source positions below capacity are read; anything inserted at index capacity
            // or beyond never reaches this model.
            if (i < capacity) { // We only care about the last few.
                Message message = (Message) MessageHandler
                        .getMessageHandler().getMessages().getElementAt(i);
                if (filter == null || filter.accepts(message)) {
                    // Each accepted message goes to the top, so within one batch a higher source
                    // index ends up above a lower one.
                    add(0, message);
                }
            }
        }

        // Trimming from the end drops the entries that were inserted longest ago.
        while (getSize() > capacity) {
            remove(getSize() - 1);
        }
        this.fireContentsChanged(this, 0, getSize() - 1);
    }

    public void intervalRemoved(ListDataEvent e) {
        // Nothing to do.
    }

    public void contentsChanged(ListDataEvent e) {
        // Nothing to do.
    }

    public void release() {
        MessageHandler.getMessageHandler().getMessages().removeListDataListener(this);
    }
}
