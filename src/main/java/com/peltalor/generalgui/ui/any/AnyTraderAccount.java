/*
 * Builds a TraderAccount that reports null buying power and a zero loss limit and PnL. The
 * no-argument constructor gives it empty identifiers and passes false for tradeable.
 */
package com.peltalor.generalgui.ui.any;

import com.peltalor.api.BuyingPower;
import com.peltalor.api.TraderAccount;

public class AnyTraderAccount extends TraderAccount
{

    protected AnyTraderAccount()
    {
        super("", "", "", false);
    }

    protected AnyTraderAccount(String name, String displayName, String backOfficeID, boolean tradeable)
    {
        super(name, displayName, backOfficeID, tradeable);
    }

    public BuyingPower getBuyingPower()
    {
        return null;
    }

    public int getLossLimit()
    {
        return 0;
    }

    public double getPnL()
    {
        return 0;
    }

}
