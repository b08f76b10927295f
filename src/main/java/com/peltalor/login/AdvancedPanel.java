/*
 * Builds the login dialog's advanced tab and maps its controls to and from the user login
 * preference node. The layout depends on isStandalone. Standalone mode shows a reports checkbox
 * and a language combo that relocalizes the login window at once; the other mode shows a reports
 * yes/no combo. A trade-settings grid holds trade type, trader location and a state combo that
 * appears only when the chosen country has states; its listeners call the login handler to recheck
 * whether login is allowed. loadTradeSetting restores the saved choices at build time, the getters
 * read the current controls, and commitSettings writes them back.
 */
package com.peltalor.login;

import com.peltalor.api.Apim;
import com.peltalor.generalgui.profile.ImportFailedException;
import com.peltalor.generalgui.profile.ProfileManager;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.FormComboBox;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.util.LocationProvider;
import com.peltalor.util.Utils;
import com.peltalor.util.config.Config;
import com.peltalor.util.demo.DemoContext;
import com.peltalor.util.help.HelpProvider;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import org.apache.log4j.Logger;

class AdvancedPanel extends JPanel implements ItemListener, HelpProvider {
	private static final long serialVersionUID = -8947579399576073811L;

	/**
	 * Declared before the version constants that read from it, since static fields initialize in
	 * textual order.
	 */
	private static ResourceBundle systemBundle = ResourceBundle.getBundle("com.peltalor.generalgui.system");

	public static final String VERSION_STRING = systemBundle.getString("com.peltalor.generalgui.system.version");

	public static final String BUILD_STRING = systemBundle.getString("com.peltalor.generalgui.system.buildnumber");

	public static final String BUILD_JVM_STRING = systemBundle.getString("com.peltalor.generalgui.system.buildJVM");

	public static final String RUNTIME_JVM_STRING = System.getProperty("java.version");

	public static final String COPYRIGHT = "Copyright (c) Sample Software Corp 2000-2006";

	private static Logger logger = Logger.getLogger(AdvancedPanel.class);
	private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
	/**
	 * Later getString calls, including the text comparisons in getTradeType and
	 * isReportsRequestedForComboBox, use whichever bundle is current at call time.
	 */
	public static void reloadBundle() {
		bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	}

	private static final String ON_LOGOUT_SETTING = "onLogout";

	private static final String KEEP_ALIVE_SETTING = "keepAlive";

	/**
	 * An index into orderActions, so the default 1 selects the "leave orders" entry.
	 */
	private static final int DEFAULT_ON_LOGOUT_SETTING = 1;

	/**
	 * The stored ON_LOGOUT_SETTING int is used directly as an index into this array: 0 pulls
	 * orders, 1 leaves them.
	 */
	protected String[] orderActions;

	protected Preferences userSettingsNode;

	protected Preferences systemSettingsNode;

	protected Preferences userLoginNode;

	protected LoginHandler loginHandler;

	protected FormComboBox onLogoutCombo;

	/**
	 * Stored as an int where 0 means download and 1 means don't; both the checkbox and combo forms
	 * use this encoding.
	 */
	private final static String DOWNLOAD_REPORTS = "DOWNLOAD_REPORTS";
	private final static String LANGUAGE_PREFERENCE = "LANGUAGE_PREFERENCE";

	private FormComboBox reportsComboBox;

	private JCheckBox reportsCheckBox;

	private JComboBox<String> langComboBox;

	private JButton load;

	private JPanel usualSettings;

	private JPanel tradeSettings;
	
	private JLabel defaultTradeSettingsLabel;
	private JLabel traderLocationLabel;
	private JLabel countryStateLabel;
	private JLabel tradeTypeLabel;
	
	private JCheckBox defaultTradeSettingsCheckBox;

	private JComboBox tradeLocationComboBox;

	private JComboBox<String> tradeTypeComboBox;

	private JComboBox stateComboBox;

