/*
 * Shows a StatefulMessage's long text in bold inside a red double border, with an Ok button that
 * acknowledges the message. The panel listens for the message's property changes; each one
 * refreshes the text, and a NOT_ACTIVE state starts a fade. The fade lowers the paint alpha every
 * 50 ms, then removes the panel from its parent. dispose detaches the listener.
 */
package com.peltalor.eetrader.ui.message;

import com.peltalor.util.Disposable;
import com.peltalor.util.StatefulMessage;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.Timer;

public class StatefulMessagePanel extends JPanel implements Disposable, PropertyChangeListener
{
    private StatefulMessage message;

    public StatefulMessagePanel( StatefulMessage m )
    {
        message = m;

        setLayout( new BorderLayout() );
        // The border is a 3-pixel red line, a 3-pixel gap, a 1-pixel red line and 3 pixels of
        // inner padding.
        setBorder( BorderFactory.createCompoundBorder( BorderFactory.createLineBorder( Color.RED, 3 ),
                   BorderFactory.createCompoundBorder( BorderFactory.createEmptyBorder( 3, 3, 3, 3 ),
                   BorderFactory.createCompoundBorder( BorderFactory.createLineBorder( Color.RED ), BorderFactory.createEmptyBorder( 3, 3, 3, 3 ) ) ) ) );

        text = new JTextArea();
        text.setFont( new Font( "Dialog", Font.BOLD, 16 ) );
        text.setOpaque( false );
        text.setEditable( false );
        JButton ok = new JButton( "Ok" );

        add( text, BorderLayout.CENTER );

        JPanel p = new JPanel();
        p.add( ok );

        ok.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The panel is not removed here. It only fades once the message reports NOT_ACTIVE
                // through a property change.
                message.acknowledge();
            } 
        }   );

        add( p, BorderLayout.SOUTH );

        message.addPropertyChangeListener( this );
        
        setOpaque( true );
        
        // The text area must exist before this call, since update writes to it. The timer field is
        // already initialised, so a message that is inactive from the start begins fading at once.
        update();
    }
    
    public void dispose()
    {
        message.removePropertyChangeListener( this );
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        update();
    }
    
    private void update()
    {
        text.setText( message.getLongText() );
        
        if (message.getState() == StatefulMessage.MessageState.NOT_ACTIVE)
        {
            fadeOut();
        }
    }

    private JTextArea text;
    
    public void paint(Graphics g) 
    { 
        Graphics2D g2 = (Graphics2D) g; 

        Composite old = g2.getComposite(); 
        AlphaComposite comp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER); 
        
        // The SRC_OVER alpha blends the whole panel, children included. It starts at 0.95, so the
        // panel is slightly translucent even before fading.
        g2.setComposite( comp.derive( opacity ) ); 
    
        super.paint(g); 
    
        // The old composite is restored so that later painting into the same graphics is not
        // dimmed.
        g2.setComposite(old); 
    } 

    private float opacity = 0.95f; 
    
    Timer timer = new Timer( 50, new ActionListener() 
    { 
        public void actionPerformed(ActionEvent e) 
        { 
            // Adjust opacity 
            opacity = opacity * 0.6f; 
            // The parent is repainted so that the area behind the translucent panel is redrawn as
            // well.
            getParent().repaint();
    
            if (opacity < 0.1f) 
            { 
                timer.stop(); 
                getParent().remove(StatefulMessagePanel.this); 
            } 
    
        }}); 
    
    public void fadeOut()
    {
        timer.start();
    } 
}
