/*
 * Shows the contents of the audit files in a directory in a read-only text area, one file at a
 * time, with an optional substring filter on lines. The constructor lists the directory's audit
 * files in a combo box, newest first, and selects the first entry. Choosing a file, pressing Enter
 * in the filter field or pressing the sync button all go through actionPerformed into update.
 * update reads the file through loadFile, or through AuditWriter for its latest output, and keeps
 * only matching lines. The last loaded text is held in content_.
 */
package com.peltalor.eetrader.ui.auditmanager;

import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.util.audit.AuditWriter;
import com.peltalor.util.crypto.DecryptInputStream;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Comparator;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public final class AuditComponent extends JComponent implements ActionListener {

	private static final long serialVersionUID = -5895232659973517310L;
	private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.eetrader.ui.auditmanager.auditmanager");
	private final File srcDir_;
	private final JButton btnSync_;
	private final JLabel lblFile_, lblFilter_;
	private final JComboBox cmbFile_;
	private final JTextField txtFilter_;
	private final JTextArea textArea_;
	private String content_;

	/**
	 * Throws IllegalArgumentException for a null or non-directory argument. The listeners are
	 * attached before the list is filled and the first entry is selected, so that selection
	 * reaches actionPerformed and loads the newest file.
	 */
	public AuditComponent(File srcDir) throws IllegalArgumentException {
		super();
		btnSync_ = new JButton(ImageManager.getImageIcon(GuiUtils.loadURL("/com/peltalor/generalgui/images/sync.gif")));
		lblFile_ = new JLabel(bundle.getString("LabelAudit"));
		cmbFile_ = new JComboBox();
		lblFilter_ = new JLabel(bundle.getString("LabelFilter"));
		txtFilter_ = new JTextField(20);
		textArea_ = new JTextArea();

		if (srcDir == null)
			throw new IllegalArgumentException("null argument");
			
		if (!srcDir.isDirectory())
			throw new IllegalArgumentException(srcDir+ " is not a directory");
			
		srcDir_ = srcDir;		
		this.setLayout(new BorderLayout());
		textArea_.setBackground(new Color(0.95f, 0.95f, 0.9f));
		textArea_.setEditable(false);

		JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JSeparator sep1 = new JSeparator(JSeparator.VERTICAL);
		sep1.setForeground(Color.GRAY);
		JSeparator sep2 = new JSeparator(JSeparator.VERTICAL);
		sep2.setForeground(Color.GRAY);
		topPanel.add(btnSync_);
		topPanel.add(sep1);
		topPanel.add(lblFile_);
		topPanel.add(cmbFile_);
		topPanel.add(sep2);
		topPanel.add(lblFilter_);
		topPanel.add(txtFilter_);
		topPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		this.add(topPanel, BorderLayout.NORTH);
		this.add(new JScrollPane(textArea_), BorderLayout.CENTER);

		cmbFile_.setToolTipText(bundle.getString("ToolTipAudit"));
		txtFilter_.setToolTipText(bundle.getString("ToolTipFilter"));
		btnSync_.setToolTipText(bundle.getString("ToolTipSync"));

		cmbFile_.addActionListener(this);
		txtFilter_.addActionListener(this);
		btnSync_.addActionListener(this);
		initComboFile();
		if (cmbFile_.getItemCount() > 0)
			cmbFile_.setSelectedIndex(0);
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// The selection is read before initComboFile runs, because rebuilding empties the model
		// and drops the current selection.
		if (e.getSource() == btnSync_) {
			String sel = (String) cmbFile_.getSelectedItem();
			initComboFile();
			update(sel, txtFilter_.getText());
		}
		else
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					update((String) cmbFile_.getSelectedItem(),
							txtFilter_.getText());
				}
			});
	}

	/**
	 * A null name, as from an empty combo, does nothing. The name gets ".audit" appended again, so
	 * "trades" maps to srcDir/trades.audit. An empty filter keeps every line; otherwise a line is
	 * kept only if it contains the filter text, case-sensitively.
	 */
	private void update(String filename, String filter) {
		if (filename == null)
			return;
		File f = new File(srcDir_.getAbsolutePath() + File.separator
				+ filename + ".audit");
		// A successful load re-enables the filter that an earlier failure may have disabled.
		txtFilter_.setEnabled(true);
		try {
			// The file that AuditWriter reports as its latest output is read through AuditWriter
			// instead of from disk.
			if (AuditWriter.isLatestAuditOutputFile(f))
				content_ = AuditWriter.getLatestAuditContent();
			else
				content_ = loadFile(f);
			StringBuffer buffer = new StringBuffer();
			String line;
			// StringTokenizer merges consecutive "\n" delimiters, so blank lines never appear in
			// the output.
			StringTokenizer st = new StringTokenizer(content_, "\n");
			while (st.hasMoreTokens()) {
				line = st.nextToken();
				if (filter.equals("") || line.indexOf(filter) != -1) {
					buffer.append(line); buffer.append("\n");
				}
			}
			textArea_.setText(buffer.toString());
		} catch (IOException e) {
			content_ = "Problem loading the audit file." +
					"\nDescription: " + e.getMessage() +
					"\nContact your administrator.";
			textArea_.setText(content_);
			txtFilter_.setEnabled(false);
		}
	}

	/**
	 * Only regular files ending in ".audit" are listed, with that six-character suffix removed.
	 */
	private void initComboFile() {
		((DefaultComboBoxModel)cmbFile_.getModel()).removeAllElements();
		File[] files = srcDir_.listFiles();
		// newest files first
		Arrays.sort(files, new Comparator() {
			public int compare(Object o1, Object o2) {
				long l1 = ((File) o1).lastModified();
				long l2 = ((File) o2).lastModified();
				// The comparator orders larger timestamps first. Stamps 200 and 100 give -1, so
				// the file stamped 200 comes first.
				return l1==l2 ? 0 : l1<l2 ? 1 : -1;
			}
		});
		for (int i=0; i<files.length; i++) {
			if (files[i].isFile() && files[i].getName().endsWith(".audit")) {
				String filename = files[i].getName();
				filename = filename.substring(0, filename.length()-6);
				((DefaultComboBoxModel)cmbFile_.getModel()).addElement(filename); 
			}
		}
	}

	/**
	 * The file bytes are decrypted by DecryptInputStream before being decoded as UTF-8. readLine
	 * strips every line terminator, and each line is re-ended with "\n", so the result always uses
	 * "\n" line endings.
	 */
	private static String loadFile(File f) throws IOException {
		InputStream is = new FileInputStream(f);
		is = new DecryptInputStream(is);
		StringBuffer buffer = new StringBuffer();
		BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		String str;
		while ((str = in.readLine()) != null) {
			String utfString = new String(str.getBytes("UTF-8"),"UTF-8");
			buffer.append(utfString); buffer.append("\n");
		}
		in.close();
		return buffer.toString();
	}

	/**
	 * Test harness that shows the component in a 500x500 frame on a fixed directory. The
	 * constructor throws if that directory does not exist.
	 */
	public static void main(String[] args) {

		File dir = new File("C:\\devuser\\eclipse-projects\\PRISM\\TradingTools\\src\\com\\patsystems\\tools\\prism\\auditmanager");
		AuditComponent t = new AuditComponent(dir);

        JFrame fm = new JFrame("Pro-Mark [Audit]");
        fm.getContentPane().setLayout(new BorderLayout());
        fm.getContentPane().add(t);
        fm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        fm.setSize(500, 500);
        fm.setVisible(true);
	}

}
