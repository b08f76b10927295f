package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUISettings;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 * Swing Panel to display contract lot sizes.
 */
public class LotsPanel extends JPanel implements ActionListener {

    /** Small keypad (extra buttons hidden). */
    public static final int SMALL_KEYPAD = 0;
    /** Large keypad (all buttons shown). */
    public static final int LARGE_KEYPAD = 1;
	
	/** PropertyChange #1 :  The property when a new quantity is selected by click.
	 * New property value = int value of lots
	 */
	public static final String LOTS_VALUE_PROPERTY = "lotsValue";      

    private static final ResourceBundle bundle =
        ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");

    /** Buttons in Large keypad mode */
    private static final int LARGE_BUTTON_COUNT = 15;
    /** Number of cols for keypad, including Large (3). */
    private static final int BUTTON_COLUMNS = 3;
	/** Client-property key for ActionEvent value. */
	private static final String VALUE_PROPERTY = "buttonValue";
	
    /**
     * Positions of the "extra" buttons, which are hidden in small keypad mode.
     */
    private static final int[] extraButtonsPos = { 2, 3, 5, 6, 7, 8};
	
	private AbstractButton[] buttons = new AbstractButton[LARGE_BUTTON_COUNT];	
	private LotsRightClickListener lotsRightClickListener = new LotsRightClickListener();

	private AbstractButton zeroButton;
    private int keyPadSize;
	
	private String buttonText;
    private JPanel lotsButtonsPanel; // Add/Remove buttons when changing
									 // keypad size - Small: 3x3, Large: 3x5

    /** Lots and keypad of defaults. */
    public LotsPanel()
    {
        this(GUISettings.getContractSettings().getDefaultLotsButtons(), false);
    }

    public LotsPanel( boolean bToggleButtons )
    {
        this(GUISettings.getContractSettings().getDefaultLotsButtons(), bToggleButtons);
    }
    
    public LotsPanel(String buttonValues, final boolean bToggleButtons) {
        addComponents(bToggleButtons);
        setButtons(buttonValues);
    }
	
    private int getButtonCount() {
        return LARGE_BUTTON_COUNT;   
	}

	public void setButtons(String buttonValues) 
	{       
        StringTokenizer st = new StringTokenizer(buttonValues, ":");
        if( st.countTokens() != getButtonCount() )
        {
           st = new StringTokenizer("1:2:3:4:5:6:7:8:9:10:20:50:100:200:500", ":" );
        }
  		buttonText = null;
        for (int i  = 0; i < LARGE_BUTTON_COUNT; i++) {
        	String value = st.nextToken();
        	try {
        		Integer intValue = Integer.decode(value);
        		buttons[i].setText(value);
        		buttons[i].putClientProperty(VALUE_PROPERTY, intValue);             
        	    if (buttons[i].isSelected()) {
        	        buttonText = value;
        	    }
        	} catch (NumberFormatException ex) {
        		setButtons("1:2:3:4:5:6:7:8:9:10:20:50:100:200:500");
        		break;
        	}
        }
	}
    
    
    /** Enable/disable all buttons. */
    public void setEnabled( boolean cond )
    {
        for( AbstractButton button:buttons )
        {
            button.setEnabled(cond);
        }
        
        if (zeroButton != null) {
            zeroButton.setEnabled(cond);
        }
    }
	
    /** Button pushed. */
    public void actionPerformed(ActionEvent evt) 
    {
        AbstractButton button = (AbstractButton)evt.getSource();
        Object value = button.getClientProperty(VALUE_PROPERTY);
		buttonText = button.getText();
		button.requestFocus();
        firePropertyChange(LOTS_VALUE_PROPERTY, null, value);
    }
    
    public void removePropertyChangeListener( PropertyChangeListener listener )
    {
        super.removePropertyChangeListener( listener );
    }
	
	public String getSelectedText() {
		return buttonText;
	}

    public void setKeyPadSize( int size )
    {
        if( size == keyPadSize )
        {
            return;
        }
        this.keyPadSize = size;
        addLotsButtons(lotsButtonsPanel);        
    }

    protected AbstractButton[] getButtons() {
        return buttons;
    }
	
