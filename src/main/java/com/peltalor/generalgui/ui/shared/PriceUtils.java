package com.peltalor.generalgui.ui.shared;

import com.peltalor.api.BuySell;
import com.peltalor.api.Exchange;
import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.RoundingPreferences;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUISettings;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.apache.log4j.Logger;

public class PriceUtils {

	private static Logger logger = Logger.getLogger(PriceUtils.class);

	public static final int MAX_NO_OF_DECIMALS = 9;

	/**
	 * Returns the tick size of a tradable if there is a tradable and if it
	 * has one otherwise it returns 0.0. A configured tick size override takes precedence.
	 * 
	 * @param tradable The tradable whose tick size we want to examine
	 * @return The tick size For this tradable
	 */
	public static double getTickSize(Tradable tradable) {
		double tickSize = 0.0;
		if (tradable != null) {
			tickSize = tradable.getTickSize();
		}

		String tickSizeOverride = GUISettings.getContractSettings().getTickSize(tradable);
		if (tickSizeOverride != null) {
			Price tickPrice = tradable.getPriceFormat().getPriceFor(tickSizeOverride);
			if (tickPrice != null) {
				try {
					// we could call tickPrice.getprice()
					tickSize = Double.parseDouble(tickSizeOverride);
				} catch (NumberFormatException ex) {
					// the override is not a plain number
					logger.error("Could not parse " + tickSizeOverride);
				}
			}
		}

		return tickSize;
	}



	/**
	 * Returns the price as a String of a tradable with less decimal points as formats the price 
	 * using the BuySell to determine the rounding used
	 * @param average
	 * @param tradable
	 * @param buySell
	 * @return A formated price with less decimals as a String
	 */
	public static String getFormattedAveragePrice(double average, Tradable tradable, BuySell buySell) {
		PriceFormat priceFormat = (tradable == null) ? null : tradable.getPriceFormat();

		int numOfDecimals = 4;
		if (priceFormat != null) numOfDecimals = priceFormat.getDecimals() + 1;

		int minDecimalsForExchange = 0;
		if (tradable != null) {
			Exchange ex = tradable.getExchange();
			if (ex != null)
				minDecimalsForExchange = ex.getMinimumNumberOfDecimalsForAveragePrice();
		}

		if (numOfDecimals < minDecimalsForExchange)
			numOfDecimals = minDecimalsForExchange;

		DecimalFormat decimalFormat = new DecimalFormat();

		if (buySell != null){
			if (buySell.equals(BuySell.BUY)){
				decimalFormat.setRoundingMode(RoundingMode.CEILING);
			} else if (buySell.equals(BuySell.SELL)){
				decimalFormat.setRoundingMode(RoundingMode.FLOOR);
			}
		}

		decimalFormat.setMinimumFractionDigits(numOfDecimals);
		decimalFormat.setMaximumFractionDigits(numOfDecimals);

		return decimalFormat.format(average);
	}

	/**
	 * Returns the price of a tradable with less decimal points, formatted 
	 * using the default rounding mode of DecimalFormat
	 * @param average
	 * @param tradable
	 * @return A formatted price with less decimals as a String
	 */
	public static String getFormattedAveragePrice(double average, Tradable tradable) {
		return getFormattedAveragePrice(average, tradable, null);
	}

	/**
	 * Returns a Price object using the tradable exchanges pricing format for average prices but adds more decimal points than
	 * what the orginal price is traded in and round to the buySell RoundingPreference
	 * @param average - The double to be create a price out of.
	 * @param tradable
	 * @param buySell -  Use buySell.BUY for Rounding UP and buySell.SELL for Rounding DOWN.
	 * @return
	 */
	public static Price getAveragePrice(double average, Tradable tradable, BuySell buySell) {
		RoundingPreferences roundingPreference = RoundingPreferences.ROUND_NEAREST;

		if (buySell != null){
			if (buySell.equals(BuySell.BUY)){
				roundingPreference = RoundingPreferences.ROUND_UP;
			} else if (buySell.equals(BuySell.SELL)){
				roundingPreference = RoundingPreferences.ROUND_DOWN;
			}
		}

		PriceFormat priceFormat = getAveragePriceFormat(tradable);

		if (priceFormat != null)
			return (priceFormat.getPriceFor(average, roundingPreference));
		return null;
	}

