/*
 * Base class for the search combo boxes. Each subclass fills a shared editable FormComboBox from
 * session reference data and reacts to its selection, typing and property-change events. The
 * constructor builds the GUI, which calls the overridable createModel, then makes the box editable
 * and registers this widget as the action listener and as a key listener on the editor. Subclasses
 * override createModel to install a new model and then call this version, which puts an empty
 * entry first and selects it.
 */
package com.peltalor.generalgui.ui.comp.search;

import com.peltalor.api.Session;
import com.peltalor.api.TradableComparator;
import com.peltalor.generalgui.ui.comp.AbstractWidget;
import com.peltalor.generalgui.ui.comp.WidgetGuiType;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.FormComboBox;
import com.peltalor.swingext.desktop.Desktop;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.log4j.Logger;

public abstract class AbstractSearchWidget extends AbstractWidget implements
	PropertyChangeListener, ActionListener, KeyListener {
    private static final String EMPTY_STRING = "";
    protected static final Object EMPTY_OBJECT = new Object();
    protected static Logger logger = Logger.getLogger(JExchange.class);
    private FormComboBox searchComponent = new FormComboBox();
    protected final Session session = SessionContext.getSessionContext()
	    .getSession();

    protected SearchModel searchModel;
    protected TradableComparator tradableComparator = new TradableComparator(
	    false);

    public AbstractSearchWidget(SearchModel searchModel1) {
	this.searchModel = searchModel1;
	// buildGUI runs from this constructor, before subclass field initializers, so a subclass's
	// createModel sees its own fields still at their defaults.
	buildGUI();
	setEditable(true);
	searchComponent.addActionListener(this);
	// Key events come from the editor component, not the combo box itself, so typed text reaches
	// keyReleased in subclasses.
	searchComponent.getEditor().getEditorComponent().addKeyListener(this);
    }

    public void buildGUI() {
	setLayout(new BorderLayout());
	add(searchComponent, BorderLayout.CENTER);
	createModel(null);
	setOpaque(false);
    }

    /**
     * Adds an empty entry at the top of the combo box and selects it.
     */
    public void createModel(String selectedValue) {
	// Goes into whatever model the subclass has just set, so the list starts with a blank choice.
	searchComponent.insertItemAt(EMPTY_STRING, 0);
	searchComponent.setSelectedItem(EMPTY_STRING);
    }

    public FormComboBox getSearchComponent() {
	return searchComponent;
    }

    public void setSelectedItem(String selectedItem) {
	// Sets only the editor text; the combo box selection and model are left as they are.
	searchComponent.getEditor().setItem(selectedItem);
    }

    @Override
    public String getActionCommand() {
	return null;
    }

    @Override
    public String getTitle() {
	return null;
    }

    @Override
    public void setGuiType(WidgetGuiType widgetGuiType) throws Exception {
    }

    @Override
    public void setEnabled(boolean enabled) {
	searchComponent.setEnabled(enabled);
    }

    @Override
    public void setEditable(boolean editable) {
	searchComponent.setEditable(editable);
    }

    @Override
    public Component getFocusComponent() {
	return searchComponent;
    }

    @Override
    public void setDesktop(Desktop desktop) {
    }

    @Override
    public boolean isEnabled() {
	return searchComponent.isEnabled();
    }

    protected boolean checkValues(String selectedValue, String expectedValue) {
	// A null or blank filter matches everything; otherwise the expected value must start with the
	// filter, case-sensitively, so "ab" matches "abc" but not "Abc".
	boolean validCommodity = selectedValue == null
		|| selectedValue.trim().length() == 0;
	if (!validCommodity) {
	    validCommodity = expectedValue.startsWith(selectedValue);
	}
	return validCommodity;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {

    }

    @Override
    public void keyTyped(KeyEvent e) {

    }

    @Override
    public void keyPressed(KeyEvent e) {

    }

    public Object getFormEditorItem() {
	// Returns the raw editor text, which may differ from the selected item while the user types.
	return this.searchComponent.getEditor().getItem();
    }
}
