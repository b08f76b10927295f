/*
 * Shows one month as a five-column, Monday-to-Friday grid of day buttons and tracks which day is
 * selected. setValues rebuilds the grid: a header row of weekday labels, blank cells before the
 * first weekday, then one DateButton per weekday, each linked to the ListSelection given for that
 * day of the month. Pressing an enabled button stores its date in selectedDate and calls that
 * selection's select method. Each button paints its own highlight by comparing its date with
 * selectedDate. Buttons register themselves in mapOfButtons, which setValues empties before
 * rebuilding.
 */
package com.peltalor.generalgui.ui.comp.lme;

import com.peltalor.swingext.layoutmanagers.CenterLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DateSelector extends JComponent {
	/**
	 * Keyed by the button's yyMMdd text and filled by the DateButton constructor itself, so it
	 * holds the buttons of the month last built.
	 */
	private HashMap<String, DateButton> mapOfButtons = new HashMap<String, DateButton>();
	/**
	 * Holds year, month and day only, so comparing formatted dates ignores the time of day.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd");
	private MouseListener clickListener;
	/**
	 * Chooses the fill colour of the selected day; changed through setComplete.
	 */
	private boolean isComplete = true;
	private Date dateMustBeLaterThan;
	private JPanel panel;

	DateSelector(int year, int month, Map<Integer, ListSelection> actionListeners, MouseListener clickListener) {
		setLayout(new CenterLayout(CenterLayout.Axis.CENTER_BOTH));
		panel = new JPanel();
		// Zero rows lets the grid add rows as needed. Five columns match the Monday-to-Friday
		// labels, because weekend days never get a cell.
		panel.setLayout(new GridLayout(0, 5, 2, 2));
		add(panel);
		setValues(year, month, actionListeners, clickListener);
	}

	DateSelector() {
		setLayout(new CenterLayout(CenterLayout.Axis.CENTER_BOTH));
		panel = new JPanel();
		panel.setLayout(new GridLayout(0, 5, 2, 2));
		add(panel);
		setValues(-1, -1, null, null);
	}

	/**
	 * month is a Calendar month index counted from zero. A year of -1 leaves only the header row.
	 */
	void setValues(int year, int month, Map<Integer, ListSelection> actionListeners, MouseListener clickListener) {
		Calendar cal = Calendar.getInstance();
		// Both are cleared first because each new DateButton adds itself to the map; otherwise the
		// previous month's buttons would remain.
		panel.removeAll();
		mapOfButtons.clear();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// Moves to the first weekday so blank padding is counted from a day that has a cell; a
		// month starting on a Saturday begins at the 3rd.
		while (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		addWeekdays(panel);
		if (year > 0) { // if it's -1 we're only initializing the panel. There's no date set.
			addBlanks(cal, panel);
			// Stops as soon as the calendar rolls into the next month.
			while (cal.get(Calendar.MONTH) == month) {
				addDateButton(cal, panel, actionListeners);
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
			this.clickListener = clickListener;
		}
		revalidate();
		repaint();
	}

	private void addWeekdays(JPanel p) {
		p.add(new JLabel("Mo"));
		p.add(new JLabel("Tu"));
		p.add(new JLabel("We"));
		p.add(new JLabel("Th"));
		p.add(new JLabel("Fr"));
	}

	/**
	 * Adds one empty cell per day between Monday and the first weekday by walking a copy
	 * backwards. A first weekday on Wednesday gives two blanks; Monday gives none.
	 */
	private void addBlanks(Calendar cal, JPanel p) {
		Calendar calendar = (Calendar) cal.clone();
		while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			p.add(new JPanel());
			calendar.add(Calendar.DAY_OF_MONTH, -1);
		}
	}

	private void addDateButton(Calendar cal, JPanel p, Map<Integer, ListSelection> selections) {
		int weekday = cal.get(Calendar.DAY_OF_WEEK);
		if (weekday != Calendar.SUNDAY && weekday != Calendar.SATURDAY) {
			DateButton btn;
			btn = new DateButton(cal);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			// Looked up by day of month. A day with no entry gets no selection and is therefore
			// drawn as disabled.
			ListSelection sel = selections.get(day);
			if (sel == null) {
				btn.setEnabled(false);
			} else {
				btn.setSelectionObject(sel);
			}
			p.add(btn);
		}
	}

	private Date selectedDate = null;

	private void setSelectedDate(Date date) {
		selectedDate = date;
		repaint();
	}

	public Date getSelectedDate() {
		return selectedDate;
	}

	/**
	 * Returns a new list of every button in the current month, enabled or not, so callers cannot
	 * change the map.
	 */
	public Collection<JComponent> getActiveButtons() {
		Collection<JComponent> result = new LinkedList<JComponent>();
		for (JComponent c : mapOfButtons.values()) {
			result.add(c);
		}
		return result;
	}

	public void setSelectection(Date d) {
		setSelectedDate(d);
	}

	public void setDateMustBeLaterThan(Date d) {
		dateMustBeLaterThan = d;
		for (DateButton b : mapOfButtons.values()) {
			// Recomputes each button's enabled flag from its selection.
			boolean enabled = b.selection != null && b.selection.isSelectable();
			b.setEnabled(enabled);
		}
		repaint();
	}

	private boolean isLater(Date d1, Date d2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTime(d1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(d2);
		int y1 = c1.get(Calendar.YEAR);
		int y2 = c2.get(Calendar.YEAR);
		if (y1 != y2) {
			return (y1 < y2);
		}
		int dt1 = c1.get(Calendar.DAY_OF_YEAR);
		int dt2 = c2.get(Calendar.DAY_OF_YEAR);
		return (dt1 < dt2);
	}

	public void clear() {
		setValues(-1, -1, null, null);
	}

	private class DateButton extends JComponent {
		private Date date;
		private Color unselectedBg;
		private String caption;
		private boolean isThirdWednesday;
		private ListSelection selection;

		@Override
		public boolean isEnabled() {
			return selection != null && selection.isSelectable();
		}

		DateButton(Calendar c) {
			setOpaque(true);
			caption = "" + c.get(Calendar.DAY_OF_MONTH);
			setBorder(null);
			date = c.getTime();
			addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// Disabled days ignore presses.
					if (isEnabled()) {
						setSelectedDate(date);
						selection.select();
					}
				}

				@Override
				public void mouseEntered(MouseEvent e) {
					if (isEnabled()) {
						// An orange outline marks a day whose object still needs to be created;
						// black marks one that already exists.
						if (selection.objectNeedsToBeCreated()) {
							setBorder(BorderFactory.createLineBorder(Color.ORANGE, 2));
						} else {
							setBorder(BorderFactory.createLineBorder(Color.BLACK, 2));
						}
					}
					DateSelector.this.repaint();
				}

				@Override
				public void mouseExited(MouseEvent e) {
					setBorder(null);
					DateSelector.this.repaint();
				}
			});
			isThirdWednesday = isThirdWednesday(c);
			mapOfButtons.put(dateFormat.format(date), this);
			unselectedBg = getBackground();
			if (isThirdWednesday && selection != null) {
				setSelectedDate(date);
			}
			setPreferredSize(new Dimension(18, 18));
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			// Compared as yyMMdd text, so the time of day carried by both dates does not matter.
			if (selectedDate != null && dateFormat.format(date).equals(dateFormat.format(selectedDate))) {
				Rectangle r = getBounds();
				// Colour depends on the selector-wide isComplete flag.
				g.setColor(isComplete ? PromptSelector.COMPLETE_SELECTION_COLOR : PromptSelector.INCOMPLETE_SELECTION_COLOR);
				g.fill3DRect(0, 0, r.width, r.height, true);
			}
			if (isEnabled()) {
				g.setColor(Color.BLACK);
				g.setFont(g.getFont().deriveFont(Font.BOLD));
				if (isThirdWednesday) {
					g.setColor(Color.RED);
				}
			} else {
				g.setFont(g.getFont().deriveFont(Font.PLAIN));
				g.setColor(Color.GRAY);
			}
			FontMetrics fm = g.getFontMetrics();
			Rectangle r = fm.getStringBounds(caption, g).getBounds();
			Rectangle b = getBounds();
			// Centres the caption horizontally. The baseline is (height + textHeight/2)/2, so an
			// 18 pixel cell with 12 pixel text draws at 12.
			g.drawString(caption, (b.width - r.width) / 2, (b.height + r.height / 2) / 2);
		}

		/**
		 * True for a Wednesday that is still in the same month 14 days earlier but not 21 days
		 * earlier, which means days 15 to 21. Wednesday the 17th steps back to the 3rd, then into
		 * the previous month. Works on a clone so the caller's calendar does not move.
		 */
		private boolean isThirdWednesday(Calendar c) {
			c = (Calendar) c.clone();
			int month = c.get(Calendar.MONTH);
			if (c.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
				c.add(Calendar.DAY_OF_MONTH, -14);
				int twoWeeksAgo = c.get(Calendar.MONTH);
				c.add(Calendar.DAY_OF_MONTH, -7);
				int threeWeeksAgo = c.get(Calendar.MONTH);
				if (twoWeeksAgo == month) {
					if (threeWeeksAgo != month) {
						return true;
					}
				}
			}
			return false;
		}

		public Date getDate() {
			return date;
		}

		public void setSelectionObject(ListSelection actionL) {
			selection = actionL;
		}
	}

	void setComplete(boolean complete) {
		this.isComplete = complete;
		repaint();
	}
}
