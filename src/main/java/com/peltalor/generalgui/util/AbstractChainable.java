package com.peltalor.generalgui.util;

import org.apache.log4j.Logger;

public abstract class AbstractChainable implements Chainable {
    public static Logger logger = Logger.getLogger(AbstractChainable.class);

    private String internalIdentifier = "";
    private Chainable nextCC = null;
    private boolean nextCCSet = false;

    /**
     * Instantiates an instance of this with the name Identifier
     */
    public AbstractChainable(String identifier) {
        internalIdentifier = identifier;
    }

    /**
     * Method setNextInChain.
     *
     * @param cc the next Chainable in our chain
     */
    public void setNextInChain(Chainable cc) {
        nextCC = cc;
        nextCCSet = true;
    }

    public void setLast(Chainable cc) {
        setNextInChain(cc);
    }

    /**
     * Method isNameSameAsIdentifier.
     *
     * @param name The name to compare with the identifier
     * @return boolean true if the name equals the identifier, ignoring case
     */
    public boolean isNameSameAsIdentifier(String name) {
        if ((name == null) || (internalIdentifier == null)) {
            return NAMES_ARE_DIFFERENT;
        }

        if (internalIdentifier.equalsIgnoreCase(name)) {
            return NAMES_ARE_THE_SAME;
        } else {
            return NAMES_ARE_DIFFERENT;
        }
    }

    public void setIdentifier(String identifier) {
        internalIdentifier = identifier;
    }

    public Chainable getNext() {
        return nextCC;
    }

    public boolean isThisTheLastInTheChain() {
        return !nextCCSet;
    }

    public String getIdentifier() {
        return internalIdentifier;
    }

    public String stdInfo() {
        StringBuffer sb = new StringBuffer(" :Name of Chainable >");

        sb.append(this.getIdentifier());
        sb.append("< ");
        if (this.isThisTheLastInTheChain()) {
            sb.append(" : Last in the chain ");
        }

        return sb.toString();
    }
}
