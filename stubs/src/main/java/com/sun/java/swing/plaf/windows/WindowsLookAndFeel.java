/* Stand-in for the Windows look and feel of the JDK on Windows (a part of the Windows host that this JDK lacks): the Metal look and feel under the name the programs ask for. */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class WindowsLookAndFeel extends MetalLookAndFeel {

    public String getName() {
        return "Windows";
    }

    public String getID() {
        return "Windows";
    }

    public String getDescription() {
        return "Stand-in for the Windows look and feel: Metal";
    }
}
