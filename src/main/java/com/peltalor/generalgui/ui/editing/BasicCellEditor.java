/*
 * Base cell editor that wraps a component and calls editingStarted when that component gains an
 * ancestor, passing the event last given to isCellEditable. isCellEditable stores each event and
 * accepts all of them. propertyChange watches the component's "ancestor" property, which only
 * works because setComponent registers this editor as a listener on each component.
 */
package com.peltalor.generalgui.ui.editing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.table.TableCellEditor;

public abstract class BasicCellEditor extends AbstractCellEditor implements TableCellEditor, PropertyChangeListener {

    protected JComponent editor;
    protected EventObject editingEvent;

    public BasicCellEditor() {
        editor = null;
    }

    public BasicCellEditor(JComponent editor) {
        setComponent(editor);
    }

    @Override
    public abstract Object getCellEditorValue();

    @Override
    public boolean isCellEditable(EventObject evt) {

        this.editingEvent = evt;
        return true;
    }

    public JComponent getComponent() {
        return editor;
    }

    /**
     * Moves the listener from the old component to the new one so that only the current component
     * triggers editingStarted; comp must not be null.
     */
    public void setComponent(JComponent comp) {

        if (editor != null) {
            editor.removePropertyChangeListener(this);
        }

        editor = comp;
        editor.addPropertyChangeListener(this);
    }

    public EventObject getEditingEvent() {
        return editingEvent;
    }

    /**
     * Hook for subclasses; does nothing here.
     */
    public void editingStarted(EventObject event) {
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {

        if (evt.getPropertyName().equals("ancestor")) {

            if (evt.getNewValue() != null) {
                editingStarted(editingEvent);
            }
        }
    }
}
