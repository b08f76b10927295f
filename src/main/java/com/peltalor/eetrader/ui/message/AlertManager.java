/*
 * Watches the shared message list and reacts to each newly added message in three ways. It queues
 * a sound chosen from the message subtype, and shows alert and RFQ messages in one popup window.
 * For an order message whose order sits under a shadow order beneath a strategy order, it also
 * starts a timer that later checks whether that strategy's PRISM order still has unfinished sub
 * orders. Control enters through intervalAdded once initialize has created the single instance,
 * and handleMessage applies the settings as they stand at that moment. A hung check posts its own
 * ALERT message into the same message list on the Swing thread.
 */
package com.peltalor.eetrader.ui.message;

import com.peltalor.api.Order;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.VirtualStrategyOrder;
import com.peltalor.api.VirtualStrategyShadowOrder;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.GUITradingSettings;
import com.peltalor.swingext.ImageManager;
import com.peltalor.util.Message;
import com.peltalor.util.MessageHandler;
import com.peltalor.util.PlaySoundsManager;
import com.peltalor.util.font.FontManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Acts only on additions to the message list; changes and removals are ignored.
 */
public class AlertManager implements ListDataListener{
    private GUITradingSettings tradingSettings = GUISettings.getTradingSettings();
    private GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();
    private AlertPopupPanel alertPopupPanel = new AlertPopupPanel();
    private static final ResourceBundle bundle =
            ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private static AlertManager instance;
    private Component dialogParent;
    private HashMap soundMap;
    private String dialogTitle = bundle.getString("AlertDialogTitle");
    /**
     * Strategy orders that already have a pending hung check, so repeated order messages for the
     * same strategy schedule only one timer until that check removes the entry.
     */
    private Set<Order> hungPrismOrders;

    /**
     * Only the first call creates the instance; later calls keep the first component.
     */
    public static void initialize(Component comp) {
        if(instance == null){
            instance = new AlertManager(comp);
        }
    }

    private AlertManager(Component comp) {
        dialogParent = comp;
        soundMap = GUISettings.getSystemSettings().getSoundMap();
        hungPrismOrders = new HashSet<Order>();
        // Registering here means only messages added after initialize are handled.
        MessageHandler.getMessageHandler().getMessages().addListDataListener(this);
        PlaySoundsManager.getInstance().initialize(tradingSettings.getSoundFiles());
    }

