package com.peltalor.generalgui.ui.comp;

/**
 * FontComparablePanel is an empty marker interface.
 */
public interface FontComparablePanel 
{
}
