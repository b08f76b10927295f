package com.peltalor.generalgui.util;

/**
 * A simple Interface where the implementer is in a chain.
 */
public interface Chainable {

    public static final boolean NAMES_ARE_THE_SAME = true;
    public static final boolean NAMES_ARE_DIFFERENT = false;

    /**
     * Method setNextInChain.
     * @param cc  the next Chainable in the chain
     */
    public void setNextInChain(Chainable cc);

    public void setLast(Chainable cc);

    /**
     * Method isNameSameAsIdentifier.
     * @param name  the proposed name
     * @return boolean True: if this Chainable has this name
     */
    public boolean isNameSameAsIdentifier(String name);

    public void setIdentifier(String identifier);

    public String getIdentifier();

    /**
     * Method getNext.
     * @return Chainable   the next Chainable in the chain
     */
    public Chainable getNext();

    public boolean isThisTheLastInTheChain();

    public String toString(String padding);
}
