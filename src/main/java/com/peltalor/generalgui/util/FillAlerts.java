/*
 * Shows order fills one at a time in a pop-up frame. The fills come from a shared list model that
 * the session's order manager hands out under MONITOR_NAME. Changes to the "General" settings
 * decide whether that list is held and listened to, and whether fills of other users are dropped
 * from it. List additions and removals, settings changes and the Next and Close buttons all go
 * through updateUserInterface, which queues one run() at a time on the event thread. run() filters
 * the list, shows the head fill in a FillPanel, and creates, refreshes or hides the frame.
 * dispose() releases the monitor, the listeners and the frame.
 */
package com.peltalor.generalgui.util;

import com.peltalor.api.BuySell;
import com.peltalor.api.Fill;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.comp.PriceLabel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.util.Disposable;
import com.peltalor.util.Utils;
import com.peltalor.util.font.FontManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

public class FillAlerts extends JPanel implements ActionListener, Disposable, ListDataListener, Runnable, PropertyChangeListener
{
	private static final Logger logger = Logger.getLogger(FillAlerts.class);
	public static final String MONITOR_NAME = "OrderFillAlertsMonitor";
	private final static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	/**
	 * These colors are read once when the class loads, so later changes to the display settings do
	 * not reach them.
	 */
	private static final Color BUY_BG = GUISettings.getDisplaySettings().getColor(126);
	private static final Color BUY_FG_COLOR = GUISettings.getDisplaySettings().getColor(127);
	private final static GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();
	private static final Color SELL_BG = GUISettings.getDisplaySettings().getColor(128);
	private static final Color SELL_FG_COLOR = GUISettings.getDisplaySettings().getColor(129);
	private static final Icon CLOSE_ICON = ImageManager.getLocalizedImageIcon(bundle, "Cancel_image");
	private static final Icon NEXT_ICON = ImageManager.getLocalizedImageIcon(bundle, "RightArrow_image");
	private static final Icon DISABLED_NEXT_ICON = ImageManager.createDisabledIcon(NEXT_ICON);
	private static final String TITLE = bundle.getString("FillWindowTitle");

	private Session session;
	private DefaultListModel fillList;
	/**
	 * Holds the values last read from the settings, so that setAlertState can act only on a
	 * change.
	 */
	private boolean displayFills;
	private boolean filterFills;
	/**
	 * Set while a run() is queued and not yet started; further requests in that time add nothing
	 * to the queue.
	 */
	private boolean updatePending;
	private String userName;
	private FillPanel orderPanel;
	private JButton nextButton;
	private JButton closeButton;
	private WindowAdapter windowAdapter;
	/**
	 * Created lazily by the first run() that has a fill to show. An empty list only hides it;
	 * dispose() is what disposes it.
	 */
	private JFrame win = null;

	/**
	 * buildGUI must come before setAlertState, because setAlertState can queue run(), which uses
	 * orderPanel and nextButton. displayFills starts false, so with the display setting on, this
	 * first call fetches and subscribes to the monitor list.
	 */
	public FillAlerts(Session session)
	{
		super();
        this.session = session;
		userName = SessionContext.getSessionContext().getUserContext().getUserName();
		GUISettings.getSettings().addPropertyChangeListener("General", this);
		buildGUI();
		setAlertState();
	}

	public void intervalAdded(ListDataEvent evt)
	{
		updateUserInterface();
	}

	public void intervalRemoved(ListDataEvent evt)
	{
		updateUserInterface();
	}

	/**
	 * Only insertions and removals lead to a redisplay; an entry changed in place does not.
	 */
	public void contentsChanged(ListDataEvent evt)
	{
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		setAlertState();
	}

	/**
	 * Clearing fillList and win means a run() still queued finds both null and returns without
	 * doing anything.
	 */
	public void dispose()
	{
		if (fillList != null)
			fillList.removeListDataListener(this);
		GUISettings.getSettings().removePropertyChangeListener("General", this);
		session.getOrderManager().releaseOrderFillMonitor(MONITOR_NAME);
		if (win != null)
		{
			win.removeWindowListener(windowAdapter);
			win.dispose();
			win = null;
		}
		fillList = null;
	}

