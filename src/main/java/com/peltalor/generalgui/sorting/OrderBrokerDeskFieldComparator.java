package com.peltalor.generalgui.sorting;

import com.peltalor.api.ExtraOrderField;
import com.peltalor.api.Order;

/***
 * This class compares two Order objects based on an ExtraOrderField defined to be a Broker desk field.
 * 
 * NOTE: always uses the string to obtain comparison information.
 *
 */

public class OrderBrokerDeskFieldComparator extends AbstractOrderChainComparator implements OrderSorting
{

    /**
     * The field number of the extra order field to compare
     */
    int fieldNumber;

    /**
     * Standard constuctor.
     *
     * @param name
     *            The name that I am called by an identifier.
     * @param newFieldNumber
     *           The field number of the extra field to compare.
     */
    public OrderBrokerDeskFieldComparator(String name, int newFieldNumber)
    {
        super(name);
        fieldNumber = newFieldNumber;
	}

    /**
     * This compares two orders by the display value of their extra order field.
     *
     *
     * @see AbstractOrderChainComparator#compareOrder(Order, Order)
     *
     */
    @Override
    public int compareOrder(Order o1, Order o2)
    {
        ExtraOrderField eof1 = o1.getOrderInfo().getExtraOrderFieldByFieldNumber( fieldNumber );
        ExtraOrderField eof2 = o2.getOrderInfo().getExtraOrderFieldByFieldNumber( fieldNumber );

        String eof1StringValue = "";
        String eof2StringValue = "";
        if (eof1 != null)
        {
            eof1StringValue = ( eof1.getDisplayValue() != null ) ? eof1.getDisplayValue() : "";
        }
        if (eof2 != null)
        {
            eof2StringValue = ( eof2.getDisplayValue() != null ) ? eof2.getDisplayValue() : "";
        }

        if ( eof1StringValue.isEmpty() && eof2StringValue.isEmpty() )
        {
            return 0;
        }

        if ( eof1StringValue.isEmpty() )
        {
            return -1;
        }

        if ( eof2StringValue.isEmpty() )
        {
            return 1;
        }


        return eof1StringValue.compareToIgnoreCase(eof2StringValue);
    }

    /**
     * This method overides the simple null test in
     * AbstractOrderChainComparator to allow for more comparators. The
     * code checks and reports the nullness of the extra order fields only.
     *
     * @see com.peltalor.generalgui.sorting.AbstractOrderChainComparator#willTheComparatorCompareNulls(Order, Order)
     *
     */
    @Override
    public int willTheComparatorCompareNulls(Order o1, Order o2)
    {
        ExtraOrderField eof1 = o1.getOrderInfo().getExtraOrderFieldByFieldNumber( fieldNumber );
        ExtraOrderField eof2 = o2.getOrderInfo().getExtraOrderFieldByFieldNumber( fieldNumber );

        if ((eof1==null)&&(eof2==null))
            return 0;// both_null
        if (eof1==null)
            return -1;// ob2_big
        if (eof2==null)
            return 1;// ob1_big
        return Integer.MIN_VALUE; // neither is null
    }

    /**
     * Compares the display values like compareOrder, but places empty values
     * at the end for ascending and at the start for descending sort order.
     */
    public int nullsToEndcompareOrder(Order o1, Order o2)
    {
        ExtraOrderField eof1 = o1.getOrderInfo().getExtraOrderFieldByFieldNumber( fieldNumber );
        ExtraOrderField eof2 = o2.getOrderInfo().getExtraOrderFieldByFieldNumber( fieldNumber );

        String eof1StringValue = "";
        String eof2StringValue = "";
        if (eof1 != null)
        {
            eof1StringValue = ( eof1.getDisplayValue() != null ) ? eof1.getDisplayValue() : "";
        }
        if (eof2 != null)
        {
            eof2StringValue = ( eof2.getDisplayValue() != null ) ? eof2.getDisplayValue() : "";
        }

        if ( eof1StringValue.isEmpty() && eof2StringValue.isEmpty() )
        {
            return 0;
        }

        if ( getSortOrder() == 1 )
        {
            if ( eof1StringValue.isEmpty() )
            {
                return 1;
            }
            if( eof2StringValue.isEmpty() )
            {
                return -1;
            }
        }

        if ( getSortOrder() == 2 )
        {
            if ( eof1StringValue.isEmpty() )
            {
                return -1;
            }

            if ( eof2StringValue.isEmpty() )
            {
                return 1;
            }
        }

        return eof1StringValue.compareToIgnoreCase(eof2StringValue);
    }


    /**
     * This returns a fixed string, as there are no attributes used for this comparator
     * at the moment.
     *
     * @see com.peltalor.generalgui.sorting.BaseSortingInterface#getAttributes()
     * @see AbstractOrderChainComparator#toString(String)
     *
     */
    @Override
    public String getAttributes()
    {
        return BaseSortingInterface.NO_ATTRIBUTES_SET;
    }
}
