/*
 * Shows one line of message text in a panel. It picks the first entry of MessageHandler's stateful
 * list if that list is non-empty. Otherwise it picks the first entry of a filtered
 * MessageListModel while that entry is under three seconds old. Otherwise it shows a default text
 * taken from the Strategy selected in an attached OrderHandler. Model changes, order-handler
 * property changes, TimerPanel's hook and a shared one-second background tick all lead to update,
 * which recomputes the choice from scratch each time.
 */
package com.peltalor.eetrader.ui.message;

import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.Tool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.comp.button.HelpButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.TimerPanel;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.Filter;
import com.peltalor.util.Message;
import com.peltalor.util.MessageHandler;
import com.peltalor.util.StatefulMessage;
import com.peltalor.util.help.HelpManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

public class MessageBar extends TimerPanel implements ListDataListener,
        PropertyChangeListener {
    private final static Logger LOGGER = Logger.getLogger(MessageBar.class);

    private final static ResourceBundle BUNDLE = ResourceBundle
            .getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * Age limit in milliseconds after which a non-stateful message from the model is no longer
     * shown; compared against the message timestamp in getMessageToDisplay.
     */
    private final static int MESSAGE_ACKNOWLEDGE_TIMEOUT = 3000;

    private final JLabel textLabel = new JLabel();
    /**
     * Shown when no message qualifies; holds the selected Strategy's abbreviated name, or empty
     * when there is no handler or the tradable is not a Strategy.
     */
    private String defaultText = "";
    private final HelpButton help = new HelpButton();
    private final JButton msgBtn = new JButton();
    private final JButton ackButton = new JButton(BUNDLE.getString("MessageBarAckButton"));

    private OrderHandler orderHandler;

    private MessageListModel model;

    /**
     * One scheduler thread shared by every MessageBar; it only schedules, and all Swing changes
     * are handed to the event dispatch thread.
     */
    private static final ScheduledExecutorService SCHEDULED_EXECUTOR_SERVICE = Executors
            .newScheduledThreadPool(1);
    /**
     * Holds bars weakly so this static list does not keep discarded bars reachable; guarded by
     * synchronizing on the list itself, both in the tick and in the constructor.
     */
    private static final List<WeakReference<MessageBar>> MESSAGE_BARS = new ArrayList<WeakReference<MessageBar>>();

    static {
        // Every second, starting immediately, this queues update on the event dispatch thread for
        // each live bar. Because of this, a model message disappears within about a second of
        // passing the age limit even when nothing else changes. Entries whose bar was garbage
        // collected are dropped through the iterator, which avoids a
        // ConcurrentModificationException during the loop.
        SCHEDULED_EXECUTOR_SERVICE.scheduleAtFixedRate(new Runnable() {
            public void run() {
                synchronized (MESSAGE_BARS) {
                    Iterator<WeakReference<MessageBar>> i = MESSAGE_BARS.iterator();
                    while (i.hasNext()) {
                        final MessageBar bar = i.next().get();
                        if (bar != null) {
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    bar.update();
                                }
                            });
                        } else {
                            i.remove();
                        }
                    }
                }
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    /**
     * Subscribes to the model once the components are built, then registers this bar for the
     * shared one-second refresh.
     */
    public MessageBar(Filter<Message> filter) {
        model = new MessageListModel(5, filter);
        buildUI();
        model.addListDataListener(this);
        synchronized (MESSAGE_BARS) {
            MESSAGE_BARS.add(new WeakReference<MessageBar>(this));
        }
    }
    
    protected void timerExpired() {
        update();
    }

    /**
     * Help is enabled only when the session context supplies a HelpManager; otherwise the button
     * is left unchanged.
     */
    public void registerHelpButton(String helpId) {
        HelpManager helpManager = SessionContext.getSessionContext()
                .getHelpManager();
        if (helpManager != null)
            helpManager.enableHelpForButton(help, helpId);
    }

    public void intervalAdded(ListDataEvent e) {
        update();
    }

    public void intervalRemoved(ListDataEvent e) {
        update();
    }

    public void contentsChanged(ListDataEvent e) {
        update();
    }

    /**
     * Passing null clears the default text without calling update, so the label keeps its old text
     * until the next refresh, at most about a second later via the shared tick. A non-null handler
     * gets this bar as a property listener, and the default text is taken from its currently
     * selected tradable.
     */
    public void setOrderHandler(OrderHandler orderHandler) {
        this.orderHandler = orderHandler;
        if (orderHandler == null) {
            defaultText = "";
            return;
        }

        orderHandler.addPropertyChangeListener(this);
        Tradable tradable = orderHandler.getSelectedTradable();
        if (tradable instanceof Strategy) {
            Strategy strategy = (Strategy) tradable;
            defaultText = strategy.getAbbreviatedName();
        } else {
            defaultText = "";
        }
        update();
    }

    /**
     * Only "selectedTradable" recomputes the default text; other properties just trigger a
     * refresh. With no handler attached, the method returns before refreshing.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        String propertyName = evt.getPropertyName();
        if (propertyName.equals("selectedTradable")) {
            if (orderHandler == null) {
                defaultText = "";
                return;
            }

            Tradable tradable = orderHandler.getSelectedTradable();
            if (tradable instanceof Strategy) {
                Strategy strategy = (Strategy) tradable;
                defaultText = strategy.getAbbreviatedName();
            } else {
                defaultText = "";
            }
        }
        update();
    }

    private void buildUI() {
        ackButton.setMargin(new Insets(0, 0, 0, 0));
        // Looks the message up again at click time instead of capturing it, so it acknowledges
        // whatever the bar would show now; a non-stateful message is ignored.
        ackButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Message msg = getMessageToDisplay();
                if (msg instanceof StatefulMessage) {
                    ((StatefulMessage) msg).acknowledge();
                }
            }
        });
        ackButton.setBackground(Color.GREEN);
        ackButton.setVisible(false);
        
        textLabel.setHorizontalAlignment(SwingConstants.CENTER);
        textLabel.setOpaque(false);
        textLabel.setBorder(BorderFactory.createLineBorder(Color.GRAY));

        ToolBarModel toolBarModel = ToolBarModel.getInstance();
        // Without a "Message" tool the button is still added to the panel but gets neither an icon
        // nor an action.
        final Tool messageTool = toolBarModel.getTool("Message");
        
        if (messageTool != null) {
            msgBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Makes sure an active desktop exists, creating and activating one if needed,
                    // before adding the window returned by the tool.
                    DesktopController dc = DesktopController.getInstance();
                    Desktop activeDesk = dc.getActiveDesktop();
                    if (activeDesk == null) {
                        activeDesk = dc.createDesktop();
                        dc.setActiveDesktop(activeDesk);
                    }
                    ManagedWindow mw = messageTool.activate();
                    dc.getActiveDesktop().addWindow(mw);
                }
            });

            Image image = ImageManager.getImage(getClass(),
                    "/com/peltalor/generalgui/images/messages.png");

            // The icon is scaled to 24 pixels square on a 4K display and to 16 otherwise.
            final int sideLength = IS_4K_DISPLAY ? 24 : 16;
            image = image.getScaledInstance(sideLength, sideLength,
                    Image.SCALE_SMOOTH);

            msgBtn.setMargin(new Insets(0, 0, 0, 0));
            msgBtn.setIcon(new ImageIcon(image));
        }

        setLayout(new BorderLayout());
                JPanel textPanel = new JPanel(new BorderLayout());
                textPanel.add(textLabel, BorderLayout.CENTER);
                textPanel.add(ackButton, BorderLayout.EAST);
        add(textPanel, BorderLayout.CENTER);
        add(help, BorderLayout.EAST);
        add(msgBtn, BorderLayout.WEST);
    }

    /**
     * Everything is derived from getMessageToDisplay on each call, so the many callers need no
     * ordering among themselves. With a message, MessageColorRuleHelper supplies the colors, index
     * 0 as foreground and index 1 as background, and the label becomes opaque so the background
     * shows. With none, the label goes transparent and shows the default text.
     */
    private void update() {
        Message message = getMessageToDisplay();
        
        ackButton.setVisible((message instanceof StatefulMessage) && (((StatefulMessage)message).getState() == StatefulMessage.MessageState.AWAITING_ACKNOWLEDGEMENT));

        if (message == null) {
            textLabel.setText(defaultText);
            textLabel.setOpaque(false);
        }
        else {
            Color[] colors = MessageColorRuleHelper.getColors(message);
            textLabel.setOpaque(true);
            textLabel.setBackground(colors[1]);
            textLabel.setForeground(colors[0]);
            textLabel.setText(message.getMessageText());
        }
    }

    /**
     * Stateful messages take priority over the model. Example: with the stateful list empty and
     * the model's first message stamped 4000 ms ago, 4000 > 3000 makes the result null; at exactly
     * 3000 ms it is still shown. Returns null when both lists are empty.
     */
    private Message getMessageToDisplay() {
        Message result = null;

        ListModel statefulMessages = MessageHandler.getMessageHandler()
        .getStatefulMessages();
        if (statefulMessages.getSize() > 0) {
            result = (Message) statefulMessages.getElementAt(0);
        } else if (model.getSize() > 0) {
            result = (Message) model.getElementAt(0);

            if (System.currentTimeMillis() - result.getTimeStamp().getTime() > MESSAGE_ACKNOWLEDGE_TIMEOUT) {
                result = null;
            }
        }

        return result;
    }

    /**
     * Detaches from the model and releases it; the bar stays in the shared refresh list until it
     * is garbage collected.
     */
    public void releaseModel() {
        model.removeListDataListener(this);
        model.release();
    }
}