	/**
	 * Turning display on fetches the monitor list and listens to it. Turning it off releases the
	 * list and hides the window through the queued run(). Turning filtering on queues a pass that
	 * purges other users' fills. Turning it off queues nothing, because fills already removed
	 * cannot come back.
	 */
	private void setAlertState()
	{
		boolean changed = false;
		GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();
		boolean newDisplay = generalSettings.getDisplayFillAlerts();
		boolean newFilter = generalSettings.getFilterFillAlerts();

		if (newDisplay != displayFills)
		{
			if (newDisplay)
			{
				fillList = session.getOrderManager().getOrderFillMonitor(MONITOR_NAME);
				fillList.addListDataListener(this);
			}
			else
				if (fillList != null)
				{
					session.getOrderManager().releaseOrderFillMonitor(MONITOR_NAME);
					fillList.removeListDataListener(this);
					fillList = null;
				}
			changed = true;
		}

		if (newFilter != filterFills)
		{
			if (newFilter)
				changed = true;
		}

		displayFills = newDisplay;
		filterFills = newFilter;

		if (changed)
			updateUserInterface();
	}

	private void updateUserInterface()
	{
		// Several list events before the event thread gets to run() collapse into one pass.
		if (!updatePending)
		{
			updatePending = true;
			EventQueue.invokeLater(this);
		}
	}

	public void run()
	{
		// The flag is cleared first, so events raised during this pass, including the removals
		// below, queue one more pass.
		updatePending = false;
		// Drops fills that have no order or whose order user differs from the logged-in user,
		// ignoring case. Each removal shifts later entries down, so i and count step back. For
		// example, with [A other, B mine]: A is removed at i=0, i becomes -1 and count becomes 1,
		// and then B is checked at i=0 and kept.
		if (filterFills && fillList != null)
		{
			int count = fillList.getSize();

			for (int i = 0; i < count; i++)
			{
				Fill fill = (Fill)fillList.get(i);

				if (fill.getOrder() == null || !userName.equalsIgnoreCase(fill.getOrder().getOrderInfo().getUser()))
				{
					fillList.remove(i);
					i--;
					count--;
				}
			}
		}

		// With nothing to show, the frame is only hidden, so the next fill can reuse it.
		if (fillList == null || fillList.getSize() == 0)
		{
			if (win != null)
				win.setVisible(false);
			return; // return if no alerts to be displayed
		}

        // Only the head of the list is shown. Any side other than BuySell.BUY is shown as a sale.
        Fill fill = (Fill)fillList.get(0);
		boolean buy = (fill.getBuySell() == BuySell.BUY);

		orderPanel.setFill(fill, buy);
		int count = fillList.getSize();
		// The number of pending fills is substituted into the localized title pattern.
		String title = MessageFormat.format(TITLE, Utils.internInt(count));
		// Next is enabled only when at least one more fill waits behind the one shown.
		nextButton.setEnabled(count > 1);

        try {
            if (win == null)
            {
                win = new JFrame("Alert");
                GuiUtils.configureJFrameWorkarounds(win);
                win.setIconImage(Branding.getFrameIcon().getImage());
                // The window's own close control goes through windowClosing to closeAlert, so
                // closing it clears the pending fills instead of just hiding the frame.
                win.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
                win.getContentPane().add(this);
                win.setResizable(false);
                win.getContentPane().add(this);
                win.setVisible(true);
                win.pack();
                // The always-on-top setting is read only when the frame is created.
                if (generalSettings.isAlwaysOnTop("fillOnTop"))
                    win.setAlwaysOnTop(true);
                // Kept in a field so that dispose() can remove this same listener.
                if (windowAdapter == null)
                {
                    windowAdapter = new WindowAdapter()
                    {
                        public void windowClosing(WindowEvent evt)
                        {
                            closeAlert();
                        }
                    };
                }
                win.addWindowListener(windowAdapter);
            }
            else
            {
                // Lays the frame out again so it resizes to fit the new fill's text.
                win.invalidate();
                win.validate();
                win.setTitle(title);
                win.pack();
            }
            // Shows the frame again after an earlier pass hid it on an empty list.
            if (!win.isVisible())
                win.setVisible(true);

            win.toFront();
        }

        // swallow our possible error
        catch(UnsatisfiedLinkError e1)
        {
            logger.error("DualDesktop.getTopFrame(UnsatisfiedLinkError): " +
                    "Unable to open AlwaysOnTop window: " + e1.getMessage(), e1);
        }
        catch(Exception e2)
        {
            logger.error("DualDesktop.getTopFrame(Exception): " +
                    "Unable to open AlwaysOnTop window: " + e2.toString(), e2);
        }
	}

