/*
 * Single shared registry of price alarm listeners, reached through getInstance, that relays alarm
 * on, off and change events from same-package code to each registered listener in registration
 * order. Every method is synchronized on the instance, so listeners cannot be added or removed
 * mid-dispatch, and listener callbacks run while that lock is held.
 */
package com.peltalor.generalgui.ui.settings;

import com.peltalor.api.Price;

import java.util.ArrayList;
import java.util.Iterator;

public class PriceAlarmMonitor {
	private static PriceAlarmMonitor instance = new PriceAlarmMonitor();
	/**
	 * Null until the first listener is added; each other method returns early while it is null.
	 */
	private ArrayList alarmListeners;

	public interface PriceAlarmListener {
		public void alarmOn(PriceAlarm alarm, int alarmType, Price price);

		public void alarmOff(PriceAlarm alarm);

		public void alarmChanged(PriceAlarm alarm);
	}

	public static PriceAlarmMonitor getInstance() {
		return (instance);
	}

	private PriceAlarmMonitor() {
	}

	public synchronized void addPriceAlarmListener(PriceAlarmListener listener) {
		if (alarmListeners == null)
			alarmListeners = new ArrayList();
		alarmListeners.add(listener);
	}

	public synchronized void removePriceAlarmListener(PriceAlarmListener listener) {
		if (alarmListeners == null)
			return;
		// If a listener was added twice, only its first occurrence is removed.
		alarmListeners.remove(listener);
	}

	synchronized void firePriceAlarmChanged(PriceAlarm alarm) {
		if (alarmListeners == null)
			return;
		for (Iterator iter = alarmListeners.iterator(); iter.hasNext();) {
			PriceAlarmListener listener = (PriceAlarmListener) iter.next();
			listener.alarmChanged(alarm);
		}
	}

	synchronized void firePriceAlarmOn(PriceAlarm alarm, int alarmType, Price price) {
		if (alarmListeners == null)
			return;
		for (Iterator iter = alarmListeners.iterator(); iter.hasNext();) {
			PriceAlarmListener listener = (PriceAlarmListener) iter.next();
			listener.alarmOn(alarm, alarmType, price);
		}
	}

	synchronized void firePriceAlarmOff(PriceAlarm alarm) {
		if (alarmListeners == null)
			return;
		for (Iterator iter = alarmListeners.iterator(); iter.hasNext();) {
			PriceAlarmListener listener = (PriceAlarmListener) iter.next();
			listener.alarmOff(alarm);
		}
	}

}
