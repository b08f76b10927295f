package com.peltalor.generalgui.ui.comp;

import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingToolUtil;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.desktop.WindowPane;
import com.peltalor.swingext.guigrid.GUIGrid;
import com.peltalor.util.help.HelpManager;
import com.peltalor.util.help.HelpProvider;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public abstract class HelpEnabledWindowPane extends WindowPane implements HelpProvider
{
    public HelpEnabledWindowPane ()
    {
        //add this to help manager
        final HelpManager helpManager = SessionContext.getSessionContext ().getHelpManager();
        // getHelpId runs before subclass fields are set, so an override should not depend on them.
        if (helpManager != null)
        {
        	helpManager.enableHelpForComponent (this, getHelpId ());
        }
    }

    /**
     * Returns the help ID for this widget.  Subclasses should override
     * to provide the ID 
     */
    public String getHelpId ()
    {
        return "Default";
    }

    /**
     * Clone the pane, returns ManagedWindow.
     * @return ManagedWindow A new instance of this pane with current information.
     */
    public ManagedWindow copyWindow ()
    {
		ManagedWindow window = null;
		final String toolName = getToolName ();
		// Panes without a tool name return null, as does a tool whose activation gives no window.
		if (!NO_TOOL_NAME.equalsIgnoreCase (toolName))
		{
			window = ToolBarModel.getInstance ().getTool (toolName).activate ();
			// State goes through a temporary preferences node under the user root and is removed
			// afterwards. If the backing store fails, the node may stay, but the geometry and icon
			// below are still copied.
			final Preferences tempStateNode = Preferences.userRoot ().node ("tempState");
			try
			{
				saveState (tempStateNode);
				if (window != null)
				{
					window.loadState (tempStateNode);
				}
				tempStateNode.removeNode ();
			}
			catch (final BackingStoreException bse)
			{//do not care about the exception here.
			}
			if (window != null)
			{
				window.setIconified (isIconified ());
				window.setWindowVisible (isWindowVisible ());
				window.setWindowBounds (getWindowBounds ());
				// A name already loaded from the copied state is kept.
				if (window.getWindowName () == null)
				{
					window.setWindowName (this.name);
				}
				window.setWindowIcon (getWindowIcon ());
			}
		}
		return window;
    }

	public void loadState (final Preferences node)
    {
    	super.loadState (node);
		
		// Current and last font are the same setting, so a FontComparablePanel is refreshed only
		// if its font already matches it; a panel with any other font keeps it, and so does
		// everything beneath it.
		if (TradingToolUtil.isFontChangeableWindow(this))	
		{
			//get current default font setting, update all subs to this setting.
	        updateFontForAllWithComparison (GUISettings.getGeneralSettings ().getFontFromSettings(),
	        		GUISettings.getGeneralSettings ().getFontFromSettings());
		}
    }
	
	/**
	 * Update font for all the components under this window.
	 * @param font New font.
	 */
	public void updateFontForAll(final Font font)
	{
		setFontForAllSubComp (this, font);
	}
	
	/**
	 * Update font for all the components under this window, but ONLY if there is a comparison setting.
	 * @param currentFont New font.
	 * @param lastFont Last set font. Used to do comparison. 
	 */
	public void updateFontForAllWithComparison(final Font currentFont, final Font lastFont)
	{
		setFontForAllSubCompWithComparison (this, currentFont, lastFont);
	}
	
	/**
	 * Set all the components under the component comp to have font font.
	 * @param comp Root Component
	 * @param font New font.
	 */
	public void setFontForAllSubComp (final Component comp, final Font font)
	{
		// Unlike the comparison variant, this sets every component, including
		// FontUnchangeableComponent ones.
		if (comp != null)
		{
		    comp.setFont (font);
		    
		    if (comp instanceof Container)
		    {
		    	final Container cont = (Container) comp;
		    	final Component[] subArray = cont.getComponents ();
		    	
		    	if (subArray != null)
		    	{
		    		for (int i = 0; i < subArray.length; i++)
		    		{
		    			setFontForAllSubComp (subArray [i], font);
		    		}
		    	}
		    }
		}
	}
	
	/**
	 * Set all the components under the component comp to have font font, 
	 * but ONLY if there is a comparison setting.
	 * @param comp Root Component
	 * @param currentFont New font.
	 * @param lastFont Last set font. Used to do comparison. 
	 */
	public void setFontForAllSubCompWithComparison (final Component comp, final Font currentFont, final Font lastFont)
	{
		if (comp != null)
		{
			// Returning before the child loop leaves this component's whole subtree untouched, not
			// just the component itself.
			if (comp instanceof FontUnchangeableComponent)
			{
				//not to change this
				return;
			}
			else if (comp instanceof FontComparablePanel)
			{
				final Font panelFont = comp.getFont ();
				if (isSameFonts(panelFont, lastFont))
				{
					//change
					comp.setFont(currentFont);
					
					// setFont alone does not reach a GUIGrid's own font sizes, so both are set to
					// the new font's point size.
					if (comp instanceof GUIGrid)
					{
						final GUIGrid grid = ((GUIGrid)comp);
						grid.setFontSizes(currentFont.getSize(), currentFont.getSize());
						grid.setFontNameAndStyle(currentFont);							
					}
				}
				else
				{
					//not to change this
					return;
				}
			}
			else
			{
				comp.setFont (currentFont);
			}
			
		    if (comp instanceof Container)
		    {
		    	final Container cont = (Container) comp;
		    	final Component[] subArray = cont.getComponents ();
		    	
		    	if (subArray != null)
		    	{
		    		for (int i = 0; i < subArray.length; i++)
		    		{
		    			setFontForAllSubCompWithComparison (subArray [i], currentFont, lastFont);
		    		}
		    	}
		    }
		}
	}
	
	/**
	 * False when either font is null, so a panel with no font is never changed. Names compare
	 * case-insensitively, while size and style must match exactly.
	 */
	private boolean isSameFonts(final Font f1, final Font f2)
	{
		return (f1 != null && f2 != null
			&& f1.getSize() == f2.getSize()
			&& f1.getStyle() == f2.getStyle()
			&& f1.getName().equalsIgnoreCase(f2.getName())
			);
	}
    
    
    /**
     * Called when this component is closed.
     */
    public void closed ()
    {
        //disable help
	    final HelpManager helpManager = SessionContext.getSessionContext ().getHelpManager();
	    if (helpManager != null)
	    {
    		helpManager.disableHelpForComponent (this);
	    }

        //call super
        super.closed ();
    }

}
