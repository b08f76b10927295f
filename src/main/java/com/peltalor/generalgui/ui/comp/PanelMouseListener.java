/*
 * Attaches one mouse listener and one motion listener to a component and all of its descendants.
 * It keeps this true as the tree changes by registering itself as a container listener on every
 * container it visits. startListening and stopListening walk the tree recursively, and
 * componentAdded and componentRemoved run them on the affected child's subtree.
 */
package com.peltalor.generalgui.ui.comp;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class PanelMouseListener implements ContainerListener
{
    private MouseListener mouseListener;
    
    private MouseMotionListener mouseMotionListener;
    
    public PanelMouseListener(MouseListener ml, MouseMotionListener mml)
    {
        mouseListener = ml;
        mouseMotionListener = mml;
    }
    
    public void startListening(Component c)
    {
        // Calling startListening twice on the same component registers the listeners twice,
        // because AWT accepts duplicate listeners.
        c.addMouseListener(mouseListener);
        c.addMouseMotionListener(mouseMotionListener);
        
        if(c instanceof Container)
        {
            Container cont = (Container)c;
            cont.addContainerListener(this);
            
            for(Component component : cont.getComponents())
                startListening(component);
        }
    }
    
    public void stopListening(Component c)
    {
        c.removeMouseListener(mouseListener);
        c.removeMouseMotionListener(mouseMotionListener);
    
        if(c instanceof Container)
        {
            Container cont = (Container)c;
            cont.removeContainerListener(this);
            
            for(Component component : cont.getComponents())
                stopListening(component);
        }
    }
    
    public void componentAdded(ContainerEvent e)
    {
        // A newly added child gets the listeners on its whole subtree, so containers nested inside
        // it are also watched for later additions.
        startListening(e.getChild());
    }
    
    public void componentRemoved(ContainerEvent e)
    {
        // Removal strips the listeners from the whole removed subtree.
        stopListening(e.getChild());
    }
}
