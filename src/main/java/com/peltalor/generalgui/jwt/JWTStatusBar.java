package com.peltalor.generalgui.jwt;

import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.message.ProMarkMessageSubTypes;
import com.peltalor.generalgui.ui.comp.button.HelpButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.icons.TriangleIcon;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.util.Disposable;
import com.peltalor.util.Message;
import com.peltalor.util.help.HelpManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * StatusBar.
 */
@SuppressWarnings("serial")
public class JWTStatusBar extends JPanel implements Disposable
{
	private static final Logger logger = Logger.getLogger(JWTStatusBar.class);

	/** The time in ms between hibernations. */
	private static final int HIBERNATION_INTERVAL = 1000;

	/** Component count of the panel checked by isMinimal. */
	private static final int MINIMAL_OBJECT_NUM = 2;

	/** The maximal number of list elements ("JList"). */
	private static final int MAX_LIST_DATA = 50;

	private static final int AUTO_ACK_INTERVAL = 15000;

	/** Used to work out how many history entries are dropped once the list is full. */
	private static final int CROP_NUM = 11;

	private static final int MESSAGE_PURGE_THRESHOLD = 5;

	/**
	 * Must stay declared above instance, because the JWTStatusBar constructor that instance runs
	 * reads bundle and adds to instanceMap during static initialisation.
	 */
	static private ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.jwt.jwt");

	/** Static collection of all StatusBar instances. */
	static private final Set<JWTStatusBar> instanceMap = new HashSet<JWTStatusBar>();

	/** Main application status bar. */
	static private JWTStatusBar instance = new JWTStatusBar();

	/**
	 * Messages queuing up.
	 * The queue is trimmed to the newest MAX_LIST_DATA messages; only the newest one is shown.
	 */
	private final LinkedList<Message> messages = new LinkedList<Message>();

	/** Notified when the ack button is pressed. */
	private final Object ackFlag = new Object();

	/**
	 * The most recent stateful message. It is shown whenever the queue is empty or the newest
	 * message has expired, until it expires itself.
	 */
	private Message lastStatefullMessage;

	/** Default text to display, used when text is not set. */
	private String defaultText = bundle.getString("StatusDefault");

	// Screen objects
	/** Status message area. */
	private JLabel label = new JLabel(defaultText, JLabel.LEFT);
	/** Ack button. */
	private JButton ackButton1 = new JButton(bundle.getString("StatusAck"));
	/** Toggles the message history popup. */
	private JToggleButton listButton = new JToggleButton();
	/** This list can keep 50 lines in memory. */
	private JList list = new JList();
	/** Pops up beyond the status bar. */
	private JPopupMenu listPopup = new JPopupMenu();
	/** The message list data. */
	private Vector<String> listData = new Vector<String>();

	private SimpleDateFormat messageDateFormat = new SimpleDateFormat("h:mm:ss a");

	// Listeners
	private ButtonActionListener aml = new ButtonActionListener();

	private HelpButton helpButton;

