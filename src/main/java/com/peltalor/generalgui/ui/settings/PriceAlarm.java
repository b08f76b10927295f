package com.peltalor.generalgui.ui.settings;

import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.Tradable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import org.apache.log4j.Logger;

/**
 * Represents a combination of high low alarm or volume alarm associated with a Tradable.
 */

public class PriceAlarm extends Observable implements PriceListener {
  private static final Logger logger = Logger.getLogger(PriceAlarm.class);
  private static final Map<Tradable, PriceAlarm> alarms = Collections.synchronizedMap(new HashMap<Tradable, PriceAlarm>());

  public static final int NO_ALARM = 0;
  public static final int HIGH_ALARM = 1;
  public static final int LOW_ALARM = 2;
  public static final int VOLUME_ALARM = 3;

  private Price high;
  private Price low;
  private boolean highSet;
  private boolean lowSet;
  private boolean priceCheckStarted = false;
  private boolean volumeCheckStarted = false;;
  private int volume;
  private boolean volumeSet;
  private boolean hasRegisteredForPrices = false;
  private int priceState = NO_ALARM;
  private int volumeState = NO_ALARM;

  private int lastTotalTradedVolume;
  /**
   * Use this method to get the PriceAlarm for the specified tradable.
   * 
   * @param tradable the tradable to get the PriceAlarm for
   * @return the PriceAlarm for the specified tradable or null if one does not exist
   */

  public static PriceAlarm getPriceAlarm(Tradable tradable) {
    return (alarms.get(tradable));
  }

  private PriceAlarm(Tradable tradable, Price high, Price low, int volume) {
    this.tradable = tradable;
    this.high = high;
    this.low = low;
    this.volume = volume;
    this.lowSet = low != null;
    this.highSet = high != null;
    this.volumeSet = volume != -1;
    registerOrDeregister();
  }

  /**
   * Use this method to create a PriceAlarm for the specified tradable.
   * @param tradable the Tradable to create a PriceAlarm for
   * @return the PriceAlarm that was created for the specified parameters
   */

  public static PriceAlarm createPriceAlarm(Tradable tradable) {
    PriceAlarm alarm = getPriceAlarm(tradable);
    if (alarm == null) {
      alarm = new PriceAlarm(tradable, null, null, -1);
      alarms.put(tradable, alarm);
    }
    return (alarm);
  }

  public static void loadPriceAlarmSettings() {
    GUIContractSettings contractSettings = GUISettings.getContractSettings();
    Tradable tradable;
    PriceAlarm alarm;

    for (Map.Entry<Tradable, Price> cur : contractSettings.getHighPriceAlerts().entrySet()) {
      tradable = cur.getKey();
      alarm = PriceAlarm.createPriceAlarm(tradable);
      alarm.startPriceCheck();
      alarm.setHigh(cur.getValue(), contractSettings.isHighPriceAlertEnabled(cur.getKey()));
    }

    for (Map.Entry<Tradable, Price> cur : GUISettings.getContractSettings().getLowPriceAlerts().entrySet()) {
      tradable = cur.getKey();
      alarm = PriceAlarm.createPriceAlarm(tradable);
      alarm.startPriceCheck();
      alarm.setLow(cur.getValue(), contractSettings.isLowPriceAlertEnabled(cur.getKey()));
    }

    for (Map.Entry<Tradable, Integer> cur : GUISettings.getContractSettings().getVolumeAlerts().entrySet()) {
      tradable = cur.getKey();
      alarm = PriceAlarm.createPriceAlarm(tradable);
      alarm.startVolumeCheck();
      alarm.setVolume(cur.getValue(), contractSettings.isVolumeAlertEnabled(cur.getKey()));
    }
  }

