package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Tradable;
import com.peltalor.api.model.TradableFilter;
import com.peltalor.api.model.TradableTreeModel;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageManager;
import com.peltalor.util.PreferenceConfigurable;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This is the default implementation of {@link Tradable} selection,
 * and utilizes the Model-View paradigm.
 *
 */
public class DefaultTradableSelector extends AbstractTradableSelector
        implements ChangeListener, PreferenceConfigurable {

    /**
     * Name of bound property edited in property change events.
     */
    public static final String SELECTED_TRADABLE_PROPERTY = "selectedTradable";

    /**
     * Key for removing tradable action.
     */
    public static final String REMOVE_TRADABLE_ACTION = "RemoveTradableAction";

    /**
     * Key for moving tradable up action.
     */
    public static final String MOVE_TRADABLE_UP_ACTION = "MoveTradableUpAction";

    /**
     * Key for moving tradable down action.
     */
    public static final String MOVE_TRADABLE_DOWN_ACTION = "MoveTradableDownAction";

    /**
     * Key for adding blank line action.
     */
    public static final String ADD_BLANK_LINE_ACTION = "BlankLine";

    private static final ResourceBundle bundle = 
            ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");

    /**
     * State node name.
     */
    private static final String STATE_NODE = "state";

    /**
     * Key for preferences.
     */
    private static final String SELECTED_TRADABLE_KEY = "selectedTradable";

    // Used to store which Tradable is selected in list.
    private DefaultListSelectionModel selectionModel;

    // Used to filter Tradables either shown in list or allowed to be added.
    private FilteringComponent filteringComponent;

    private Tradable selectedTradable;
    private int selectedTradableIndex;

    // List model with all selected tradables.
    private DefaultListModel tradablesList;

    // List model with the tradables that meet displaying criteria.
    private DefaultListModel displayedTradablesList;

    // Contains remove, move up, move down and blank line actions for this component.
    private HashMap actionMap;

    private boolean selectionAdjusting;

    private PropertyChangeSupport changeSupport;

    private static final String blank = "blank";

    public DefaultTradableSelector(TradableTreeModel tradableModel,
            FilteringComponent filteringComponent,
            boolean blankLine) {
        this(tradableModel, null, filteringComponent, blankLine);
    }

    /**
     * Constructor that allows a TradableFilter to be added.
     *
     * @param tradableModel
     */
    public DefaultTradableSelector(TradableTreeModel tradableModel, TradableFilter tradableFilter,
            FilteringComponent filteringComponent,
            boolean blankLine) {

        super(tradableModel, tradableFilter, blankLine);

        this.filteringComponent = filteringComponent;

        if (filteringComponent != null) {
            filteringComponent.addChangeListener(this);
        }

        tradablesList = new DefaultListModel();
        displayedTradablesList = new DefaultListModel();

        selectionModel = new DefaultListSelectionModel();
        selectedTradableIndex = -1;

        // Create actions and add to actionMap.
        actionMap = new HashMap(4, 1.0f);
        actionMap.put(REMOVE_TRADABLE_ACTION, new RemoveTradableAction());
        actionMap.put(MOVE_TRADABLE_UP_ACTION, new UpAction());
        actionMap.put(MOVE_TRADABLE_DOWN_ACTION, new DownAction());
        actionMap.put(ADD_BLANK_LINE_ACTION, new AddBlankLineAction());

        // Enable/disable actions as necessary.
        updateActionStates();
    }

    public ListModel getTradables() {
        return tradablesList;
    }

    public int getTradableCount() {
        return tradablesList.size();
    }

    public ListModel getDisplayedTradables() {
        return displayedTradablesList;
    }

    public int getSelectedTradableIndex() {
        return selectedTradableIndex;
    }

    public Tradable getSelectedTradable() {
        return selectedTradable;
    }

    public void setSelectedTradable(Tradable tradable) {

        int index = -1;

        if (tradable != null) {
            int count = displayedTradablesList.getSize();

            // Find index of tradable in list.
            for (int i = 0; i < count; i++) {
                if (tradable == displayedTradablesList.getElementAt(i)) {
                    index = i;

                    break;
                }
            }
        }

        setSelectedTradableIndex(index);
    }

    public void setSelectedTradableIndex(int index) {

        if (!selectionAdjusting) {
            selectionAdjusting = true;

            int oldIndex = selectedTradableIndex;

            selectedTradableIndex = index;

            // Set selectedTradable and list and list's selection model.
            if (index == -1) {
                selectedTradable = null;
                selectionModel.clearSelection();
            } else {
                selectedTradable =
                        (Tradable) displayedTradablesList.getElementAt(index);
                selectionModel.setSelectionInterval(index, index);
            }

            // Enable/disable actions as necessary.
            updateActionStates();

            firePropertyChange(SELECTED_TRADABLE_PROPERTY, null,
                    selectedTradable);

            selectionAdjusting = false;
        }
    }

    public ListSelectionModel getListSelectionModel() {
        return selectionModel;
    }

    public BasicAction getAction(String name) {
        return (BasicAction) actionMap.get(name);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {

        if (changeSupport == null) {
            changeSupport = new PropertyChangeSupport(this);
        }

        changeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {

        if (changeSupport != null) {
            changeSupport.removePropertyChangeListener(l);
        }
    }

    /**
     * Listens for changes from FilterComponent, and updates list accordingly.
     */
    @Override
    public void stateChanged(ChangeEvent evt) {

        displayedTradablesList.clear();

        int count = tradablesList.getSize();

        for (int i = 0; i < count; i++) {
            Tradable tradable = (Tradable) tradablesList.getElementAt(i);

            if (filteringComponent.accepts(tradable)) {
                displayedTradablesList.addElement(tradable);
            }
        }

        assignSelectedTradable();
    }

    @Override
    public void saveState(Preferences node) throws BackingStoreException {
        if (selectedTradable != null) {
            node.put(SELECTED_TRADABLE_KEY, selectedTradable.getCode());
        }

        node = node.node(STATE_NODE);
        node.clear();
        int index = 0;
        int count = displayedTradablesList.getSize();

        for (int i = 0; i < count; i++) {
            if (displayedTradablesList.getElementAt(i) instanceof Tradable) {
                Tradable tradable =
                        (Tradable) displayedTradablesList.getElementAt(i);
                node.put(String.valueOf(index++), tradable.getCode());
            } else {
                node.put(String.valueOf(index++), blank);
            }
        }

        // the selected tradables that the filter hides are kept too
        count = tradablesList.getSize();

        for (int i = 0; i < count; i++) {
            Tradable tradable = (Tradable) tradablesList.getElementAt(i);

            if (getDisplayIndex(tradable) == -1) {
                node.put(String.valueOf(index++), tradable.getCode());
            }
        }
    }

    @Override
    public void loadState(Preferences node) throws BackingStoreException {
        String name = node.get(SELECTED_TRADABLE_KEY, null);
        Tradable tradable = null;

        if (name != null) {
            tradable = tradableModelView.getTradable(name);
        }

        if (node.nodeExists(STATE_NODE)) {
            node = node.node(STATE_NODE);
            String[] keys = node.keys();

            for (int i = 0; i < keys.length; i++) {
                String value = node.get(String.valueOf(i), null);

                if (value != null) {
                    if (value.equals(blank)) {
                        addItem(null);
                    } else {
                        Tradable savedTradable = tradableModelView.getTradable(value);
                        if (savedTradable != null) {
                            addItem(savedTradable);
                        }
                    }
                }
            }
        }

        if (tradable != null) {
            setSelectedTradable(tradable);
        }
    }

    @Override
    public void tradableSelected(Tradable tradable) {
        addItem(tradable);
    }

    /**
     * This is a convenience method that will fire property change events.
     */
    protected void firePropertyChange(
            String name,
            Object oldValue,
            Object newValue) {
        if (changeSupport != null) {
            changeSupport.firePropertyChange(name, oldValue, newValue);
        }
    }

    /**
     * Adds new blank to displayed list
     */
    protected void addBlankLine() {
        int index = getSelectedTradableIndex();

        if (index == -1) {
            displayedTradablesList.addElement(null);
        } else {
            displayedTradablesList.add(index + 1, null);
        }
        updateActionStates();
    }

    /**
     * Adds new item to list if it is not already in the list.
     * If a FilteringComponent is not registered, then it is assumed that no
     * filtering is needed.
     */
    protected void addItem(Tradable tradable) {
        boolean filter = true;

        if (tradable != null && !tradablesList.contains(tradable)) {
            tradablesList.addElement(tradable);

            if (filteringComponent != null) {
                filteringComponent.tradableAdded(tradable);
                filter = filteringComponent.accepts(tradable);
            }
        }

        if (filter && (tradable == null || getDisplayIndex(tradable) == -1)) {
            displayedTradablesList.addElement(tradable);
        }

        updateActionStates();
    }

    /**
     * Removes tradable from list.
     */
    protected void removeItem(Tradable tradable) {
        int index = getDisplayIndex(tradable);

        if (index != -1) {
            removeItem(index);
        }
    }

    /**
     * Removes tradable from list.
     */
    protected void removeItem(int index) {

        if (index != -1) {
            Tradable tradable =
                    (Tradable) displayedTradablesList.getElementAt(index);
            int oldSelectedIndex = selectedTradableIndex;

            // Restore selectedTradableIndex after removing the old index.
            // Otherwise, the selection after remove may be undesirable.
            displayedTradablesList.remove(index);
            selectedTradableIndex = oldSelectedIndex;

            if (tradable != null) {
                tradablesList.removeElement(tradable);

                if (filteringComponent != null) {
                    filteringComponent.tradableRemoved(tradable);
                }
            }

            assignSelectedTradable();
            updateActionStates();
        }
    }

    /**
     * Used for selecting the tradable. After addition, removal, or any event
     * that changes the index of a Tradable, this method can be used to select
     * the corresponding Tradable. If the selectedTradable is not in the list,
     * this method will do its best to correctly select a new tradable for
     * the selectedTradableIndex.
     */
    protected void assignSelectedTradable() {

        int newIndex = selectedTradableIndex;
        int count = displayedTradablesList.getSize();

        if (selectedTradableIndex != -1 && selectedTradable != null) {
            newIndex = getDisplayIndex(selectedTradable);

            if (newIndex == -1) {
                newIndex = selectedTradableIndex;
            }
        }

        if (newIndex < 0) {
            newIndex = 0;
        }

        if (newIndex >= count) {
            newIndex = count - 1;
        }

        setSelectedTradableIndex(newIndex);
    }

    /**
     * Moves selected Tradable up or down depending on the boolean flag.
     */
    protected void moveSelectedTradable(boolean moveUp) {
        if (selectedTradableIndex != -1) {
            {  // Local block.

                int index = -1;
                int listSize = tradablesList.getSize();

                if (selectedTradable != null) {

                    // Find index of tradable in tradables list.
                    for (int i = 0; i < listSize; i++) {
                        if (selectedTradable == tradablesList.getElementAt(i)) {
                            index = i;

                            break;
                        }
                    }
                }

                int count = displayedTradablesList.getSize();
                boolean moved = false;

                if (moveUp && selectedTradableIndex > 0) {
                    int newIndex = selectedTradableIndex - 1;

                    Tradable oldSelectedTradable = selectedTradable;

                    displayedTradablesList.removeElementAt(newIndex + 1);
                    displayedTradablesList.insertElementAt(oldSelectedTradable,
                            newIndex);
                    selectedTradable = oldSelectedTradable;
                    selectedTradableIndex = newIndex;

                    // Need to move up accepted Tradable in underlying
                    // tradables list.
                    if (selectedTradable != null) {

                        for (int i = index - 1; i >= 0; i--) {
                            if (filteringComponent == null ||
                                    filteringComponent.accepts((Tradable) tradablesList.getElementAt(i))) {
                                tradablesList.removeElementAt(index);
                                tradablesList.insertElementAt(selectedTradable,
                                        i);

                                break;
                            }
                        }
                    }

                    selectionModel.setSelectionInterval(newIndex, newIndex);
                    moved = true;
                } else if (!moveUp && selectedTradableIndex < count - 1) {
                    int newIndex = selectedTradableIndex + 1;
                    Tradable oldSelectedTradable = selectedTradable;

                    displayedTradablesList.removeElementAt(newIndex - 1);
                    displayedTradablesList.insertElementAt(oldSelectedTradable,
                            newIndex);
                    selectedTradable = oldSelectedTradable;
                    selectedTradableIndex = newIndex;

                    // Need to move down accepted Tradable in
                    // underlying tradables list.
                    if (selectedTradable != null) {

                        for (int i = index + 1; i < listSize; i++) {
                            if (filteringComponent == null ||
                                    filteringComponent.accepts((Tradable) tradablesList.getElementAt(i))) {
                                tradablesList.removeElementAt(index);
                                tradablesList.insertElementAt(selectedTradable,
                                        i);

                                break;
                            }
                        }
                    }

                    selectionModel.setSelectionInterval(newIndex, newIndex);
                    moved = true;
                }

                if (moved) {
                    updateActionStates();
                }
            }  // End local block.
        }
    }

    /**
     * Returns the index of the tradable in the displayed tradable list. If
     * tradable is not found, -1 is returned.
     */
    protected int getDisplayIndex(Tradable tradable) {
        int count = displayedTradablesList.getSize();

        for (int i = 0; i < count; i++) {
            if (tradable == displayedTradablesList.getElementAt(i)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Makes sure the actions are correctly enabled/disabled.
     */
    protected void updateActionStates() {

        if (selectedTradableIndex == -1) {
            getAction(REMOVE_TRADABLE_ACTION).setEnabled(false);
            getAction(MOVE_TRADABLE_UP_ACTION).setEnabled(false);
            getAction(MOVE_TRADABLE_DOWN_ACTION).setEnabled(false);
        } else {
            getAction(REMOVE_TRADABLE_ACTION).setEnabled(true);

            int count = displayedTradablesList.getSize();

            if (count > 1) {
                getAction(MOVE_TRADABLE_UP_ACTION)
                .setEnabled(selectedTradableIndex > 0);
                getAction(MOVE_TRADABLE_DOWN_ACTION)
                .setEnabled(selectedTradableIndex < count - 1);
            } else {
                getAction(MOVE_TRADABLE_UP_ACTION).setEnabled(false);
                getAction(MOVE_TRADABLE_DOWN_ACTION).setEnabled(false);
            }
        }
    }

    /**
     * Action used to remove the selected tradable from the list.
     *
     */
    private class RemoveTradableAction extends BasicAction {

        RemoveTradableAction() {
            super(null, null,
                    ImageManager.getLocalizedImageIcon(bundle, "Remove_image"),
                    bundle.getString("tt_remove"));

            setProxyEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            if (selectedTradableIndex != -1) {
                removeItem(selectedTradableIndex);
            }
        }
    }

    private class AddBlankLineAction extends BasicAction {

        AddBlankLineAction() {
            super(null, null,
                    ImageManager.getLocalizedImageIcon(bundle, "BlankLine_image"),
                    bundle.getString("tt_blank"));
            setProxyEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            addBlankLine();
        }
    }

    /**
     * Used to move an item up in list.
     *
     */
    private class UpAction extends BasicAction {

        UpAction() {
            super(null, null,
                    ImageManager.getLocalizedImageIcon(bundle, "Up_image"),
                    bundle.getString("tt_up"));

            setProxyEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            moveSelectedTradable(true);
        }
    }

    /**
     * Used to move an item down in list.
     *
     */
    private class DownAction extends BasicAction {

        DownAction() {
            super(null, null,
                    ImageManager.getLocalizedImageIcon(bundle, "Down_image"),
                    bundle.getString("tt_down"));
            setProxyEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            moveSelectedTradable(false);
        }
    }
}
