package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.context.TraderAccountGroupContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.DisplayableObjectComboBoxModel;
import com.peltalor.util.Disposable;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

public class AccountSelectionWidget extends AbstractWidget implements
    PropertyChangeListener, Disposable, AmendableComponent {

  /**
   * Action Command that is fired for this Widget.
   */
  public static final String ACCOUNT_SELECTION_ACTION =
      "ACCOUNT_SELECTION_ACTION";

  private static final GUIGeneralSettings generalSettings =
      GUISettings.getGeneralSettings();
  private static final Logger logger = Logger.getLogger(AccountSelectionWidget.class);

  private static final Color DISABLED_COLOR = Color.RED;
  private static final Color NORMAL_COLOR = new Color(51, 51, 51);
  
  private Boolean verticalMode = false;

  private int index = 0;
  private String title;
  private List<AbstractAccountComponent> widgetList =
      new LinkedList<AbstractAccountComponent>();
  private OrderHandler orderHandler;

  // account popup
  private JTextField accountTextField;
  private String toolTipText = null;
  private JButton popupButton;

  // account pulldown
  private AccountComboBox acb = null;
  
  // TABBING
  private int tabOrder = -1;

  private TraderAccountGroupContext context;
  
  // declare enclosed widgets
  AbstractAccountComponent accountComponent;

  /**
   * The String which (if not null) will appear in the container when no account
   * is selected.
   */
  protected String nameOfNullSelection;

  static {
    supportedGuiList = Arrays.asList(new WidgetGuiType[] {
        WidgetGuiType.POPUP, WidgetGuiType.PULLDOWN });
  }

  /**
   * Constructs an AccountSelectionWidget with the account selection dialog.
   * 
   * @param title
   *          the title of the dialog
   * @param orderHandler
   *          which this widget is placed on
   */
  public AccountSelectionWidget(String title, OrderHandler orderHandler) {
    this(title, null, orderHandler);
  }

  /**
   * Constructs an AccountSelectionWidget with the account selection dialog.
   * 
   * @param title
   *          the title of the dialog
   * @param nameOfNullSelection
   *          which (if not null) will appear in the container when no account
   *          is selected
   * @param orderHandler
   *          which this widget is placed on
   */
  public AccountSelectionWidget(String title, String nameOfNullSelection,
      OrderHandler orderHandler) {
    this(title, nameOfNullSelection, orderHandler, false);
  }

  /**
   * Constructs an AccountSelectionWidget with the account selection dialog.
   * 
   * @param title
   *          the title of the dialog
   * @param nameOfNullSelection
   *          which (if not null) will appear in the container when no account
   *          is selected
   * @param orderHandler
   *          which this widget is placed on
   * @param vertical
   *          true for using a vertical layout (popup up only)
   */
  public AccountSelectionWidget(String title, String nameOfNullSelection,
      OrderHandler orderHandler, boolean vertical) {
    this(title, nameOfNullSelection, orderHandler, vertical, 0);
  }

  /**
   * Constructs an AccountSelectionWidget with the account selection dialog.
   * 
   * @param title
   *          the title of the dialog
   * @param nameOfNullSelection
   *          which (if not null) will appear in the container when no account
   *          is selected
   * @param orderHandler
   *          which this widget is placed on
   * @param vertical
   *          true for using a vertical layout (popup up only)
   * @param index
   *          the index of the account
   */
  public AccountSelectionWidget(String title, String nameOfNullSelection,
      OrderHandler orderHandler, boolean vertical, int index) {
    super();
    this.index = index;
    this.verticalMode = vertical;
    
    if (orderHandler == null) {
      this.orderHandler = new DefaultOrderHandler();
    }
    else {
      this.orderHandler = orderHandler;
    }
    this.orderHandler.addPropertyChangeListener(this);
    
    this.allowNullSelection(nameOfNullSelection);
    this.title = title;
    
    this.context = SessionContext.getSessionContext().
      getTraderAccountGroupContext(this.orderHandler.getParent());
    this.context.addPropertyChangeListener(
        "SELECTED_TRADER_ACCOUNTS_CHANGED", this);
    
    this.buildGui();
    this.updateWidgetType();
    GUISettings.getSettings().addPropertyChangeListener(this);
  }

  private void buildGui() {
    this.setLayout(new CardLayout());
    accountComponent = new AccountPopupComponent();
    widgetList.add(accountComponent);
    this.add(accountComponent, WidgetGuiType.POPUP.toString());
    accountComponent = new AccountPulldownComponent();
    widgetList.add(accountComponent);
    this.add(accountComponent, WidgetGuiType.PULLDOWN.toString());
    this.setOpaque(false);
  }
  
  @Override
  public Component getFocusComponent() {
    // selection mode 1 is the popup mode
    if (generalSettings.getSelectionMode() == 1) {
      return popupButton;
    }
    return acb.getEditor().getEditorComponent();
  }

  /**
   * Returns the account that was selected.
   * 
   * @return the trader account object or null if there was no selection
   */
  public TraderAccount getAccount() {
    return orderHandler.getSelectedAccount(index);
  }
  
  
  public void setAccount(TraderAccount account) {
    orderHandler.setSelectedAccount(index, account);
  }
  
  /**
   * Iterate over model to find account which matches the selection.
   * 
   * @param accountSelection
   * @return the account object or null if no matching account is found
   */
  private TraderAccount getAccountForSelection(String accountSelection) {
    // Set the account per connection, not per context
    ListModel accounts = SessionContext.getSessionContext().getSession()
        .getRefDataManager().getTraderAccounts();
    for (int i = 0; i < accounts.getSize(); i++) {
      TraderAccount ta = (TraderAccount) accounts.getElementAt(i);
      if (ta.toString().equals(accountSelection)) {
        return ta;
      }
    }
    return null;
  }

  @Override
  public void setPreferredSize(Dimension preferredSize) {
    super.setPreferredSize(preferredSize);
    Iterator iter = widgetList.iterator();
    while (iter.hasNext()) {
      ((AbstractAccountComponent)iter.next()).setPreferredSize(preferredSize);
    }
  }

  @Override
public void setVisible(boolean show) {
    super.setVisible(show);
    if (!show) {
      this.setPopupVisible(null, null, show);
    }
  }
  
  /**
 * Reacts to changes of the general settings (which set the widget type), of
 * the orderHandler which provides an update to the selected account, of the
 * selected trader accounts, and to display events which may require a hiding
 * of the popup.
 */
public void propertyChange(PropertyChangeEvent evt) {
    String propertyName = evt.getPropertyName();
    if ("General".equals(propertyName)) {
      this.updateWidgetType();
      this.firePropertyChange("focusComponents", null, null);
    }
    else if ("selectedAccount".equals(propertyName)) {
      this.handleAccountChange();
    }
    else if ("DeactivatedSelectedOrders".equals(propertyName)) {
      this.setPopupVisible(null, null, false);
    }
    else if ("SELECTED_TRADER_ACCOUNTS_CHANGED".equals(propertyName)) {
      this.handleAccountsChange();
    }
  }
  
  private void handleAccountChange() {
    Iterator iter = widgetList.iterator();
    while (iter.hasNext()) {
      ((AbstractAccountComponent)iter.next()).
          setAccount(orderHandler.getSelectedAccount(index));
    }
  }

  private void handleAccountsChange() {
    Iterator iter = widgetList.iterator();
    while (iter.hasNext()) {
      ((AbstractAccountComponent)iter.next()).setContextAccounts();
    }
  }

  private void updateWidgetType() {
    int mode = generalSettings.getSelectionMode();
    try {
      // selection mode 2 is the pulldown mode, 1 the popup mode
      if (mode == 2) {
        this.setGuiType(WidgetGuiType.PULLDOWN);
      }
      else if (mode == 1) {
        this.setGuiType(WidgetGuiType.POPUP);
      }
    }
    catch (Exception ex) {
      logger.error("Unsupported GUI type selected: ", ex);
    }
  }

  /**
   * Used to add a blank item in the selection list to indicate no selection.
   * 
   * @param nameOfNullSelection
   */
  protected void allowNullSelection(String nameOfNullSelection) {
    this.nameOfNullSelection = nameOfNullSelection;
  }

  public String getActionCommand() {
    return AccountSelectionWidget.ACCOUNT_SELECTION_ACTION;
  }

  public String getTitle() {
    return title;
  }

  @Override
  public void setGuiType(WidgetGuiType widgetGuiType) throws Exception {
    if (!AccountSelectionWidget.isGuiTypeSupported(widgetGuiType)) {
      throw new Exception("GUI type not supported");
    }

    ((CardLayout) this.getLayout()).show(this, widgetGuiType.toString());
  }

  /**
   * Sets the enablement of this component.
   * 
   * @param enabled
   *          the enablement state to set to this component
   */
  @Override
  public void setEnabled(boolean enabled) {
    Iterator iter = widgetList.iterator();
    while (iter.hasNext()) {
      ((AbstractAccountComponent) iter.next()).setEnabled(enabled);
    }
  }

  @Override
  public void setEditable(boolean editable) {
    Iterator iter = widgetList.iterator();
    while (iter.hasNext()) {
      ((AbstractAccountComponent) iter.next()).setEditable(editable);
    }
  }

  /**
   * The desktop is not needed by this widget.
   * 
   * @param desktop
   */
  @Override
public void setDesktop(Desktop desktop) {
    // not needed
  }

  @Override
  public boolean isEnabled() {
    Iterator iter = widgetList.iterator();
    if (iter.hasNext()) {
      return ((AbstractAccountComponent)iter.next()).isEnabled();
    }
    return false;
  }

  public synchronized static boolean isGuiTypeSupported(
      WidgetGuiType widgetGuiType) {
    return supportedGuiList.contains(widgetGuiType);
  }

  private abstract class AbstractAccountComponent extends JPanel {
    public abstract void setEnabled(boolean enabled);
    public abstract boolean isEnabled();
    public abstract void setEditable(boolean editable);
    public abstract void setAccount(TraderAccount account);
    public abstract void setContextAccounts();
    public void setPreferredSize(Dimension prefSize) {
      super.setPreferredSize(prefSize);
    }
    public abstract void setPopupVisible(ManagedWindow managedWindow, Point location, boolean visible);
    public abstract void setAccountFont(Font font);
  }
  
  public void setPopupVisible(ManagedWindow managedWindow, Point location, boolean visible) {
    AbstractAccountComponent c = widgetList.get(0);
    if (c instanceof AccountPopupComponent && 
        generalSettings.getSelectionMode() == 1) {
      c.setPopupVisible(managedWindow, location, visible);
    }
  }
  
  /**
   * During disposal of this object, the listeners registered by this widget
   * are removed and the pulldown model is reset.
   */
  @Override
  public void dispose() {
    orderHandler.removePropertyChangeListener(this);
    Iterator iter = widgetList.iterator();
    while (iter.hasNext()) {
      AbstractAccountComponent component =
        ((AbstractAccountComponent)iter.next());
      if (component instanceof AccountPulldownComponent) {
        ((AccountPulldownComponent)component).resetModel();
      }
    }
    context.removePropertyChangeListener(
        "SELECTED_TRADER_ACCOUNTS_CHANGED", this);
    GUISettings.getSettings().removePropertyChangeListener(this);
  }

  /**
   * 
   * An inner class for rendering a popup version of this widget.
   * 
   */
  public class AccountPopupComponent extends AbstractAccountComponent
      implements Disposable {

    private Desktop desktop;
    private AccountPopupDlg accountPopupDlg;
    private PopupWindowListener popWindowListener;
    private PopupActionListener popAccountActionListener;

    /**
     * Constructs the AccountPopupComponent
     */
    public AccountPopupComponent() {
      super();
      this.buildGui();
      allowNullSelection(nameOfNullSelection);
      TraderAccount account = orderHandler.getSelectedAccount(index);
      if (account != null) {
        accountTextField.setText(account.getFullDisplayName());
      }
      else if (nameOfNullSelection != null) {
        accountTextField.setText(nameOfNullSelection);
      }
    }

    /**
     * Sets the enablement of this component.
     * 
     * @param enabled
     *          the enablement state to set to this component
     */
    public void setEnabled(boolean enabled) {
      accountTextField.setEnabled(enabled);
      popupButton.setEnabled(enabled);
    }

    public boolean isEnabled() {
      return accountTextField.isEnabled();
    }
    
    public void setEditable(boolean editable) {
      accountTextField.setEditable(editable);
    }

    public void setContextAccounts() {
      setAccount(context.getContextAccount(getAccount()));
    }
    
    /**
     * Shows the given account in this component.
     * 
     * @param account
     *          the account to show
     */
    public void setAccount(TraderAccount account) {
      if (account != null) {
        accountTextField.setText(account.toString());
      }
      else if (nameOfNullSelection != null) {
        accountTextField.setText(nameOfNullSelection);
      }
      if (accountPopupDlg != null) {
        accountPopupDlg.setDefaultAccount(account);
      }
      if (toolTipText == null) {
        if (accountTextField.getText() != null ||
            accountTextField.getText() != "") {
          accountTextField.setToolTipText(accountTextField.getText());
        }
      }
      else {
        accountTextField.setToolTipText(toolTipText);
      }
    }

    public void setPreferredSize(Dimension prefSize) {
      super.setPreferredSize(prefSize);
    }

    private void buildGui() {
      this.setLayout(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
          new Insets(0, 0, 0, 0), 0, 0);

      if (verticalMode) {
        accountTextField = new JTextField(2);
      }
      else {
        accountTextField = new JTextField(15);
      }
      
      accountTextField.setEditable(false);
      accountTextField.getDocument()
          .addDocumentListener(new DocumentListener() {

            public void removeUpdate(DocumentEvent event) {
            }

            public void insertUpdate(DocumentEvent event) {
              warnIfDisabledAccount(accountTextField);
            }

            public void changedUpdate(DocumentEvent event) {
              warnIfDisabledAccount(accountTextField);
            }

          });

      TraderAccount account = orderHandler.getSelectedAccount(index);
      if (account != null) {
        accountTextField.setText(account.toString());
        if (toolTipText == null) {
          accountTextField.setToolTipText(accountTextField.getText());
        }
        else {
          accountTextField.setToolTipText(toolTipText);
        }
      }

      this.add(accountTextField, gbc);
      
      if (verticalMode) {
        popupButton = new JButton();
        gbc.gridy ++;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        popupButton.setMargin(new Insets(2,2,2,2));
        popupButton.setPreferredSize(new Dimension(10, 12));
      }
      else {
        popupButton = new JButton("...");
        gbc.gridx++;
        gbc.fill = GridBagConstraints.VERTICAL;
      }
      gbc.weightx = 0.0;
      popupButton.setMargin(GuiUtils.getNoMargin());
      popupButton.setActionCommand(AccountSelectionWidget.ACCOUNT_SELECTION_ACTION);

      popupButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          showPopup(null, null);
        }
      });

      popupButton.setFocusable(true);
      popupButton.setBorderPainted(true);
      popupButton.setFocusPainted(true);
      popupButton.setRolloverEnabled(true);

      popupButton.addFocusListener(new FocusListener() {
        public void focusGained(FocusEvent e) {
          popupButton.getModel().setRollover(true);
        }

        public void focusLost(FocusEvent e) {
          popupButton.getModel().setRollover(false);
        }
      });

      this.add(popupButton, gbc);
      this.setOpaque(false);
    }

    private void showPopup(ManagedWindow managedWindow, Point location) {
      if (accountPopupDlg == null) {
        TraderAccount account = orderHandler.getSelectedAccount(index);
        Window parentFrame;
        if (managedWindow != null && managedWindow instanceof Component) {
          parentFrame = SwingUtilities.getWindowAncestor((Component)managedWindow);
        } else {
          parentFrame = SwingUtilities.getWindowAncestor(AccountPopupComponent.this);
        }
        if (parentFrame instanceof JDialog) {
          accountPopupDlg = new AccountPopupDlg((JDialog) parentFrame,
          parentFrame, account, new PopupActionListener(),
          nameOfNullSelection);
        }
        else if (parentFrame instanceof JFrame) {
          accountPopupDlg = new AccountPopupDlg((JFrame) parentFrame,
          orderHandler.getParent(),
          account, new PopupActionListener(), nameOfNullSelection);
        }
        if (accountPopupDlg != null) {
          accountPopupDlg.addWindowListener(new PopupWindowListener());
          if (this.isShowing()) {
            accountPopupDlg.setLocation(this.getLocationOnScreen());
          } else {
            accountPopupDlg.setLocation(location);
          }
          accountPopupDlg.pack();
          accountPopupDlg.setTitle(title);
          accountPopupDlg.setVisible(true);
        }
      }
      else {
        if (this.isShowing()) {
          accountPopupDlg.setLocation(this.getLocationOnScreen());
        } else {
          accountPopupDlg.setLocation(location);
        }
        accountPopupDlg.reset();
      }
      if (accountPopupDlg != null) {
        accountPopupDlg.setDefaultAccount(orderHandler.getSelectedAccount(index));
      }
    }

    public void setPopupVisible(ManagedWindow managedWindow, Point location, boolean visible) {
      if (visible) {
        showPopup(managedWindow, location);
      }
      else {
        hidePopup();
      }
    }
    
    private void hidePopup() {
      if (accountPopupDlg != null) {
        accountPopupDlg.setVisible(false);
        accountPopupDlg = null;
      }
    }
    
    /**
     * Applies the account chosen in the popup dialog and closes the dialog.
     */
    private class PopupActionListener implements ActionListener {

      public void actionPerformed(ActionEvent ae) {
        String accountSelection = ae.getActionCommand();
        accountTextField.setText(accountSelection);
        if (getAccount() != getAccountForSelection(accountSelection)) {
          AccountSelectionWidget.this.setAccount(getAccountForSelection(accountSelection));
        }
        if (accountPopupDlg != null) {
          accountPopupDlg.setVisible(false);
          AccountPopupComponent.this.dispose();
          accountPopupDlg = null;
        }
      }
    }

    /**
     * Releases the popup dialog when it is closed.
     */
    private class PopupWindowListener extends WindowAdapter {

      public void windowClosing(WindowEvent e) {
        if (accountPopupDlg != null) {
          accountPopupDlg.dispose();
          accountPopupDlg.removeWindowListener(this);
          accountPopupDlg = null;
        }
      }

      public void windowClosed(WindowEvent we) {
        if (accountPopupDlg != null) {
          accountPopupDlg.dispose();
          accountPopupDlg.removeWindowListener(this);
          accountPopupDlg = null;
        }
      }
    };

    public void setAccountFont(Font font) {
      accountTextField.setFont(font);
    }
    
    /**
     * Used to clean up listener and hold references created in this class
     *  
     */
    @Override
	public void dispose() {
      if (accountPopupDlg != null) {
        if (popWindowListener != null) {
          accountPopupDlg.removeWindowListener(popWindowListener);
        }
        accountPopupDlg.dispose();
      }
      accountPopupDlg = null;
    }
  }

  /**
   * A combo box pulldown component of this widget.
   * 
   */
  private class AccountPulldownComponent extends AbstractAccountComponent
      implements ActionListener {

    ComboBoxModel cbm = null;

    public AccountPulldownComponent() {
      super();
      buildGui();
      TraderAccount account = orderHandler.getSelectedAccount(index);
      if (account != null) {
        acb.setSelectedItem(account);
      }
      else if (nameOfNullSelection != null) {
        cbm.setSelectedItem(nameOfNullSelection);
        ((JTextField) acb.getEditor().getEditorComponent())
           .setText(nameOfNullSelection);
      }
    }

    /**
     * Sets the enablement of this component.
     * 
     * @param enabled
     *          the enablement state to set to this component
     */
    public void setEnabled(boolean enabled) {
      acb.setEnabled(enabled);
    }

    public boolean isEnabled() {
      return acb.isEnabled();
    }
    
    public void setEditable(boolean editable) {
      acb.setEditable(editable);
    }

    public void setContextAccounts() {
      setAccount(context.getContextAccount(getAccount()));
    }
    
    /**
     * Shows the given account in this component.
     * 
     * @param account
     *          the account to show
     */
    public void setAccount(TraderAccount account) {
      if (cbm != null) {
        String name =
          ((JTextField)acb.getEditor().getEditorComponent()).getText();
        if (account != null) {
          cbm.setSelectedItem(account);
          name = account.getFullDisplayName();
        }
        else if (nameOfNullSelection != null) {
          cbm.setSelectedItem(nameOfNullSelection);
          name = nameOfNullSelection;
        }
        ((JTextField)acb.getEditor().getEditorComponent()).setText(name);
      }
    }

    public void setPreferredSize(Dimension prefSize) {
      super.setPreferredSize(prefSize);
      if (acb != null) {
        acb.setPreferredSize(prefSize);
      }
    }

    public void resetModel() {
      ((DisplayableObjectComboBoxModel)cbm).setModel(null);
    }
    
    private void buildGui() {
      cbm = context.getComboBoxModel(nameOfNullSelection);
      acb = new AccountComboBox(cbm, nameOfNullSelection);
      acb.setEditable(true);
      acb.addActionListener(this);
      acb.setPopupRenderer(new DefaultListCellRenderer() {
        private static final long serialVersionUID = 3551497583798987580L;
        @Override
		public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {
          super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
          if (isSelected) {
            setBackground(list.getSelectionBackground());
          }
          else {
            setBackground(list.getBackground());
          }
          this.setText(value.toString());
          if (value instanceof TraderAccount && 
              !((TraderAccount)value).isTradable()) {
            setForeground(DISABLED_COLOR);
          }
          else {
            setForeground(NORMAL_COLOR);
          }
          return this;
        }
      });
      if (acb.getEditor().getEditorComponent() instanceof JTextField) {
        final JTextField tf = 
          (JTextField)acb.getEditor().getEditorComponent();
        tf.getDocument()
          .addDocumentListener(new DocumentListener() {

            public void removeUpdate(DocumentEvent event) {
            }

            public void insertUpdate(DocumentEvent event) {
              warnIfDisabledAccount(tf);
            }

            public void changedUpdate(DocumentEvent event) {
              warnIfDisabledAccount(tf);
            }

          });
        warnIfDisabledAccount(tf);
      }
      this.setLayout(new GridLayout());
      GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
          new Insets(0, 0, 0, 0), 0, 0);

      this.add(acb, gbc);
      this.setOpaque(false);
    }

    /**
     * Notifies listeners of the ACCOUNT_SELECTION_ACTION about this action
     * event.
     */
    public void actionPerformed(ActionEvent ae) {
      if (cbm.getSelectedItem() instanceof TraderAccount) {
        AccountSelectionWidget.this.setAccount((TraderAccount) cbm.getSelectedItem());
      } 
      else {
        AccountSelectionWidget.this.setAccount(null);
      }
      notifyActionListeners(AccountSelectionWidget.ACCOUNT_SELECTION_ACTION); 
    }

    public void setPopupVisible(ManagedWindow managedWindow, Point location, boolean visible) {
      acb.setPopupVisible(visible);
    }

    public void setAccountFont(Font font) {
      acb.setFont(font);
    }
  }

  // TABBING
  public int getTabOrder() {
    return tabOrder;
  }
 
  public void setTabOrder(int tabOrder) {
    this.tabOrder = tabOrder;
  }

  public void setToolTipText(String fieldText, String popupButtonText) {
    toolTipText = fieldText;
    if (fieldText != null && !fieldText.trim().equals("")) {
      accountTextField.setToolTipText(toolTipText);
    }
    if (popupButtonText != null && !popupButtonText.trim().equals("")) {
      popupButton.setToolTipText(popupButtonText);
    }
  }

  //Binding
  public boolean isAutoCommit() {
    return acb.isAutoCommit();
  }

  //Binding
  public void setAutoCommit(boolean value) {
    acb.setAutoCommit(value);
  }
  
  /**
   * Highlights the given text field if the selected account is not tradable.
   */
  private void warnIfDisabledAccount(JTextField tf) {
    TraderAccount account = orderHandler.getSelectedAccount(index);
    if (account != null) {
      if (!account.isTradable()) {
        tf.setForeground(DISABLED_COLOR);
      } else {
        tf.setForeground(NORMAL_COLOR);
      }
    }
  }
}
