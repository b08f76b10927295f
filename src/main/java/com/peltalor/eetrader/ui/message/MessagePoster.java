/*
 * Feeds session monitors into the message system. It listens to the session's fill,
 * order-progress, message and RFQ list monitors and to price alarms, and turns each new item into
 * a message posted to MessageHandler. Each monitor list is drained on every insertion, so the
 * lists act as queues that this class empties. Static helpers let other code post alerts, info and
 * user messages, and static flags hold message-bar display preferences.
 */
package com.peltalor.eetrader.ui.message;

import com.peltalor.api.Fill;
import com.peltalor.api.OrderManager;
import com.peltalor.api.Price;
import com.peltalor.api.RFQ;
import com.peltalor.api.Session;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.PriceAlarm;
import com.peltalor.generalgui.ui.settings.PriceAlarmMonitor;
import com.peltalor.util.Message;
import com.peltalor.util.MessageHandler;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class MessagePoster implements ListDataListener, PriceAlarmMonitor.PriceAlarmListener {
    private static final ResourceBundle bundle = ResourceBundle
            .getBundle("com.peltalor.generalgui.ui.ui_resources");
    private static final String ACLIMIT_BREACHED_SUBTYPE = "ACLIMIT";

    /**
     * The single instance is reachable only through this field; it is never handed out.
     */
    private static MessagePoster instance;
    
    private MessageHandler messageHandler = MessageHandler.getMessageHandler();
    private DefaultListModel fillsList;
    private DefaultListModel orderProgressList;
    private DefaultListModel messagesList;
    private final DefaultListModel rfqList;

    private static boolean RFQsShownInMessageBar = false; 
    private static boolean ordersShownInMessageBar = false;
    private static boolean fillsShownInMessageBar = false;
    private static boolean tagAlertsShownInMessageBar = false;

    /**
     * Repeat calls do nothing once the instance exists; the session context must already hold a
     * session, because the constructor reads it at once.
     */
    public static void initialize() {
        if(instance == null)
            instance = new MessagePoster();
    }

    /**
     * Order-progress monitoring is skipped when the session has no order manager, leaving
     * orderProgressList null; a null field never matches an event source, so that branch stays
     * dormant.
     */
    private MessagePoster() {
        Session session = SessionContext.getSessionContext().getSession();
        fillsList = session.getFillsMonitor("MessagePosterFillsMonitor");
        fillsList.addListDataListener(this);
        
        if(session.getOrderManager() != null) {
            orderProgressList = session.getOrderManager().getOrderMonitor("MessagePosterOrderMonitor");
            orderProgressList.addListDataListener(this);
        }

        messagesList = session.getMessagesMonitor("MessagePosterMessageMonitor");
        messagesList.addListDataListener(this);
        
        rfqList = session.getRfqMonitor("MessagePosterRfqMonitor");
        rfqList.addListDataListener(this);

        PriceAlarmMonitor.getInstance().addPriceAlarmListener(this);
    }

    /**
     * Empties whichever list raised the event, removing items from the head under a lock on that
     * list until it is empty, so items are handled in arrival order. Each removal fires
     * intervalRemoved, which does nothing, so draining does not recurse. Fills and order
     * notifications without a trader account are dropped without posting a message.
     */
    public void intervalAdded(ListDataEvent evt) {
        Object src = evt.getSource();
        if(src == fillsList) {
            synchronized(fillsList) {
                while(fillsList.getSize() > 0) {
                    Fill fill = (Fill)fillsList.remove(0);
                    if(fill.getTraderAccount() != null)
                        FillMessage.reportFill(fill);
                }
            }

        }
        else if(src == orderProgressList) {
            synchronized(orderProgressList) {
                while(orderProgressList.getSize() > 0) {
                    OrderManager.OrderProgressNotification notification = (OrderManager.OrderProgressNotification)orderProgressList.remove(0);
                    if(notification.getOrder().getOrderInfo().getTraderAccount() != null)
                        OrderMessage.reportOrderProgress(notification);
                }
            }
        }
        else if(src == messagesList) {
            synchronized(messagesList) {
                while(messagesList.getSize() > 0) {
                    Message message = (Message)messagesList.remove(0);
                    messageHandler.addMessage(message);                
                }
            }
            
        }
        else if(src == rfqList) {
            synchronized(rfqList) {
                while(rfqList.getSize() > 0) {
                    RFQ rfq = (RFQ) rfqList.remove(0);
                    // Each RFQ is wrapped in an RFQMessage before it is posted.
                    Message message = new RFQMessage(rfq);
                    messageHandler.addMessage(message);
                }
            }
        }
    }

    public void contentsChanged(ListDataEvent evt) {
    }

    public void intervalRemoved(ListDataEvent evt) {
    }

    /**
     * Builds text such as "<full name> Price HIGH ". High or low alarms are posted as an alert
     * with duration 5 and the PRICEALARM subtype, and volume alarms use VOLUMEALARM. NO_ALARM
     * returns before anything is posted, and any other type builds text but posts nothing.
     */
    public void alarmOn(PriceAlarm alarm, int type, Price price) {
      String message = alarm.getTradable().getFullDisplayName() + " Price ";
       if (type == PriceAlarm.NO_ALARM) {
           return;
       }
       if (type == PriceAlarm.HIGH_ALARM) {
           message += "HIGH " ;
       }
       if (type == PriceAlarm.LOW_ALARM) {
            message += "LOW ";
        }
       if (type == PriceAlarm.VOLUME_ALARM) {
            message += "VOLUME";
        }
       if (type == PriceAlarm.HIGH_ALARM
               || type == PriceAlarm.LOW_ALARM) {
            MessagePoster.alert(message, ProMarkMessageSubTypes.PRICEALARM, 5);
        }
       if (type == PriceAlarm.VOLUME_ALARM) {
            MessagePoster.alert(message, ProMarkMessageSubTypes.VOLUMEALARM, 5);
        }
    }

    public void alarmOff(PriceAlarm alarm) {
    }
    
    public void alarmChanged(PriceAlarm alarm) {
        //no action
    }

    /**
     * The subtype enum is turned into its string form before it reaches MessageHandler.
     */
    public static void alert(String text, ProMarkMessageSubTypes subType,
            int duration) {
        MessageHandler.alert(text, subType.toString(), duration);
    }

    public static void info(String text, ProMarkMessageSubTypes subType,
            int duration) {
        MessageHandler.info(text, subType.toString(), duration);
    }

    /**
     * Routes through MessageHandler.alert, the same call alert uses, so a warning is posted
     * exactly like an alert.
     */
    public static void warn(String text, ProMarkMessageSubTypes subType, int duration) {
        MessageHandler.alert(text, subType.toString(), duration);
    }

    /**
     * Wraps the text in a UserMessage tied to the given component and adds it to the shared
     * MessageHandler instance.
     */
    public static void userMessage(String msg, Message.MessageSeverity sev, Component component) {
        UserMessage message = new UserMessage(sev, msg, component);
        
        MessageHandler
                .getMessageHandler().addMessage(message);        
    }

    /**
     * These flags default to false and are only stored here; being static, they apply across the
     * whole application, not per instance.
     */
    public static boolean isRFQsShownInMessageBar() {
        return RFQsShownInMessageBar;
    }

    public static boolean isOrdersShownInMessageBar() {
        return ordersShownInMessageBar;
    }

    public static boolean isFillsShownInMessageBar() {
        return fillsShownInMessageBar;
    }

    public static boolean isTagAlertsShownInMessageBar() {
        return tagAlertsShownInMessageBar;
    }

    public static void setRFQsShownInMessageBar(boolean selected) {
        RFQsShownInMessageBar = selected;
    }

    public static void setOrdersShownInMessageBar(boolean selected) {
        ordersShownInMessageBar = selected;
    }

    public static void setFillsShownInMessageBar(boolean selected) {
        fillsShownInMessageBar = selected;
    }

    public static void setTagAlertsShownInMessageBar(boolean selected) {
        tagAlertsShownInMessageBar = selected;
    }
}
