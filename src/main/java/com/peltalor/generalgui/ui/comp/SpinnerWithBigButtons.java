package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Tradable;
import com.peltalor.util.Disposable;
import com.peltalor.util.font.FontManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

/**
 * A spinner with big up and down buttons beside an entry field and an optional title above.
 * The buttons are {@link ArrowButton}s: a click (or holding the button, which repeats) on the
 * inner part ticks slowly, on the outer part of a split button ticks fast. The up and down arrow
 * keys (page up and page down fast) tick as well, and so does the mouse wheel over a hover
 * sensitive spinner, whose entry field also takes the focus when the mouse enters it.
 * <p>
 * Subclasses supply the entry field and what a tick, a reset and a completed edit (enter or
 * focus lost) do to their value; after each of these the spinner tells its change listeners when
 * the text of the field changed.
 */
public abstract class SpinnerWithBigButtons extends JPanel implements Disposable {

	/** The font of the title and the entry field unless another one is given. */
	public static final Font DEFAULT_FONT = FontManager.getDefaultFont();

	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private static final Dimension DEFAULT_BUTTON_SIZE = new Dimension(30, 16);

	private JLabel titleLabel;
	private final ArrowButton upButton = new ArrowButton(ArrowButton.UP);
	private final ArrowButton downButton = new ArrowButton(ArrowButton.DOWN);
	private final boolean hooverSensitive;
	private boolean downEnabled = true;
	private Tradable tradable;
	private AbstractAction resetAction;

	/**
	 * A spinner without a title.
	 * @param hooverSensitive whether the field takes the focus and the wheel ticks while the mouse is over it
	 */
	public SpinnerWithBigButtons(boolean hooverSensitive) {
		this(null, DEFAULT_FONT, hooverSensitive);
	}

	/**
	 * @param name the title shown above the spinner, none when null
	 * @param font the font of the title
	 * @param hooverSensitive whether the field takes the focus and the wheel ticks while the mouse is over it
	 */
	public SpinnerWithBigButtons(String name, Font font, boolean hooverSensitive) {
		this.hooverSensitive = hooverSensitive;
		if (name != null) {
			super.setName(name);
			titleLabel = new JLabel(name, SwingConstants.CENTER);
			titleLabel.setFont(font == null ? DEFAULT_FONT : font);
		}
		buildGui();
	}

	/**
	 * @return the entry field of the spinner; created on the first call
	 */
	public abstract JTextComponent getTextComponent();

	/** Increments the value by one step. */
	protected abstract void tickUp();

	/** Decrements the value by one step. */
	protected abstract void tickDown();

	/** Increments the value by a big step. */
	protected abstract void tickUpFast();

	/** Decrements the value by a big step. */
	protected abstract void tickDownFast();

	/** Sets the value back to its initial value. */
	protected abstract void reset();

	/** Takes the text the user typed as the new value. */
	protected abstract void handleEditingCompleted();

