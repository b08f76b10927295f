/*
 * Lets the user pick a daily prompt or a period strategy of one commodity and publishes the choice
 * as a SELECTED_TRADABLE property change. A west strip puts a one-row shortcut list of subtype-1
 * prompts above a year list and a month list. A card area in the centre swaps between a date view
 * for single prompts and a centred quarter view for period strategies. Choosing a year fills
 * per-month day buckets and a period-to-strategy map, choosing a month hands its bucket to the
 * date view, and choosing a day or period ends in setTradable. In carry mode a carryFrom must be
 * set first, and the published value becomes the two-leg spread from carryFrom to the chosen
 * prompt, found among the commodity's strategies or requested from the session's StrategyCreator.
 */
package com.peltalor.generalgui.ui.comp.lme;

import com.peltalor.api.Commodity;
import com.peltalor.api.Contract;
import com.peltalor.api.DailyPrompts;
import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.Session;
import com.peltalor.api.Strategy;
import com.peltalor.api.StrategyCreator;
import com.peltalor.api.StrategyException;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.selector.TradableContextMenu;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.swingext.layoutmanagers.CenterLayout;
import com.peltalor.util.Disposable;
import com.peltalor.util.Message;
import com.peltalor.util.PropertyChangeSource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.AbstractList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

/**
 * Provide an overarching selector component for daily prompts.
 */
public class PromptSelector extends JComponent implements PropertyChangeSource, Disposable {

    /**
     * DATES shows the day picker card and QUARTERS the centred period picker; each constant's
     * toString is also the card's name in the CardLayout.
     */
    private enum Mode {QUARTERS, DATES}

    private static final Logger logger = Logger.getLogger(PromptSelector.class);

    static final Color COMPLETE_SELECTION_COLOR = Color.YELLOW, INCOMPLETE_SELECTION_COLOR = Color.ORANGE;

    /**
     * This gets fired by selecting a daily prompt or a strategy.
     */
    public static final String SELECTED_TRADABLE = "selectedTradable";
    // sub components
    private SelectionList yearSelectionList = new SelectionList(true);
    private SelectionList monthSelectionList = new SelectionList();
    /**
     * Asks for a single visible row, so the horizontally wrapping shortcut strip is laid out one
     * row high above the year and month lists.
     */
    private SelectionList shortcutSelectionList = new SelectionList(true) {
        @Override
        public int getVisibleRowCount() {
            return 1;
        }
    };

    // storing selected things
    private Tradable tradable;
    /**
     * Commodity whose delivery months and strategies feed every list; commodityCarryListener stays
     * attached to it for as long as it is set.
     */
    private Commodity commodity;
    /**
     * CardLayout panel holding the date view and the quarter view, switched by setMode.
     */
    private JPanel promptsOrAveragePanel;
    /**
     * Year whose months and periods are on show. It stays 0 until a year is chosen or synced, and
     * MonthSelection.isSelectable's floor of 2000 keeps months disabled until then.
     */
    private int selectedYear;
    private MouseClickListener mouseClickListener = new MouseClickListener();
    private TradableContextMenu menu;
    /**
     * First leg of the wanted spread in carry mode. Only setCarryFrom changes it, and it limits
     * years, months, days and periods to those after it.
     */
    private Tradable carryFrom;
    /**
     * Two-leg strategy from carryFrom to tradable, or null while none has been found; in carry
     * mode getTradable returns this rather than tradable.
     */
    private Tradable carry;
    private DragSource dragSource;
    private Dragger dragger = new Dragger();
    private DateSelector dateSelector = new DateSelector();
    private QuarterComponent quarterComponent = new QuarterComponent();
    private PeriodSelectionListener quarterComponentListener = new PeriodSelectionListener();
    private CardLayout cardLayout;
    /**
     * Null until the first setMode call, so isSelectedTradableShowing reports false until then,
     * even though CardLayout already shows the first card added, the date view.
     */
    private Mode mode;
    private boolean isCarrySelector;
    /**
     * Guarded by its own monitor: add, remove and fireRightClick all lock the list.
     */
    private final List<ClickListener> clickListeners = new LinkedList<>();
    /**
     * Indexed by Calendar month number, 0 to 11. populateMonths addresses it with
     * DeliveryMonth.getDeliveryMonth, so that value has to use the same range.
     */
    private MonthSelection[] monthSelections = new MonthSelection[12];
    /**
     * Period to strategy for selectedYear, rebuilt by populateAverageContractMap; its key set is
     * what the quarter view offers.
     */
    private HashMap<QuarterComponent.Period, Tradable> averageContractMap = new HashMap<>();
    /**
     * Re-runs the carry search when the commodity reports added strategies; moved between
     * commodities by setCommodity.
     */
    private CommodityCarryListener commodityCarryListener = new CommodityCarryListener();
    /**
     * Anchor component for warning messages raised by reportError.
     */
    private Component launchComponent;