	private JPanel tPanel = null;
	/**
	 * A single shared timer refreshes every registered status bar once per HIBERNATION_INTERVAL,
	 * which is 1000 ms. This is how timed messages expire from view.
	 */
	static private Timer globalTimer = new Timer(HIBERNATION_INTERVAL, new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			checkQueues();
		}
	});
	static
	{
		globalTimer.start();
	}

	private static void checkQueues()
	{
		for (JWTStatusBar statusBar : instanceMap)
		{
			try
			{
				// Failures are logged per bar, so one failing bar does not stop the others from
				// being refreshed.
				statusBar.checkQueue();
			}
			catch (Exception e)
			{
				logger.error("status bar error ", e);
			}
		}
	}

	private void checkQueue()
	{
		synchronized (messages)
		{
			if (messages.size() == 0)
			{
				resetText();
			}
			else
			{
				// New messages are appended at the end, so removing from the front drops the
				// oldest and keeps the newest MAX_LIST_DATA.
				while (messages.size() > MAX_LIST_DATA)
				{
					messages.removeFirst();
				}

				Message mo = messages.getLast();
				// Only the newest message is considered. If it has expired, resetText falls back
				// to the last stateful message or to the default text.
				if (mo != null && !mo.hasExpired())
					show(mo);
				else
				{
					resetText();
				}
			}
		}
	}

	public JWTStatusBar()
	{
		this(bundle.getString("StatusDefault"));
	}

	/**
	 * Constructor.
	 * @param defaultText displayed when no message is shown
	 */
	public JWTStatusBar(String defaultText)
	{
		this.defaultText = defaultText;
		label.setText(defaultText);
		buildInterface();

		//Add itself to other status bars.
		synchronized (instanceMap)
		{
			// Registration makes this bar reachable by the global timer and by
			// setMessageOnAllStatusBars. It stays referenced until dispose is called.
			instanceMap.add(this);
		}
	}

	private void buildInterface() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createLoweredBevelBorder());
		label.setOpaque(false);

		ackButton1.setMargin(new Insets(0, 0, 0, 0));
		ackButton1.setOpaque(true);
		ackButton1.addActionListener(aml);
		ackButton1.setVisible(false);

		listButton.setIcon(new TriangleIcon(5.0, SwingConstants.SOUTH));
		listButton.setBorderPainted(false);
		listButton.setFocusPainted(false);
		listButton.setMargin(new Insets(0, 0, 0, 0));
		listButton.addActionListener(aml);

		tPanel = new JPanel(new BorderLayout());

		tPanel.add(label, BorderLayout.CENTER);
		tPanel.add(listButton, BorderLayout.WEST);

		add(tPanel, BorderLayout.CENTER);
		add(ackButton1, BorderLayout.WEST);

		JScrollPane sc = new JScrollPane(list);
		listPopup.add(sc);

		helpButton = new HelpButton();
		helpButton.setBorderPainted(false);
		helpButton.setFocusPainted(false);
		add(helpButton, BorderLayout.EAST);
	}

	public static JWTStatusBar getMainInstance()
	{
		return instance;
	}

	public void setMinimal(boolean b)
	{
		if (b)
		{
			// The label is removed only while listButton is still there with it. After removal,
			// tPanel holds one component and isMinimal returns true.
			if (tPanel.getComponentCount() > 1)
				tPanel.remove(label);
		}
		else
		{
			tPanel.add(label, BorderLayout.CENTER);
		}
	}

	public boolean isMinimal()
	{
		// The bar is minimal when only listButton remains, meaning fewer than two components.
		return tPanel.getComponentCount() < MINIMAL_OBJECT_NUM;
	}

	/**
	 * Sets the message.
	 */
	public void setMessage(Message mo)
	{
		StringBuilder buf = new StringBuilder();

		// The timestamp uses a 12-hour clock, for example "3:07:09 PM".
		buf.append(messageDateFormat.format(new Date()));
		buf.append(" ").append(mo.getMessageText());
		String str = buf.toString();

		// New entries go in at index 0, so the history popup lists the newest first.
		listData.insertElementAt(str, 0);

		synchronized (messages)
		{
			messages.add(mo);
		}

		if (mo.getType() == Message.MessageObjectType.STATEFUL)
		{
			lastStatefullMessage = mo;
		}

		// The queue is checked right away, so the new message appears without waiting for the next
		// timer tick.
		checkQueue();

		if (listData.size() == MAX_LIST_DATA)
		{
			// The history is cropped only when it reaches exactly MAX_LIST_DATA, which works
			// because entries are added one at a time. With 50 entries, t runs from 49 down to 40,
			// so the ten oldest are removed and 40 remain.
			for (int t = MAX_LIST_DATA - 1; t > MAX_LIST_DATA - CROP_NUM; t--)
			{
				listData.removeElementAt(t);
			}
		}
	}

	public static void setMessageOnAllStatusBars(Message mo)
	{
		synchronized (instanceMap)
		{
			for (JWTStatusBar statusBar : instanceMap)
			{
				statusBar.setMessage(mo);
			}
		}
	}

	// Reset status bar display
	private void resetText()
	{
		// A null severity falls through to the look-and-feel colours with the label opaque.
		hilightLabel(null); // restore default colors
		ackButton1.setVisible(false); // hide ack button if visible
		if (lastStatefullMessage != null && !lastStatefullMessage.hasExpired())
		{
			show(lastStatefullMessage);
		}
		else
		{
			label.setText(defaultText);
		}
	}

	public void show(Message message)
	{
		label.setText(message.getMessageText());
		hilightLabel(message.getSeverity());
	}

	public void resetDefaultText()
	{
		this.defaultText = bundle.getString("StatusDefault");
		if (messages.isEmpty())
			resetText();
	}

	/**
	 * Choose a color for the label based on severity.
	 */
	private void hilightLabel(Message.MessageSeverity severity)
	{
		if (severity == Message.MessageSeverity.INFO)
		{
			label.setOpaque(false);
			label.setForeground(Color.black);
		}
		else if (severity == Message.MessageSeverity.ALERT)
		{
			label.setOpaque(true);
			label.setBackground(Color.red);
			label.setForeground(Color.white);
		}
		else if (severity == Message.MessageSeverity.WARN)
		{
			label.setOpaque(true);
			label.setBackground(Color.YELLOW);
			label.setForeground(Color.black);
		}
		else
		{
			label.setOpaque(true);
			label.setBackground((Color)UIManager.get("Label.background"));
			label.setForeground((Color)UIManager.get("Label.foreground"));
		}
	}

	public void setDefaultText(String text)
	{
		defaultText = text;
		if (!messages.isEmpty())
		{
			resetText();
		}
	}

	/**
	 * Posts the text as a user input alert.
	 */
	public void setText(String s, int errorMessageDuration)
	{
		MessagePoster.alert(s, ProMarkMessageSubTypes.USER_INPUT, errorMessageDuration);
	}

	public enum MessageObjectType
	{
		TIMED, STATEFUL, ACKNOWLEDGE
	}

	/**
	 * NB NON static class - so accesses StatusBar.this
	 */
	public class ButtonActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			if (e.getSource() == listButton)
			{
				// Deselecting the toggle closes the popup instead of showing it.
				if (!listButton.isSelected())
				{
					closeUp();
					return;
				}
				list.setListData(listData);
				// Decide whether to show the Popup message history above or below the button
				Point labelLoc = listButton.getLocationOnScreen();
				Rectangle screenSize = GuiUtils.getScreenBoundsForComponentPoint(listButton, labelLoc);
				// If the popup would extend past the bottom of the screen, it is shown above the
				// button instead, shifted up by its own height minus the label height.
				if (labelLoc.y + listPopup.getHeight() > screenSize.getHeight())
					listPopup.show(listButton, listButton.getWidth(),
							0 - listPopup.getHeight() + label.getHeight());
				else
					listPopup.show(listButton, listButton.getWidth(), 0);
			}
			else
			{
				synchronized (ackFlag)
				{
					// This wakes at most one thread waiting on ackFlag. If none is waiting, the
					// press has no effect.
					ackFlag.notify();
				}
			}
		}
	}

	public void closeUp()
	{
		listPopup.setVisible(false);
		listButton.setSelected(false);
	}

	public void dispose()
	{
		synchronized (instanceMap)
		{
			instanceMap.remove(this);
		}
	}

	public void registerHelpButton(String helpId)
	{
		HelpManager helpManager = SessionContext.getSessionContext().getHelpManager();
		// The button is enabled only when the help manager reports that help was attached for
		// helpId.
		helpButton.setEnabled(helpManager.enableHelpForButton(helpButton, helpId));
	}

	/**
	 * Defines message severity / importance
	 */
	public enum Severity
	{
		CRITICAL, WARNING, INFO
	}
}