  public static void clearPriceAlarmSettings() {
    GUIContractSettings contractSettings = GUISettings.getContractSettings();
    Tradable tradable;
    PriceAlarm alarm;

    for (Map.Entry<Tradable, Price> cur : contractSettings.getHighPriceAlerts().entrySet()) {
      tradable = cur.getKey();
      alarm = PriceAlarm.getPriceAlarm(tradable);
      if (alarm != null) {
        alarm.setHigh(cur.getValue(), false);
      }
    }

    for (Map.Entry<Tradable, Price> cur : GUISettings.getContractSettings().getLowPriceAlerts().entrySet()) {
      tradable = cur.getKey();
      alarm = PriceAlarm.getPriceAlarm(tradable);
      if (alarm != null) {
        alarm.setLow(cur.getValue(), false);
      }
    }

    for (Map.Entry<Tradable, Integer> cur : GUISettings.getContractSettings().getVolumeAlerts().entrySet()) {
      tradable = cur.getKey();
      alarm = PriceAlarm.getPriceAlarm(tradable);
      if (alarm != null) {
        alarm.setVolume(cur.getValue(), false);
      }
    }
  }

  /**
   * Set the low price for this PriceAlarm. If the low price is not below the current
   * high price, a warning is logged and nothing is changed.
   * @param low the low price to be set
   * @param lowPriceAlert true if the low price alarm is to be enabled, false otherwise.
   */

  public void setLow(Price low, boolean lowPriceAlert) {
    // Make sure that low < high when both are set

    if (!checkAlarms(this.high, low)) {
      logger.warn("Price alarm not set since specified lower limit is not valid. Upper limit = " + this.high + "\t Lower limit =" + low);
      return;
    }
    setLowPriceAlert(low, lowPriceAlert);
  }

  private void setLowPriceAlert(Price low, boolean lowPriceAlert) {
    Price oldPrice = this.low;
    boolean oldLowPriceAlert = lowSet;

    this.low = low;
    lowSet = this.low != null && lowPriceAlert;

    registerOrDeregister();
    if ((this.low == null && oldPrice != null) || (oldPrice == null && this.low != null)
        || (oldPrice != this.low && this.low.getPriceOffset(oldPrice) != 0) || oldLowPriceAlert != lowSet) {
      fireAlarmChanged();
      GUISettings.getContractSettings().setLowPriceAlert(tradable, this.low, lowSet);
    }
    if (!lowSet) {
      stopPriceCheck();
    }
  }

  /**
   * Set and enable the low price for this PriceAlarm. If the low price is not below the
   * current high price, a warning is logged and nothing is changed.
   * @param low the low price to be set
   */

  public void setLow(Price low) {
    setLow(low, true);
  }

  /**
   * Set the high price for this PriceAlarm. If the high price is not above the current
   * low price, a warning is logged and nothing is changed.
   * @param high the high price to be set
   * @param highPriceAlert true if the high price alarm is to be enabled, false otherwise.
   */

  public void setHigh(Price high, boolean highPriceAlert) {
    // Make sure that high > low when both are set

    if (!checkAlarms(high, this.low)) {
      logger.warn("Price alarm not set since specified upper limit is not valid. Upper limit = " + high + "\t Lower limit =" + this.low);
      return;
    }
    setHighPriceAlert(high, highPriceAlert);
  }

  private void setHighPriceAlert(Price high, boolean highPriceAlert) {
    Price oldPrice = this.high;
    boolean oldHighAlert = highSet;

    this.high = high;
    highSet = (this.high != null && highPriceAlert);

    registerOrDeregister();
    if ((this.high == null && oldPrice != null) || (oldPrice == null && this.high != null)
        || oldPrice != this.high && oldPrice.getPriceOffset(this.high) != 0 || oldHighAlert != highSet) {
      fireAlarmChanged();
      GUISettings.getContractSettings().setHighPriceAlert(tradable, this.high, highSet);
    }
    if (!highSet) {
      stopPriceCheck();
    }
  }

  /**
   * Set and enable the high price for this PriceAlarm. If the high price is not above the
   * current low price, a warning is logged and nothing is changed.
   * @param high the high price to be set
   */

