/*
 * Turns a tradable chosen in the selector into a window from the trading tool and places that
 * window on the active desktop, creating and activating a desktop first when none is active.
 */
package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.api.Tradable;
import com.peltalor.api.model.TradableTreeModel;
import com.peltalor.generalgui.ui.comp.AbstractTradableSelector;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

public class ToolbarTradableSelector extends AbstractTradableSelector
{
  private TradingTool tradeTool;
  private DesktopController desktopController;

  public ToolbarTradableSelector(TradableTreeModel tradableModel, TradingTool tool, DesktopController controller)
  {
    super(tradableModel, false);
    this.tradeTool = tool;
    this.desktopController = controller;
  }

  public void tradableSelected(Tradable tradable)
  {
    // A null result means there is no window to show, so no desktop is touched or created.
    ManagedWindow mw = tradeTool.activate(tradable);

    if (mw != null)
    {
      Desktop activeDesk = desktopController.getActiveDesktop();

      // Creating the desktop on demand means the window always has a desktop to land on.
      if(activeDesk == null)
      {
        activeDesk = desktopController.createDesktop();
        desktopController.setActiveDesktop(activeDesk);
      }
      // Runs for both existing and newly created desktops before the window is added.
      activeDesk.setActive(true);
      activeDesk.addWindow(mw);
    }
  }
}
