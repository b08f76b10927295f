/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): base of the application's windows: calls init() when made, names the tool that made it, and saves its content with its state. */
package com.peltalor.swingext.desktop;

import java.awt.LayoutManager;

public abstract class WindowPane extends AbstractManagedWindow {

    private static final long serialVersionUID = 1L;

    /** Tool name of windows no tool made. */
    public static final String NO_TOOL_NAME = "NoTool";

    public WindowPane() {
        super();
        init();
    }

    public WindowPane(LayoutManager layout) {
        super(layout);
        init();
    }

    /** Called from the constructor, before subclasses' constructors run: sets up what the window needs first. */
    protected void init() {
    }

    /** @return the name of the tool that makes windows like this one, or NO_TOOL_NAME */
    protected String getToolName() {
        return NO_TOOL_NAME;
    }
}