    private void handleMessage(Message message) {
        
        // Schedule a check for hung PRISM sub orders.
        if (message instanceof OrderMessage) {
            OrderMessage orderMessage = (OrderMessage) message;
            Order order = orderMessage.getOrder();
            if (order != null
                    && order.getParentOrder() instanceof VirtualStrategyShadowOrder
                    && order.getParentOrder().getParentOrder() instanceof VirtualStrategyOrder) {

                // The setting is in seconds and Timer takes milliseconds, so a setting of 30 gives
                // a delay of 30000.
                int delay = generalSettings.getHungPrismAlertTime() * 1000;
                final VirtualStrategyOrder prismOrder =
                        (VirtualStrategyOrder) order.getParentOrder().getParentOrder();
                if (!hungPrismOrders.contains(prismOrder)) {
                    hungPrismOrders.add(prismOrder);
                    // The check runs on this Timer's own background thread, not on the Swing event
                    // thread.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            alertForHungPrism(prismOrder);
                        }
                    }, delay);
                }
            }
        }
        if (generalSettings.getAudibleAlerts()) {
            Integer soundIndex = getSoundIndex(message);
            String subtype = message.getMessageSubtype();
            // A Rejection whose text contains "limit breach" in any letter case, such as "Account
            // LIMIT BREACH", plays sound 0, the same sound as the account limit breach subtype.
            if (subtype != null && subtype.equals("Rejection")
                    && message.getMessageText().toLowerCase().contains("limit breach")) {
                soundIndex = 0;
            }
            // Each sound index can be switched off on its own; an enabled one is queued with the
            // sound manager rather than played here.
            if (soundIndex != null && tradingSettings.isSoundEnabled(soundIndex)) {
                PlaySoundsManager.getInstance().setSoundIndexForQueue(soundIndex.intValue());
            }
        }

        Message.MessageSeverity severity = message.getSeverity();
        // Because && binds tighter than ||, a popup appears either for an ALERT with display
        // alerts on, or for an RFQ subtype with RFQ alerts on.
        if ((severity == Message.MessageSeverity.ALERT
                && generalSettings.getDisplayAlerts())
                || ProMarkMessageSubTypes.RFQ.toString().equals(message.getMessageSubtype())
                && generalSettings.getDisplayRFQAlerts()) {

            alertPopupPanel.popupMsg(message.getMessageText(), generalSettings.getMessagesToFront());
        }
    }

    /**
     * The event range is inclusive at both ends, so one message appended at position 5 gives
     * index0 = index1 = 5 and one pass of the loop.
     */
    public void intervalAdded(ListDataEvent evt) {
        ListModel messages = MessageHandler.getMessageHandler().getMessages();
        int index0 = evt.getIndex0();
        int index1 = evt.getIndex1();
        for (int i = index0; i <= index1; ++i) {
            Message message = (Message) messages.getElementAt(i);
            handleMessage(message);
        }
    }

    public void contentsChanged(ListDataEvent evt) {}

    public void intervalRemoved(ListDataEvent evt) {}

    private void alertForHungPrism(VirtualStrategyOrder prismOrder) {
        // If the strategy's parent is not a PrismOrder, no alert is raised and the order is only
        // forgotten.
        if (prismOrder.getParentOrder() instanceof PrismOrder) {
        
            // Iterates over a copy so later changes to the parent's sub objects do not affect this
            // loop.
            List<Order> allSubOrders = new ArrayList<Order>(prismOrder.getParentOrder().getSubObjects());
            if (allSubOrders != null) {
                for (Order order : allSubOrders) {
                    // One unfinished sub order under a shadow order is enough, and the break
                    // limits each check to a single alert and sound.
                    if (order.getParentOrder() instanceof VirtualStrategyShadowOrder
                            && !order.getOrderInfo().isCompleted()) {
                        
                        final String message = 
                                MessageFormat.format(bundle.getString("HungPrismAlertMessage"),
                                        prismOrder.getParentOrder().getOrderInfo().getPATSId());
                        // Adding the message is handed to the Swing event thread because this
                        // method runs on the timer thread.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                MessageHandler.getMessageHandler().addMessage(
                                        new Message(Message.MessageSeverity.ALERT, "PRISM", message));

                            }
                        });

                        // Reads the general settings again at check time, and uses fixed sound
                        // index 10 for hung PRISM alerts.
                        if (GUISettings.getGeneralSettings().getAudibleAlerts()) {
                            if (tradingSettings.isSoundEnabled(10)) {
                                PlaySoundsManager.getInstance().setSoundIndexForQueue(10);
                            }
                        }
                        break;
                    }
                }
            }
        }
        // Removed on every path, so a later order message for the same strategy can schedule a
        // fresh check.
        hungPrismOrders.remove(prismOrder);
    }

    // Maps a message subtype to an index into the configured sound files.
    private int getSoundIndex(Message message) {
        // A missing subtype gets 6, the same default as any unrecognised subtype.
        String messageSubtype = message.getMessageSubtype();
        if (messageSubtype == null) {
            return 6;
        }
        if (messageSubtype.equals(ProMarkMessageSubTypes.ACCOUNT_LIMIT_BREACH.toString())) {
            return 0;
        }
        else if (messageSubtype.equals(ProMarkMessageSubTypes.FILL.toString())) {
            
            // check if the fill is for the current user in order to choose proper sound.
            boolean myFill = true;
            // Only a FillMessage carries a user name; any other fill message is treated as the
            // current user's own fill.
            if (message instanceof FillMessage) {
                String fillUser = ((FillMessage) message).getUserName();
                String me = SessionContext.getSessionContext().getSession().getUserName();
                // Compared ignoring case, so "TRADER1" and "trader1" count as the same user and
                // give sound 1; a null fill user gives 7.
                myFill = me.equalsIgnoreCase(fillUser);
            }
            if (myFill) {
                return 1;
            } else {
                return 7;
            }
        }
        else if (messageSubtype.equals(ProMarkMessageSubTypes.ORDER.toString())) {
            return 2;
        }
        else if (messageSubtype.equals(ProMarkMessageSubTypes.REJECT.toString())) {
            return 3;
        }
        else if (messageSubtype.equals(ProMarkMessageSubTypes.PRICEALARM.toString())) {
            return 8;
        }
        else if (messageSubtype.equals(ProMarkMessageSubTypes.VOLUMEALARM.toString())) {
            return 9;
        }
        else {
            return 6;
        }
    }

    /**
     * A panel to show the alerts.
     */
    private static class AlertPopupPanel implements ActionListener{
        private static final Icon NEXT_ICON = ImageManager.getLocalizedImageIcon(bundle, "RightArrow_image");
        /**
         * The greyed icon is derived from the normal next icon and is shown while Next is
         * disabled.
         */
        private static final Icon DISABLED_NEXT_ICON = ImageManager.createDisabledIcon(NEXT_ICON);
        private static final Icon CLOSE_ICON = ImageManager.getLocalizedImageIcon(bundle, "Cancel_image");
        private JFrame frame = new JFrame();
        private JPanel mainPanel = new JPanel();
        private JPanel msgPanel = new JPanel();
        private JLabel msgLabel = new JLabel();
        private JPanel buttonPanel = new JPanel();
        private JButton nextButton = new JButton(bundle.getString("FillAlertNext"), NEXT_ICON);
        private JButton closeAllButton = new JButton(bundle.getString("FillAlertClose"), CLOSE_ICON);
        private WindowAdapter windowAdapter = null;
        private Font font  = FontManager.getDefaultFont().deriveFont(Font.BOLD);
        /**
         * Trimmed alert texts used as a stack: the last element is the one on screen, and the list
         * size appears in the title.
         */
        private List<String> msgList = new ArrayList<String>();

        private AlertPopupPanel() {
            nextButton.setDisabledIcon(DISABLED_NEXT_ICON);
            nextButton.addActionListener(this);
            closeAllButton.addActionListener(this);
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
            buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            buttonPanel.add(nextButton);
            buttonPanel.add(Box.createHorizontalGlue());
            buttonPanel.add(closeAllButton);

            msgLabel.setFont(font);
            msgPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            msgPanel.add(msgLabel);

            mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
            mainPanel.setBorder(BorderFactory.createLoweredBevelBorder());
            mainPanel.setOpaque(false);
            mainPanel.add(msgPanel);
            mainPanel.add(Box.createHorizontalGlue());
            mainPanel.add(buttonPanel);

            frame.setLayout(new BorderLayout());
            frame.getContentPane().add(mainPanel);
            frame.setIconImage(Branding.getFrameIcon().getImage());
            frame.setResizable(false);
            // The frame stays hidden until the first popupMsg call.
            frame.setVisible(false);
            if (windowAdapter == null) {
                windowAdapter = new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent evt) {
                        closeAlert();
                    }
                };
            }
            frame.addWindowListener(windowAdapter);
        }

        /**
         * The text is trimmed before it is stored and shown, and the newest message replaces
         * whatever is on screen.
         */
        public void popupMsg(String msg, boolean isMsgToFront) {
            msg = msg.trim();
            msgList.add(msg);
            showMsg(msg, msgList.size());
            if (isMsgToFront) {
                // Raising the frame is optional, following the messages-to-front setting passed
                // in.
                frame.toFront();
            }
        }

        private void goToNextMsg() {
            // Drops the message on screen and shows the one below it; with [a, b, c] it removes c
            // and shows b titled "Alerts(2)". Next is enabled only while more than one message
            // remains, so the list cannot empty here.
            msgList.remove(msgList.size() - 1);
            showMsg(msgList.get(msgList.size() - 1), msgList.size());
        }

        private void showMsg(String currentMsg, int msgCount) {
            String title = "Alerts(" + msgCount + ")";
            frame.setTitle(title);
            nextButton.setEnabled(msgCount > 1);
            // The label renders HTML, so each newline becomes a <br> to keep multi-line messages
            // on separate lines.
            msgLabel.setText("<html>"+currentMsg.replaceAll("\n", "<br>")+"</html>");
            if (!frame.isVisible()) {
                frame.setVisible(true);
            }
            // Packing after the text is set resizes the non-resizable frame to fit the new
            // message.
            frame.pack();
        }

        public void actionPerformed(ActionEvent evt) {
            // Any source other than Close All is taken to be the Next button.
            if (evt.getSource() == closeAllButton) {
                closeAlert();
            } else {
                goToNextMsg();
            }
        }

        /**
         * Closing from the title bar or with Close All discards every queued message; the next
         * popupMsg makes the disposed frame visible again.
         */
        private void closeAlert() {
            msgList.clear();
            frame.dispose();
        }
    }
}
