package com.peltalor.generalgui.filtering;

import com.peltalor.generalgui.util.AbstractChainable;
import com.peltalor.util.Filter;

/**
 * An Abstract filter that only
 * takes objects and puts them into the object chain
 */
public abstract class AbstractChainFilter extends AbstractChainable implements Filter {

    /** themagic boolean states, Accepted=true and Rejected=false */
    public static final boolean ACCEPTED = true;
    /** themagic boolean states, Accepted=true and Rejected=false */
    public static final boolean REJECTED = false;

    /**
     * The constructor that requires an identifier
     * @param identifier the identifier for this block
     */
    public AbstractChainFilter(final String identifier) {
        super(identifier);
    }

    /**
     * The public method that controls if a user can use it..
     * @param in the object that will be examined
     * @return ACCEPTED if the chain should accept it
     */
    public boolean accepts(final Object in) {
        if (this.acceptThisObject(in)) {
            if (this.isThisTheLastInTheChain()) {
                return ACCEPTED;
            } else {
                return ((Filter) this.getNext()).accepts(in);

            }
        } else {
            // we should not accept it!
            return REJECTED;
        }
    }

    /**
     * the overridden method that determines for the admin of this chain
     * if the object match that
     * @param in the object to accept
     * @return true if it is to be accpeted
     */
    public abstract boolean acceptThisObject(Object in);
}
