package com.peltalor.generalgui.sorting;

import com.peltalor.util.logging.Debug;

/**
 * This class has been designed/added to allow for the
 * ShortOrderID of the order to be sorted numerically.
 * 
 * This is needed as the short order ID is a neat way to order 
 * the orders, and therefore categorising them. 
 * 
 * @see AbstractChainComparator
 *
 */

public class IntegerFromStringComparator extends AbstractChainComparator
{
    
     
    /**
     * Standard constuctor, as nothing passed, a fixed placeholder name is used.
     * @see AbstractChainComparator#AbstractChainComparator(String)
     * 
     */
    public IntegerFromStringComparator()
    {
        super("No name required");    
    }
    
    /**
     * This checks to see if the Object is the correct type, and can 
     * be compared. 
     * 
     * Note - doesn't check if the string can be made into a number, more,
     * it tries to.
     * 
     * @see AbstractChainComparator#areObjectsComparable(Object, Object)
     */
    public int areObjectsComparable(Object ob1, Object ob2)
    {
        try
        {
            new Integer( (String)ob1);
            new Integer( (String)ob2);
        }
        catch(NumberFormatException nfe)
        {
            return 2;
        }
        catch(ClassCastException cce)
        {
            return 2;
        }
        return 1;
    }

    /**
     * This uses the Integer comparison class to check the values of 
     * two short order ID's 
     * 
     * @param ob1 (String)
     *            the left object to be compared with ob2
     * @param ob2 (String)
     *            the right object to be compared
     *                  
     * @return 0 if ob1 == ob2, a positive integer if ob1 > ob2 and
     *            a negative integer if ob1 < ob2.
     *
     * @see {@link java.lang.Integer#compareTo(Integer)}
     *
     */
    public int compareTheseObject(Object ob1, Object ob2)
    {
        
        if ( areObjectsComparable( ob1, ob2) == 2)
        {
            
            if ((ob1 instanceof String) && (ob2 instanceof String))
            {
                return ((String)ob1).compareToIgnoreCase((String)ob2);
            }
            
            return 0;
        }
        try
        {
            Integer id1 = new Integer((String)ob1);
            Integer id2 = new Integer((String)ob2);
            return id1.compareTo(id2);
        }
        catch(NumberFormatException nfe)
        {
            // This is only here, as it's a debug statment, and we won't stop the code for a number format exception.
            //  It's not a fatal error, so let's just carry on regardless.
            String errorMessage = "Somehow a NumberformatException has occured in the parsing of the ShortOrderID's The code has NOT stopped working. This is a non-fatal error";
            Debug.ERROR(errorMessage,this);
            return 0;
        }
         
    }

    /**
     * Standard toString method.
     * 
     * @see AbstractChainComparator#toString()
     * 
     */
    public String toString()
    {
        return toString("");
    }

    /**
     * Standard toString method.
     * 
     * @see AbstractChainComparator#toString(String)
     * 
     */    
    public String toString(String in)
    {
        return  stdInfo();
    }

  
}
