package com.peltalor.generalgui.ui.comp;

/**
 * The live price that a LivePricePanel's tracker follows: none, the bid, the offer or the last traded price.
 */
public enum TrackingPrice {
	NONE, BID, OFFER, LAST
}