	/**
	 * Returns a Price object using the tradable exchanges pricing format for average prices but adds more decimal points than
	 * what the orginal price is traded in.
	 * Round to the normal default of rounding to the nearest price.
	 * @param average - The double to be create a price out of.
	 * @param tradable
	 * @return
	 */
	public static Price getAveragePrice(double average, Tradable tradable) {
		return getAveragePrice(average, tradable, null);
	}

	private static PriceFormat getAveragePriceFormat(Tradable tradable) {
		if (tradable.getPriceFormat() == null)
			return null;

		Exchange ex = tradable.getExchange();
		int customisedAvgDecimals = ex.getMinimumNumberOfDecimalsForAveragePrice();
		int numOfDecimals = tradable.getPriceFormat().getDecimals();

		if (numOfDecimals < customisedAvgDecimals) 
			numOfDecimals = customisedAvgDecimals;
		else
			numOfDecimals += 1; // Average prices have one more decimal place

		if (numOfDecimals > MAX_NO_OF_DECIMALS) 
			numOfDecimals = MAX_NO_OF_DECIMALS;       

		return getExtraPrecisionFormat(tradable, numOfDecimals);        
	}

	/**
	 * Creates a PriceFormat based on the originalFormat but allowing for more decimal places.
	 * using the numOfDecimals
	 * 
	 * @param tradable The tradable we want to use to generate a price format
	 * @param numOfDecimals number of decimal places/precision
	 * @return PriceFormat using the required number of decimals 
	 * 
	 */
	private static PriceFormat getExtraPrecisionFormat(Tradable tradable, int numOfDecimals) {
		if (tradable.getPriceFormat() == null)
			return null;
		int contractNumOfDecimals = tradable.getPriceFormat().getDecimals();
		int tpp = tradable.getTicksPerPoint()*(int)Math.pow(10, Math.abs(numOfDecimals - contractNumOfDecimals));
		double tickSize = Math.pow(10, -numOfDecimals);
		return SessionContext.getSessionContext().getSession().getRefDataManager().getPriceFormat(tpp, tickSize);
	}

	/**
	 * Adds a number of ticks to a price, either forward or backward both positive and negative ticks are supported
	 * @param ticks
	 * @param price
	 * @param tradable 
	 * @return
	 */

	public static Price addTicks(int ticks, Price price, Tradable tradable) {
		if (price == null) return null;

		return price.addTicks(ticks);
	}

	/**
	 * Adjust the size of a price to the tick used.
	 * @param price The price to adjust
	 * @return A price adjusted to the tick size of the provided session tradable.
	 */
	public static Price adjustToConfiguredTickSize(Price price, Tradable tradable, RoundingPreferences rounding, boolean changeTpp) {
		if (price == null)
			return null;
		if (price.isNonNumberPrice()) {
			return price;
		}

		if (tradable == null) {
			logger.error("cannot adjust ticksize");
			return price.getClone();
		}

		double tickSize = getTickSize(tradable);
		PriceFormat format = getMatchingPriceFormat(tradable, tickSize, changeTpp);

		if (format == null) {
			return price;
		}

		return format.getPriceFor(price.getPrice(), price.getVolume(), rounding);
	}

	/**
	 * Returns true if a tick size override for the supplied tradable exists, otherwise false.
	 * 
	 * @param tradable The tradable to check
	 * @return true if a tick size override for the supplied tradable exists, otherwise false.
	 */
	public static boolean isTickSizeOverridden(Tradable tradable) {
		return GUISettings.getContractSettings().getTickSize(tradable) != null;
	}

	/**
	 * Returns a price format for a tradable given the tickSize provided. If an override
	 * for the tradable exists then if changeTpp is true then the format is adjusted.
	 * 
	 * @param t The tradable to check
	 * @param tickSize The tick size
	 * @param changeTpp if this tick size is using an override then if this param is true adjust
	 * the format for the issue of having the wrong number of decimal places
	 * @return the matching price format, or null if there is none
	 */
	public static PriceFormat getMatchingPriceFormat(Tradable t, double tickSize, boolean changeTpp){
		Session session = SessionContext.getSessionContext().getSession();
		int tpp = t.getTicksPerPoint();
		PriceFormat format = session.getRefDataManager().getPriceFormat(tpp, tickSize);

		if (changeTpp && format != null && isTickSizeOverridden(t)) {
			format = format.adjust();
		}

		return format;
	}
}
