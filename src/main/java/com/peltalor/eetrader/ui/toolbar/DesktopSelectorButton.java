/*
 * Radio button standing for one desktop in the toolbar. Clicking it runs a
 * DesktopSelectorButtonActionAdapter, which activates the desktop once the button is selected. As
 * a listener on that desktop, it updates its label and tooltip when the desktop reports a rename.
 * When no action has been set, getAction supplies one that wraps the same toggle-and-activate
 * behaviour and carries the button's tooltip and current icon.
 */
package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopEvent;
import com.peltalor.swingext.desktop.DesktopListener;
import com.peltalor.util.font.ScreenAdapter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public class DesktopSelectorButton extends JRadioButton implements DesktopListener {

    private static final long serialVersionUID = 6972268721932548256L;
    Desktop desktop;
    private ResourceBundle bundle;
    private int desktopNumber;

    public void setDesktop(final Desktop desktop) {
        this.desktop = desktop;
    }

    public DesktopSelectorButton(final Desktop desktop, final ResourceBundle bundle, final int number, final boolean isShowText) {

        this.desktop = desktop;
        desktopNumber = number;

        this.bundle = bundle;

        final DesktopSelectorButtonActionAdapter buttonListener = new DesktopSelectorButtonActionAdapter(this);
        addActionListener(buttonListener);

        final String commandName = "Desktop";

        // Both icon paths come from the bundle keys Desktop.image and Desktop.selectedimage;
        // ResourceBundle.getString throws MissingResourceException if either key is absent, so
        // construction fails.
        setIcon(ImageManager.getImageIcon(AppFrame.class, bundle.getString(commandName + ".image")));
        setSelectedIcon(ImageManager.getImageIcon(AppFrame.class.getResource(bundle.getString(commandName + ".selectedimage"))));
        setToolTipText(desktop.getName());

        setRolloverEnabled(true);
        setFocusPainted(true);
        setBorderPainted(false);
        // Side padding is 15 pixels on a 4K display and 4 pixels otherwise; top and bottom padding
        // stay at 2.
        setBorder(ScreenAdapter.is4kDispaly() ? BorderFactory.createEmptyBorder(2, 15, 2, 15)
                : BorderFactory.createEmptyBorder(2, 4, 2, 4));
        setAlignmentX(Component.CENTER_ALIGNMENT);

        // From here on, the button receives this desktop's events through stateChanged.
        desktop.addDesktopListener(this);
        // With isShowText false the label is empty, and the size below uses the NO_TXT extensions
        // instead of the WITH_TXT ones.
        setText(isShowText ? desktop.getName() : "");
        setFont(OverLayedIcon.DEFAULT_FONT.deriveFont(Font.BOLD));
        setVerticalTextPosition(SwingConstants.BOTTOM);
        setHorizontalTextPosition(SwingConstants.CENTER);
        setIconTextGap(5);
        // Minimum size and initial bounds are the icon size plus fixed extensions; for example, a
        // 32-pixel-wide icon with text gives a width of 32 plus EXTENDED_WIDTH_WITH_TXT.
        final int width = getIcon().getIconWidth()
                + (isShowText ? OverLayedIcon.EXTENDED_WIDTH_WITH_TXT : OverLayedIcon.EXTENDED_WIDTH_NO_TXT);
        final int height = getIcon().getIconHeight()
                + (isShowText ? OverLayedIcon.EXTENDED_HEIGHT_WITH_TXT : OverLayedIcon.EXTENDED_HEIGHT_NO_TXT);
        setMinimumSize(new Dimension(width, height));
        setBounds(0, 0, width, height);
    }

    /*
     * This method actually activates the desktop
     */
    void activate() {
        desktop.setActive(true);
    }

    public void stateChanged(final DesktopEvent evt) {
        // event type 5: the desktop was renamed
        if (evt.getType() == 5) {

            // The string form of the event qualifier becomes both the tooltip and the label.
            setToolTipText(evt.getQualier().toString());
            setText(evt.getQualier().toString());

            repaint();
        }
    }

    @Override
    public Action getAction() {
        // An action that has been set takes precedence. The fallback below is built only when none
        // exists, and since it is not stored, each such call returns a new action with its own
        // adapter.
        Action action = super.getAction();
        if (action == null) {
            action = new BasicAction() {
                private DesktopSelectorButtonActionAdapter adapter = new DesktopSelectorButtonActionAdapter(DesktopSelectorButton.this);

                @Override
                public void actionPerformed(final ActionEvent e) {
                    // Flips the selection first so that both the icon choice and the adapter's
                    // isSelected check see the new state: selecting activates the desktop,
                    // deselecting does not.
                    DesktopSelectorButton.this.setSelected(!DesktopSelectorButton.this.isSelected());
                    putValue(Action.SMALL_ICON, DesktopSelectorButton.this.isSelected()
                            ? DesktopSelectorButton.this.getSelectedIcon() : DesktopSelectorButton.this.getIcon());
                    adapter.actionPerformed(e);
                }
            };

            action.putValue(Action.SHORT_DESCRIPTION, getToolTipText());
            action.putValue(Action.SMALL_ICON, isSelected() ? getSelectedIcon() : getIcon());
        }
        return action;
    }
}
