/*
 * An "About" window pane that lists product, version, build, JVM, session, server address, price
 * feed, user, trade type and location details, with a launch-page link, a link status panel and a
 * close button. The constructor runs buildGUI, which stacks the logo panel, the details panel and
 * the link and close panel, then sets the link-state icons on the address labels. A session
 * listener registered in the constructor reruns both icon updates on every session state change.
 * Those updates read the label arrays filled by createDetailsPanel, so the details panel must be
 * built first.
 */
package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.api.Apim;
import com.peltalor.api.PriceFeed;
import com.peltalor.api.Session;
import com.peltalor.api.SessionEvent;
import com.peltalor.api.SessionListener;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.comp.JNLPActivator;
import com.peltalor.generalgui.ui.comp.LinkStatusPanel;
import com.peltalor.generalgui.ui.comp.LogoPanel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.swingext.LocalImageIcon;
import com.peltalor.util.LocationProvider;
import com.peltalor.util.demo.DemoContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

public class AboutFrame extends HelpEnabledWindowPane {
	
	/**
	 * One label per price feed address, created in createDetailsPanel. In demo mode the array is
	 * sized but its entries stay null and nothing is added to the panel.
	 */
	JLabel[] priceAddressLabels;
    JLabel[] stasAddressLabels;
    private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private static final ResourceBundle comp_bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");
    private static ResourceBundle systemBundle =  ResourceBundle.getBundle("com.peltalor.generalgui.system");
    private static JNLPActivator jnlpActivator = new JNLPActivator();
    private static String COPYRIGHT_STRING = systemBundle.getString("com.peltalor.generalgui.system.copyright"); 
    private static String VERSION_STRING = systemBundle.getString( "com.peltalor.generalgui.system.version" ); 
    private static String BUILD_STRING = systemBundle.getString( "com.peltalor.generalgui.system.buildnumber" ); 
    private static String BUILD_JVM_STRING = systemBundle.getString( "com.peltalor.generalgui.system.buildJVM" );
    private static String RUNTIME_JVM_STRING = System.getProperty("java.version");
    /**
     * Indexed directly by a session or price feed state number. Slot 0 is never filled, so state 0
     * shows no icon, and a state outside 0..6 throws ArrayIndexOutOfBoundsException.
     */
    private static LocalImageIcon[] linkImages = new LocalImageIcon[7];
    
    private JPanel detailsPanel;
    
    static{
		 linkImages[1] = ImageManager.getLocalizedImageIcon(comp_bundle, "OpenedLinkImage");
		 linkImages[2] = ImageManager.getLocalizedImageIcon(comp_bundle, "ConnectingLinkImage");
		 linkImages[3] = ImageManager.getLocalizedImageIcon(comp_bundle, "ConnectedLinkImage");
		 linkImages[4] = ImageManager.getLocalizedImageIcon(comp_bundle, "ClosedLinkImage");
		 linkImages[5] = ImageManager.getLocalizedImageIcon(comp_bundle, "FailedLinkImage");
		 linkImages[6] = ImageManager.getLocalizedImageIcon(comp_bundle, "InvalidLinkImage");
	 }
    
    
    /**
     * buildGUI runs before the listener is registered, so both label arrays exist before any
     * stateChanged callback can update them.
     */
    public AboutFrame(){
		buildGUI();
		super.setWindowName(bundle.getString("AboutMenuItem"));
		super.setWindowVisible(true);
		super.setRestorable(false);
		super.setWindowResizable(false);
		LocalImageIcon frameIcon = Branding.getFrameIcon();
		super.setWindowIcon(frameIcon);
		SessionContext.getSessionContext().getSession().addSessionListener(new AppFrameSessionListener());
    }

    public boolean isQueryOnExitAllowed(){
		return false;
    }
    