    /** Lay out the keypad buttons, hiding the extra ones in small mode.
     * @param container Container to display buttons and add listeners.
     */
    private void addLotsButtons(Container container) 
    {
        container.removeAll();
        int nextExtra = 0;
        for( int i = 0; i < LARGE_BUTTON_COUNT; i++)
        {           
            //show all if large button
            if( ( keyPadSize == LARGE_KEYPAD ) || 
            ((nextExtra >= extraButtonsPos.length ) || i != extraButtonsPos[nextExtra]) )
            {
                AbstractButton button = buttons[i];
                container.add(button);
                button.removeMouseListener(lotsRightClickListener);
                button.addMouseListener(lotsRightClickListener);
            }
            else
            {
                nextExtra++;
            }
        }
    }

  /** Add all buttons to panel.
    *  @param bToggleButtons Whether to add actual toggle or just buttons.
    */
    private void addComponents( boolean bToggleButtons ) {
        setLayout(new BorderLayout());

        lotsButtonsPanel = new JPanel(new GridLayout(0, BUTTON_COLUMNS));
        Dimension d = null;
        for (int i = 0; i < LARGE_BUTTON_COUNT; i++) {
            buttons[i] = createButton("9999", bToggleButtons);
	        buttons[i].addActionListener(this);
            if( d == null )
            {
                d = buttons[i].getPreferredSize();
                //Force a square button
                int size = Math.max( d.width, d.height );
                d.width = size;
                d.height = size;
            }
            buttons[i].setPreferredSize(d);
        }
        addLotsButtons(lotsButtonsPanel);

        zeroButton = createButton(bundle.getString("LotsZero"), bToggleButtons);
        zeroButton.putClientProperty(VALUE_PROPERTY, null);
	    zeroButton.addActionListener(this);
        
        add(lotsButtonsPanel, BorderLayout.CENTER);
        add(zeroButton, BorderLayout.SOUTH);
    }

	private AbstractButton createButton(String name, boolean bToggleButtons ) 
    {
        AbstractButton b = null;
        if( !bToggleButtons )
        {
            b = new JButton( name );       
        }
        else
        {
            b = new JToggleButton( name );
        }
		b.setBorder( BorderFactory.createRaisedBevelBorder() );
        b.setMargin( new Insets( 0, 0, 0, 0 ));
        b.setFocusPainted(false);
		return b;
	}

    /*
     * ==============================================================================================
     * 
     * Buttons Listeners
     * 
     * ==============================================================================================
     */


    
    /** 
     * Listen for changes to LotsPanel and change the lots of Orderhandler
     * 
     */
    public static class OrderHandlerLotsPropertyListener implements PropertyChangeListener 
    {
        private OrderHandler orderHandler;
        
        /** 
         * Construct Listener with optional orderhandler to operate upon  
         * @param orderHandler
         */
        public OrderHandlerLotsPropertyListener(OrderHandler orderHandler) {
            this.orderHandler = orderHandler;
        }

        /** Handle button clicks, adding/subtracting to the current lots value. */         
        public void propertyChange(PropertyChangeEvent evt) {        
            if (evt.getPropertyName().equals(LOTS_VALUE_PROPERTY) && orderHandler != null) {

                Integer change = (Integer)evt.getNewValue();   
                int newValue = orderHandler.getLots()/orderHandler.getLotsMultiple().getMultiplier();
                if( newValue < 0 ) 
                {
                    newValue = 0;
                }
                //Add any button amounts, or reset lots for ZeroButton click
                newValue = (change == null) ? 0 : newValue + change.intValue();
                newValue = (newValue < 0) ? 0 : newValue;     
                orderHandler.setLots(newValue);
            }
        }
        
        /**
         * Set the OrderHandler
         * @param orderHandler
         */
        public void setOrderHandler(OrderHandler orderHandler) {
            this.orderHandler = orderHandler;
        }            
    }
        
    /**
     * Gets the position of the "extra" buttons.
     * There are six of them, shown only in the large keypad.
     * @return int [] containing indexes of the extra buttons.
     */
    public static int [] getExtraButtonsPos() {
        return (int [])extraButtonsPos.clone();
    }
    
    /**
     * On right click, fire the negated lots value of the button.
     *
     */
    private class LotsRightClickListener extends MouseAdapter {
        public void mousePressed(MouseEvent e) {
            if(e.getButton() == MouseEvent.BUTTON3){
                AbstractButton button = (AbstractButton)e.getSource();
                final Integer value = -1 * ((Integer)button.getClientProperty(VALUE_PROPERTY)).intValue();
                buttonText = button.getText();
                button.requestFocus();
                SwingUtilities.invokeLater(
                        new Runnable() { 
                            public void run() {    firePropertyChange(LOTS_VALUE_PROPERTY, null, value);} 
                        });                
            }
        }       
    }
		
}