  public void setHigh(Price high) {
    setHigh(high, true);
  }

  /**
   * Enable or disable the volume alarm
   * @param volumeSet true to enable the volume alarm, false otherwise
   */
  public void setVolumeSet(boolean volumeSet) {
    this.volumeSet = volumeSet;
    registerOrDeregister();
    if (!volumeSet) {
      stopVolumeCheck();
    }
  }

  public void setVolume(Integer volume, boolean volumeSet) {
    // if the user specifies a volume which is not sensible then turn off volumeSet.
    if (volume == null || volume.intValue() < 1) {
      this.volumeSet = false;
      this.volume = 0;
    } else {
      this.volume = volume.intValue();
      this.volumeSet = volumeSet;
    }

    registerOrDeregister();
    fireAlarmChanged();
    GUISettings.getContractSettings().setVolumeAlert(tradable, this.volume, this.volumeSet);

    if (!this.volumeSet) {
      stopVolumeCheck();
    }
  }

  /**
   * Convenience method. Call this method if you want to set the high and low Price at the same time.
   *
   * @param high the High Price to be set
   * @param highPriceAlert true if the high price alarm is to be enabled
   * @param low the low Price to be set
   * @param lowPriceAlert true if the low price alarm is to be enabled
   * @return true if the prices were set as specified or false if the upper and lower limits specified
   * didn't make any sense
   */

  public boolean setHighAndLow(Price high, boolean highPriceAlert, Price low, boolean lowPriceAlert) {
    if (highPriceAlert && lowPriceAlert && !checkAlarms(high, low)) {
      logger.warn("Price alarm not set since specified upper/lower limits are not valid. Upper limit = " + high + "\t Lower limit =" + low);
      return (false);
    }

    setHighPriceAlert(high, highPriceAlert);
    setLowPriceAlert(low, lowPriceAlert);

    return (true);
  }

  public void setHighAndLow(Price high, Price low) {
    if (!checkAlarms(high, low)) {
      return;
    }

    setHighPriceAlert(high, true);
    setLowPriceAlert(low, true);

  }

  void fireAlarmOff() {
    setChanged();
    notifyObservers();

    PriceAlarmMonitor.getInstance().firePriceAlarmOff(this);
  }

  void fireAlarmChanged() {
    setChanged();
    notifyObservers();

    PriceAlarmMonitor.getInstance().firePriceAlarmChanged(this);
  }

  public void reset() {
    setVolume(volume, false);
    setLowAlarm(false);
    setHighAlarm(false);
  }

  public void setHighAlarm(boolean highAlarm) {
    boolean old = isHighAlarmSet();
    highSet = (highAlarm && high != null);
    registerOrDeregister();
    if (old != highSet) {
      fireAlarmChanged();
      GUISettings.getContractSettings().setHighPriceAlert(tradable, high, highSet);
    }
    if (!highSet) {
      stopPriceCheck();
    }
  }

  public boolean isHighAlarmSet() {
    return highSet;
  }

  public void setLowAlarm(boolean lowAlarm) {
    boolean old = lowSet;
    lowSet = (lowAlarm && low != null);
    registerOrDeregister();
    if (old != lowSet) {
      fireAlarmChanged();
      GUISettings.getContractSettings().setLowPriceAlert(tradable, low, lowSet);
    }
    if (!lowSet) {
      stopPriceCheck();
    }
  }

  public boolean isLowAlarmSet() {
    return lowSet;
  }
  
  private void startPriceCheck() {
    priceCheckStarted = true;
  }
  
  private void stopPriceCheck() {
    priceCheckStarted = false;
    priceState = NO_ALARM;
    setPriceAlarm(null);
  }
  
  private void startVolumeCheck() {
    volumeCheckStarted = true;
  }
  
  private void stopVolumeCheck() {
    volumeCheckStarted = false;
    volumeState = NO_ALARM; 
    setVolumeAlarm(null);
  }

