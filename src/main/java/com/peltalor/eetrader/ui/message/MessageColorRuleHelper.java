/*
 * Picks a two-color pair for displaying a message by trying rules in a fixed order: the state of a
 * stateful message, then a flash color for messages under 3000 ms old, then a severity color when
 * text is true, then a plain even/odd stripe. Each helper returns null to hand over to the next
 * rule, and getColors itself never returns null.
 */
package com.peltalor.eetrader.ui.message;

import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.util.Message;
import com.peltalor.util.StatefulMessage;

import java.awt.Color;

public class MessageColorRuleHelper {    
    private static final Color[] SELECTED_COLOR = {Color.WHITE, Color.DARK_GRAY}; 
    private static final Color[] EVEN_COLOR = {Color.BLACK, GUIColors.COLOR_LIGHT_YELLOW}; 
    private static final Color[] ODD_COLOR = {Color.BLACK, Color.WHITE}; 

    private static final Color[] EVEN_ALERT_COLOR = {Color.RED, GUIColors.COLOR_LIGHT_YELLOW}; 
    private static final Color[] ODD_ALERT_COLOR = {Color.RED, Color.WHITE}; 

    private static final Color[] FLASH_ALERT_COLOR = {Color.BLACK, Color.RED};
    private static final Color[] FLASH_COLOR = {Color.BLACK, Color.YELLOW};
    private static final Color[] AWAITING_ACKNOWLEDGEMENT_COLOR = {Color.BLACK, Color.ORANGE};
    private static final Color[] ACTIVE_ALERT_COLOR = {Color.BLACK, Color.RED};
    private static final Color[] SUCCESS_COLOR = {Color.BLACK, GUIColors.COLOR_LIGHT_GREEN};
    
    /**
     * Shorthand with text set and even cleared, so the final stripe fallback is always ODD_COLOR.
     */
    public static Color[] getColors(Message message){
        return getColors(message, true, false);
    }
    
    public static Color[] getColors(Message message, boolean text, boolean even) {
    	 Color[] result = null;

         if (message instanceof StatefulMessage)
             result = getStateColor((StatefulMessage)message);

         // getFlashColor never returns null, so for a message aged, say, 1200 ms this rule decides
         // the result and the severity and stripe rules are never reached.
         if (result == null && System.currentTimeMillis() - message.getTimeStamp().getTime() < 3000)
            result = getFlashColor(message);

         if(result == null && text)
             result = getMessageColor(message, even);

         if(result == null) {
            if(even)
                 result = EVEN_COLOR;
             else
                 result = ODD_COLOR;
        }

        return result;
    }
    
    /**
     * Any state other than the two listed yields null, letting the time and severity rules apply.
     */
    private static Color[] getStateColor(StatefulMessage sm) {
       switch (sm.getState()) {
            case AWAITING_ACKNOWLEDGEMENT: return AWAITING_ACKNOWLEDGEMENT_COLOR;
           case ACTIVE: return ACTIVE_ALERT_COLOR;
        }
       return null;
   }

   /**
    * FAILURE shares the ALERT flash pair, and any severity not listed gets FLASH_COLOR.
    */
   private static Color[] getFlashColor(Message message) {
        if(message.getSeverity() == Message.MessageSeverity.ALERT) 
           return FLASH_ALERT_COLOR;
        else if (message.getSeverity() == Message.MessageSeverity.SUCCESS) 
            return SUCCESS_COLOR;
        else if (message.getSeverity() == Message.MessageSeverity.FAILURE) 
            return FLASH_ALERT_COLOR;
       return FLASH_COLOR;
   }
   
   /**
    * Returns null for severities other than the three listed, so getColors falls back to the
    * stripe; only ALERT changes with the even flag.
    */
   private static Color[] getMessageColor(Message message, boolean even) {
       Color[] result = null;
       switch (message.getSeverity()) { 
           case ALERT: if(even)
                           return EVEN_ALERT_COLOR;
                       else
                           return ODD_ALERT_COLOR;
           case SUCCESS: return SUCCESS_COLOR;
           case FAILURE: return FLASH_ALERT_COLOR;
       }
       return result;
   }
}