    /**
     * Preference keys under userLoginNode, written by commitSettings and read by loadTradeSetting.
     */
    private String DEFAULT_TRADE_SETTINGS = "defaultTradeSettings";
	private String TRADER_LOCATION = "traderLocation";
    private String COUNTRY_STATE = "countryState";
	private String TRADE_TYPE = "tradeType";
    /**
     * Chooses which controls exist. reportsCheckBox and langComboBox are created only when true,
     * and reportsComboBox only when false, so every method that touches them branches on this
     * flag.
     */
    private boolean isStandalone;
    AdvancedPanel(LoginHandler loginHandler) {
        super();
        this.loginHandler = loginHandler;

        userSettingsNode = Config.getUserNode();
        systemSettingsNode = Config.getSystemNode();
        userLoginNode = Config.getLoginNode();
        
        // Must be set before initGUI, because createSettingPanel branches on it.
        isStandalone = loginHandler.isStandaloneVersion();
        initGUI();
    }
    
    protected void initGUI() {
    	setLayout(new BorderLayout());
    	createSettingPanel();
        add(usualSettings, BorderLayout.NORTH);

        createTradeSettingsPanel();
        add(tradeSettings, BorderLayout.CENTER);
    }

	/**
	 * The null check covers the non-standalone mode, where no language combo is built.
	 */
	public void setLanguageSelection(int selectIndex) {
		if (langComboBox != null) {
			langComboBox.setSelectedIndex(selectIndex);
		}
	}
    
    private void createLoadButton(){
        load = new JButton(bundle.getString("AD_load_name"));
        load.addActionListener(new LoadPreferencesActionListener());
    }
    
    private void createLogoutComboBox() {
    	orderActions = new String[] {
                bundle.getString("PullOrdersOnExit"),
                bundle.getString("LeaveOrdersOnExit")
            };

        onLogoutCombo = new FormComboBox(orderActions);
        onLogoutCombo.setEditable(false);

        onLogoutCombo.setSelectedIndex(userLoginNode.getInt(ON_LOGOUT_SETTING,
                DEFAULT_ON_LOGOUT_SETTING));   	
    }
    
