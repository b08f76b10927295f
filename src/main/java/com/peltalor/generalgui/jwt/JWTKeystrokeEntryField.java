package com.peltalor.generalgui.jwt;

import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;

@SuppressWarnings("serial")
public class JWTKeystrokeEntryField extends JTextField {
	
  private static final ResourceBundle bundle = ResourceBundle.
      getBundle("com.peltalor.generalgui.ui.ui_resources");
  private KeyStroke keyStroke = null;
  private KeyValidator keyValidator = null;
  private JTable table;
  
  public JWTKeystrokeEntryField(JTable table) {
	this.table = table;
    addKeyListener(new JasonsAmazingKeyListener());
    addKeyListener(new CommitListener());
    super.setColumns(20);
  }

  class CommitListener implements KeyListener {

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// kick off a commit if the client does so.
		if(e.getKeyCode() == KeyEvent.VK_ENTER)
			table.editingStopped(new ChangeEvent(e));
	}

  }
  
  /**
   * Get the keystroke represented by what is 
   * entered in this field
   */
  public KeyStroke getKeyStroke() {
    return keyStroke;
  }

  /**
   * Set the keystroke this field represents.
   * This will update the field text with a string
   * representation of the keystroke
   */
  public void setKeyStroke(KeyStroke ks) {
    if (ks == null) {
      ks = KeyStroke.getKeyStroke(0, 0);
    }
    keyStroke = ks;
    setText(buildStringFromKeyStroke(ks));
  }

  /**
   * Set an additional level of validation or input control
   * that a client may want over and above what is already
   * present via this component.
   */
  public void setKeyValidator(KeyValidator keyValidator) {
    this.keyValidator = keyValidator;
  }

  public static String buildStringFromKeyStroke(KeyStroke ks) {
    if (ks == null) {
      return "";
    }

    int keyCode = ks.getKeyCode();
    if (keyCode == 0) {
      return "";
    }

    int keyMods = ks.getModifiers();
    StringBuffer displayText = new StringBuffer();

    if ((keyMods & KeyEvent.CTRL_MASK) != 0) {
      displayText.append(bundle.getString("HotkeyControlText")).append(" ");
    }
    if ((keyMods & KeyEvent.SHIFT_MASK) != 0) {
      displayText.append(bundle.getString("HotkeyShiftText")).append(" ");
    }
    if ((keyMods & KeyEvent.ALT_MASK) != 0) {
      displayText.append(bundle.getString("HotkeyAltText")).append(" ");
    }
    displayText.append(KeyEvent.getKeyText(keyCode));
    return displayText.toString();
  }

  public interface KeyValidator {

    /**
     * Allows for additional level of validation or control over the input
     * key sequence that the user enters. 
     * @param key  user entered key validate
     * @return true if key is valid, false otherwise.
     */
    public boolean isValidKey(KeyStroke key);
  }

  public class JasonsAmazingKeyListener implements KeyListener {

    @Override
	public void keyTyped(KeyEvent e) {
      e.consume();
    }

    @Override
	public void keyPressed(KeyEvent e) {
      e.consume();
      if (!(e.getSource() instanceof JTextField)) {
        return;
      }
      KeyStroke k = KeyStroke.getKeyStrokeForEvent(e);
      // DONT want to do anything if the user only pressed 
      // a control/shift/alt key
      if (k.getKeyCode() == KeyEvent.VK_SHIFT
          || k.getKeyCode() == KeyEvent.VK_CONTROL
          || k.getKeyCode() == KeyEvent.VK_ALT
    // Enter is left to the CommitListener so that editing stops in a JTable
            || k.getKeyCode() == KeyEvent.VK_ENTER) {
        return;
      }
      if (k.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
        keyStroke = null;
        setText("");
        return;
      }
      if (keyValidator != null && keyValidator.isValidKey(k) == false) {
        return;
      }
      keyStroke = KeyStroke.getKeyStrokeForEvent(e);
      // Create a non release keystroke
      keyStroke = KeyStroke.getKeyStroke(
          keyStroke.getKeyCode(), keyStroke.getModifiers(), false);
      JTextField tf = (JTextField)e.getSource();
      tf.setText(buildStringFromKeyStroke(keyStroke));
    }

    @Override
	public void keyReleased(KeyEvent e) {
    }
  }

  public static void main(String args[]) {
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    panel.add(new JWTKeystrokeEntryField(new JTable()));
    JFrame frame = new JFrame();
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setContentPane(panel);
    frame.setSize(300, 100);
    frame.setVisible(true);
  }
}