	private void buildGui() {
		setLayout(new GridBagLayout());
		JTextComponent text = getTextComponent();

		upButton.setPreferredSize(DEFAULT_BUTTON_SIZE);
		upButton.setMinimumSize(DEFAULT_BUTTON_SIZE);
		downButton.setPreferredSize(DEFAULT_BUTTON_SIZE);
		downButton.setMinimumSize(DEFAULT_BUTTON_SIZE);
		upButton.addArrowButtonListener(new ArrowButtonListener() {
			public void onFast() {
				tick(true, true);
			}
			public void onSlow() {
				tick(true, false);
			}
		});
		downButton.addArrowButtonListener(new ArrowButtonListener() {
			public void onFast() {
				tick(false, true);
			}
			public void onSlow() {
				tick(false, false);
			}
		});

		Insets none = new Insets(0, 0, 0, 0);
		if (titleLabel != null) {
			add(titleLabel, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, none, 0, 0));
		}
		add(upButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.5,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 1, 0), 0, 0));
		add(text, new GridBagConstraints(0, 1, 1, 2, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, none, 0, 0));
		add(downButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.5,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 2, 0, 0), 0, 0));

		if (text instanceof JTextField) {
			((JTextField) text).addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					editingCompleted();
				}
			});
		}
		text.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (!e.isTemporary()) {
					editingCompleted();
				}
			}
		});
		bindKey(text, KeyEvent.VK_UP, 0, "spinnerTickUp", true, false);
		bindKey(text, KeyEvent.VK_DOWN, 0, "spinnerTickDown", false, false);
		bindKey(text, KeyEvent.VK_PAGE_UP, 0, "spinnerTickUpFast", true, true);
		bindKey(text, KeyEvent.VK_PAGE_DOWN, 0, "spinnerTickDownFast", false, true);

		if (hooverSensitive) {
			addMouseWheelListener(new MouseWheelListener() {
				public void mouseWheelMoved(MouseWheelEvent e) {
					if (isEnabled() && e.getWheelRotation() != 0) {
						boolean fast = (e.getModifiers() & InputEvent.CTRL_MASK) != 0;
						tick(e.getWheelRotation() < 0, fast);
					}
				}
			});
			text.addMouseListener(new MouseAdapter() {
				public void mouseEntered(MouseEvent e) {
					JTextComponent field = getTextComponent();
					if (field.isEnabled() && field.isEditable() && !field.hasFocus()) {
						field.requestFocusInWindow();
					}
				}
			});
		}
	}

	private void bindKey(JComponent c, int keyCode, int modifiers, String name, final boolean up, final boolean fast) {
		c.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(keyCode, modifiers), name);
		c.getActionMap().put(name, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				tick(up, fast);
			}
		});
	}

	/**
	 * Performs a tick unless the spinner (or the direction) is disabled, then tells the
	 * listeners if the text changed.
	 */
	private void tick(boolean up, boolean fast) {
		if (!isEnabled() || (!up && !downEnabled)) {
			return;
		}
		String before = getTextComponent().getText();
		if (up) {
			if (fast) {
				tickUpFast();
			} else {
				tickUp();
			}
		} else {
			if (fast) {
				tickDownFast();
			} else {
				tickDown();
			}
		}
		fireChangeIfTextChanged(before);
	}

	private void editingCompleted() {
		String before = getTextComponent().getText();
		handleEditingCompleted();
		fireChangeIfTextChanged(before);
	}

	private void fireChangeIfTextChanged(String before) {
		String after = getTextComponent().getText();
		if (before == null ? after != null : !before.equals(after)) {
			fireChangeEvent();
		}
	}

	/**
	 * @return the action that resets the value of the spinner
	 */
	public AbstractAction getResetAction() {
		if (resetAction == null) {
			resetAction = new AbstractAction(BUNDLE.getString("ResetText")) {
				public void actionPerformed(ActionEvent e) {
					String before = getTextComponent().getText();
					reset();
					fireChangeIfTextChanged(before);
				}
			};
		}
		return resetAction;
	}

	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}

	/**
	 * Tells the change listeners that the value changed.
	 */
	protected void fireChangeEvent() {
		AbstractFilteringComponent.fireStateChanged(this, listenerList);
	}

	/**
	 * Tells the property change listeners of the spinner about a change.
	 */
	protected void firePropertyChangeEvent(String propertyName, Object oldValue, Object newValue) {
		firePropertyChange(propertyName, oldValue, newValue);
	}

	/**
	 * @param tradable the tradable whose values the spinner shows (prices use its format)
	 */
	public void setTradable(Tradable tradable) {
		this.tradable = tradable;
	}

	public Tradable getTradable() {
		return tradable;
	}

	/**
	 * Enables or disables the down button only (e.g. when the value is at its minimum).
	 */
	public void setDownEnabled(boolean enabled) {
		downEnabled = enabled;
		downButton.setEnabled(enabled && isEnabled());
	}

	/**
	 * Stops the buttons' repeating and repaints them with their current state.
	 * @param in passed on to the buttons
	 */
	public void resetButtons(boolean in) {
		upButton.stop();
		downButton.stop();
		upButton.reset(in);
		downButton.reset(in);
	}

	/**
	 * Stops the buttons repeating their ticks (e.g. when the spinner is hidden while pressed).
	 */
	public void stop() {
		upButton.stop();
		downButton.stop();
	}

	public void setEditable(boolean editable) {
		getTextComponent().setEditable(editable);
	}

	/**
	 * @param font the font of the entry field
	 */
	public void setEditFont(Font font) {
		getTextComponent().setFont(font);
	}

	/**
	 * @param size the size of each of the up and down buttons
	 */
	public void setButtonSize(Dimension size) {
		upButton.setPreferredSize(size);
		upButton.setMinimumSize(size);
		downButton.setPreferredSize(size);
		downButton.setMinimumSize(size);
		revalidate();
	}

	/**
	 * Sets the name of the spinner, which its title shows.
	 */
	public void setName(String name) {
		super.setName(name);
		if (titleLabel != null) {
			titleLabel.setText(name);
		}
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (titleLabel != null) {
			titleLabel.setEnabled(enabled);
		}
		getTextComponent().setEnabled(enabled);
		upButton.setEnabled(enabled);
		downButton.setEnabled(enabled && downEnabled);
		if (!enabled) {
			stop();
		}
	}

	public void setBackground(Color color) {
		super.setBackground(color);
		if (titleLabel != null) {
			titleLabel.setBackground(color);
		}
	}

	public void setForeground(Color color) {
		super.setForeground(color);
		if (titleLabel != null) {
			titleLabel.setForeground(color);
		}
	}

	/**
	 * Stops the buttons and releases them.
	 */
	public void dispose() {
		upButton.dispose();
		downButton.dispose();
	}
}
