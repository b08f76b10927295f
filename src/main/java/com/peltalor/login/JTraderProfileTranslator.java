package com.peltalor.login;

import java.util.AbstractMap;
import java.util.Map;

import javax.swing.KeyStroke;

/**
 * Translates JTrader's hot key settings into PTA ones. A JTrader hot key is a
 * property "client.hotkey.&lt;name&gt;=&lt;key stroke&gt;" (key strokes as
 * KeyStroke.getKeyStroke(String) reads them, e.g. "ctrl F5"): a name that is a
 * trading tool becomes the tool's shortcut ("&lt;name&gt;.tool"), any other name a
 * function key ("&lt;name&gt;.functionKey").
 */
public class JTraderProfileTranslator {

    private static final String HOTKEY_PREFIX = "client.hotkey.";

    private static final String[] TOOL_NAMES = { "BuyTrade", "SellTrade", "Selector", "TradeTicket", "Charts",
            "Reflector", "Message", "Fills", "BulkOrder", "LastTraded", "PriceAlarm", "Dom", "Position", "Status" };

    private JTraderProfileTranslator() {
    }

    /**
     * @param jtKeyValue a JTrader property as "key=value"
     * @return the PTA key and its key stroke, or null when the property is not a hot key
     */
    public static Map.Entry<String, KeyStroke> getPTAKeyValue4JTKeyValue(String jtKeyValue) {
        int index = jtKeyValue.indexOf('=');
        if (index < 0 || !jtKeyValue.startsWith(HOTKEY_PREFIX)) {
            return null;
        }
        String name = jtKeyValue.substring(HOTKEY_PREFIX.length(), index).trim();
        KeyStroke keyStroke = KeyStroke.getKeyStroke(jtKeyValue.substring(index + 1).trim());
        if (name.length() == 0 || keyStroke == null) {
            return null;
        }
        for (String tool : TOOL_NAMES) {
            if (tool.equals(name)) {
                return new AbstractMap.SimpleEntry<String, KeyStroke>(name + ".tool", keyStroke);
            }
        }
        return new AbstractMap.SimpleEntry<String, KeyStroke>(name + ".functionKey", keyStroke);
    }
}
