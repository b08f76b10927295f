/*
 * Builds the selector window as a single-cell grid holding two tabs: the selector panel, and a
 * favourites panel that shares that panel's selectorTree. The constructor sets the window
 * properties from the general settings and the "Selector" toolbar tool, then registers the window
 * with SelectorTool. Both the window-closing event and close end in disposeWindow, which only
 * removes the window from its desktop. Saved preferences nest the favourites state under a
 * "favourites" child node, and getSelectedObject reads from whichever tab is showing.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.eetrader.ui.toolbar.Tool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.selector.favourites.FavouritesPanel;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.LocalImageIcon;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JTabbedPane;

public class TradableSelectorPanel extends HelpEnabledWindowPane {

	private static final long serialVersionUID = 5014654318140248864L;

	/**
	 * When IS_4K_DISPLAY is true the size is doubled: 500 by 1000 instead of 250 by 550.
	 */
	public static final Dimension WINDOW_SIZE = IS_4K_DISPLAY ?
												new Dimension( 500, 1000 ) :
												new Dimension( 250, 550 );

	private static final ResourceBundle bundle = ResourceBundle
			.getBundle( "com.peltalor.generalgui.ui.ui_resources" );
	private static final GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();

	private SelectorPanel tradableSelectorPanel;
	private FavouritesPanel favouritesPanel;
	private JTabbedPane tabbedPane = new JTabbedPane();

	public TradableSelectorPanel() {
		super();
		tradableSelectorPanel = new SelectorPanel();

		setLayout( new GridLayout( 1, 1 ) );

		tabbedPane.addTab( bundle.getString( "SelectorTabName" ), tradableSelectorPanel );
		// This has to follow the creation of tradableSelectorPanel, because the favourites panel
		// is given that panel's selectorTree.
		favouritesPanel = new FavouritesPanel( tradableSelectorPanel.selectorTree );
		tabbedPane.addTab( bundle.getString( "SelectorFavouritesTabName" ), favouritesPanel );
		add( tabbedPane );

		setVisible( true );

		super.setSingleton( true );
		super.setWindowAlwaysOnTop( generalSettings.isAlwaysOnTop( "selectorOnTop" ) );
		// A tool named "Selector" must be registered, since the result is dereferenced without a
		// null check. Its icon is optional.
		Tool tool = ToolBarModel.getInstance().getTool( "Selector" );
		OverLayedIcon toolIcon = tool.getIcon();
		if ( toolIcon != null ) {
			setWindowIcon( toolIcon.getIcon() );
		}
		setWindowName( tool.toString() );
		setWindowVisible( true );

		setWindowSize( WINDOW_SIZE );

		addWindowListener( new WindowAdapter() {
			public void windowClosing( WindowEvent e ) {
				close( true );
			}
		} );
		ensureVisible();
		setWindowAlwaysVisible( true );
		// The window registers itself only after it is fully configured.
		SelectorTool.setTradableSelectorPanelInstance( this );
	}

	protected void init() {
	}

	void setWindowIcon() {
		LocalImageIcon frameIcon = Branding.getFrameIcon();
		super.setWindowIcon( frameIcon );
	}

	/**
	 * The prompt flag is ignored, and the result is always true.
	 */
	public boolean close( boolean prompt ) {
		disposeWindow();
		return true;
	}

	public void closed() {
		super.closed();
	}

	public void disposeWindow() {
		// If there is no desktop, this does nothing.
		if ( getDesktop() != null ) {
			getDesktop().removeWindow( this );
		}
	}

	@Override
	public String getHelpId() {
		return "Selector";
	}

	protected void saveContent(Preferences node) throws BackingStoreException {
		super.saveContent(node);
		// The favourites state is written after the superclass content, and loadContent reads it
		// back from the same "favourites" child node.
		favouritesPanel.saveState(node.node("favourites"));
	}

	protected void loadContent(Preferences node) throws BackingStoreException {
		super.loadContent(node);
		favouritesPanel.loadState(node.node("favourites"));
	}

	@Override
	protected String getToolName() {
		return "Selector";
	}

	@Override
	public Object getSelectedObject( boolean floating ) {
		Object selObj = null;
		// Index 0 is the selector tab, which the constructor adds first. Any other index means the
		// favourites tab.
		if ( tabbedPane.getSelectedIndex() == 0 ) {
			selObj = tradableSelectorPanel.getSelectedObject();
		}
		else {
			selObj = favouritesPanel.getSelectedObject();
		}
		return selObj;
	}
}
