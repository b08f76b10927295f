package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Tradable;
import com.peltalor.util.Filter;

import javax.swing.event.ChangeListener;

public interface FilteringComponent extends Filter
{
    // methods to support the maintenance of GUI components
    public void tradableAdded(Tradable tradable);
    public void tradableRemoved(Tradable tradable);

    // support for change notification
    public void addChangeListener(ChangeListener cl);
    public void removeChangeListener(ChangeListener cl);
}
