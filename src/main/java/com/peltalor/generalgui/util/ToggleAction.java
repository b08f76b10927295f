package com.peltalor.generalgui.util;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Action that can change the text and icon once it has been selected
 */
public interface ToggleAction extends Action
{
        public void setSelectedText(String text);

        public void setUnSelectedText(String text);

        public void setSelectedIcon(Icon icon);

        public void setUnSelectedIcon(Icon icon);

}
