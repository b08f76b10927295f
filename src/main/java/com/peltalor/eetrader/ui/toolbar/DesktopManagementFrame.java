/*
 * Places the DesktopView obtained for a DesktopController in one shared, lazily created frame
 * titled Desktop Manager. getInstance builds the frame once from the global controller and returns
 * that same frame on every later call. The constructor sets the size, icon and close behaviour,
 * builds the view, and then adds the view to the content pane.
 */
package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.LocalImageIcon;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.DesktopView;
import com.peltalor.util.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JFrame;

public class DesktopManagementFrame extends JFrame {
    private DesktopView desktopView = null;
    GUIGeneralSettings guiGeneralSettings = GUISettings.getGeneralSettings();

    /**
     * Construct the frame *
     */
    private DesktopManagementFrame(DesktopController desktopController) {
        super.setSize(new Dimension(300, 300));
        super.setName("Desktop Manager");
        super.setTitle("Desktop Manager");

        // Closing only hides the frame, so the instance held by getInstance stays usable and can
        // be shown again.
        setDefaultCloseOperation(HIDE_ON_CLOSE);

        LocalImageIcon image = Branding.getFrameIcon();
        setIconImage(image.getImage());

        // Must run before buildGUI, which adds desktopView to the content pane and needs it
        // assigned here first.
        initialiseComponents(desktopController);

        buildGUI();

        GuiUtils.configureJFrameWorkarounds(this);
    }

    private DesktopManagementFrame() {
        this(DesktopController.getInstance());
    }

    protected void init() {
    }

    private static DesktopManagementFrame instance;

    /**
     * Synchronized so concurrent first calls cannot create two frames; instance is never reset, so
     * every later call returns the same frame.
     */
    public static synchronized DesktopManagementFrame getInstance() {
        if (instance == null) {
            instance = new DesktopManagementFrame();
        }
        return instance;
    }

    /**
     * Initialise all the components of the GUI *
     */
    private void initialiseComponents(DesktopController desktopController) {
        desktopView = DesktopView.getInstance(desktopController);
        desktopView.setOpaque(false);
        // Bold is applied only when the platform setting allows bold fonts; otherwise the view
        // keeps its own font.
        if(Utils.getAllowsBoldFonts()){
            Font desktopFont =desktopView.getFont().deriveFont(Font.BOLD);
            desktopView.setFont(desktopFont);
        }
    }

    /**
     * Place the components on the frame *
     */
    private void buildGUI() {
        getContentPane().setLayout(new BorderLayout());

        getContentPane().add(desktopView, BorderLayout.CENTER);
    }
}
