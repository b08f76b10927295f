/*
 * Shows a dialog for choosing a font and minimum and maximum font sizes for a GUIPanel, then
 * writes them to the panel and to its direct children. displayDialog takes or creates one cached
 * pane, loads it from the panel, shows it, applies the choice on OK, drops the panel reference and
 * caches the pane again. The Apply button writes the current choice without closing the dialog.
 * Labels come from resource bundles read when the class loads.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.fontchooser.FontPanel;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;

public class PanelFontDialogPane extends DialogPane

{
  private static final ResourceBundle resourceBundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");
  
  private static String title =  resourceBundle.getString("FontDialogPaneTitle");
  private static String applyLabel = GuiUtils.getResourceBundle().getString("Apply");
  private static String applyMnemonic = GuiUtils.getResourceBundle().getString("ApplyMnemonic");

    
  /**
   * The single cached pane is shared by all calls and is taken out of the cache while in use.
   */
  private static PanelFontDialogPane panelFontDialogPane;
  
  private GUIPanel panel;
  private FontPanel fontPanel;
  

  public static void displayDialog ( GUIPanel panel )

  {
    // Reuse the cached dialog pane if there is one.
    PanelFontDialogPane pane = panelFontDialogPane;
    // Emptying the cache first means a second call made while this dialog is showing builds its
    // own pane instead of re-initializing the visible one.
    panelFontDialogPane = null;
    if ( pane == null )
    {
      pane = new PanelFontDialogPane();
    }
    
    pane.initialize(panel);
    JDialog dialog = pane.createDialog(panel, title);
    
    dialog.pack();
    dialog.setResizable(false);
    dialog.setVisible(true);
    
    // Only OK applies here; Cancel leaves the panel as it is, apart from any changes already made
    // with Apply.
    if(pane.getValue() == PanelFontDialogPane.OK_BUTTON)
    {
	pane.applyFontSettings();
    }
     
    // Clearing the panel reference keeps the cached pane from holding on to the last panel.
    pane.panel = null;
    
    // Save the dialog pane for later use.
    panelFontDialogPane = pane;
  }
  
  private PanelFontDialogPane ()
  {
    super(null, -1, -1, null, null, DialogPane.OK_BUTTON);
    fontPanel = new FontPanel();
 
    setMessage(fontPanel);
    setOptions( new Object[] {DialogPane.OK_BUTTON,new ApplyAction(), DialogPane.CANCEL_BUTTON} );
    setDisplayLocation(11);
  }
  
  private void initialize ( GUIPanel panel )

  {
    this.panel = panel;
    // The chooser is loaded with the panel's default font and its present font and size limits, so
    // it opens on the panel's current state.
    fontPanel.setDefaultFont(panel.getDefaultFont());
    fontPanel.setAttributes(panel.getFont(), panel.getMinimumFontSize(), panel.getMaximumFontSize(), panel.isUsingDefaultFont());
  }
  
  private void applyFontSettings()

  {
      panel.setFontSizes(fontPanel.getMinimumFontSize(), fontPanel.getMaximumFontSize());
      panel.setFontNameAndStyle(fontPanel.getSelectedFont());
      // Only the panel's direct children are updated; the loop does not descend into
      // grandchildren.
      applyChildFonts(panel, fontPanel.getSelectedFont());
      
  }    
  
  private void applyChildFonts(GUIPanel panel, Font font)
  {
      float fontSize = font.getSize();
      Component comp;
      
      for(Component component : panel.getComponents())
      {
          comp = component;
         boolean stopHere = false;
	 int minSize, maxSize;
         Font targetFont = font;

         boolean wasBold = false;

         if(comp instanceof JComponent) {
            // The "WasBold" client property records each child's bold state the first time it is
            // seen. A child that started bold therefore stays bold even after its font has been
            // replaced. For example, choosing plain 12 gives that child bold 12, plus italic if
            // the chosen font is italic.
            Boolean isBold = (Boolean)((JComponent)comp).getClientProperty("WasBold");
            if (isBold == null) {
               Font oldFont = comp.getFont();
               wasBold = oldFont.isBold();
               ((JComponent)comp).putClientProperty("WasBold", wasBold? Boolean.TRUE: Boolean.FALSE); 
            }   
            else {
               wasBold = isBold.booleanValue();
            } 
         }

         if (wasBold && !targetFont.isBold()) {
            int style = Font.BOLD | (targetFont.isItalic()? Font.ITALIC: 0);  
            targetFont = targetFont.deriveFont(style);
         }
  
         float newFontSize = fontSize;

	 // When the panel is FontManaged, its limits clamp the size. For example, with a minimum of
	 // 10, a maximum of 14 and a chosen size of 16, the children get 14. A maximum of 0 or less
	 // sets no upper limit.
	 if(panel instanceof FontManaged)
         {
            FontManaged fontManaged = (FontManaged)panel;
	    stopHere = (fontManaged).managesChildFonts();
            minSize = fontManaged.getMinimumFontSize();
            maxSize = fontManaged.getMaximumFontSize();
            if ((int)fontSize < minSize) {
               newFontSize = minSize;
            }
            if (maxSize > 0 && (int)fontSize > maxSize) {
               newFontSize = maxSize;
            }
            // A new font is derived only when the size was clamped.
            if (newFontSize != fontSize) {
               targetFont = targetFont.deriveFont(newFontSize);
            }
         }

	 comp.setFont(targetFont);
      }
  }

  private class ApplyAction extends BasicAction
  {
      ApplyAction()
      {
	super(applyLabel, null, ImageManager.getLocalizedApplyIcon());  
 	  putValue(Action.MNEMONIC_KEY, applyMnemonic);
      }
    
      public void actionPerformed (ActionEvent evt)
      {
	  applyFontSettings(); 
      }
  }
}