    /**
     * Each row is added as a value label, with its localized caption passed as the layout
     * constraint. Rows appear in the order they are added.
     */
    private JPanel createDetailsPanel(){
        Session session = SessionContext.getSessionContext().getSession();
        JPanel detailsPanel = new JPanel(new LabelEditLayout());    

        detailsPanel.add(new JLabel(Branding.getProductName()), bundle.getString("Product"));
        detailsPanel.add(new JLabel(VERSION_STRING), bundle.getString("Version"));
        detailsPanel.add(new JLabel(BUILD_STRING), bundle.getString("Build"));
        detailsPanel.add(new JLabel(session.getSessionDescription()), bundle.getString("ApiSettingsName"));
        detailsPanel.add(new JLabel(BUILD_JVM_STRING), bundle.getString("BuildJVM") );
        detailsPanel.add(new JLabel(RUNTIME_JVM_STRING), bundle.getString("RuntimeJVM") );
        
        //Default STAS address label, if multiple entries get a new label
        String[] serverAddresses = session.getServerAddresses();
        // A null or empty address list becomes one empty entry, so the server row and its caption
        // still appear and stasAddressLabels is never empty.
        if (serverAddresses == null || serverAddresses.length == 0){
			serverAddresses = new String[]{""};
        }
        stasAddressLabels = new JLabel[serverAddresses.length];
        // The singular or plural caption is chosen by count. For example, one address uses
        // "ServerAddress" and three use "ServerAddresses".
        String hostLabel = serverAddresses.length==1?bundle.getString("ServerAddress"):bundle.getString("ServerAddresses");
		for (int i = 0; i < serverAddresses.length;i++){
			//Either blank or heading string
			String[] parts = serverAddresses[i].split("//");
		    stasAddressLabels[i]= new JLabel(parts[parts.length-1]);
		    stasAddressLabels[i].setHorizontalTextPosition(SwingConstants.LEFT);
	        detailsPanel.add(stasAddressLabels[i], hostLabel);
			// Only the first address row carries the caption. Later rows get an empty caption, so
			// they read as continuation lines under it.
			hostLabel ="";
		}
		
	       // Price feed address label, if multiple entries get a new label
        String[] priceAddresses = session.getPriceFeeds();
        if (priceAddresses == null || priceAddresses.length == 0){
			// Unlike the server default, the placeholder here is a single space.
			priceAddresses = new String[]{" "};
        }
        priceAddressLabels = new JLabel[priceAddresses.length];
    	// In demo mode no price rows are added at all, and updatePriceLabels skips demo mode so it
    	// never touches the null entries.
    	if (!DemoContext.INSTANCE.isDemo()){
	        String priceLabel = priceAddresses.length==1?bundle.getString("PriceAddress"):bundle.getString("PriceAddresses");
			for (int i = 0; i < priceAddresses.length; i++){
	            //Either blank or heading string
			    priceAddressLabels[i]= new JLabel(priceAddresses[i]);
			    priceAddressLabels[i].setHorizontalTextPosition(SwingConstants.LEFT);
		        detailsPanel.add(priceAddressLabels[i], priceLabel);
				priceLabel ="";
			}
    	}
        detailsPanel.add(new JLabel(session.getUserName()), bundle.getString("User"));
        if ( session.isGlobalTrading() ) {
        // The user ID row appears only when the session reports global trading.
        detailsPanel.add(new JLabel(session.getUserID()), bundle.getString("UserID"));

        }
        String apim = null;
        // Calling equals on the constant means a null APIM falls through to the manual label
        // instead of throwing.
        if( Apim.AUTOMATIC.equals( session.getAPIM() ) )
        {
            apim = bundle.getString( "TradeType.Automated" );
        } else {
            apim = bundle.getString( "TradeType.Manual" );        
        }
        detailsPanel.add(new JLabel(apim), bundle.getString("TradeType") + ":");
        String[] countryAndState = LocationProvider.getCountryAndState(session.getSenderLocationID());
        // The code expects at least two elements back: the first is shown as the trader location,
        // and the second gets its own row only when it is non-null and non-empty.
        detailsPanel.add(new JLabel(countryAndState[0]), bundle.getString("TraderLocation") + ":");
        if (countryAndState[1] != null && !"".equals(countryAndState[1])) {
            detailsPanel.add(new JLabel(countryAndState[1]), bundle.getString("CountryState") + ":");
        }
        return detailsPanel;
    }
	
    private JPanel createLogoPanel(){
         // first, a panel to own and center the logo panel
        JPanel centeringPanel = new JPanel();
        centeringPanel.setOpaque(false);
        LogoPanel logoPanel = new LogoPanel();
        JPanel alPanel = new JPanel();
        alPanel.add(logoPanel);
        JLabel copyrightLabel = new JLabel(COPYRIGHT_STRING);
        GroupLayout grpLayout = new GroupLayout(centeringPanel);
        centeringPanel.setLayout(grpLayout);
        GroupLayout.ParallelGroup pGrp1 = grpLayout.createParallelGroup(GroupLayout.Alignment.CENTER);

        pGrp1.addComponent(alPanel).addComponent(copyrightLabel);
        grpLayout.setHorizontalGroup(grpLayout.createSequentialGroup().addGroup(pGrp1));
        GroupLayout.SequentialGroup sGrp2 = grpLayout.createSequentialGroup();
        sGrp2.addGroup(grpLayout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(alPanel));
        sGrp2.addComponent(copyrightLabel);
        grpLayout.setVerticalGroup(sGrp2);
        return centeringPanel;
    }

	/**
	 * The details panel must be stored before updatePriceLabels and updateStasLabels run, because
	 * they iterate the label arrays it fills. packWindow comes last so the size reflects all
	 * content and icons.
	 */
	public void buildGUI(){
        JPanel containerPanel = new JPanel(new BorderLayout(5,5));
        containerPanel.add(createLogoPanel(), BorderLayout.NORTH);
        detailsPanel = createDetailsPanel();
        containerPanel.add(detailsPanel, BorderLayout.CENTER);
        containerPanel.add(createLEDandClosePanel(), BorderLayout.SOUTH);

      	setLayout(new BorderLayout());
        add(containerPanel);
        containerPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        // This sets the initial icons, since the listener only reacts to later state changes.
        updatePriceLabels();
        updateStasLabels();
        packWindow();
	}

