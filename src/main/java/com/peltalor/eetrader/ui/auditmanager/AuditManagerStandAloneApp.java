/*
 * Standalone launcher for the audit viewer: a directory path field with a chooser button across
 * the top, and an AuditComponent for that directory below. Every change to the path text is
 * checked. A path naming a directory replaces the lower panel with a fresh AuditComponent, and any
 * other path only tints the field. The chooser writes its result into the text field, so both
 * inputs take the same path.
 */
package com.peltalor.eetrader.ui.auditmanager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AuditManagerStandAloneApp {

	private AuditManagerStandAloneApp() {
		super();
	}

	public static void main(String[] args) throws Exception {
		// This look and feel class must be present, otherwise setLookAndFeel throws and main ends.
		UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");

		final JFrame fm = new JFrame("Pro-Mark  [Audit Reader] ");
		final JPanel top = new JPanel(null);
		final JPanel center = new JPanel (new BorderLayout());
		final JTextField txtDir = new JTextField("");
		final JFileChooser jfc = new JFileChooser(txtDir.getText());
		final JButton btnDir = new JButton ("Dir");

		jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		btnDir.setBounds(6, 6, 80, 18);

		// The listener fires on each edit, so typing a path builds a new component every time the
		// partial text happens to name an existing directory.
		txtDir.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {update();}
			public void removeUpdate(DocumentEvent e) {update();}
			public void changedUpdate(DocumentEvent e) {update();}
			private void update() {
				String tf = txtDir.getText();
				File f = new File(tf);
				if (f.isDirectory()) {
					txtDir.setBackground(Color.white);
					final AuditComponent t = new AuditComponent(f);
					center.removeAll();
					center.add(t);
					center.revalidate();
					center.repaint();
				}
				else {
					txtDir.setBackground(new Color(0.96f, 0.9f, 0.9f));
				}
			}

		});

		btnDir.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser opens at whatever directory is currently typed.
				jfc.setCurrentDirectory(new File(txtDir.getText()));
				int returnVal = jfc.showOpenDialog(fm);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File d = jfc.getSelectedFile();
					txtDir.setText(d.getAbsolutePath());
				}
			}
		});

		// Setting the text here fires the listener, which builds the initial component for the
		// working directory.
		txtDir.setText(System.getProperty("user.dir"));
		txtDir.setBounds(100, 6, 380, 18);
		top.add(btnDir);
		top.add(txtDir);
		// The top panel has no layout manager, so its children keep the fixed bounds set above. A
		// height of 32 fits the 18-pixel-high controls placed at y=6.
		top.setPreferredSize(new Dimension(0, 32));
		top.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black));

		fm.getContentPane().setLayout(new BorderLayout());
		((JComponent) fm.getContentPane()).setBorder(BorderFactory.createEmptyBorder(3, 6, 3, 6));
		fm.getContentPane().add(top, BorderLayout.NORTH);
		fm.getContentPane().add(center, BorderLayout.CENTER);
		fm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		fm.setSize(700, 800);
		fm.setVisible(true);
	}

}
