/*
 * Copies the saved on/off state of one trading sound slot into the shared market status alarm
 * listener.
 */
package com.peltalor.generalgui.ui.settings;

import com.peltalor.api.pdd.MarketStatusAlarmListener;

public class MarketStatusAlarm
{
  /**
   * Fetched once, when the class initialises.
   */
  private static GUITradingSettings tradingSettings = GUISettings.getTradingSettings();

  public static void loadMarketStatusAlarmSetting()
  {
    // sound index 11 is the market status sound
    MarketStatusAlarmListener.getInstance().setSoundIndex(11);
    MarketStatusAlarmListener.getInstance().setSoundEnabled(tradingSettings.isSoundEnabled(11)); 
  }
}
