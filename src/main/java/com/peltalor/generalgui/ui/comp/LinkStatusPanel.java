/*
 * Shows a row of status lights: one label for the session itself and one per session link, each
 * showing the icon in linkImages whose index is the state number the Session reports. Both
 * constructors build the same single-row GroupLayout, register the panel as a session listener and
 * draw the lights once. After that, stateChanged redraws them on type-0 events. dispose removes
 * the listener.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Session;
import com.peltalor.api.SessionEvent;
import com.peltalor.api.SessionListener;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.LocalImageIcon;

import java.awt.Color;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel for LEDs
 */
public class LinkStatusPanel extends JPanel implements SessionListener {

	private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");
	
	/**
	 * Only labels created after this call use the new bundle; icons already loaded into linkImages
	 * are kept.
	 */
	public static void reloadBundle() {
		bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");
	}
	
	// images indexed by session/link state
	public static LocalImageIcon[] linkImages = new LocalImageIcon[7];
	static {
		// Slot 0 is never filled, so a state of 0 sets a null icon, which leaves that label with
		// text only.
		linkImages[1] = ImageManager.getLocalizedImageIcon(bundle, "OpenedLinkImage");
		linkImages[2] = ImageManager.getLocalizedImageIcon(bundle, "ConnectingLinkImage");
		linkImages[3] = ImageManager.getLocalizedImageIcon(bundle, "ConnectedLinkImage");
		linkImages[4] = ImageManager.getLocalizedImageIcon(bundle, "ClosedLinkImage");
		linkImages[5] = ImageManager.getLocalizedImageIcon(bundle, "FailedLinkImage");
		linkImages[6] = ImageManager.getLocalizedImageIcon(bundle, "InvalidLinkImage");
	}
	
	/**
	 * Index 0 is the session light, and index i+1 is link i, so the length is getLinkCount() + 1.
	 */
	private JLabel[] labels;
	private Session session;

	/**
	 * Create the panel
	 */
	public LinkStatusPanel(Session session) {
		
		this.session = session;
		GroupLayout grpLayout = new GroupLayout(this);
		setLayout(grpLayout);
		
		// For example, a session with 2 links gets 3 labels: one server label and two price-server
		// labels.
		int lightsCount = session.getLinkCount() + 1;
		labels = new JLabel[lightsCount];
		
		// Every light starts with the closed image until updateLights applies the real states
		// below.
		LocalImageIcon icon = linkImages[4];
		labels[0] = new JLabel(bundle.getString("ServerText"), icon, JLabel.LEFT);
		add(labels[0]);
		
		GroupLayout.SequentialGroup hGrp = grpLayout.createSequentialGroup();
		grpLayout.setHorizontalGroup(hGrp);
		hGrp.addComponent(labels[0]);

		GroupLayout.ParallelGroup pGrp = grpLayout.createParallelGroup(GroupLayout.Alignment.CENTER);
		grpLayout.setVerticalGroup(pGrp);
		// Vertically all labels sit in one centred parallel group, so they share a single row.
		pGrp.addComponent(labels[0], 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE);

		for(int i = 1; i < lightsCount; i++) {
			labels[i] = new JLabel(bundle.getString("PriceServerText"), icon, JLabel.LEFT);
			add(labels[i]);
			
			// Each label after the first is placed 10 pixels to the right of the previous one.
			hGrp.addGap(10);
			hGrp.addComponent(labels[i]);
			pGrp.addComponent(labels[i]);
		}
		
		// The listener is registered before the first refresh.
		session.addSessionListener(this);
		updateLights();
	}
	
	/**
	 * Create the panel
	 */
	public LinkStatusPanel(Session session, String host, String priceFeed) {
		
		this.session = session;
		GroupLayout grpLayout = new GroupLayout(this);
		setLayout(grpLayout);
		
		// This matches the other constructor, except that the caller supplies the label texts.
		int lightsCount = session.getLinkCount() + 1;
		labels = new JLabel[lightsCount];
		
		LocalImageIcon icon = linkImages[4];
		labels[0] = new JLabel(host, icon, JLabel.LEFT);
		add(labels[0]);
		
		GroupLayout.SequentialGroup hGrp = grpLayout.createSequentialGroup();
		grpLayout.setHorizontalGroup(hGrp);
		hGrp.addComponent(labels[0]);

		GroupLayout.ParallelGroup pGrp = grpLayout.createParallelGroup(GroupLayout.Alignment.CENTER);
		grpLayout.setVerticalGroup(pGrp);
		pGrp.addComponent(labels[0], 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE);

		for(int i = 1; i < lightsCount; i++) {
			labels[i] = new JLabel(priceFeed, icon, JLabel.LEFT);
			add(labels[i]);
			
			hGrp.addGap(10);
			hGrp.addComponent(labels[i]);
			pGrp.addComponent(labels[i]);
		}
		
		session.addSessionListener(this);
		updateLights();
	}
	
	public void setLabelForeground(Color c) {
		for(int t = 0; t < labels.length; t++) {
			labels[t].setForeground(c);
		}
	}
	
	/**
	 * Dispose the panel
	 */
	public void dispose() {
		session.removeSessionListener(this);
	}
	
	/**
	 * Update the lights on a session event of type 0.
	 */
	public void stateChanged(SessionEvent evt) {
		
		// Other event types leave the lights unchanged.
		if(evt.getType() == 0) {
			updateLights();
		}
	}
	
	/**
	 *	Empty implementation of session listener
	 */
	public void forcedLogout(String reason) {
	}

	/**
	 * Updates the LEDs status
	 */
	private void updateLights() {
		
		int count = session.getLinkCount();
		int state = session.getSessionState();
	
		LocalImageIcon icon = linkImages[state];
		// Icons are compared by reference, so setIcon runs only when the state's icon differs.
		if(labels [0].getIcon() != icon){
			labels [0].setIcon(icon);
		}
		
		for(int i=0; i < count; i++){
	
			// Link i's state picks the icon for label i+1, because label 0 is the session light.
			icon = linkImages[session.getLinkState(i)];
			if(labels[i+1].getIcon() != icon){
				labels[i+1].setIcon(icon);
			}
		}
	}
	
	/**
	 * return the labels
	 */
	public JLabel[] getLabels() {
		return labels;
	}
	
	
}
