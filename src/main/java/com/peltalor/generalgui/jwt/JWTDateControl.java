/*
 * Swing date-entry control with three digit fields (day, month, year) and an arrow button that
 * opens a popup month grid. Typed text is checked by valiDate on Enter and on every focus gain or
 * loss; it colours the first bad field red and stops, and writes all three values into date only
 * when month, year and day all pass. The popup keeps its own Calendar copy, cal, for browsing
 * months. Clicking a numbered cell sets that day in cal and commits it through setDate, which
 * copies the value back into the popup. The popup and the validator share the 42-label grid array
 * and the monthDays table.
 */
package com.peltalor.generalgui.jwt;

import com.peltalor.generalgui.jwt.docs.DigitDocument;
import com.peltalor.swingext.ShadedPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicArrowButton;

public class JWTDateControl
    extends JPanel {

  /**
   * Supplies the month names and the day-number strings; a missing key makes getString throw a
   * MissingResourceException when the instance arrays are built.
   */
  private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.jwt.jwt");

  private static final Color INVALID_BACKGROUND = Color.red;
  private static final Color INVALID_FOREGROUND = Color.white;

  /**
   * Taken from the look and feel when the class loads, so a field that passes validation gets
   * these colours, not the white and black set in the constructor.
   */
  private static final Color VALID_BACKGROUND = (Color) UIManager.get("TextField.background");
  private static final Color VALID_FOREGROUND = (Color) UIManager.get("TextField.foreground");;
  private static Color SELECTED_COLOUR = new Color(50, 200, 100);
  private static Color DAYOFWEEK_COLOUR = new Color(200, 100, 100);
  
   /**
    * Holds 6 rows of 7 columns, enough for a 31-day month starting on Saturday, which fills cells
    * 6 through 36. createDayPanel creates the labels and populateDayPanel rewrites their text.
    */
   private JLabel[] dayBlankButtons = new JLabel[42];

   /**
    * Committed value of the control; setDate replaces it with a clone, and getDate hands out this
    * object itself.
    */
   private Calendar date;
   /**
    * Captured once at construction, so the red "today" mark and Goto Today keep pointing at that
    * day while the control stays open.
    */
   private Calendar today = Calendar.getInstance();
   private GregorianCalendar gregCal = new GregorianCalendar();
   private String[] monthArray = new String[] {
       bundle.getString("cal.jan"),
       bundle.getString("cal.feb"),
       bundle.getString("cal.mar"),
       bundle.getString("cal.apr"),
       bundle.getString("cal.may"),
       bundle.getString("cal.jun"),
       bundle.getString("cal.jul"),
       bundle.getString("cal.aug"),
       bundle.getString("cal.sep"),
       bundle.getString("cal.oct"),
       bundle.getString("cal.nov"),
       bundle.getString("cal.dec")
   };

   /**
    * February is listed as 28; valiDate and populateDayPanel both add one when gregCal reports a
    * leap year.
    */
   private int[] monthDays = new int[] {
       31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
   };

   /**
    * Headers start on Sunday to match start = DAY_OF_WEEK - 1 in populateDayPanel, where SUNDAY
    * (1) lands in column 0.
    */
   private String[] dayOfWeekArray = new String[] {
       "S", "M", "T", "W", "T", "F", "S"
   };

   /**
    * Entry t labels day t + 1; DaySelectionMouseListener turns the clicked label text back into a
    * number with new Integer, so these strings must parse as integers.
    */
   private String[] dayArray = new String[] {
       bundle.getString("cal.1"),
       bundle.getString("cal.2"),
       bundle.getString("cal.3"),
       bundle.getString("cal.4"),
       bundle.getString("cal.5"),
       bundle.getString("cal.6"),
       bundle.getString("cal.7"),
       bundle.getString("cal.8"),
       bundle.getString("cal.9"),
       bundle.getString("cal.10"),
       bundle.getString("cal.11"),
       bundle.getString("cal.12"),
       bundle.getString("cal.13"),
       bundle.getString("cal.14"),
       bundle.getString("cal.15"),
       bundle.getString("cal.16"),
       bundle.getString("cal.17"),
       bundle.getString("cal.18"),
       bundle.getString("cal.19"),
       bundle.getString("cal.20"),
       bundle.getString("cal.21"),
       bundle.getString("cal.22"),
       bundle.getString("cal.23"),
       bundle.getString("cal.24"),
       bundle.getString("cal.25"),
       bundle.getString("cal.26"),
       bundle.getString("cal.27"),
       bundle.getString("cal.28"),
       bundle.getString("cal.29"),
       bundle.getString("cal.30"),
       bundle.getString("cal.31")
   };

  private TimePopup timePopup;

  private JTextField dayField;
  private JTextField monthField;
  private JTextField yearField;

  private static final Font dayFont = new Font("SansSerif", Font.PLAIN,
      10);
  private BasicArrowButton arrowButton;

  private JLabel slash1;
  private JLabel slash2;


  /**
   * A single instance serves all three fields, so any of them triggers a full revalidation.
   */
  private FieldActionListener fal = new FieldActionListener();

  private FieldFocusListener ffl = new FieldFocusListener();

  public JWTDateControl() {
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();

    JPanel textPanel = new JPanel(gbl);

    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.CENTER;

    // The "88" placeholder is replaced by setDate at the end of the constructor.
    dayField = new JTextField(new DigitDocument(2), "88", 2);
    dayField.setHorizontalAlignment(JTextField.CENTER);
    dayField.setBorder(null);
    dayField.setBackground(Color.white);
    dayField.setForeground(Color.black);
    dayField.addActionListener(fal);
    dayField.addFocusListener(ffl);

    gbl.setConstraints(dayField, gbc);
    textPanel.add(dayField);
    gbc.gridx = 1;

    slash1 = new JLabel("/");
    slash1.setOpaque(true);
    slash1.setBackground(Color.white);
    slash1.setForeground(Color.black);
    gbl.setConstraints(slash1, gbc);
    textPanel.add(slash1);
    gbc.gridx = 2;

    monthField = new JTextField(new DigitDocument(2), "88", 2);
    monthField.setHorizontalAlignment(JTextField.CENTER);
    monthField.setBorder(null);
    monthField.setBackground(Color.white);
    monthField.setForeground(Color.black);
    monthField.addActionListener(fal);
    monthField.addFocusListener(ffl);
    monthField.setToolTipText("1 - 12");

    gbl.setConstraints(monthField, gbc);
    textPanel.add(monthField);
    gbc.gridx = 3;

    slash2 = new JLabel("/");
    slash2.setOpaque(true);
    slash2.setBackground(Color.white);
    slash2.setForeground(Color.black);
    gbl.setConstraints(slash2, gbc);
    textPanel.add(slash2);
    gbc.gridx = 4;

    yearField = new JTextField(new DigitDocument(4), "88", 4);
    yearField.setHorizontalAlignment(JTextField.CENTER);
    yearField.setBorder(null);
    yearField.setBackground(Color.white);
    yearField.setForeground(Color.black);
    yearField.addActionListener(fal);
    yearField.addFocusListener(ffl);
    gbl.setConstraints(yearField, gbc);
    textPanel.add(yearField);

    textPanel.setBorder(BorderFactory.createLoweredBevelBorder());

    this.setLayout(new BorderLayout());
    this.add(textPanel, BorderLayout.CENTER);

    arrowButton = new BasicArrowButton(SwingConstants.SOUTH);
    arrowButton.addActionListener(new ArrowButtonActionListener());
    add(arrowButton, BorderLayout.EAST);

    // Runs while timePopup is still null, so setDate skips the popup update. The TimePopup built
    // below then clones the date set here.
    setDate(Calendar.getInstance());
    // Applies only to date; the popup grid always lays out Sunday first whatever this setting is.
    date.setFirstDayOfWeek(Calendar.SUNDAY);

    timePopup = new TimePopup(date);
  }

  /**
   * Takes a Calendar field constant such as Calendar.YEAR and reads it from the committed date.
   */
  public int get(int val) {
    return date.get(val);
  }

  public Calendar getDate() {
    return date;
  }

  /**
   * Clones the argument so the caller's Calendar and the control never share state. Day and month
   * are zero-padded to two digits: day 5 gives "05", and Calendar.MARCH (2) plus one gives "03".
   * The year is written unpadded.
   */
  public void setDate(Calendar cal) {
    date = (Calendar) cal.clone();
    dayField.setText( (cal.get(Calendar.DAY_OF_MONTH) < 10 ? "0" : "") +
                     new Integer(cal.get(Calendar.DAY_OF_MONTH)).toString());
    monthField.setText( (cal.get(Calendar.MONTH) + 1 < 10 ? "0" : "") +
                       new Integer(cal.get(Calendar.MONTH) + 1).toString());
    yearField.setText(new Integer(cal.get(Calendar.YEAR)).toString());
    if (timePopup != null) {
      timePopup.setCal(date);
    }
  }

  /**
   * Enables or disables each child directly and does not call the superclass method.
   */
  public void setEnabled(boolean flag) {
    arrowButton.setEnabled(flag);
    dayField.setEnabled(flag);
    monthField.setEnabled(flag);
    yearField.setEnabled(flag);
    slash1.setEnabled(flag);
    slash2.setEnabled(flag);
  }

  /**
   * Empty or non-numeric text yields -1, which fails every range check in valiDate and so shows as
   * invalid.
   */
  private int parseField(JTextField field) {
    try {
      return Integer.parseInt(field.getText());
    }
    catch (NumberFormatException ex) {
      return -1;
    }
  }

  /**
   * Checks month, then year, then day, returning at the first failure. A field checked later keeps
   * its old colour, and date is left unchanged.
   */
  private void valiDate() {
    int monthFieldInt = parseField(monthField);
    if (monthFieldInt >= 1 && monthFieldInt <= 12) {
      monthField.setBackground(VALID_BACKGROUND);
      monthField.setForeground(VALID_FOREGROUND);
    }
    else {
      monthField.setBackground(INVALID_BACKGROUND);
      monthField.setForeground(INVALID_FOREGROUND);
      return;
    }

    int yearFieldInt = parseField(yearField);
    // Years are limited to 1970–9999, which also fits the 4-digit year field.
    if (yearFieldInt >= 1970 && yearFieldInt <= 9999) {
      yearField.setBackground(VALID_BACKGROUND);
      yearField.setForeground(VALID_FOREGROUND);
    }
    else {
      yearField.setBackground(INVALID_BACKGROUND);
      yearField.setForeground(INVALID_FOREGROUND);
      return;
    }

    int dayFieldInt = parseField(dayField);
    // Indexing is in range because month was already confirmed to be 1–12. Example: month 2, year
    // 2024 gives 28, and the leap check raises it to 29, so day 29 passes; with year 2023 it stays
    // 28 and day 29 turns red.
    int numDays = monthDays[monthFieldInt - 1];
    if ( (monthFieldInt - 1) == 1) {
      if (gregCal.isLeapYear(yearFieldInt)) {
        numDays++;
      }
    }
    if (dayFieldInt >= 1 && dayFieldInt <= numDays) {
      dayField.setBackground(VALID_BACKGROUND);
      dayField.setForeground(VALID_FOREGROUND);
    }
    else {
      dayField.setBackground(INVALID_BACKGROUND);
      dayField.setForeground(INVALID_FOREGROUND);
      return;
    }

    // Calendar.set defers recomputation until the next get, so setting day 31 before switching the
    // month does not roll over midway.
    date.set(Calendar.DAY_OF_MONTH, dayFieldInt);
    date.set(Calendar.MONTH, monthFieldInt - 1);
    date.set(Calendar.YEAR, yearFieldInt);
    setDate(date);

    timePopup.setCal(date);
  }



  /**
   * Heavyweight popup (light-weight rendering disabled) showing a month grid drawn from its own
   * cal. Browsing changes only cal; date changes only when a day is picked.
   */
  public class TimePopup
      extends JPopupMenu {

    /**
     * Marks an empty grid cell; the mouse listeners compare label text with it to ignore clicks
     * and hovers on blanks.
     */
    private String blankString = " ";
    private Calendar cal = Calendar.getInstance();
    private JLabel monthLabel;



    private DaySelectionMouseListener dsml = new DaySelectionMouseListener();

    /**
     * createDayPanel must run before populateDayPanel because it creates monthLabel and fills
     * dayBlankButtons.
     */
    public TimePopup(Calendar cal) {
      this.cal = (Calendar) cal.clone();
      setLightWeightPopupEnabled(false);
      JPanel panel = createDayPanel();
      populateDayPanel();
      panel.setOpaque(false);

      ShadedPanel sPanel = new ShadedPanel(new BorderLayout());
      sPanel.setCycles(1);
      sPanel.setEndColor(Color.white);
      sPanel.setStartColor(getBackground());
      sPanel.add(panel, BorderLayout.CENTER);
      add(sPanel);
    }


    /**
     * Stores a copy but does not redraw; the arrow button calls populateDayPanel before showing
     * the popup.
     */
    public void setCal(Calendar cal) {
      this.cal = (Calendar) cal.clone();
    }

    /**
     * Blanks every cell, then writes day numbers from the column of the month's first weekday.
     * Example: a month starting on Wednesday has DAY_OF_WEEK 4, so start is 3 and day 1 sits in
     * the fourth cell of the first row. The committed date gets a green background and today gets
     * red text.
     */
    public void populateDayPanel() {
      monthLabel.setText(new StringBuffer().append(monthArray[cal.get(Calendar.
          MONTH)]).append(", ").append(cal.get(Calendar.YEAR)).toString());
      for (int t = 0; t < dayBlankButtons.length; t++) {
        dayBlankButtons[t].setText(blankString);
        dayBlankButtons[t].setForeground(Color.black);
        dayBlankButtons[t].setBackground(null);
        dayBlankButtons[t].setBorder(null);
        dayBlankButtons[t].setOpaque(false);
      }

      // Works on a clone so cal's own day of month stays as it was.
      Calendar firstOfMonth = (Calendar) cal.clone();
      firstOfMonth.set(Calendar.DAY_OF_MONTH, 1);
      int start = firstOfMonth.get(Calendar.DAY_OF_WEEK) - 1;

      int month = cal.get(Calendar.MONTH);
      int numDays = monthDays[month];
      if (month == 1) {
        if (gregCal.isLeapYear(cal.get(Calendar.YEAR))) {
          numDays++;
        }
      }

      for (int t = 0; t < numDays; t++) {
        dayBlankButtons[start].setText(dayArray[t]);
        // Compares against the outer control's committed date, so the green mark appears only
        // while browsing the month that holds it.
        if ( (t + 1 == date.get(Calendar.DAY_OF_MONTH)) &&
            (date.get(Calendar.MONTH) == cal.get(Calendar.MONTH)) &&
            (date.get(Calendar.YEAR) == cal.get(Calendar.YEAR))) {
          dayBlankButtons[start].setBackground(SELECTED_COLOUR);
          dayBlankButtons[start].setOpaque(true);
        }
        if ( (t + 1 == today.get(Calendar.DAY_OF_MONTH)) &&
            (today.get(Calendar.MONTH) == cal.get(Calendar.MONTH)) &&
            (today.get(Calendar.YEAR) == cal.get(Calendar.YEAR))) {
          dayBlankButtons[start].setForeground(Color.red);
        }
        start++;
      }
    }

    /**
     * Transparent by default; populateDayPanel makes a cell opaque only when it shows the selected
     * date.
     */
    private JLabel createDayLabel(String day) {
      JLabel button = new JLabel(day, JLabel.CENTER);
      button.setOpaque(false);
      button.setFont(dayFont);
      button.setForeground(Color.black);
      button.setBackground(Color.white);

      button.setPreferredSize(new Dimension(18, 16));
      button.setMinimumSize(new Dimension(18, 16));

      button.addMouseListener(dsml);
      return button;
    }



    private JLabel createDayOfWeekLabel(String d) {
      JLabel label = new JLabel(d, JLabel.CENTER);
      label.setOpaque(true);
      label.setFont(dayFont);
      label.setBackground(DAYOFWEEK_COLOUR);

      label.setPreferredSize(new Dimension(15, 13));
      label.setMinimumSize(new Dimension(15, 13));
      return label;
    }

    /**
     * Builds the grid: row 0 has the previous and next arrows in columns 0 and 6 with the month
     * title spanning columns 1–5, row 1 has the weekday headers, rows 2–7 have the 42 day cells,
     * and row 8 has Goto Today.
     */
    private JPanel createDayPanel() {
      JPanel panel = new JPanel();
      panel.setOpaque(false);
      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();
      panel.setLayout(gbl);

      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 0;
      gbc.weighty = 0;
      gbc.insets = new Insets(0, 0, 0, 0);
      gbc.fill = GridBagConstraints.NONE;
      gbc.anchor = GridBagConstraints.CENTER;

      JLabel label = new JLabel("<", JLabel.CENTER);
      label.setBorder(BorderFactory.createRaisedBevelBorder());
      label.setFont(dayFont);
      label.setPreferredSize(new Dimension(15, 15));
      label.setMinimumSize(new Dimension(15, 15));
      label.addMouseListener(new MonthDecMouseListener());
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbl.setConstraints(label, gbc);
      panel.add(label);

      label = new JLabel(">", JLabel.CENTER);
      label.setBorder(BorderFactory.createRaisedBevelBorder());
      label.setFont(dayFont);
      label.setPreferredSize(new Dimension(15, 15));
      label.setMinimumSize(new Dimension(15, 15));
      label.addMouseListener(new MonthIncMouseListener());
      gbc.gridx = 6;
      gbc.gridy = 0;
      gbl.setConstraints(label, gbc);
      panel.add(label);

      monthLabel = new JLabel(blankString, JLabel.CENTER);
      monthLabel.setFont(dayFont);
      gbc.gridx = 1;
      gbc.gridwidth = 5;
      gbl.setConstraints(monthLabel, gbc);
      panel.add(monthLabel);

      gbc.gridwidth = 1;
      gbc.gridy = 1;
      for (int i = 0; i < dayOfWeekArray.length; i++) {
        gbc.gridx = i;
        JLabel dayOfWeekLabel = createDayOfWeekLabel(dayOfWeekArray[i]);
        gbl.setConstraints(dayOfWeekLabel, gbc);
        panel.add(dayOfWeekLabel);
      }

      int ctr = 0;

      int gy = 2;
      for (int t = 0; t < 6; t++) {
        gbc.gridy = gy + t;
        for (int i = 0; i < 7; i++) {
          dayBlankButtons[ctr] = createDayLabel(blankString);
          gbc.gridx = i;
          gbl.setConstraints(dayBlankButtons[ctr], gbc);
          panel.add(dayBlankButtons[ctr]);

          ctr++;
        }
      }

      // Moves the popup's cal to day 1 of its month; setCal later replaces cal with a full date.
      cal.set(Calendar.DAY_OF_MONTH, 1);

      JLabel todayLabel = new JLabel("Goto Today");
      todayLabel.setFont(dayFont);
      todayLabel.setBorder(BorderFactory.createEtchedBorder());
      todayLabel.addMouseListener(new TodayLabelMouseAdapter());
      // gridy is 7 after the last day row, so this puts Goto Today on row 8.
      gbc.gridy++;
      gbc.gridx = 1;
      gbc.gridwidth = 5;
      gbl.setConstraints(todayLabel, gbc);
      panel.add(todayLabel);

      return panel;
    }

    /**
     * Jumps the browsed month to the one captured in today without changing the committed date.
     */
    private class TodayLabelMouseAdapter extends MouseAdapter {
      public void mouseClicked(MouseEvent e) {
        cal = (Calendar) today.clone();
        populateDayPanel();
      }
    }

    /**
     * Pressing and releasing swap the bevel so the label behaves like a push button. A click steps
     * back one month through Calendar.add, which crosses years, so January goes to December of the
     * previous year.
     */
    public class MonthDecMouseListener
        implements MouseListener {
      public void mousePressed(MouseEvent e) {
        ( (JLabel) e.getSource()).setBorder(BorderFactory.
                                            createLoweredBevelBorder());
      }

      public void mouseReleased(MouseEvent e) {
        ( (JLabel) e.getSource()).setBorder(BorderFactory.
                                            createRaisedBevelBorder());
      }

      public void mouseClicked(MouseEvent e) {
        cal.add(Calendar.MONTH, -1);
        populateDayPanel();
      }

      public void mouseExited(MouseEvent e) {
      }

      public void mouseEntered(MouseEvent e) {
      }
    }

    /**
     * Mirrors MonthDecMouseListener: same press feedback, and a click moves forward one month, so
     * December goes to January of the next year.
     */
    public class MonthIncMouseListener
        implements MouseListener {

      public void mousePressed(MouseEvent e) {
        ( (JLabel) e.getSource()).setBorder(BorderFactory.
                                            createLoweredBevelBorder());
      }

      public void mouseReleased(MouseEvent e) {
        ( (JLabel) e.getSource()).setBorder(BorderFactory.
                                            createRaisedBevelBorder());
      }

      public void mouseClicked(MouseEvent e) {
        cal.add(Calendar.MONTH, 1);
        populateDayPanel();
      }

      public void mouseExited(MouseEvent e) {
      }

      public void mouseEntered(MouseEvent e) {
      }
    }


    /**
     * Acts on mouse release over a numbered cell: the day is set on the month being browsed, all
     * three fields get valid colours because a picked date needs no validation, the value is
     * committed through setDate, and the popup closes.
     */
    public class DaySelectionMouseListener
        implements MouseListener {

      public void mousePressed(MouseEvent e) {}

      public void mouseReleased(MouseEvent e) {
        if ( ( (JLabel) e.getSource()).getText().equals(blankString)) {
          return;
        }
        cal.set(Calendar.DAY_OF_MONTH,
                (new Integer( ( (JLabel) e.getSource()).getText())).intValue());
        dayField.setBackground(VALID_BACKGROUND);
        dayField.setForeground(VALID_FOREGROUND);
        monthField.setBackground(VALID_BACKGROUND);
        monthField.setForeground(VALID_FOREGROUND);
        yearField.setBackground(VALID_BACKGROUND);
        yearField.setForeground(VALID_FOREGROUND);
        // setDate clones cal into date and then calls setCal, which replaces this popup's cal with
        // a copy of the new date.
        setDate(cal);
        timePopup.setVisible(false);
      }

      public void mouseClicked(MouseEvent e) {
      }

      /**
       * Clears the hover border on every cell, including blanks, which never had one.
       */
      public void mouseExited(MouseEvent e) {
        ( (JLabel) e.getSource()).setBorder(null);
      }

      public void mouseEntered(MouseEvent e) {
        // Only numbered cells get the hover outline, matching the blank check in mouseReleased.
        if (!( (JLabel) e.getSource()).getText().equals(blankString)) {
          ( (JLabel) e.getSource()).setBorder(BorderFactory.
              createLineBorder(Color.black));
        }
      }
    }

  }

  private class ArrowButtonActionListener
      implements ActionListener {
    /**
     * Redraws the grid from the popup's current cal, then shows it 20 pixels below the control's
     * top-left corner.
     */
    public void actionPerformed(ActionEvent e) {
      timePopup.populateDayPanel();
      timePopup.show(JWTDateControl.this, 0, 20);
    }
  }

  /**
   * Enter in any of the three fields runs the full check in valiDate.
   */
  public class FieldActionListener
      implements ActionListener {

    public void actionPerformed(ActionEvent e) {
      valiDate();
    }


    public FieldActionListener() {
    }

  }

  /**
   * Validates on both focus gain and focus loss, so moving between fields rechecks the whole date
   * each time.
   */
  public class FieldFocusListener
      implements FocusListener {

    public void focusGained(FocusEvent e) {
      valiDate();
    }

    public void focusLost(FocusEvent e) {
      valiDate();
    }

    public FieldFocusListener() {
    }

  }

  /**
   * Opens a plain frame holding one control for manual testing.
   */
  public static void main(String args[]) {
    JFrame frame = new JFrame();
    frame.getContentPane().setLayout(new FlowLayout());
    frame.setSize(300, 300);
    frame.getContentPane().add(new JWTDateControl());
    frame.setVisible(true);
  }
}
