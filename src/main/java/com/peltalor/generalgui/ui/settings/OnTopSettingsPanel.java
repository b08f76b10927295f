/*
 * Settings panel with one checkbox for whether the window keyed by the identifier stays always on
 * top. load, commit and resetToDefaults move that value between the checkbox and the inherited
 * generalSettings, and abort has nothing to undo because settings change only on commit. When the
 * trading settings enable a shared ticket, clicking the box posts this panel on the bus, and other
 * panels' listeners copy its checkbox state into their own.
 */
package com.peltalor.generalgui.ui.settings;

import com.peltalor.util.interconnect.Bus;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;

public class OnTopSettingsPanel extends SettingsPanel
{
  private final OnTopSettingsListener onTopSettingsListener = new OnTopSettingsListener();
  private JCheckBox onTopCheck = null;
  private String identifier;
  private ResourceBundle bundle;

  public OnTopSettingsPanel(ResourceBundle bundle, String identifier)
  {
    this.setBorder(BorderFactory.createTitledBorder(
      BorderFactory.createEtchedBorder(),
      bundle.getString("AlwaysOnTopTitle")));
    this.bundle = bundle;
    this.identifier = identifier;

    // The checkbox must exist before buildGUI adds it and before the action listener below is
    // attached to it.
    initialiseComponents();
    buildGUI();
    onTopCheck.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (GUISettings.getTradingSettings().getSharedTicket())
        {
          Bus.getTypedAccessor().post(OnTopSettingsPanel.this);
        }
      }
    });

    Bus.getTypedAccessor().addListener(OnTopSettingsPanel.class, onTopSettingsListener);
  }

  private void buildGUI()
  {
    this.add(onTopCheck);
  }

  private void initialiseComponents()
  {
    setLayout(new FlowLayout(FlowLayout.LEFT));

    onTopCheck = new JCheckBox(bundle.getString("SettingsOnTop"));
  }

  public void load()
  {
    onTopCheck.setSelected(generalSettings.isAlwaysOnTop(identifier));
  }

  public void commit()
  {
    generalSettings.setAlwaysOnTop(identifier, onTopCheck.isSelected());
  }

  public void abort()
  {
  }

  public void resetToDefaults(boolean globalReset)
  {
    onTopCheck.setSelected(generalSettings.isDefaultAlwaysOnTop(identifier));
  }

  private class OnTopSettingsListener implements Bus.Listener
  {
    public void grab(Object key, Object value)
    {
      OnTopSettingsPanel otherGuy = (OnTopSettingsPanel) value;

      // Guards against the panel's own post, whose state needs no copying.
      if (otherGuy == OnTopSettingsPanel.this)
      {
        return;
      }

      onTopCheck.setSelected(otherGuy.onTopCheck.isSelected());
    }
  }
}