    /**
     * @param carries true if this is a carry selector, i.e. if it needs to find the second time spread instead of just one time spread
     */
    PromptSelector(boolean carries) {
        this.isCarrySelector = carries;
        // The order matters: initialiseWestPanel installs the BorderLayout before anything is
        // added, and initialisePromptsOrAveragePanel must run before initialiseLists, which sets a
        // border on promptsOrAveragePanel.
        initialiseWestPanel();
        initialisePromptsOrAveragePanel();
        initialiseLists();
        initialiseMonthSelections();
        setUpDragSource();
    }

    private void initialiseMonthSelections() {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM");
        DefaultListModel monthModel = new DefaultListModel();
        Calendar c = Calendar.getInstance();
        // Pinning the day to 1 stops month changes from rolling over. On the 31st, setting the
        // month to April would give the 1st of May and label that slot with the wrong name.
        c.set(Calendar.DAY_OF_MONTH, 1);

        for (int i = Calendar.JANUARY; i <= Calendar.DECEMBER; i++) {
            c.set(Calendar.MONTH, i);
            Date d = c.getTime();
            // Names come from SimpleDateFormat "MMM" in the default locale, so the labels follow
            // the user's language.
            MonthSelection monthSelection = new MonthSelection(i, sdf.format(d));
            // The array slot and the list position both equal the Calendar month, so index 2 is
            // the March entry in both.
            monthSelections[i] = monthSelection;
            monthModel.addElement(monthSelection);
        }

        monthSelectionList.setModel(monthModel);
    }

    private void initialisePromptsOrAveragePanel() {
        cardLayout = new CardLayout();
        promptsOrAveragePanel = new JPanel(cardLayout);
        add(promptsOrAveragePanel, BorderLayout.CENTER);

        promptsOrAveragePanel.add(dateSelector, Mode.DATES.toString());
        // Right clicks on the quarter view go to the ClickListeners. Its property changes run
        // PeriodSelectionListener, which turns the chosen period into a tradable.
        quarterComponent.addMouseListener(mouseClickListener);
        quarterComponent.addPropertyChangeListener(quarterComponentListener);
        // Wrapping the quarter view in a CenterLayout panel keeps it at its preferred size in the
        // middle of the card instead of stretched.
        JPanel quarterCenterPanel = new JPanel(new CenterLayout(CenterLayout.Axis.CENTER_BOTH));
        quarterCenterPanel.add(quarterComponent);
        promptsOrAveragePanel.add(quarterCenterPanel, Mode.QUARTERS.toString());
    }

