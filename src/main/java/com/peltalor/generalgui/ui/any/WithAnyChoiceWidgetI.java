/*
 * Lets a widget be given an EMPTY or ANY choice and report whether a choice is selected.
 */
package com.peltalor.generalgui.ui.any;

public interface WithAnyChoiceWidgetI
{
    public static enum Choice
    {
        EMPTY, ANY;
    }

    void addChoice(Choice choice);

    boolean isChoiceSelected();
}
