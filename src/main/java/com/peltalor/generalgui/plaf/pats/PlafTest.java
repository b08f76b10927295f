/*
 * Builds a demo window for the Pats look and feel. main schedules frame creation on the Swing
 * event thread. The constructor installs the look and feel by class name, gives the passed frame a
 * menu bar, and fills this panel with buttons and text components in a flow layout. The look and
 * feel must be set before any component is created, because Swing components pick up their UI
 * delegates when constructed. All three buttons share one listener that prints the pressed
 * button's label.
 */
package com.peltalor.generalgui.plaf.pats;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Testcase for the Pats look and feel.
 */
public class PlafTest extends JPanel {

    public PlafTest(JFrame frame) {
        // Set look and feel
        try {
            // If the class cannot be loaded or installed, the exception is printed and the demo
            // carries on with whichever look and feel is already current.
            UIManager.setLookAndFeel("com.peltalor.generalgui.plaf.pats.PatLookAndFeel");
        } catch (Exception e) {
            System.out.println("Can't assign L&F: " + e.toString());
        }
        // The menu bar is built after the look and feel is set, so its menus and items use the new
        // delegates too.
        frame.setJMenuBar(createMenuBar());
        setLayout(new FlowLayout());

        // Add critical components
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The cast relies on this listener being registered only on the JButtons below.
                System.out.println("Name=" + ((JButton) e.getSource()).getText());
            }
        };
        
        JButton b1 = new JButton("Opaque");
        b1.addActionListener(l);
        add(b1);
        
        JButton b2 = new JButton("Non-Opaque");
        // Clearing opacity shows how the look and feel paints a button whose background is not
        // meant to be filled.
        b2.setOpaque(false);
        b2.addActionListener(l);
        add(b2);
        
        JButton b3 = new JButton("BUY");
        b3.setFont(new Font("Dialog", Font.BOLD, 36));
        b3.setForeground(Color.blue);
        // A fixed 200x100 preferred size makes FlowLayout give this button room for its 36-point
        // bold label.
        b3.setPreferredSize(new Dimension(200, 100));
        b3.addActionListener(l);
        add(b3);
        
        JTextField tf = new JTextField("JTextField");
        tf.setFont(new Font("Serif", Font.BOLD, 24));
        add(tf);

        JTextArea ta = new JTextArea("JTextArea");
        ta.setRows(5);
        ta.setFont(new Font("Serif", Font.BOLD, 24));
        // Five rows of a 24-point font set the area's preferred height, and the scroll pane keeps
        // longer text reachable.
        add(new JScrollPane(ta));
        
        JEditorPane ep = new JEditorPane();
        ep.setText("JEditorPane");
        ep.setFont(new Font("Serif", Font.BOLD, 24));
        // FlowLayout resets children to their preferred size when it lays out, so this size rarely
        // lasts.
        ep.setSize(100, 100);
        add(ep);

        JTextPane tp = new JTextPane();
        tp.setText("JTextPane");
        tp.setFont(new Font("Serif", Font.BOLD, 24));
        tp.setSize(100, 100);
        add(tp);
    }

    /**
     * None of these items has a listener, so the menus only show how each item type is painted,
     * and Exit does not close the window.
     */
    private JMenuBar createMenuBar() {
        JMenuBar mb;
        JMenu menu;
        JMenuItem menuItem;
        JCheckBoxMenuItem cmi;
        JRadioButtonMenuItem rmi;
        //create the menu bar
        mb = new JMenuBar();
        //create the first menu
        menu = new JMenu("File");
        //create menu item for file
        menuItem = new JMenuItem("Exit");
        menu.add(menuItem);
        mb.add(menu);
        menu = new JMenu("Other");
        cmi = new JCheckBoxMenuItem("Check Box");
        menu.add(cmi);
        rmi = new JRadioButtonMenuItem("RadioButton");
        menu.add(rmi);
        menuItem = new JMenuItem("L&F Test 1");
        menu.add(menuItem);
        menuItem = new JMenuItem("L&F Test 2");
        menu.add(menuItem);
        menuItem = new JMenuItem("L&F Test 3");
        menu.add(menuItem);
        menuItem = new JMenuItem("L&F Test 4");
        menu.add(menuItem);
        menuItem = new JMenuItem("L&F Test 5");
        menu.add(menuItem);
        mb.add(menu);
        return mb;
    }

    public static void main(String[] args) {
        // Swing is built on the event thread
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // The frame is handed to the constructor so it can install the menu bar itself.
        frame.setContentPane(new PlafTest(frame));
        // At 500x400, FlowLayout wraps the components that do not fit onto further rows.
        frame.setSize(500, 400);
        frame.setVisible(true);
            }
        });
    }
}
