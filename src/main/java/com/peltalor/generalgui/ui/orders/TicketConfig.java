/*
 * Fixed keyboard bindings for the trading tickets, each given as a KeyEvent key code paired with a
 * modifier mask.
 */
package com.peltalor.generalgui.ui.orders;

import java.awt.event.KeyEvent;

/**
 * Interface contains options for each of the trading tickets
 */
public interface TicketConfig {

    /**
     * Every *_MODS value here is 0, so each paired key fires with no Shift, Ctrl or Alt held.
     */
    public static final int TRADE_ACTION_KEY              = KeyEvent.VK_ENTER;
    public static final int TRADE_ACTION_MODS             = 0;

    /**
     * VK_ADD and VK_SUBTRACT are the numeric keypad plus and minus keys, not the main-row ones.
     */
    public static final int BUY_BUTTON_KEY                = KeyEvent.VK_ADD;
    public static final int BUY_BUTTON_MODS               = 0;

    public static final int SELL_BUTTON_KEY               = KeyEvent.VK_SUBTRACT;
    public static final int SELL_BUTTON_MODS              = 0;

    public static final int VOLUME_UP_KEY                 = KeyEvent.VK_HOME;
    public static final int VOLUME_UP_MODS                = 0;

    public static final int VOLUME_DOWN_KEY               = KeyEvent.VK_END;
    public static final int VOLUME_DOWN_MODS              = 0;

    /**
     * Price 1 uses the keypad arrow codes VK_KP_UP and VK_KP_DOWN, which differ from the main
     * arrow keys VK_UP and VK_DOWN, while price 2 uses Page Up and Page Down.
     */
    public static final int PRICE1_UP_KEY                 = KeyEvent.VK_KP_UP;
    public static final int PRICE1_UP_MODS                = 0;

    public static final int PRICE1_DOWN_KEY               = KeyEvent.VK_KP_DOWN;
    public static final int PRICE1_DOWN_MODS              = 0;

    public static final int PRICE2_UP_KEY                 = KeyEvent.VK_PAGE_UP;
    public static final int PRICE2_UP_MODS                = 0;

    public static final int PRICE2_DOWN_KEY               = KeyEvent.VK_PAGE_DOWN;
    public static final int PRICE2_DOWN_MODS              = 0;

}