    private JPanel createLEDandClosePanel(){
		JPanel result = new JPanel();
        result.setOpaque(false);
		JButton linkButton = new JButton(bundle.getString("LaunchPageLink"));
		ButtonUtils.prepareButton(linkButton);
		linkButton.setForeground(Color.BLUE);
		String codebase = jnlpActivator.getCodebase();
		// Without a codebase the link button is disabled. Otherwise its tooltip shows the target.
		if (codebase == null){
			linkButton.setEnabled(false);
		} else {
			linkButton.setToolTipText(codebase);
		}
		linkButton.addActionListener(new ActionListener(){
		    public void actionPerformed(ActionEvent e){
                // The codebase is checked again at click time before activation, so a null
                // codebase at that moment does nothing.
                if (jnlpActivator.getCodebase() != null){
                    jnlpActivator.activateBaseURL();
		        }
		    }
	   });
        LinkStatusPanel lsp = new LinkStatusPanel(SessionContext.getSessionContext().getSession());
        lsp.setOpaque(false);
		JButton closeButton = new JButton(bundle.getString("AboutBoxClose"));
		closeButton.setAlignmentX(0.5f);
		closeButton.setFocusPainted(false);
		closeButton.addActionListener(new ActionListener(){
		    public void actionPerformed(ActionEvent e){
                AboutFrame.this.close(true);
            }
		});
	    // All three components share column 0, and gridy is incremented between adds. The link
	    // button, the status panel and the close button are therefore stacked in that order.
	    result.setLayout(new GridBagLayout());
	    GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy=0;
		gbc.gridx=0; 
	    gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(2,2,2,2);
		result.add(linkButton, gbc);
		gbc.gridy++;
	    result.add(lsp, gbc);
	    gbc.gridy++;
		result.add(closeButton, gbc);
	    return result;
    }

    
    public void init() {
		//window is constructed using java init
    }

	/**
	 * Only state changes matter here; a forced logout is ignored.
	 */
	public class AppFrameSessionListener implements SessionListener{
		public void forcedLogout(String reason){}
		public void stateChanged(SessionEvent evt){
			updatePriceLabels();
			updateStasLabels();
		}
	}
	
	/**
	 * Only the label at the session's current server index gets the icon for the session state;
	 * every other label has its icon cleared. If the current index is outside the array, no label
	 * shows an icon.
	 */
	private void updateStasLabels(){
		Session session = SessionContext.getSessionContext().getSession();
		int state = session.getSessionState();
		for (int i = 0; i < stasAddressLabels.length;i++){
			Icon ic =null;
			if (i == session.getCurrentServerAddressIndex()){
				ic = linkImages[state];	
			}
			stasAddressLabels[i].setIcon(ic);
		}
	}
	
	public String getHelpId(){
		return "AboutWindow";
	}

	/**
	 * Same scheme as updateStasLabels, but driven by the price feed's link state and current
	 * address index. It returns early when there is no feed or in demo mode.
	 */
	private void updatePriceLabels(){
		PriceFeed pf = SessionContext.getSessionContext().getSession().getPriceFeed();
		if (pf == null || DemoContext.INSTANCE.isDemo()){
			return;
		}
		int state = pf.getLinkState();
		for (int i = 0; i < priceAddressLabels.length;i++){
			Icon ic =null;
			if (i == pf.getCurrentAddressIndex()){
				ic = linkImages[state];	
			}
			priceAddressLabels[i].setIcon(ic);
		}
	}
	
	/**
	 * Moves the window by dragging. A press records the grab offset inside the frame, and each
	 * drag places the window so that offset stays under the cursor.
	 */
	private class MotionListener extends MouseMotionAdapter implements MouseInputListener{
		int xOffset, yOffset;
		
		public void mouseClicked(MouseEvent e){}
		
		public void mousePressed(MouseEvent e){
			// The press point is converted to frame coordinates so the offset is measured from the
			// window's corner, whichever child received the event.
			e = SwingUtilities.convertMouseEvent((Component) e.getSource(), e, AboutFrame.this);
			xOffset = e.getX();
			yOffset = e.getY();
		}
		
		public void mouseReleased(MouseEvent e){}
		public void mouseEntered(MouseEvent e){}
		public void mouseExited(MouseEvent e){}
		
		/** Drags the window */
		public void mouseDragged(MouseEvent e){
			Point pt = e.getPoint();
			// For example, a press at (40,10) and a drag point of (100,50) give (60,40). That
			// point is then converted to screen coordinates and used as the new window location.
			pt.x = pt.x - xOffset;
			pt.y = pt.y - yOffset;
			SwingUtilities.convertPointToScreen(pt, (Component) e.getSource());
			setWindowLocation(pt);
		}

	}
    
}