    private void initialiseWestPanel() {
        setLayout(new BorderLayout());
        JPanel yearMonthPanel = new JPanel();
        GroupLayout layout = new GroupLayout(yearMonthPanel);

        // Horizontally the shortcut strip spans the full width, with the year and month lists side
        // by side beneath it, all free to grow.
        GroupLayout.Group horizontal = layout.createParallelGroup(GroupLayout.Alignment.CENTER, true).
                addComponent(shortcutSelectionList, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).
                addGroup(layout.createSequentialGroup().addComponent(yearSelectionList, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(monthSelectionList, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setHorizontalGroup(horizontal);

        // Vertically the shortcut strip may shrink to zero but never grows past its preferred
        // height, and the year and month lists share the row below it.
        GroupLayout.Group vertical = layout.createSequentialGroup().addComponent(shortcutSelectionList, 0, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGroup(layout.createParallelGroup().addComponent(yearSelectionList).addComponent(monthSelectionList));
        layout.setVerticalGroup(vertical);
        yearMonthPanel.setLayout(layout);
        add(yearMonthPanel, BorderLayout.WEST);
    }

    private void initialiseLists() {
        // Clicking the year list switches to the quarter view and clicking the month list switches
        // to the date view; the shortcut strip only reports right clicks.
        MouseModeListener mouseModeListener = new MouseModeListener();
        yearSelectionList.addMouseListener(mouseModeListener);
        monthSelectionList.addMouseListener(mouseModeListener);
        shortcutSelectionList.addMouseListener(mouseClickListener);

        // Grey rules separate the shortcut strip from the lists, the year list from the month
        // list, and the west panel from the centre.
        shortcutSelectionList.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY));
        shortcutSelectionList.setAlignmentX(0.5f);
        shortcutSelectionList.setOpaque(false);
        yearSelectionList.setOpaque(false);
        monthSelectionList.setOpaque(false);
        yearSelectionList.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.GRAY));
        promptsOrAveragePanel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Color.GRAY));
        monthSelectionList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        yearSelectionList.clearSelection();
        monthSelectionList.clearSelection();
    }

    private void setUpDragSource() {
        // Drags can start on this component, the year list and the quarter view. The day buttons
        // get their own recognisers each time MonthSelection.select fills the date view.
        dragSource = DragSource.getDefaultDragSource();

        dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, dragger);
        dragSource.createDefaultDragGestureRecognizer(yearSelectionList, DnDConstants.ACTION_COPY_OR_MOVE, dragger);
        dragSource.createDefaultDragGestureRecognizer(quarterComponent, DnDConstants.ACTION_COPY_OR_MOVE, dragger);
    }

    public void setMode(Mode mode) {
        // A carry selector never leaves the date view, so a request for the quarter view is
        // ignored there.
        if (mode == Mode.QUARTERS && isCarrySelector)
            return;

        // The card only changes when the mode actually changes. Because mode starts null, the
        // first call always shows its card.
        if (this.mode != mode) {
            this.mode = mode;
            cardLayout.show(promptsOrAveragePanel, mode.toString());
        }
    }

    /**
     * @return whether the selected tradable is shown in the current mode
     */
    public boolean isSelectedTradableShowing() {
        // A selection counts as showing only if the visible card has one: a date in the date view
        // or a period in the quarter view.
        return mode == Mode.DATES && dateSelector.getSelectedDate() != null
                || mode == Mode.QUARTERS && quarterComponent.getSelectedPeriod() != null;
    }

    void setTradable(Strategy strategy) {
        // Programmatic selection that syncs the lists but fires no SELECTED_TRADABLE event.
        setTradable(strategy, false);
    }

    /**
     * This is used for programatically choosing a tradable from this component.
     */
    void setTradable(Tradable tradable, boolean fireUpdates) {
        // The old value is taken through getTradable, so in carry mode the event's old value is
        // the previous carry, not the previous prompt.
        Tradable old = getTradable();
        // Compared by identity, so selecting the current tradable again does nothing; this also
        // stops a selection made by a list or view from looping back through this method.
        if (tradable != this.tradable) {
            // A tradable of another commodity rebuilds the year and shortcut lists first, so the
            // sync below finds its entries.
            if (tradable != null && commodity != tradable.getCommodity()) {
                setCommodity(tradable.getCommodity());
            }
            this.tradable = tradable;
            // Clearing resets all three lists, the date view and the carry.
            if (tradable == null) {
                monthSelectionList.clearSelection();
                yearSelectionList.clearSelection();
                shortcutSelectionList.clearSelection();
                carry = null;
                dateSelector.setSelectection(null);
            } else if (tradable.getType() == Tradable.Type.DAILY_PROMPTS) {
                // A daily prompt switches to the date view and selects its year, month and, for
                // subtype 1, its shortcut entry.
                setMode(Mode.DATES);
                updateLists((DailyPrompts) tradable);
            } else if (tradable.getType() == Tradable.Type.STRATEGY && tradable.getSubtype() == 108) {

                // A subtype-108 strategy rebuilds the period map for its year before the quarter
                // view is told which period to highlight.
                updateListsWithAverage((Strategy) tradable);
                if (old != null && getTradable() != null)
                    System.out.println("selected " + getTradable().getShortDisplayName() + " " + old.getShortDisplayName() + " " + selectedYear);
                // this.tradable is already assigned, so if the quarter view fires a change back
                // through PeriodSelectionListener and the map holds this same strategy, the
                // identity check above ends that call.
                quarterComponent.setSelectedArea(getPeriodFromAverage((Strategy) tradable), fireUpdates);
                if (fireUpdates) {
                    firePropertyChange(SELECTED_TRADABLE, old, getTradable());
                }

                // For a carry selector this call is ignored, so the mode stays as it was.
                setMode(Mode.QUARTERS);
            }
            // In the date view the day is highlighted, and in carry mode the selection is only a
            // second leg, so the spread must be looked up.
            if (mode == Mode.DATES) {
                dateSelector.setSelectection(tradable == null ? null : tradable.getExpiryDate());
                if (carryFrom != null) {
                    // findCarry fires the event itself, possibly with a null carry. When no spread
                    // exists, creation is requested, and the listener on the commodity can pick
                    // the new strategy up later.
                    findCarry(fireUpdates);
                    if (carry == null) {
                        createCarry();
                    }
                } else if (fireUpdates) {
                    // Outside carry mode the prompt itself is the result, so the event is fired
                    // straight away.
                    firePropertyChange(SELECTED_TRADABLE, old, getTradable());
                }
            }
        }
    }

    /**
     * Syncs the year list to the year of the first leg's expiry and rebuilds the period map for
     * that year. Month and shortcut selections are cleared because a period is not a single
     * prompt.
     */
    private void updateListsWithAverage(Strategy strategy) {
        // This checks getStrategyType, separately from the getSubtype test in setTradable; a
        // strategy with no legs or another type blanks the quarter view instead.
        if (strategy.getNumberOfLegs() >= 1 && strategy.getStrategyType() == 108) {
            Tradable firstLeg = strategy.getLeg(0).getTradable();
            Date d = firstLeg.getExpiryDate();
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            int year = cal.get(Calendar.YEAR);
            ListModel yearModel = yearSelectionList.getModel();
            for (int i = 0; i < yearModel.getSize(); i++) {
                YearSelection yearSel = (YearSelection) yearModel.getElementAt(i);

                // If no entry matches the year, selectedYear keeps its previous value and the map
                // is rebuilt for that year.
                if (yearSel.year != year)
                    continue;
                if (yearSelectionList.getSelectedIndex() != i) {
                    yearSelectionList.setSelectedIndex(i);
                }
                // Setting the list index alone does not run YearSelection.select here, so
                // selectedYear is assigned directly.
                selectedYear = yearSel.year;
                break;
            }
            monthSelectionList.clearSelection();
            shortcutSelectionList.clearSelection();
            populateAverageContractMap();
        } else {
            quarterComponent.setSelectedArea(QuarterComponent.Period.NONE, false);
        }
    }

    private void updateLists(DailyPrompts prompt) {
        Date d = prompt.getExpiryDate();
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, as MonthSelection.month is, so a prompt expiring in March
        // gives 2 and matches the "Mar" entry at index 2.
        int month = cal.get(Calendar.MONTH);


        ListModel yearModel = yearSelectionList.getModel();
        for (int i = 0; i < yearModel.getSize(); i++) {
            YearSelection yearSel = (YearSelection) yearModel.getElementAt(i);

            if (yearSel.year != year)
                continue;
            if (yearSelectionList.getSelectedIndex() != i) {
                yearSelectionList.setSelectedIndex(i);
            }
            break;
        }

        ListModel monthModel = monthSelectionList.getModel();
        for (int i = 0; i < monthModel.getSize(); i++) {
            MonthSelection monthSel = (MonthSelection) monthModel.getElementAt(i);
            if (monthSel.month != month)
                continue;
            if (monthSelectionList.getSelectedIndex() != i) {
                monthSelectionList.setSelectedIndex(i);
            }
            break;
        }
        
        // Only subtype-1 prompts appear in the shortcut strip, matched by identity; any other
        // prompt leaves the strip with nothing selected.
        if (prompt.getSubtype() == 1) {
            ListModel rollingPromptModel = shortcutSelectionList.getModel();
            for (int i = 0; i < rollingPromptModel.getSize(); i++) {
                PromptSelection promptSel = (PromptSelection) rollingPromptModel.getElementAt(i);
                if (promptSel.prompt == prompt) {
                    if (shortcutSelectionList.getSelectedIndex() != i) {
                        shortcutSelectionList.setSelectedIndex(i);
                    }
                    return;
                }
            }
        }
        else {
            shortcutSelectionList.clearSelection();
        }
    }

    /**
     * Builds the shortcut strip from the commodity's subtype-1 daily prompts, sorted by expiry
     * with an insertion sort; a null commodity gives an empty strip.
     */
    private void setShortcutModel(Commodity commodity) {
        DefaultListModel shortCutModel = new DefaultListModel();
        if (commodity != null) {
            ListModel futures = commodity.getTradables(Tradable.Type.DAILY_PROMPTS);
            for (int i = 0; i < futures.getSize(); i++) {
                if (futures.getElementAt(i) instanceof DailyPrompts) {
                    DailyPrompts prompt = (DailyPrompts) futures.getElementAt(i);
                    if (prompt.getSubtype() == 1) {
                        int index = 0;
                        // Scans for the first entry that expires strictly after the new prompt.
                        // With expiries d1 and d3 already listed, a new d2 goes in at index 1; an
                        // equal expiry is placed after the existing ones.
                        for (; index < shortCutModel.getSize(); index++) {
                            PromptSelection p = (PromptSelection) shortCutModel.getElementAt(index);
                            if (p.prompt.getExpiryDate().after(prompt.getExpiryDate()))
                                break; // goes before this one
                        }
                        shortCutModel.add(index, new PromptSelection(prompt));
                    }
                }
            }
        }
        shortcutSelectionList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        shortcutSelectionList.setModel(shortCutModel);
    }

    /**
     * Lists each delivery year of the commodity once, in ascending order, and leaves nothing
     * selected so the user or a sync picks the year.
     */
    private void setYearModel(Commodity commodity) {
        DefaultListModel yearModel = new DefaultListModel();
        int defSelection = -1;
        if (commodity != null) {
            ListModel deliveryMonths = commodity.getDeliveryMonths();
            List<Integer> years = new LinkedList<>();
            for (int i = 0; i < deliveryMonths.getSize(); i++) {
                DeliveryMonth dm = (DeliveryMonth) deliveryMonths.getElementAt(i);
                // Several delivery months share a year, so a year is only added the first time it
                // appears.
                if (!years.contains(dm.getDeliveryYear())) {
                    years.add(dm.getDeliveryYear());
                }
            }
            Collections.sort(years);
            int recentYear = -1;
            for (Integer year : years) {
                yearModel.addElement(new YearSelection(year));

                if (recentYear == -1 || year < recentYear) {
                    recentYear = year;
                    defSelection = yearModel.getSize() - 1;
                }
            }
        }
        yearSelectionList.setModel(yearModel);
        yearSelectionList.clearSelection();
        revalidate();
    }

    /**
     * Moves the strategy listeners from the old commodity to the new one and rebuilds the year and
     * shortcut lists. Passing null detaches but leaves the current list models in place.
     */
    public void setCommodity(Commodity commodity) {
        if (commodity != this.commodity) {
            if (this.commodity != null) {
                this.commodity.getTradables(Tradable.Type.STRATEGY).removeListDataListener(commodityCarryListener);
                this.commodity.removeRelatedStrategyListener(commodityCarryListener);
            }
            this.commodity = commodity;
            if (commodity != null) {
                this.commodity.getTradables(Tradable.Type.STRATEGY).addListDataListener(commodityCarryListener);
                this.commodity.addRelatedStrategyListener(commodityCarryListener);
                setYearModel(commodity);
                setShortcutModel(commodity);
            }
        }
    }

    /**
     * @return the tradable that has been selected
     */
    public Tradable getTradable() {
        // In carry mode the result is the spread found for carryFrom and the chosen prompt, which
        // may be null even when a prompt is chosen.
        if (isCarrySelector) {
            return carry;
        }
        return tradable;
    }

    /**
     * @param listener listener to be notified when the tradable that can be chosen from this selector has been right clicked
     */
    public void addClickListener(ClickListener listener) {
        synchronized (clickListeners) {
            clickListeners.add(listener);
        }
    }

    /**
     * @param listener listener to be notified when the tradable that can be chosen from this selector has been right clicked
     */
    public void removeClickListener(ClickListener listener) {
        synchronized (clickListeners) {
            clickListeners.remove(listener);
        }
    }

    /**
     * Coordinates are those of the mouse event, relative to the clicked source component, which is
     * passed along so listeners can place a menu on it.
     */
    private void fireRightClick(Component source, int x, int y) {
        synchronized (clickListeners) {
            for (ClickListener listener : clickListeners) {
                listener.rightClick(this, source, x, y);
            }
        }

    }

    @Override
    public void dispose() {
        // Detaches from the commodity; setCommodity(null) then removes the list and
        // related-strategy listeners and clears the reference.
        if (commodity != null) {
            commodity.getTradables(Tradable.Type.STRATEGY).removeListDataListener(commodityCarryListener);
        }
        setCommodity(null);
    }

    /**
     * This represents a year that can be selected
     */
    private class YearSelection implements ListSelection {

        /**
         * Calendar year this list entry stands for.
         */
        private int year;

        YearSelection(int year) {
            this.year = year;
        }

        @Override
        public void select() {
            if (!isSelectable())
                return;
            // Order matters: the month buckets and the period map are rebuilt for the new year
            // before the previously selected month is selected again, so the date view shows the
            // new year's days.
            selectedYear = year;
            populateMonths();
            populateAverageContractMap();
            monthSelectionList.repaint();
            MonthSelection s = (MonthSelection) monthSelectionList.getSelectedValue();
            // Keeps the month the user had: switching years with March selected opens March of the
            // new year, or clears the month when it has no selectable prompts there.
            if (s != null && s.isSelectable()) {
                s.select();
            } else {
                monthSelectionList.clearSelection();
            }
        }

        @Override
        public boolean isSelectable() {
            // In carry mode a year is usable only with a carryFrom that is not subtype 108, and
            // only from carryFrom's expiry year onward.
            if (isCarrySelector) {
                if (carryFrom == null)
                    return false; // not possible to make a carry with this control in this mode

                if (carryFrom.getSubtype() == 108)
                    return false; // not possible to make a carry with this control in this mode
                Calendar c = Calendar.getInstance();
                c.setTime(carryFrom.getExpiryDate());
                // With carryFrom expiring in year Y, every year before Y is disabled, while Y
                // itself stays selectable because later prompts in Y can still form a spread.
                if (c.get(Calendar.YEAR) > year) {
                    return false; // it can't be selected if it's before the carry from year
                }
            }
            return true;
        }

        @Override
        public boolean isComplete() {
            // A year is only a filter, never a final choice, so it reports neither complete nor
            // needing creation.
            return false;
        }

        @Override
        public boolean objectNeedsToBeCreated() {
            return false;
        }

        @Override
        public String toString() {
            return "" + year;
        }
    }

    /**
     * Refills all twelve month buckets with the daily prompts of selectedYear. It reads commodity
     * without a null check, so a commodity must be set first.
     */
    private void populateMonths() {
        ListModel deliveryMonths = commodity.getDeliveryMonths();
        for (MonthSelection ms : monthSelections) {
            ms.clear();
        }
        for (int i = 0; i < deliveryMonths.getSize(); i++) {
            DeliveryMonth dm = (DeliveryMonth) deliveryMonths.getElementAt(i);
            if (dm.getDeliveryYear() == selectedYear) {
                ListModel prompts = dm.getDailyPrompts();
                for (int j = 0; j < prompts.getSize(); j++) {
                    DailyPrompts prompt = (DailyPrompts) prompts.getElementAt(j);
                    if (isCarrySelector) {
                        // In carry mode only prompts expiring strictly after carryFrom are kept;
                        // with no carryFrom every bucket stays empty.
                        if (carryFrom == null || carryFrom.getExpiryDate().compareTo(prompt.getExpiryDate()) >= 0)
                            continue;
                    }
                    // Prompts are filed by their delivery month, while the day key inside the
                    // bucket comes from each prompt's own expiry date.
                    monthSelections[dm.getDeliveryMonth()].addPrompt(prompt);
                }
            }
        }
    }

    /**
     * This represents a date that can be selected
     */
    private class PromptSelection implements ListSelection {

        private DailyPrompts prompt;


        PromptSelection(DailyPrompts prompt) {
            this.prompt = prompt;
        }

        @Override
        public void select() {
            if (!isSelectable())
                return;
            // Picking a day or a shortcut publishes it through setTradable with events.
            setTradable(prompt, true);
        }

        @Override
        public boolean isSelectable() {
            if (prompt == null)
                return false;
            // Shortcut prompts, subtype 1, can be picked with no month selected; any other prompt
            // needs a month chosen in the month list.
            if (prompt.getSubtype() != 1 && monthSelectionList.getSelectedIndex() < 0)
                return false;
            if (isCarrySelector) {
                // A carry needs a carryFrom that is not subtype 108 and expires strictly before
                // this prompt; an equal expiry is rejected.
                if (carryFrom == null || carryFrom.getSubtype() == 108
                        || !carryFrom.getExpiryDate().before(prompt.getExpiryDate()))
                    return false; // not possible to make a carry with this control in this mode
            }
            return true;
        }

        @Override
        public boolean isComplete() {
            // True outside carry mode; in carry mode true only once the spread from carryFrom to
            // this prompt already exists.
            return !objectNeedsToBeCreated() || !isCarrySelector;
        }

        @Override
        public boolean objectNeedsToBeCreated() {
            // Uses the search over the commodity's strategy list, which also returns null whenever
            // no commodity, no current tradable or no carryFrom is set.
            return prompt != null && isCarrySelector && findCarry(carryFrom, prompt) == null;
        }

        @Override
        public String toString() {
            return prompt.getShortDisplayName();
        }
    }

    /**
     * This represents a month that can be selected
     */
    private class MonthSelection implements ListSelection {

        /**
         * Calendar month number, also this entry's index in monthSelections and in the month list.
         */
        private int month;
        private String name;
        /**
         * Day of month to the selectable prompt expiring on that day, for selectedYear.
         */
        private Map<Integer, ListSelection> tradables = new HashMap<>();

        public MonthSelection(int month, String name) {
            this.month = month;
            this.name = name;
        }

        @Override
        public void select() {
            if (!isSelectable())
                return;
            // Hands the year, month and day map to the date view; the view's active buttons can
            // then be queried below.
            dateSelector.setValues(selectedYear, month, tradables, mouseClickListener);
            for (JComponent btn : dateSelector.getActiveButtons()) {
                // Each active day button becomes a drag source and reports right clicks, so drags
                // and context menus work on days as well as on the lists.
                dragSource.createDefaultDragGestureRecognizer(btn, DnDConstants.ACTION_COPY_OR_MOVE, dragger);
                btn.addMouseListener(mouseClickListener);
            }
        }

        @Override
        public String toString() {
            return name;
        }

        public void clear() {
            tradables.clear();
        }

        public void addPrompt(DailyPrompts prompt) {
            Date day = prompt.getExpiryDate();
            Calendar cal = Calendar.getInstance();
            cal.setTime(day);
            // Keyed by day of month: a prompt expiring on the 17th goes under 17, and a second
            // prompt on the same day replaces the first.
            int key = cal.get(Calendar.DAY_OF_MONTH);

            tradables.put(key, new PromptSelection(prompt));
        }

        @Override
        public boolean isSelectable() {
            // A carry selector only offers months once carryFrom is a daily prompt.
            if (isCarrySelector && (carryFrom == null || carryFrom.getType() != Tradable.Type.DAILY_PROMPTS))
                return false;
            // A month is usable once a real year is chosen and it holds at least one prompt for
            // that year.
            return selectedYear >= 2000 && tradables.size() > 0;
        }

        @Override
        public boolean isComplete() {
            return false;
        }

        @Override
        public boolean objectNeedsToBeCreated() {
            return false;
        }
    }

    /**
     * Maps the commodity's strategies in selectedYear to the periods they cover and hands those
     * periods to the quarter view. Every strategy is tested, and getPeriodFromAverage drops those
     * with no period.
     */
    private void populateAverageContractMap() {
        averageContractMap.clear();
        ListModel strategies = commodity.getTradables(Tradable.Type.STRATEGY);
        for (int i = 0; i < strategies.getSize(); i++) {
            Strategy strategy = (Strategy) strategies.getElementAt(i);
            // needs to be in this year, if we're looking for a quarter
            if (strategy.getDeliveryMonth().getDeliveryYear() != selectedYear)
                continue;
            // Strategies expiring before carryFrom are skipped; an equal expiry passes here, and
            // only carryFrom itself is dropped below.
            if (carryFrom != null && carryFrom.getExpiryDate().compareTo(strategy.getExpiryDate()) > 0)
                continue;
            // it can't be the carry from itself
            if (carryFrom != null && carryFrom.getExpiryDate().compareTo(strategy.getExpiryDate()) == 0 && strategy == carryFrom)
                continue;

            QuarterComponent.Period period = getPeriodFromAverage(strategy);
            if (period != QuarterComponent.Period.NONE) {
                // When two strategies cover the same period, the later one in the list replaces
                // the earlier.
                averageContractMap.put(period, strategy);
            }
        }
        // The quarter view receives the live key set of the map along with the year it belongs to.
        quarterComponent.setPeriods(averageContractMap.keySet(), selectedYear);
    }

    /**
     * Reads the period from the leg count and the delivery month of the first leg. Three legs
     * starting in April give SECOND_QUARTER, and six legs starting in July give SECOND_HALF. Any
     * other shape, or a first leg that is not a daily prompt, gives NONE.
     */
    private QuarterComponent.Period getPeriodFromAverage(Strategy average) {
        if (average.getNumberOfLegs() == 6) {
            Tradable leg1 = average.getLeg(0).getTradable();
            if (leg1 != null && leg1.getType() == Tradable.Type.DAILY_PROMPTS) {
                Contract contract = (Contract) leg1;
                if (contract.getDeliveryMonth().getDeliveryMonth() == Calendar.JANUARY) {
                    return QuarterComponent.Period.FIRST_HALF;
                } else if (contract.getDeliveryMonth().getDeliveryMonth() == Calendar.JULY) {
                    return QuarterComponent.Period.SECOND_HALF;
                }
            }
        } else if (average.getNumberOfLegs() == 3) {
            Tradable leg1 = average.getLeg(0).getTradable();
            if (leg1 != null && leg1.getType() == Tradable.Type.DAILY_PROMPTS) {
                Contract contract = (Contract) leg1;
                if (contract.getDeliveryMonth().getDeliveryMonth() == Calendar.JANUARY) {
                    return QuarterComponent.Period.FIRST_QUARTER;
                } else if (contract.getDeliveryMonth().getDeliveryMonth() == Calendar.APRIL) {
                    return QuarterComponent.Period.SECOND_QUARTER;
                } else if (contract.getDeliveryMonth().getDeliveryMonth() == Calendar.JULY) {
                    return QuarterComponent.Period.THIRD_QUARTER;
                } else if (contract.getDeliveryMonth().getDeliveryMonth() == Calendar.OCTOBER) {
                    return QuarterComponent.Period.FORTH_QUARTER;
                }
            }
        } else if (average.getNumberOfLegs() == 12) {
            // Twelve legs count as the whole year whatever month the first leg falls in.
            Tradable leg1 = average.getLeg(0).getTradable();
            if (leg1 != null && leg1.getType() == Tradable.Type.DAILY_PROMPTS) {
                return QuarterComponent.Period.WHOLE;
            }
        }
        return QuarterComponent.Period.NONE;
    }

    private class PeriodSelectionListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Any property change from the quarter view re-reads its period; a period with no
            // strategy maps to null, which clears the selection.
            QuarterComponent.Period p = quarterComponent.getSelectedPeriod();
            Tradable t = averageContractMap.get(p);
            setTradable(t, true);
        }
    }

    private class MouseClickListener extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent e) {
            Object source = e.getSource();
            // Only right clicks are passed on; left clicks are handled by the lists and views
            // themselves.
            if (source instanceof Component && SwingUtilities.isRightMouseButton(e)) {
                fireRightClick((Component) source, e.getX(), e.getY());
            }
        }
    }

    public void setCarryFrom(Tradable carryFrom) {
        // Only a carry selector accepts a carryFrom; any other selector throws.
        if (!isCarrySelector)
            throw new IllegalArgumentException("Carry from can only be set on a carry selector");

        // Setting the same carryFrom again keeps the current selection rather than resetting it.
        if (carryFrom == this.carryFrom)
            return;
        this.carryFrom = carryFrom;
        // The buckets are rebuilt so that only prompts after the new carryFrom remain, and the
        // date view is told the earliest date it may offer.
        populateMonths();
        if (dateSelector != null) {
            dateSelector.setSelectection(null);
            dateSelector.setDateMustBeLaterThan(carryFrom == null ? null : carryFrom.getExpiryDate());
        }
        shortcutSelectionList.clearSelection();
        // The selected month is kept only if it still has prompts after the new carryFrom.
        ListSelection sel = (ListSelection) monthSelectionList.getSelectedValue();
        if (sel != null && !sel.isSelectable()) {
            monthSelectionList.clearSelection();
        }
        // Resets tradable, carry and the lists without firing an event; the next pick fires one.
        setTradable(null);
        repaint();
    }

    class Dragger extends DragSourceAdapter implements DragGestureListener {
        @Override
        public void dragGestureRecognized(DragGestureEvent event) {
            // Nothing is dragged while nothing is selected. In carry mode that includes a prompt
            // whose spread has not been found yet.
            if (getTradable() == null)
                return;
            TradableListTransferable transferable = new TradableListTransferable();
            transferable.addTradable(getTradable());
            boolean startDrag = true;
            try {
                if (startDrag)
                    event.startDrag(null, transferable, this);
            } catch (InvalidDnDOperationException ex) {
                // A drag that the platform refuses to start is logged and dropped; the selection
                // is unaffected.
                logger.info("invalid drop");
            }
        }
    }

    /**
     * Finds a two-leg strategy in the commodity's strategy list whose legs are exactly carryFrom
     * then carryTo, by identity; reversed legs do not match.
     */
    private Strategy findCarry(Tradable carryFrom, Tradable carryTo) {
        if (commodity == null || tradable == null || carryFrom == null)
            return null;
        ListModel strategies = commodity.getTradables(Tradable.Type.STRATEGY);
        Strategy carry = null;
        for (int i = 0; i < strategies.getSize(); i++) {
            Strategy strategy = (Strategy) strategies.getElementAt(i);
            // a two leg calendar spread
            AbstractList<Tradable> list = strategy.getSubObjects();
            if (list.size() == 2 && list.get(0) == carryFrom && list.get(1) == carryTo) {
                carry = strategy;
                break;
            }
        }
        return carry;
    }

    /**
     * Looks for the spread from carryFrom to the current tradable among the commodity's related
     * strategies and stores it in carry. It flags the views complete or not and, if asked, fires
     * the change against the value held before the search.
     */
    private void findCarry(boolean fireUpdates) {
        Tradable old = getTradable();
        if (commodity == null || tradable == null || carryFrom == null) {
            carry = null;
            return;
        }
        ListModel strategies = commodity.getRelatedStrategies();
        carry = null;
        for (int i = 0; i < strategies.getSize(); i++) {
            Strategy strategy = (Strategy) strategies.getElementAt(i);
            // a two leg calendar spread
            AbstractList<Tradable> list = strategy.getSubObjects();
            if (list.size() == 2 && list.get(0) == carryFrom && list.get(1) == tradable) {
                carry = strategy;
                break;
            }
        }
        // In the only call shown, b equals carry != null, so both views get the same flag.
        setComplete(carry != null);
        if (fireUpdates) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                logger.error(e);
            }
            firePropertyChange(SELECTED_TRADABLE, old, getTradable());
        }
    }

    private void setComplete(boolean b) {
        if (quarterComponent != null) {
            quarterComponent.setComplete(carry != null);
        }
        if (dateSelector != null) {
            dateSelector.setComplete(b);
        }

    }

    /**
     * Asks the session's StrategyCreator for a spread with legs carryFrom then tradable, the order
     * both carry searches match. Nothing is returned here, and a failure is reported to the user.
     */
    private void createCarry() {
        Session session = SessionContext.getSessionContext().getSession();
        StrategyCreator creator = session.getStrategyCreator();
        try {
            if (tradable != null && carryFrom != null)
                creator.createStrategy(8, 0,
                        new Tradable[]{carryFrom, tradable});
        } catch (StrategyException e) {
            reportError(e);
        }
    }

    private void reportError(StrategyException e) {
        // Shows the message as a warning placed by launchComponent and also logs the exception.
        MessagePoster.userMessage(e.getLocalizedMessage(), Message.MessageSeverity.WARN, launchComponent);
        logger.error(e);
    }

    private class CommodityCarryListener implements ListDataListener {
        @Override
        public void intervalAdded(ListDataEvent e) {
            // A new strategy may be the spread that was just requested, so the search runs again
            // and fires the result; without a carryFrom there is nothing to look for.
            if (carryFrom != null) {
                findCarry(true);
            }
        }

        @Override
        public void intervalRemoved(ListDataEvent e) {
        }

        @Override
        public void contentsChanged(ListDataEvent e) {
        }
    }

    /**
     * Stored as the component that reportError places warnings by.
     */
    public void setLaunchComponent(Component statusBar) {
        this.launchComponent = statusBar;
    }

    private class MouseModeListener extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent e) {
            // The year list leads to the quarter view, and the month list to the date view.
            if (e.getSource() == yearSelectionList) {
                setMode(Mode.QUARTERS);
            }
            if (e.getSource() == monthSelectionList) {
                setMode(Mode.DATES);
            }
        }
    }
}