  private int check(Price price) {
    if (price != null) {
      if (lowSet && low != null) {
        if (price.getPrice() < low.getPrice()) {
          return (LOW_ALARM);
        }
      }
      if (highSet && high != null) {
        if (high.getPrice() < price.getPrice()) {
          return (HIGH_ALARM);
        }
      }
    }
    return (NO_ALARM);
  }

  private int check(int currentVolume) {
    if (volumeSet) {
      if (volume != -1) {
        if (currentVolume >= volume) {
          return (VOLUME_ALARM);
        }
      }
    }
    return (NO_ALARM);
  }

  private void registerOrDeregister() {
    if ((low != null && lowSet) || (high != null && highSet) || volumeSet) {
      register();
    } else {
      deregister();
    }
  }

  public Price getLow() {
    return (low);
  }

  public Price getHigh() {
    return (high);
  }

  public boolean isLowSet() {
    return lowSet;
  }

  public boolean isHighSet() {
    return highSet;
  }

  public boolean isVolumeSet() {
    return volumeSet;
  }

  public int getVolume() {
    return volume;
  }

  private Tradable tradable;

  public Tradable getTradable() {
    return (tradable);
  }

  private void register() {
    // Register for price updates only once
    if (!hasRegisteredForPrices) {
      hasRegisteredForPrices = true;
      tradable.addPriceListener(this);
    }
  }

  private void deregister() {
    if (hasRegisteredForPrices) {
      hasRegisteredForPrices = false;
      tradable.removePriceListener(this);
    }
  }

  private void performPriceCheck() {
    Price price = tradable.getPrice(5);
    int oldPriceState = priceState;
    if (price != null) {
      priceState = check(price);
    } else {
      priceState = NO_ALARM;
    }
    if(priceState != oldPriceState) {
      setPriceAlarm(price);
    }
  }
  
  private void performVolumeCheck() {
    Price price = tradable.getPrice(5);
    if (price != null) {
      volumeState = check(price.getVolume());
    } else {
      volumeState = NO_ALARM;
    }
    setVolumeAlarm(price);
  }
  

  private void setPriceAlarm(Price price) {
    if (priceState == NO_ALARM) {
      PriceAlarmMonitor.getInstance().firePriceAlarmOff(this);
    } else {
      setChanged();
      notifyObservers();
      if (price != null) {
        PriceAlarmMonitor.getInstance().firePriceAlarmOn(this, priceState, price);
      }
    }
  }
  
  private void setVolumeAlarm(Price price) {
    if (volumeState == NO_ALARM) {
      PriceAlarmMonitor.getInstance().firePriceAlarmOff(this);
    } else {
      setChanged();
      notifyObservers();
      if (price != null) {
        PriceAlarmMonitor.getInstance().firePriceAlarmOn(this, volumeState, price);
      }
    }
  }

  public void priceChange(PriceEvent evt) {
    if (priceCheckStarted) {
      performPriceCheck();
    } else {
      startPriceCheck();
    }
    if (volumeCheckStarted) {
      if (lastTotalTradedVolume != evt.getTotalTradedVolume()) {
        performVolumeCheck();
      }
    } else {
      startVolumeCheck();
    }
    lastTotalTradedVolume = evt.getTotalTradedVolume();
  }
  
  public int getPriceState() {
    return priceState;
  }
  
  public int getVolumeState() {
    return volumeState;
  }
  
  private boolean checkAlarms(Price pHigher, Price pLower) {
    boolean valid = false;
    if (pLower == null || pHigher == null) {
      valid = true;
    } else {
      double pdHigher = pHigher.getPrice();
      double pdLower = pLower.getPrice();
      if (pdHigher > pdLower) {
        valid = true;
      }
    }
    return (valid);
  }

  /**
   * @return the priceAlarms Map
   */

  public static Map<Tradable, PriceAlarm> getPriceAlarmsMap() {
    return alarms;
  }
}
