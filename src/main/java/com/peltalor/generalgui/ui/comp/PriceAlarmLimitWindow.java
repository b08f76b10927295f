/*
 * Dialog for editing one tradable's price alarm: a low price limit, a high price limit and a
 * minimum last-volume trigger, each with its own enable checkbox. setTradable must be called
 * before use; it loads the tradable's stored PriceAlarm or seeds the spinners around the current
 * price. OK and Apply write the spinner and checkbox values back through setAlarms, which creates
 * a PriceAlarm if none exists yet. OK closes only when the high/low values are accepted, while
 * Cancel closes without writing anything. Every instance is owned by one shared, lazily created
 * frame that carries the alarm icon.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.PriceAlarm;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.desktop.PatsDialog;
import com.peltalor.util.font.FontManager;
import com.peltalor.util.font.ScreenAdapter;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class PriceAlarmLimitWindow extends PatsDialog implements ActionListener {

	private static final long serialVersionUID = -8634954196349687577L;

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
	/**
	 * Bold default font, 40pt on 4K screens and 24pt otherwise, applied to the edit fields of all
	 * three spinners.
	 */
	private static final Font BIG_FONT = FontManager.getDefaultFont().deriveFont(Font.BOLD, 
			ScreenAdapter.is4kDispaly() ? 40F : 24F);

	/**
	 * Static, so it is created once by createDialogFrame and then reused as the owner of every
	 * window of this class.
	 */
	private static JFrame dialogFrame = null;
	private JPanel buttonPanel = new JPanel(new FlowLayout());
	private JLabel tradableNameLabel = new JLabel();
	private JLabel descriptionLabel = new JLabel();
	private JPanel spinnerPanel = new JPanel();
	private OrderHandler orderHandler = new DefaultOrderHandler();
	private PriceSpinnerWithBigButtons lowPrice = new PriceSpinnerWithBigButtons(true);
	private PriceSpinnerWithBigButtons highPrice = new PriceSpinnerWithBigButtons(true);
	private LotsSpinnerWithBigButtons volume = new LotsSpinnerWithBigButtons(orderHandler, true);
	private JCheckBox highEnabled = new JCheckBox("Enable");
	private JCheckBox lowEnabled = new JCheckBox("Enable");
	private JCheckBox volumeEnabled = new JCheckBox("Enable");

	private final String OK_ACTION = "ok";
	private final String CANCEL_ACTION = "cancel";
	private final String APPLY_ACTION = "apply";
	
	private Tradable tradable = null;
	private PriceAlarm priceAlarm;
	
	public PriceAlarmLimitWindow() {
	    // createDialogFrame is static, so it can run here, before the superclass constructor, to
	    // supply the owner frame.
	    super(createDialogFrame());
	    buildGUI();
	    setTitle(bundle.getString("SetPriceAlarm"));

	    // A zero-row, one-column grid stacks each spinner's children vertically; this is set
	    // before pack so the packed size reflects it.
	    lowPrice.setLayout(new GridLayout(0, 1));
	    highPrice.setLayout(new GridLayout(0, 1));
	    volume.setLayout(new GridLayout(0, 1));

	    pack();
	}

	private void buildGUI() {
	    Container contentPane = getContentPane();
	    contentPane.setLayout(new BorderLayout());
	    JPanel northPanel = new JPanel();
	    
	    northPanel.add(tradableNameLabel);
	    northPanel.add(descriptionLabel);
	    descriptionLabel.setText("Alert when:");
	    
	    contentPane.add(northPanel, BorderLayout.NORTH);
	    JPanel center = new JPanel(new BorderLayout());
	    // One row of three columns (low, high, volume) with 5 pixel horizontal gaps.
	    spinnerPanel.setLayout(new GridLayout(1, 3, 5, 0));
	    spinnerPanel.setBorder(BorderFactory.createEtchedBorder());
	    JPanel p = new JPanel();
	    p.setLayout(new BorderLayout());
	    p.add(new JLabel("price lower than", JLabel.CENTER), BorderLayout.NORTH);
	    lowPrice.setEditFont(BIG_FONT);
	    p.add(lowPrice, BorderLayout.CENTER);
	    spinnerPanel.add(p);
	    p = new JPanel();
	    p.setLayout(new BorderLayout());
	    p.add(new JLabel("price higher than", JLabel.CENTER), BorderLayout.NORTH);
	    p.add(highPrice, BorderLayout.CENTER);
	    highPrice.setEditFont(BIG_FONT);
	    spinnerPanel.add(p);

	    volume.setEditFont(BIG_FONT);
	    p = new JPanel();
	    p.setLayout(new BorderLayout());
	    p.add(new JLabel("last volume >=", JLabel.CENTER), BorderLayout.NORTH);
	    p.add(volume, BorderLayout.CENTER);
	    spinnerPanel.add(p);

	    // With the rows fixed at one, GridLayout ignores the column count of 2, so the three
	    // checkboxes sit in a single row in the same order as the spinner columns.
	    JPanel checkPanel = new JPanel(new GridLayout(1, 2));
	    checkPanel.add(lowEnabled);
	    checkPanel.add(highEnabled);
	    checkPanel.add(volumeEnabled);
	    
	    center.add(checkPanel, BorderLayout.SOUTH);
	    center.add(spinnerPanel, BorderLayout.CENTER);
	    
	    contentPane.add(center, BorderLayout.CENTER);

	    JButton okButton = new JButton(GuiUtils.getResourceBundle().getString("OK"));
	    okButton.setActionCommand(OK_ACTION);
	    okButton.addActionListener(this);
	    JButton cancelButton = new JButton(GuiUtils.getResourceBundle().getString("Cancel"));
	    cancelButton.setActionCommand(CANCEL_ACTION);
	    cancelButton.addActionListener(this);
	    JButton applyButton = new JButton(GuiUtils.getResourceBundle().getString("Apply"));
	    applyButton.setActionCommand(APPLY_ACTION);
	    applyButton.addActionListener(this);
	    
	    buttonPanel.add(okButton);
	    buttonPanel.add(applyButton);
	    buttonPanel.add(cancelButton);

	    contentPane.add(buttonPanel, BorderLayout.SOUTH);
	}
  
    /**
     * Sets the tradable for this window.
     * @param tradable new tradable used by this window.
     */
	public void setTradable(Tradable tradable) {
	    this.tradable = tradable;
	    // The tradable must not be null here, because its display name is read at once.
	    tradableNameLabel.setText(tradable.getFullDisplayName());
	    priceAlarm = PriceAlarm.getPriceAlarm(tradable);
	    lowPrice.setTradable(tradable);
	    highPrice.setTradable(tradable);
	    Price last = tradable.getPrice(5, false);
	    
	    // A stored limit wins. Otherwise the low default is last.addTicks(-10) and the high
	    // default is last.addTicks(10), a symmetric band around the last price. With no last price
	    // the spinner is reset.
	    if (priceAlarm != null && priceAlarm.getLow() != null) {
	    	lowPrice.setValue(priceAlarm.getLow());
	    } else if (last != null) {
	    	lowPrice.setValue(last.addTicks(-10));
	    } else {
	    	lowPrice.reset();
	    }
	    
	    if (priceAlarm != null && priceAlarm.getHigh() != null) {
	    	highPrice.setValue(priceAlarm.getHigh());
	    } else if (last != null) {
	    	highPrice.setValue(last.addTicks(10));
	    } else {
	    	highPrice.reset();
	    }
	    
	    // A stored volume of -1 counts as unset, and the spinner then shows 0.
	    if (priceAlarm != null && priceAlarm.getVolume() != -1) {
	    	volume.setValue(priceAlarm.getVolume());
	    } else {
	    	volume.setValue(0);
	    }

	    // With no stored alarm the checkboxes are left untouched, so they keep their initial
	    // unchecked state or whatever an earlier setTradable call left in them.
	    if (priceAlarm != null) {
	        lowEnabled.setSelected(priceAlarm.isLowAlarmSet());
	        highEnabled.setSelected(priceAlarm.isHighAlarmSet());
	        volumeEnabled.setSelected(priceAlarm.isVolumeSet());
	    }
	}
	

	/**
	 * Empty body, so this hook does nothing for this window.
	 */
	protected void init() {
	}


	public void actionPerformed(ActionEvent e) {
	    if (e.getActionCommand().equals(OK_ACTION)) {
			// The window closes only after a successful save; if the values are rejected it stays
			// open so they can be corrected.
			if (setAlarms()) {
				setVisible(false);
				dispose();
			}
		} else if (e.getActionCommand().equals(APPLY_ACTION)) {
	        // The result is ignored, because setAlarms has already shown the warning when the
	        // values were rejected.
	        setAlarms();
	    } else if (e.getActionCommand().equals(CANCEL_ACTION)) {
	        setVisible(false);
	        dispose();
	    }
	}
	
	/**
	 * Returns false only when setHighAndLow rejects the values. With no tradable set, nothing is
	 * saved and true is returned, so OK just closes the window. The volume is written only after
	 * the high/low limits are accepted.
	 */
	private boolean setAlarms() {
	    if (tradable != null) {
	    	if (priceAlarm == null) {
	    		// The alarm is created on the first save and kept in the field, so later Apply or
	    		// OK clicks update that same alarm.
	    		priceAlarm = PriceAlarm.createPriceAlarm(tradable);
	    	}
	    	
	    	boolean priceAlarmSet = priceAlarm.setHighAndLow(highPrice.getValue(), highEnabled.isSelected(), 
	    			lowPrice.getValue(), lowEnabled.isSelected());
	    	
	    	if (!priceAlarmSet) {
	    		DialogPane dPane = new DialogPane(bundle.getString("PriceAlarmWarning"), JOptionPane.INFORMATION_MESSAGE);
	    		JDialog dlg = dPane.createDialog(this, bundle.getString("SetPriceAlarm"));
	    		// Always on top so the warning cannot end up hidden behind this dialog.
	    		dlg.setAlwaysOnTop(true);
	    		dlg.setVisible(true);
	    		return false;
	    	}
	    	priceAlarm.setVolume(volume.getValue(), volumeEnabled.isSelected());
	    } 
	    return true;
	}

    private static JFrame createDialogFrame() {
        if (dialogFrame == null) {
            dialogFrame = new JFrame();
            dialogFrame.setIconImage(ImageManager.getImage(PriceAlarmLimitWindow.class, bundle.getString("PriceAlarm_image")));
        }
        return dialogFrame;
    }

}
