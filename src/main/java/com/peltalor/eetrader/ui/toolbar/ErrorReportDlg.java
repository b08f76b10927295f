/*
 * Collects a problem description, contact details, a choice of dated log folders and a save
 * folder, then asks the application frame to save an error report. The constructor builds the
 * panels, fills the contact fields from the shared ErrorReport and leaves the dialog hidden, and
 * getInstance hands out one shared dialog. The send button is enabled only while at least one date
 * box is ticked and the description is not blank; the description's document listener and each
 * check box's action listener recompute this. Pressing it copies the fields into the ErrorReport,
 * calls appFrame.saveErrorReport, then disables input and shows a wait cursor until showResult
 * ends the busy state and shows success or failure. getLogFolders and getLocalCopyLocation expose
 * the chosen folders and the save folder to callers.
 */
package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.desktop.PatsDialog;
import com.peltalor.swingext.layoutmanagers.SandwichLayout;
import com.peltalor.util.config.Config;
import com.peltalor.util.font.ScreenAdapter;
import com.peltalor.util.logging.LoggingUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

/**
 * Dialog for reporting an error. The report is saved through the application frame.
 */
class ErrorReportDlg extends PatsDialog implements DocumentListener, MouseListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Used to log failures when opening the save folder and when a folder name does not parse as a
	 * date.
	 */
	private static Logger logger = Logger.getLogger(ErrorReportDlg.class);
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private static final Icon OK_ICON = ImageManager.getLocalizedOKIcon();
	private static final Icon CANCEL_ICON = ImageManager.getLocalizedImageIcon(bundle, "Cancel_image");
	/**
	 * Applied once in the constructor; a 4k display gets the larger size.
	 */
	public static final Dimension WINDOW_SIZE = ScreenAdapter.is4kDispaly() ? new Dimension(1100, 800) : new Dimension(750, 450);

	/**
	 * Created on the first getInstance call and never replaced in this class.
	 */
	private static ErrorReportDlg instance;

	//the report on which all the entries are recorded
	private ErrorReport report;

	//text fields into which user enters own info
	private JTextField name;
	private JTextField phoneNumber;
	private JTextField callNumber;
	private JTextField company;
	private JButton ok;
	private JButton close;
	private JTextArea descriptionText;
	private JLabel messageLabelFirst;
	private JButton browseForLocation;
	/**
	 * One box per date-named folder under the log base directory, newest first; the array has
	 * length zero when there are no such folders.
	 */
	private JCheckBox[] dateCheckBoxes;

	private AppFrame appFrame;
	//for disabling input components and showing the wait cursor while busy saving
	private boolean isSending;
	/**
	 * Sits left of the buttons; clear and showResult both reset it to empty text.
	 */
	private JLabel sendProgress = new JLabel("", SwingConstants.CENTER);

	private JPanel messagePanel;
	private JTextField localCopyTextField;

	/**
	 * buildGUI must run before load, because load writes into text fields that buildGUI creates;
	 * buildGUI itself reads the report to pick the default save folder. The dialog is non-modal,
	 * so the frame stays usable while it is open.
	 */
	private ErrorReportDlg(ErrorReport errorReport, AppFrame appFrame) {
		super(appFrame);
		this.appFrame = appFrame;
		setModal(false);
		setTitle(bundle.getString("ErrorReport"));
		this.report = errorReport;

		buildGUI();
		load();
		addMouseListener(this);
		setSize(WINDOW_SIZE);
		setLocationRelativeTo(appFrame);
	}

	/**
	 * Only the first call's arguments are used; later calls return the same dialog and ignore the
	 * report and frame passed in.
	 */
	public static ErrorReportDlg getInstance(ErrorReport errorReport, AppFrame appFrame) {
		if (instance == null) {
			instance = new ErrorReportDlg(errorReport, appFrame);
		}
		return instance;
	}

	/**
	 * Builds one File per ticked box as the log base directory joined with the box label. The
	 * order follows the boxes, so the newest date comes first, and the list is empty when nothing
	 * is ticked.
	 */
	List<File> getLogFolders() {
		List<File> logFolders = new ArrayList<File>();
		File logFolder = new File(LoggingUtils.getInstance().getLogBaseDir());
		for (int i = 0; i < dateCheckBoxes.length; i++) {
			if (dateCheckBoxes[i].isSelected()) {
				logFolders.add(new File(logFolder, dateCheckBoxes[i].getText()));
			}
		}
		return logFolders;
	}

	/**
	 * Holds the report's own location, else the application directory, else the user's home,
	 * unless the browse button replaced it.
	 */
	public String getLocalCopyLocation() {
		return localCopyTextField.getText();
	}

	/**
	 * buildMessagePanel calls this before it attaches the mouse listener and adds the label to the
	 * panel.
	 */
	public void initMessageLabels() {
		messageLabelFirst = new JLabel(bundle.getString("ErrorReportSaveMessage"));
	}

	/**
	 * Does nothing while a save is in progress. Clearing the description fires the document
	 * listener, which turns the send button off. Name, company and phone are kept.
	 */
	public void clear() {
		if (!isSending) {
			this.descriptionText.setText("");
			this.sendProgress.setText("");
			this.callNumber.setText("");
			this.messageLabelFirst.setText(bundle.getString("ErrorReportSaveMessage"));
		}
	}

	public void buildGUI() {
		// Three rows: contact details with the date list, the description, and the save folder
		// row.
		JPanel mainPanel = new JPanel(new SandwichLayout(new int[] { 46, 46, 8 }, 7, 0));
		JPanel topPanel = new JPanel(new SandwichLayout(new int[] { 70, 30 }, 5, 0));
		JPanel personPanel = buildPersonPanel();
		topPanel.add(personPanel);
		JPanel selectionPanel = buildSelectionPanel();
		topPanel.add(selectionPanel);
		JPanel centrePanel = new JPanel(new BorderLayout());
		JPanel descriptionPanel = buildDescriptionPanel();
		centrePanel.add(descriptionPanel, BorderLayout.CENTER);
		mainPanel.add(topPanel);
		mainPanel.add(centrePanel);
		mainPanel.add(buildLocalCopyPanel());
		JPanel buttonPanel = buildButtonsPanel();
		this.messagePanel = buildMessagePanel();
		JPanel bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.add(buttonPanel, BorderLayout.NORTH);
		bottomPanel.add(messagePanel, BorderLayout.SOUTH);

		Container contentPane = this.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(mainPanel, BorderLayout.CENTER);
		contentPane.add(bottomPanel, BorderLayout.SOUTH);
	}

	private Component buildLocalCopyPanel() {
		JPanel panel = new JPanel(new SandwichLayout(new int[] { 25, 70, 5 }, 5, 3));
		panel.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
		JLabel localCopyLabel = new JLabel(bundle.getString("ErrorReportSaveLocation"));
		panel.add(localCopyLabel);
		// Picks the report's location when it is non-blank, else the application directory, else
		// the user.home system property.
		String defaultLocation = null;
		String localCopyLocation = report.localCopyLocation;
		if (localCopyLocation != null && localCopyLocation.trim().length() > 0) {
			defaultLocation = localCopyLocation;
		}
		else {
			File homeDir = Config.getApplicationDirectory();
			if (homeDir != null) {
				defaultLocation = homeDir.getAbsolutePath();
			}
			else {
				defaultLocation = System.getProperty("user.home");
			}
		}
		localCopyTextField = new JTextField(defaultLocation);
		// Read-only, so the browse button is the only way to change it.
		localCopyTextField.setEditable(false);
		panel.add(localCopyTextField);
		browseForLocation = new JButton("...");
		browseForLocation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Opens at the current folder and allows only directories; cancelling leaves the
				// text unchanged.
				JFileChooser fileChooser = new JFileChooser(localCopyTextField.getText());
				fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				int result = fileChooser.showOpenDialog(ErrorReportDlg.this);
				if (result == JFileChooser.APPROVE_OPTION) {
					File f = fileChooser.getSelectedFile();
					localCopyTextField.setText(f.getAbsolutePath());
				}
			}
		});
		panel.add(browseForLocation);
		return panel;
	}

	/**
	 * The five fields are copied into the report before saveErrorReport, so the frame sees the
	 * current input. The busy state set afterwards lasts until showResult. The save folder is not
	 * copied here; callers read it through getLocalCopyLocation.
	 */
	private void commit() {
		this.report.descriptionText = descriptionText.getText();
		this.report.companyName = company.getText();
		this.report.phoneNumber = phoneNumber.getText();
		this.report.userName = name.getText();
		this.report.callNumber = callNumber.getText();
		appFrame.saveErrorReport();
		messageLabelFirst.setText(bundle.getString("ErrorReportSavingMessage"));
		enableComponents(false);
		isSending = true;
		updateCursor();
	}

	public void enableComponents(boolean enabled) {
		ok.setEnabled(enabled);
		close.setEnabled(enabled);
		name.setEnabled(enabled);
		company.setEnabled(enabled);
		phoneNumber.setEnabled(enabled);
		callNumber.setEnabled(enabled);
		descriptionText.setEnabled(enabled);
		browseForLocation.setEnabled(enabled);
		for (JCheckBox b : dateCheckBoxes) {
			if (b != null) {
				b.setEnabled(enabled);
			}
		}
	}

	/**
	 * Example: the description is "x" and no box is ticked, so the button stays off; ticking one
	 * box turns it on. With zero boxes it can never be enabled.
	 */
	public void enableSaveButton() {
		boolean checkBoxSelected = false;
		for (JCheckBox b : dateCheckBoxes) {
			if (b != null && b.isSelected()) {
				checkBoxSelected = true;
			}
		}
		ok.setEnabled(checkBoxSelected && hasDescription());
	}

	/**
	 * Ends the busy state and restores the inputs. On success it formats the message with the
	 * report's file name as {0} and the email as {1}, using the administrator text when the email
	 * is blank. On failure it inserts errorString as {0}.
	 */
	public void showResult(boolean success, String errorString) {
		isSending = false;
		updateCursor();
		enableComponents(true);
		sendProgress.setText("");
		if (success) {
			String email = report.email;
			if (email == null || email.trim().length() == 0) {
				email = bundle.getString("ErrorReportEmailAdministrator");
			}
			String m = bundle.getString("ErrorReportSendSuccess");
			m = MessageFormat.format(m, report.fileName, email);
			messageLabelFirst.setText(m);
		}
		else {
			String message = bundle.getString("ErrorReportFailedMessage");
			String m = MessageFormat.format(message, errorString);
			// Wrapped in HTML so the label renders the text in red.
			messageLabelFirst.setText("<html> <font color='red'>" + m + "</html>");
		}
	}

	/**
	 * Also called on mouse enter and exit of the dialog, which undoes the hand cursor set by the
	 * message label.
	 */
	private void updateCursor() {
		setCursor(isSending ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	private void closeDialog() {
		this.setVisible(false);
	}

	/**
	 * Copies only non-null values, so fields with no stored value keep their empty text. The
	 * description and save folder are not loaded here.
	 */
	private void load() {
		if (this.report.companyName != null) {
			this.company.setText(this.report.companyName);
		}

		if (this.report.phoneNumber != null) {
			this.phoneNumber.setText(this.report.phoneNumber);
		}

		if (this.report.userName != null) {
			this.name.setText(this.report.userName);
		}

		if (this.report.callNumber != null) {
			this.callNumber.setText(this.report.callNumber);
		}
		this.setVisible(false);
	}

	public ErrorReport getErrorReport() {
		return report;
	}

	private JPanel buildButtonsPanel() {
		JPanel backing = new JPanel(new BorderLayout());
		JPanel sendProgressPanel = new JPanel(new BorderLayout());
		sendProgressPanel.add(sendProgress, BorderLayout.WEST);
		backing.add(sendProgressPanel, BorderLayout.CENTER);
		// Buttons sit right-aligned on the east side, and the progress label fills the rest of the
		// row.
		JPanel result = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		backing.add(result, BorderLayout.EAST);
		this.ok = new JButton(bundle.getString("ErrorReportSend"));
		// Starts off. The newest date box is pre-ticked without firing an action event, so the
		// button stays off until a description is typed.
		ok.setEnabled(false);
		ok.setIcon(OK_ICON);
		result.add(ok);
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				commit();
			}
		});

		this.close = new JButton(bundle.getString("ErrorReportClose"));
		close.setIcon(CANCEL_ICON);
		result.add(close);
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only hides the dialog; the shared instance keeps its contents for the next time
				// it is shown.
				closeDialog();
			}
		});

		return backing;
	}

	private JPanel buildDescriptionPanel() {
		JPanel result = new JPanel(new BorderLayout());
		Border border = BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(3, 3, 3, 3)), bundle.getString("ErrorReportDescription"));
		result.setBorder(border);
		descriptionText = new JTextArea(4, 50);
		// Each edit to the description re-evaluates the send button through the DocumentListener
		// methods below.
		descriptionText.getDocument().addDocumentListener(this);
		descriptionText.setWrapStyleWord(true);
		descriptionText.setLineWrap(true);
		JScrollPane descriptionScrollPane = new JScrollPane(descriptionText, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		result.add(descriptionScrollPane, BorderLayout.CENTER);
		return result;
	}

	private JPanel buildMessagePanel() {
		initMessageLabels();
		// A click opens the report's localCopyLocation, not the text field's value, in the
		// desktop's file manager. A null location is skipped and any failure is logged.
		messageLabelFirst.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				try {
					if (report.localCopyLocation != null) {
						Desktop.getDesktop().open(new File(report.localCopyLocation));
					}
				}
				catch (Exception ex) {
					logger.error(ex.getMessage(), ex);
				}
			}

			public void mouseEntered(MouseEvent e) {
				// This and mouseExited change the dialog's cursor, not the label's.
				setCursor(new Cursor(Cursor.HAND_CURSOR));
			}

			public void mouseExited(MouseEvent e) {
				setCursor(new Cursor(Cursor.MOVE_CURSOR));
			}

		});
		JPanel messagePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		messagePanel.add(messageLabelFirst);
		return messagePanel;
	}

	private JPanel buildSelectionPanel() {
		JPanel result = new JPanel(new BorderLayout());
		// One column, with a row added for each date box.
		JPanel north = new JPanel(new GridLayout(0, 1));
		result.setBorder(BorderFactory.createTitledBorder(bundle.getString("ErrorReportDateSelect")));
		north.setBorder(BorderFactory.createEmptyBorder());
		File logFolder = new File(LoggingUtils.getInstance().getLogBaseDir());
		// listFiles returns null when the directory is missing or unreadable; the loop guard then
		// yields no boxes.
		File[] dateFolderFiles = logFolder.listFiles();
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		List<File> dateFolders = new ArrayList<File>();
		for (int i = 0; dateFolderFiles != null && i < dateFolderFiles.length; i++) {
			if (isDateFolder(dateFolderFiles[i])) {
				dateFolders.add(dateFolderFiles[i]);
			}
		}
		// newest date first
		Collections.sort(dateFolders, new Comparator<File>() {
			// Returns 1 when the first date is earlier, so later dates sort first. A name that
			// fails to parse is logged and sorted as if it were earlier.
			public int compare(File one, File two) {
				try {
					Date dateOne = format.parse(one.getName());
					Date dateTwo = format.parse(two.getName());
					return dateOne.before(dateTwo) ? 1 : -1;
				}
				catch (ParseException e) {
					logger.error(e.getMessage(), e);
					return 1;
				}
			}
		});

		// Sized to the filtered folders, so every slot is filled and the null checks elsewhere
		// never trip.
		dateCheckBoxes = new JCheckBox[dateFolders.size()];
		for (int i = 0; i < dateFolders.size(); i++) {
			File f = dateFolders.get(i);
			JCheckBox checkBox = new JCheckBox(f.getName());
			dateCheckBoxes[i] = checkBox;
			dateCheckBoxes[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					enableSaveButton();
				}
			});
			north.add(checkBox);
			// Only index 0, the newest folder, starts ticked.
			if (i == 0) {
				checkBox.setSelected(true);
			}
		}
		result.add(new JScrollPane(north, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
		return result;
	}

	/**
	 * Checks only that the entry is a directory, the name is 10 characters long and it has dashes
	 * at positions 4 and 7. Digits are not checked, so "abcd-ef-gh" passes here and then fails to
	 * parse in the sort.
	 */
	private boolean isDateFolder(File f) {
		if (f.isDirectory() && f.getName().length() == 10) {
			return f.getName().charAt(4) == '-' && f.getName().charAt(7) == '-';
		}
		return false;
	}

	private JPanel buildPersonPanel() {
		// One column of four label-and-field rows, each wrapped by back.
		JPanel result = new JPanel(new GridLayout(0, 1));
		Border etchedBorder = BorderFactory.createTitledBorder(bundle.getString("ErrorReportUserDetails"));
		Border emptyBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
		result.setBorder(BorderFactory.createCompoundBorder(etchedBorder, emptyBorder));
		SandwichLayout labelFieldLayout = new SandwichLayout(new int[] { 30, 70 }, 5, 0);
		JPanel namePanel = new JPanel(labelFieldLayout);
		namePanel.add(new JLabel(bundle.getString("ErrorReportName")));
		name = new JTextField();
		namePanel.add(name);
		result.add(back(namePanel));

		JPanel companyPanel = new JPanel(labelFieldLayout);
		companyPanel.add(new JLabel(bundle.getString("ErrorReportCompany")));
		company = new JTextField();
		companyPanel.add(company);
		result.add(back(companyPanel));

		JPanel phoneNumberPanel = new JPanel(labelFieldLayout);
		phoneNumberPanel.add(new JLabel(bundle.getString("ErrorReportPhone")));
		phoneNumber = new JTextField();
		phoneNumberPanel.add(phoneNumber);
		result.add(back(phoneNumberPanel));

		JPanel callNumberPanel = new JPanel(labelFieldLayout);
		callNumberPanel.add(new JLabel(bundle.getString("ErrorReportIN")));
		callNumber = new JTextField();
		callNumberPanel.add(callNumber);
		result.add(back(callNumberPanel));
		return result;
	}

	/**
	 * Placing the row at NORTH gives it its preferred height instead of stretching it to the grid
	 * cell's height.
	 */
	private Component back(Component c) {
		JPanel p = new JPanel(new BorderLayout());
		p.add(c, BorderLayout.NORTH);
		return p;
	}

	/**
	 * 
	 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
	 */
	public void insertUpdate(DocumentEvent e) {
		// A blank description turns the button off directly; otherwise enableSaveButton also
		// checks the date boxes. The three DocumentListener methods behave the same.
		if (hasDescription()) {
			enableSaveButton();
		}
		else {
			ok.setEnabled(false);
		}
	}

	/**
	 * Deleting text down to blank turns the send button off.
	 */
	public void removeUpdate(DocumentEvent e) {
		if (hasDescription()) {
			enableSaveButton();
		}
		else {
			ok.setEnabled(false);
		}
	}

	/**
	 * Attribute changes take the same path as inserts and removals.
	 */
	public void changedUpdate(DocumentEvent e) {
		if (hasDescription()) {
			enableSaveButton();
		}
		else {
			ok.setEnabled(false);
		}
	}

	/**
	 * Whitespace-only text counts as empty; for example, "  \n" trims to length 0.
	 */
	private boolean hasDescription() {
		return descriptionText.getText().trim().length() > 0;
	}

	/**
	 * 
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * 
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent e) {
	}

	/**
	 * 
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * 
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent e) {
		// Restores the wait or default cursor when the pointer comes back into the dialog.
		updateCursor();
	}

	/**
	 * 
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent e) {
		// Same cursor reset when the pointer leaves the dialog.
		updateCursor();
	}

}