    private void createLangComboBox(){
		// Entry order must follow the Language ids: the selected index is produced by
		// getIdByLocaleStr and converted back with getLocaleStrById.
		langComboBox = new JComboBox<String>(new String[] { bundle.getString("Language_English"), 
				bundle.getString("Language_Simp_CH"), bundle.getString("Language_Trad_CH"),
				bundle.getString("language_Japanese")});
		logger.warn("current default locale:" + Locale.getDefault().toString());
		int id = Language.getIdByLocaleStr(Locale.getDefault().toString());
		// Set before the listener is attached, so the initial selection does not trigger a window
		// relocalization.
		langComboBox.setSelectedIndex(id);

		langComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int selectedIndex = langComboBox.getSelectedIndex();
						// Maps the index to a locale string and then to a Locale, and rebuilds the
						// login window right away. The choice is saved only when commitSettings
						// runs.
						Locale newLocale = Utils.getLocale( Language.getLocaleStrById(selectedIndex));
						loginHandler.repaintAndValidateLoginWindow(newLocale);
			}
		});
    }
    
    private void createReportsComboBox(){
        
        reportsComboBox = new FormComboBox(
        		new Object[] {
					bundle.getString("AD_download_reports_yes"),
					bundle.getString("AD_download_reports_no")});
        reportsComboBox.setEditable(false);
        int selectIndex = userLoginNode.getInt(DOWNLOAD_REPORTS, 1);
        // A negative stored value falls back to 1 ("no"). For example, a stored -1 shows "no".
        if(selectIndex<0){selectIndex=1;}
        reportsComboBox.setSelectedIndex(selectIndex);
    }
    
    private void createSettingPanel(){
        usualSettings = 
            new JPanel(new LabelEditLayout(5));
        
        createLogoutComboBox();
    	if(isStandalone){
	    	// Places the logout combo and the reports checkbox side by side in one row under the
	    	// "OnLogout" caption.
	    	JPanel logoutPanel = new JPanel(new GridLayout(1,2));
	    	logoutPanel.add(onLogoutCombo);
	    	
	    	createReportCheckBox();
			JPanel reportPanel = new JPanel();
			reportPanel.add(reportsCheckBox);
			logoutPanel.add(reportPanel);
			usualSettings.add(logoutPanel, bundle
					.getString("OnLogout"));
			createLangComboBox();
			usualSettings.add(langComboBox, bundle.getString("Languages"));

    	} else{
	        usualSettings.add(onLogoutCombo, bundle
	                        .getString("OnLogout"));
	        createReportsComboBox();
	        usualSettings.add(reportsComboBox, 
	                		bundle.getString("AD_download_reports"));       		
    	}
        
        // The load-preferences button is added in both modes.
        createLoadButton();
        usualSettings.add(load, 
        		bundle.getString("AD_load_prefs"));
        usualSettings.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));       
    }
    
	private void createReportCheckBox() {
		reportsCheckBox = new JCheckBox(bundle.getString("AD_reports"));
		reportsCheckBox.setHorizontalTextPosition(SwingConstants.LEFT);
		// stored index 0 is "yes" (download reports)
		reportsCheckBox.setSelected(userLoginNode.getInt(DOWNLOAD_REPORTS, 1) == 0);
	}
    
    private void createTradeSettingsPanel(){
        tradeSettings = new JPanel(new GridBagLayout());
        tradeSettings.setBorder(
                BorderFactory.createTitledBorder(bundle.getString("TradeSettings")));

        defaultTradeSettingsCheckBox = new JCheckBox();
        defaultTradeSettingsCheckBox.addActionListener(
                new ActionListener() {
                  public void actionPerformed(ActionEvent e) {
              		// Default settings force trade type Manual and the default location and lock
              		// both combos. Changing the location this way can fire the location listener,
              		// which shows or hides the state combo.
              		if (defaultTradeSettingsCheckBox.isSelected()){
              			tradeTypeComboBox.setSelectedItem(bundle.getString("TradeType.Manual"));
              			tradeTypeComboBox.setEnabled(false);
              			tradeLocationComboBox.setSelectedItem(LocationProvider.getDefaultLocation());
              			tradeLocationComboBox.setEnabled(false);
              		} else{
              			tradeTypeComboBox.setEnabled(true);
              			tradeLocationComboBox.setEnabled(true);
              		}
              		loginHandler.updateLoginActionState();
                  }
                }
              );        

        defaultTradeSettingsLabel = new JLabel(bundle.getString("DefaultTradeSettings") + ":");
        // Grid of two columns: labels at gridx 0 and controls at gridx 1, one row per setting with
        // gridy advanced per row. Controls get a 4-pixel left inset, and insets reset to zero
        // before each label.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_START;
        c.gridx = 0; c.gridy = 0;        
        c.insets = new Insets(0,0,0,0);
        c.weightx = 1.0;c.weighty = 1.0;
        c.gridx=0;
        tradeSettings.add(defaultTradeSettingsLabel,c);
        c.gridx++;
        tradeSettings.add(defaultTradeSettingsCheckBox,c);
        
        // Index 0 ("Default") counts as no choice: getTradeSettingStatus and commitSettings
        // require an index above 0.
        tradeTypeComboBox =
            new JComboBox<String>(
                    new String[] {
                            bundle.getString("TradeType.Default"),
                            bundle.getString("TradeType.Manual"),
                            bundle.getString("TradeType.Automated")});
        tradeTypeComboBox.addItemListener(new ItemListener (){
			public void itemStateChanged(ItemEvent ie) {
				loginHandler.updateLoginActionState();
			}    
        });
        
        tradeTypeLabel = new JLabel(bundle.getString("TradeType") + ":");
        c.gridx = 0; c.gridy++;
        tradeSettings.add(tradeTypeLabel,c);
        c.gridx++;
        c.insets = new Insets(0,4,0,0);
        tradeSettings.add(tradeTypeComboBox,c);
        
        // The model is set before the item listener is attached, so filling the list does not
        // trigger state loading. Index 0 is treated as no location.
        tradeLocationComboBox = new JComboBox<String>();
		List<LocationProvider.CodeItem> countryCodes = LocationProvider.getCountryCodes(LocationProvider.ViewType.NAME);
		DefaultComboBoxModel counrtryCodesModel = new DefaultComboBoxModel<Object>(countryCodes.toArray());
        tradeLocationComboBox.setModel(counrtryCodesModel);
        tradeLocationComboBox.addItemListener(new ItemListener()
        {
			public void itemStateChanged(ItemEvent event) {
				// A selection change fires DESELECTED for the old item and SELECTED for the new
				// one; only the latter is handled, so the work runs once per change.
				if(event.getStateChange()== ItemEvent.SELECTED){
					LocationProvider.CodeItem location = (LocationProvider.CodeItem)tradeLocationComboBox.getSelectedItem();
					List<LocationProvider.CodeItem> stateList = LocationProvider.getCountryStateCodes(location.getPropValue(),LocationProvider.ViewType.NAME);
					// The state combo's visibility set here later decides whether
					// getTradeSettingStatus requires a state and whether getTradeLocation includes
					// one.
					if (stateList != null && stateList.size() > 0){
						stateComboBox.setVisible(true);
						countryStateLabel.setVisible(true);
						DefaultComboBoxModel stateModel = new DefaultComboBoxModel<Object>(stateList.toArray());
						stateComboBox.setModel(stateModel);
					} else{
						stateComboBox.setVisible(false);
						countryStateLabel.setVisible(false);
					}
					// Both containers are revalidated because showing or hiding a row changes the
					// grid's size.
					tradeSettings.revalidate();
					revalidate();
					loginHandler.updateLoginActionState();
				}
			}
        });
        
        c.insets = new Insets(0,0,0,0);
        traderLocationLabel = new JLabel(bundle.getString("TraderLocation") + ":");
        c.gridx = 0; c.gridy++;
        tradeSettings.add(traderLocationLabel,c);
        c.gridx++;
        c.insets = new Insets(0,4,0,0);
        tradeSettings.add(tradeLocationComboBox,c);
        
        stateComboBox = new JComboBox<String>();
        stateComboBox.addItemListener(new ItemListener (){
			public void itemStateChanged(ItemEvent ie) {
				loginHandler.updateLoginActionState();
			}    
        });
        stateComboBox.setVisible(false);        
        countryStateLabel = new JLabel(bundle.getString("CountryState") + ":");
        countryStateLabel.setVisible(false);
        c.gridx = 0; c.gridy++;
        c.insets = new Insets(0,0,0,0);
        tradeSettings.add(countryStateLabel,c);
        c.gridx++;
        c.insets = new Insets(0,4,0,0);
        tradeSettings.add(stateComboBox,c);
        
        // Must run after the state combo and its label exist, because the selections made here can
        // fire the location listener, which uses both.
        loadTradeSetting();
    }
    
    private void loadTradeSetting(){
		LocationProvider.CodeItem countryItem = null;
		LocationProvider.CodeItem stateItem = null;
		
		// Demo mode forces default trade settings whatever was saved.
		boolean lastDefaultTradeSettings =userLoginNode.getBoolean(DEFAULT_TRADE_SETTINGS, false) || DemoContext.INSTANCE.isDemo();
			defaultTradeSettingsCheckBox.setSelected(lastDefaultTradeSettings);
		if(lastDefaultTradeSettings){
			tradeTypeComboBox.setEnabled(false);
			tradeTypeComboBox.setSelectedItem(bundle.getString("TradeType.Manual"));
			tradeLocationComboBox.setEnabled(false);
			tradeLocationComboBox.setSelectedItem(LocationProvider.getDefaultLocation());
		} else{
			String countryCode = userLoginNode.get(TRADER_LOCATION, "");
			if(countryCode == null || "".equals(countryCode)){
				// An empty saved code selects the first entry, which counts as no location.
				tradeLocationComboBox.setSelectedIndex(0);
			} else{				
				countryItem = LocationProvider.getCountryItem(countryCode);
				tradeLocationComboBox.setSelectedItem(countryItem);
			} 
			
			// The saved value is the display text written by commitSettings. A value matching no
			// entry, such as the empty default, leaves the current selection unchanged in this
			// non-editable combo.
			tradeTypeComboBox.setSelectedItem(userLoginNode.get(TRADE_TYPE, ""));
		}

		String state = userLoginNode.get(COUNTRY_STATE,"");
		// The state is restored in either branch. The location is chosen first, so the listener
		// has already loaded that country's state list before the state is looked up.
		if(state != null && !"".equals(state)){
			countryItem = (LocationProvider.CodeItem)tradeLocationComboBox.getSelectedItem();
			stateItem = LocationProvider.getStateItem(state,countryItem.getPropValue());
			stateComboBox.setSelectedItem(stateItem);
		}

	}
    
    /**
     * True only when location and trade type are past index 0 and, if the state combo is shown, a
     * state past index 0 is also chosen. For example, location 3 with type 0 gives false, and
     * location 3, type 2 with a hidden state combo gives true.
     */
    public boolean getTradeSettingStatus(){
    	if (tradeLocationComboBox.getSelectedIndex()>0 && tradeTypeComboBox.getSelectedIndex()>0){
    		if (stateComboBox.isVisible()){
    			if (stateComboBox.getSelectedIndex() > 0){
    				return true;
    			} else{
    				return false;
    			}
    		} else{
    			return true;
    		}
    	} 
    	return false;
    }
    
	/**
	 * The default checkbox always yields MANUAL. Otherwise only text equal to the "Automated"
	 * entry yields AUTOMATIC, so "Default" and "Manual" both give MANUAL.
	 */
	public Apim getTradeType() {
		if (defaultTradeSettingsCheckBox.isSelected()){
			return Apim.MANUAL;
		}
		String tradeType = String.valueOf(tradeTypeComboBox.getSelectedItem()).trim();
		if (bundle.getString("TradeType.Automated").equals(tradeType)) {
			return Apim.AUTOMATIC;
		}
		return Apim.MANUAL;
	}
    
    /**
     * Combines the country code with the state code when the state combo is shown, or with null
     * when it is hidden.
     */
    public String getTradeLocation(){
    	String locationCode = ((LocationProvider.CodeItem)tradeLocationComboBox.getSelectedItem()).getCode();
    	String state = null;
    	if(stateComboBox.isVisible()){
    		state = ((LocationProvider.CodeItem)stateComboBox.getSelectedItem()).getCode();
    	}
    	
    	return LocationProvider.formatLocationID(locationCode, state);
    }
    
    public void itemStateChanged(ItemEvent evt) {
    }
    
    /**
     * The index matches orderActions: 0 pulls orders and 1 leaves them.
     */
    public int getLogoutAction() {
    	return onLogoutCombo.getSelectedIndex();
    }
    
    public boolean isComplete(){    	
        return true;
    }

    public boolean isReportsRequested() {
        if (isStandalone) {
            return isReportsRequestedForCheckBox();
        }
        return isReportsRequestedForComboBox();
    }
    
	private boolean isReportsRequestedForCheckBox() {
		return reportsCheckBox.isSelected();
	}
    
    private boolean isReportsRequestedForComboBox(){
    	boolean value=false;
    	String yesOrNo = (String)reportsComboBox.getSelectedItem();
    	if(bundle.getString("AD_download_reports_yes").equalsIgnoreCase(yesOrNo)){
    		value=true;
    	}
    	return value;
    }
    
    public Component getInitialFocusComponent() {
    	return null;
    }

    /**
     * Touches only the reports and language controls built for the current mode.
     */
    public void enableComponents(boolean cond) {
    	
        onLogoutCombo.setActive(cond);

        if (isStandalone) {
        	reportsCheckBox.setEnabled(cond);
            langComboBox.setEnabled(cond);
        } else{
            reportsComboBox.setEnabled(cond);
        }
        
		defaultTradeSettingsCheckBox.setEnabled(cond);
		tradeTypeComboBox.setEnabled(cond);
		tradeLocationComboBox.setEnabled(cond);
		stateComboBox.setEnabled(cond);
        load.setEnabled(cond);
    }
    
    public void commitSettings(){
        // The logout action is written only when it differs from the stored or default value.
        int systemLogoutAction = userLoginNode.getInt(ON_LOGOUT_SETTING,
                DEFAULT_ON_LOGOUT_SETTING);
        int logoutAction = getLogoutAction();
        if (systemLogoutAction != logoutAction) {
            userLoginNode.putInt(ON_LOGOUT_SETTING, logoutAction);
        }
        
        if (isStandalone) {
			// A checked box stores 0, matching the combo's "yes" index, so either mode reads the
			// same value back.
			userLoginNode.putInt(DOWNLOAD_REPORTS, reportsCheckBox.isSelected() ? 0 : 1);
			userLoginNode.put(LANGUAGE_PREFERENCE,
					Language.getLocaleStrById(langComboBox.getSelectedIndex()));
        }
        else{
    		userLoginNode.putInt(DOWNLOAD_REPORTS, reportsComboBox.getSelectedIndex());
        }
        
        userLoginNode.putBoolean(DEFAULT_TRADE_SETTINGS, defaultTradeSettingsCheckBox.isSelected());

        LocationProvider.CodeItem codeItem = null;
        // Index 0 stores an empty string, which loadTradeSetting treats as unset. Other entries
        // store the item's prop value, which getCountryItem later resolves.
        if(tradeLocationComboBox.getSelectedIndex()> 0){
        	codeItem = (LocationProvider.CodeItem)tradeLocationComboBox.getSelectedItem();
        	userLoginNode.put(TRADER_LOCATION, codeItem.getPropValue());
        } else{
        	userLoginNode.put(TRADER_LOCATION, "");
        }
        
        if(stateComboBox.getSelectedIndex()>0){
        	codeItem = (LocationProvider.CodeItem)stateComboBox.getSelectedItem();
        	userLoginNode.put(COUNTRY_STATE, codeItem.getPropValue());
        } else{
        	userLoginNode.put(COUNTRY_STATE,"");
        }
        
        // Stores the display text, which loadTradeSetting matches against the combo entries.
        if(tradeTypeComboBox.getSelectedIndex()>0){
        	userLoginNode.put(TRADE_TYPE, String.valueOf(tradeTypeComboBox.getSelectedItem()));
        } else{
        	userLoginNode.put(TRADE_TYPE,"");
        }
    }

	public String getHelpId() {
		return "Login.AdvancedPanel";
	}
     
    /**
     * Lets the user pick a profile file, imports it through ProfileManager and has the login
     * handler reload preferences. An ImportFailedException is logged and shown in an error dialog.
     */
    private class LoadPreferencesActionListener implements
            ActionListener {
        public void actionPerformed(ActionEvent e) {

            // Casts the window ancestor to Frame, so the panel must sit in a Frame when the button
            // is used.
            Frame f = (Frame)SwingUtilities.getWindowAncestor(AdvancedPanel.this);

            FileDialog dlg = new FileDialog(f, bundle
                    .getString("AD_load_prefs_dia"), FileDialog.LOAD);
            dlg.setVisible(true);

            // A null file name means the dialog was cancelled, so nothing is imported.
            if (dlg.getFile() == null) {
                return;
            }

            String fileName = dlg.getDirectory() + dlg.getFile();

            try {
                ProfileManager.importProfile(new File(fileName));

                // Reloads only after a successful import; on failure the catch block skips both
                // this and the success message.
                loginHandler.reloadPreferences();

                loginHandler.progress(bundle.getString("ImportProfileSuccess"));
            } catch (ImportFailedException ex) {
            	logger.error("Unable to load profile", ex);
                DialogPane
                        .showMessageDialog(
                                f,
                                bundle
                                        .getString("ImportProfileFailure"),
                                bundle.getString("ErrorTitle"),
                                JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