	public void actionPerformed(ActionEvent evt)
	{
		// Any source other than closeButton is treated as Next.
		if (evt.getSource() == closeButton)
			closeAlert();
		else
			advance();
	}

	private void advance()
	{
		if (fillList != null)
		{
			// The removal fires intervalRemoved as well; that request and the explicit one below
			// merge into a single pass.
			fillList.remove(0);
			updateUserInterface();
		}
	}

	private void closeAlert()
	{
		if (fillList != null)
		{
			// Discards every pending fill, not just the one shown. The explicit update makes sure
			// a pass runs even when the list was already empty.
			fillList.clear();
			updateUserInterface();
		}
	}

	private void buildGUI()
	{
		this.setLayout(new BorderLayout());
		orderPanel = new FillPanel();
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(2, 3, 2, 3));
		nextButton = new JButton(bundle.getString("FillAlertNext"), NEXT_ICON);
		nextButton.setDisabledIcon(DISABLED_NEXT_ICON);
		buttonPanel.add(nextButton);
		buttonPanel.add(Box.createHorizontalGlue());

		closeButton = new JButton(bundle.getString("FillAlertClose"), CLOSE_ICON);
		buttonPanel.add(closeButton);

		this.add(orderPanel, BorderLayout.CENTER);
		this.add(buttonPanel, BorderLayout.SOUTH);
		nextButton.addActionListener(this);
		closeButton.addActionListener(this);
		this.setVisible(true);
	}

	/**
	 * Displays a single fill: side, lots, instrument and price in a large font, with account,
	 * order id and counterparty below.
	 */
	private static class FillPanel extends JPanel
	{
		private static final long serialVersionUID = 5894766300789560155L;
		/**
		 * Bold, two points larger than the default font size.
		 */
		private static Font BIGFONT = FontManager.getDefaultFont().deriveFont(Font.BOLD, FontManager.getDefaultFontSize() + 2);
		private Order order;
		private JLabel idLabel;
		private PriceLabel priceLabel;
		private JLabel volumeLabel;
		private JLabel tradableLabel;
		private JLabel accountLabel;
		private JLabel ctrPartyName;
		private JLabel ctrPartyValue;

		FillPanel()
		{
			super(new BorderLayout());
			JPanel bottomPanel = new JPanel(new GridBagLayout());
			JPanel mainPanel = new JPanel();
			mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
			mainPanel.setBorder(BorderFactory.createLoweredBevelBorder());
			mainPanel.setOpaque(false);

			bottomPanel.setBorder(BorderFactory.createLoweredBevelBorder());
			this.add(bottomPanel, BorderLayout.SOUTH);
			this.add(mainPanel, BorderLayout.CENTER);

			// One point smaller than this panel's own font, used for the caption and value rows.
			Font smallFont = getFont().deriveFont((float)(getFont().getSize() - 1));
			volumeLabel = new JLabel();
			volumeLabel.setFont(BIGFONT);
			volumeLabel.setHorizontalAlignment(JLabel.CENTER);
			mainPanel.add(volumeLabel);

			tradableLabel = new JLabel();
			tradableLabel.setFont(BIGFONT);
			mainPanel.add(tradableLabel);

			priceLabel = new PriceLabel();
			priceLabel.setFont(BIGFONT);
			priceLabel.setHorizontalAlignment(JLabel.CENTER);
			mainPanel.add(priceLabel);

			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.insets = new Insets(2, 3, 2, 3);
			c.fill = GridBagConstraints.BOTH;
			c.anchor = GridBagConstraints.WEST;

			JLabel tmpLabel = new JLabel(bundle.getString("FillAccount"), JLabel.LEFT);
			tmpLabel.setFont(smallFont);
			bottomPanel.add(tmpLabel, c);

			tmpLabel = new JLabel(bundle.getString("FillOrderID"), JLabel.LEFT);
			tmpLabel.setFont(smallFont);
			c.gridy = c.gridy + 1;
			bottomPanel.add(tmpLabel, c);

			c.gridy = c.gridy + 1;

			ctrPartyName = new JLabel(bundle.getString("FillCounterParty"), JLabel.LEFT);
			ctrPartyName.setFont(smallFont);
			bottomPanel.add(ctrPartyName, c);

			c.gridy = c.gridy + 1;
			// Captions go in column 0 with no weight; values go in column 1 from row 0 and take
			// all extra width.
			c.weightx = 1.0;
			c.gridx = c.gridx + 1;
			c.gridy = 0;
			accountLabel = new JLabel();
			accountLabel.setFont(smallFont);
			bottomPanel.add(accountLabel, c);
			accountLabel.setForeground(Color.black);
			c.gridy = c.gridy + 1;

			idLabel = new JLabel();
			idLabel.setFont(smallFont);
			bottomPanel.add(idLabel, c);
			idLabel.setForeground(Color.black);
			c.gridy = c.gridy + 1;

			ctrPartyValue = new JLabel();
			ctrPartyValue.setFont(smallFont);
			bottomPanel.add(ctrPartyValue, c);
			ctrPartyValue.setForeground(Color.black);
		}

		void setFill(Fill fill, boolean buy)
		{
			// The order may be null; in that case the id and account labels are blanked.
			order = fill.getOrder();
			OrderInfo info = (order == null) ? null : order.getOrderInfo();
			Tradable tradable = fill.getTradable();
			this.setBackground(buy ? BUY_BG : SELL_BG);
			idLabel.setText((info == null) ? "" : info.getShortId());
			priceLabel.setForeground(buy ? BUY_FG_COLOR : SELL_FG_COLOR);
			volumeLabel.setForeground(buy ? BUY_FG_COLOR : SELL_FG_COLOR);
			tradableLabel.setForeground(buy ? BUY_FG_COLOR : SELL_FG_COLOR);
			if (fill.getPrice() != null)
			{
				// Without a tradable, the price is formatted with 0 ticks per point.
				int ticksPerPoint = (tradable == null) ? 0 : tradable.getTicksPerPoint();
				priceLabel.setPrice(fill.getPrice().getClone(), ticksPerPoint);
			}
			else
				priceLabel.setText(bundle.getString("FillAlertError0"));
			int lots = fill.getLots();
			String side = buy ? bundle.getString("FillAlertBought") : bundle.getString("FillAlertSold");
			volumeLabel.setText(side + " " + Utils.internInt(lots));
			tradableLabel.setText(tradable == null ? "" : tradable.getFullDisplayName());
			accountLabel.setText((info == null) ? "" : info.getTraderAccount().getFullDisplayName());

			String counterParty = fill.getCounterParty();
			// An empty counterparty hides both the caption and the value.
			boolean visible = counterParty.length() > 0;
			ctrPartyName.setVisible(visible);
			ctrPartyValue.setVisible(visible);
			ctrPartyValue.setText(counterParty);
		}

		Order getOrder()
		{
			return order;
		}
	}
}
