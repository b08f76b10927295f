/*
 * Small frame that writes tagged text entries through ProMarkDingoLogger.logInfoMessage. The
 * constructor builds the widgets and the grid layout. Three button listeners each put a tag in
 * front of a field's text, log it and echo it into a read-only result line. Start and Stop work as
 * a toggle: exactly one of them is enabled, beginning with Start.
 */
package com.peltalor.generalgui.logentry;

import com.peltalor.generalgui.dingostuff.ProMarkDingoLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class LogEntryFrame extends JFrame {

    /**
     * Tags put in front of each logged text, e.g. Start with the name "job1" logs "START:job1"; an
     * empty field logs just the tag.
     */
    private static final String COMMENT_IDENTIFIER = "COMMENT:";
    private static final String START_IDENTIFIER = "START:";
    private static final String STOP_IDENTIFIER = "STOP:";


    private JLabel nameLabel, commentLabel;
    private JTextField nameField, commentField, resultField;
    private JButton startButton, stopButton, addButton;

	public LogEntryFrame() {
		super();
        init();
        setTitle("Log Entry");
		// Undecorated plus the FRAME decoration style lets the look and feel's root pane UI draw
		// the title bar. setUndecorated must be called before the frame is displayable, which is
		// why it sits here, ahead of any pack.
		setUndecorated(true);
		setResizable(false);
        getRootPane().setWindowDecorationStyle(JRootPane.FRAME);
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                dispose();
            } // windowClosed()
            public void windowOpened(WindowEvent e) {
                // Raises the window above others when it first opens.
                toFront();
            } // windowOpened()
        });
	} // Constructor

    private void init() {
        // The components must exist before they are added to the grid, since adding a null
        // component fails.
        initComponents();

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.WEST;
        // Outer edges get a 10 pixel gap and inner edges a 2 pixel gap. Row 0 holds the name
        // label, the name field, Start and Stop.
        gbc.insets = new Insets(10,10,2,2);
        panel.add(nameLabel, gbc);
        ++gbc.gridx;
        gbc.insets = new Insets(10,2,2,2);
        panel.add(nameField, gbc);
        ++gbc.gridx;
        gbc.insets = new Insets(10,10,2,2);
        panel.add(startButton, gbc);
        ++gbc.gridx;
        gbc.insets = new Insets(10,2,2,10);
        panel.add(stopButton, gbc);

        gbc.gridx = 0;
        ++gbc.gridy;
        gbc.insets = new Insets(2,10,10,2);
        panel.add(commentLabel, gbc);
        ++gbc.gridx;
        gbc.insets = new Insets(2,2,10,2);
        panel.add(commentField, gbc);
        ++gbc.gridx;
        gbc.insets = new Insets(2,10,10,2);
        // In row 1, Add fills its column, so it is at least as wide as Start above it.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(addButton,gbc);

        gbc.gridx = 0;
        ++gbc.gridy;
        gbc.gridwidth = 4;
        gbc.insets = new Insets(2,10,10,10);
        // Fill is reset so that the result field, spanning all 4 columns of row 2, keeps its
        // 34-column preferred width, anchored west.
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        panel.add(resultField, gbc);

        Container container = getContentPane();
        container.add(panel, BorderLayout.CENTER);

    } // init()

    private void initComponents() {
        nameLabel = new JLabel("Name: ");
        nameField = createTextField(20, BorderFactory.createLineBorder(Color.GRAY));
        commentLabel = new JLabel("Comment: ");
        commentField = createTextField(20, BorderFactory.createLineBorder(Color.GRAY));
        // Passing null removes the border, and setEditable(false) makes this a display-only status
        // line.
        resultField = createTextField(34, null);
        resultField.setEditable(false);
        resultField.setBackground(new Color(200, 150, 150));

        startButton = createButton("Start");
        startButton.addActionListener(new ActionListener() {
           @Override
           public void actionPerformed(ActionEvent e) {
               String msg = START_IDENTIFIER + nameField.getText();
               ProMarkDingoLogger.logInfoMessage(msg);
               // Flipping both buttons means a second Start can't be logged before a Stop.
               stopButton.setEnabled(true);
               startButton.setEnabled(false);
               resultField.setText("Added \"" + msg +  "\"");
           }
        }); // addActionListener()
        stopButton = createButton("Stop");
        stopButton.setEnabled(false);
        stopButton.addActionListener(new ActionListener() {
           @Override
           public void actionPerformed(ActionEvent e) {
               String msg = STOP_IDENTIFIER + nameField.getText();
               ProMarkDingoLogger.logInfoMessage(msg);
               startButton.setEnabled(true);
               stopButton.setEnabled(false);
               resultField.setText("Added \"" + msg +  "\"");
           }
        }); // addActionListener()

        addButton = createButton("Add");

        addButton.addActionListener(new ActionListener() {
           @Override
           public void actionPerformed(ActionEvent e) {
               // Comments don't depend on the start/stop state; Add works at any time.
               String msg = COMMENT_IDENTIFIER + commentField.getText();
               ProMarkDingoLogger.logInfoMessage(msg);
               resultField.setText("Added \"" + msg +  "\"");
           }
        });

    } // initComponents()

    // factory methods

    private JButton createButton(String name) {
        JButton b = new JButton(name);
        // No focus ring and a 1 pixel margin keep the buttons compact.
        b.setFocusPainted(false);
        b.setMargin(new Insets(1,1,1,1));
        return b;
    } // createButton()
    private JTextField createTextField(int cols, Border border) {
        // cols sets the preferred width in character columns, e.g. 20 for the input fields.
        JTextField fld = new JTextField(cols);
        fld.setBorder(border);
        return fld;
    } // createTextField()

} // LogEntryFrame
