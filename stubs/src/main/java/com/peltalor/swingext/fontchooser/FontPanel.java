/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): a panel to pick a font family and style and the minimum/maximum font sizes, or to use the default font. */
package com.peltalor.swingext.fontchooser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.peltalor.swingext.GuiUtils;

public class FontPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private static final int[] STYLES = {Font.PLAIN, Font.BOLD, Font.ITALIC, Font.BOLD | Font.ITALIC};

    private final JList familyList;
    private final JComboBox styleCombo;
    private final JSpinner minSpinner = new JSpinner(new SpinnerNumberModel(8, 1, 200, 1));
    private final JSpinner maxSpinner = new JSpinner(new SpinnerNumberModel(12, 1, 200, 1));
    private final JCheckBox defaultBox;
    private final JLabel preview = new JLabel("AaBbYyZz 0123456789", JLabel.CENTER);

    private Font defaultFont = new JLabel().getFont();

    public FontPanel() {
        this(true);
    }

    /**
     * @param sizeRange whether the minimum and maximum size fields are shown
     */
    public FontPanel(boolean sizeRange) {
        super(new BorderLayout(5, 5));
        ResourceBundle bundle = GuiUtils.getResourceBundle();
        String[] families = GraphicsEnvironment.isHeadless() ? new String[] {Font.DIALOG, Font.SANS_SERIF,
            Font.SERIF, Font.MONOSPACED} : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        familyList = new JList(families);
        familyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        familyList.setVisibleRowCount(8);
        styleCombo = new JComboBox(new String[] {bundle.getString("FontPlain"), bundle.getString("FontBold"),
            bundle.getString("FontItalic"), bundle.getString("FontBoldItalic")});
        defaultBox = new JCheckBox(bundle.getString("FontUseDefault"));

        JPanel fields = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        fields.add(new JLabel(bundle.getString("FontStyle")), c);
        c.gridx = 1;
        fields.add(styleCombo, c);
        if (sizeRange) {
            c.gridx = 0;
            c.gridy++;
            fields.add(new JLabel(bundle.getString("FontMinimumSize")), c);
            c.gridx = 1;
            fields.add(minSpinner, c);
            c.gridx = 0;
            c.gridy++;
            fields.add(new JLabel(bundle.getString("FontMaximumSize")), c);
            c.gridx = 1;
            fields.add(maxSpinner, c);
        }
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 2;
        fields.add(defaultBox, c);

        JScrollPane scroll = new JScrollPane(familyList);
        scroll.setPreferredSize(new Dimension(200, 150));
        add(scroll, BorderLayout.CENTER);
        add(fields, BorderLayout.EAST);
        preview.setBorder(BorderFactory.createEtchedBorder());
        preview.setPreferredSize(new Dimension(300, 40));
        add(preview, BorderLayout.SOUTH);

        ListSelectionListener listListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updatePreview();
            }
        };
        familyList.addListSelectionListener(listListener);
        styleCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updatePreview();
            }
        });
        ChangeListener sizeListener = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // keep min <= max
                if (getMinimumFontSize() > getMaximumFontSize()) {
                    if (e.getSource() == minSpinner) {
                        maxSpinner.setValue(minSpinner.getValue());
                    } else {
                        minSpinner.setValue(maxSpinner.getValue());
                    }
                }
                updatePreview();
            }
        };
        minSpinner.addChangeListener(sizeListener);
        maxSpinner.addChangeListener(sizeListener);
        defaultBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (defaultBox.isSelected()) {
                    showFont(defaultFont);
                }
                updateEnabled();
                updatePreview();
            }
        });
        setAttributes(defaultFont, defaultFont.getSize(), defaultFont.getSize(), false);
    }

    public void setDefaultFont(Font font) {
        if (font != null) {
            defaultFont = font;
        }
    }

    public Font getDefaultFont() {
        return defaultFont;
    }

    /**
     * Shows the given font and size range.
     */
    public void setAttributes(Font font, int minSize, int maxSize, boolean usingDefault) {
        showFont(font != null ? font : defaultFont);
        int min = minSize > 0 ? minSize : (font != null ? font.getSize() : defaultFont.getSize());
        int max = maxSize > 0 ? maxSize : min;
        minSpinner.setValue(Integer.valueOf(Math.min(min, max)));
        maxSpinner.setValue(Integer.valueOf(Math.max(min, max)));
        defaultBox.setSelected(usingDefault);
        updateEnabled();
        updatePreview();
    }

    /** Shows the font's family and style (and, without a size range, its size). */
    public void setSelectedFont(Font font) {
        if (font != null) {
            showFont(font);
            minSpinner.setValue(Integer.valueOf(font.getSize()));
            maxSpinner.setValue(Integer.valueOf(font.getSize()));
            updatePreview();
        }
    }

    private void showFont(Font font) {
        familyList.setSelectedValue(font.getFamily(), true);
        if (familyList.getSelectedIndex() < 0) {
            familyList.setSelectedValue(font.getName(), true);
        }
        for (int i = 0; i < STYLES.length; i++) {
            if (STYLES[i] == font.getStyle()) {
                styleCombo.setSelectedIndex(i);
            }
        }
    }

    private void updateEnabled() {
        boolean enabled = !defaultBox.isSelected();
        familyList.setEnabled(enabled);
        styleCombo.setEnabled(enabled);
    }

    private void updatePreview() {
        preview.setFont(getSelectedFont());
    }

    public int getMinimumFontSize() {
        return ((Number) minSpinner.getValue()).intValue();
    }

    public int getMaximumFontSize() {
        return ((Number) maxSpinner.getValue()).intValue();
    }

    public boolean isUsingDefaultFont() {
        return defaultBox.isSelected();
    }

    /** @return the chosen family and style at the maximum size (the default font if that is chosen) */
    public Font getSelectedFont() {
        if (defaultBox.isSelected()) {
            return defaultFont.deriveFont((float) getMaximumFontSize());
        }
        Object family = familyList.getSelectedValue();
        int index = styleCombo.getSelectedIndex();
        int style = index < 0 ? Font.PLAIN : STYLES[index];
        return new Font(family != null ? family.toString() : defaultFont.getFamily(), style, getMaximumFontSize());
    }
}
