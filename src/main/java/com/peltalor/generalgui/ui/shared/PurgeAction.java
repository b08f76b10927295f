/*
 * Toolbar action that purges expired objects from the current session. It is enabled only while
 * the session is in global trading and has expired objects, and it re-checks that whenever the
 * session reports an ExpiryStatus change.
 */
package com.peltalor.generalgui.ui.shared;

import com.peltalor.api.Session;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageManager;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

public class PurgeAction extends BasicAction implements PropertyChangeListener {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");

    public PurgeAction() {
        super( null, null, ImageManager.getLocalizedImageIcon( bundle, "PurgeActionImage"), bundle.getString( "tt_purge"));
        setProxyEnabled( false);
        Session session = SessionContext.getSessionContext().getSession();
        setEnabled( session.isGlobalTrading() && session.hasExpiredObjects());
        // Without this listener, the enabled state would stay as it was computed at construction.
        session.addPropertyChangeListener( "ExpiryStatus", this);
    }
   
    public void actionPerformed( ActionEvent evt) {
        SessionContext.getSessionContext().getSession().removeExpiredObjects();
        // The action is disabled right after purging rather than waiting for the next ExpiryStatus
        // event.
        setEnabled( false);
    }
    
    public void propertyChange( PropertyChangeEvent evt) {
        Session session = SessionContext.getSessionContext().getSession();
        setEnabled( session.isGlobalTrading() && session.hasExpiredObjects());
    }


} // PurgeAction
