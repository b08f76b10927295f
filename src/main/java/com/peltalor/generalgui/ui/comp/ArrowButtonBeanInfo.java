/*
 * Describes ArrowButton to bean tools: five explicit properties, icons only where a filename field
 * is set, and the superclass's bean info merged in as additional info.
 */
package com.peltalor.generalgui.ui.comp;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import org.apache.log4j.Logger;

public class ArrowButtonBeanInfo extends SimpleBeanInfo {

    private static Logger logger = Logger.getLogger(ArrowButtonBeanInfo.class);

    Class beanClass = com.peltalor.generalgui.ui.comp.ArrowButton.class;
    String iconColor16x16Filename;
    String iconColor32x32Filename;
    String iconMono16x16Filename;
     String iconMono32x32Filename;
	
	public ArrowButtonBeanInfo() {
		super();
	}

	/**
	 * @see java.beans.BeanInfo#getPropertyDescriptors()
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
        // Descriptors are bound by method name, so renaming a listed getter or setter makes this
        // throw. mode gets a null setter, making it read-only, and direction is edited through
        // DirectionSupport. On failure it logs and returns null, which tells the Introspector to
        // fall back to reflection.
        try {
            PropertyDescriptor _colour = new PropertyDescriptor( "colour", beanClass, "getColour", "setColour" );
            PropertyDescriptor _direction = new PropertyDescriptor ( "direction", beanClass, "getDirection", "setDirection" );
            _direction.setPropertyEditorClass(com.peltalor.generalgui.ui.comp.DirectionSupport.class);
            PropertyDescriptor _gap = new PropertyDescriptor ( "gap", beanClass, "getGap", "setGap" );
            PropertyDescriptor _mode = new PropertyDescriptor ( "mode", beanClass, "getMode", null );
            PropertyDescriptor _selectedColour = new PropertyDescriptor ( "selectedColour", beanClass, "getSelectedColour", "setSelectedColour" );
            PropertyDescriptor[] pds = new PropertyDescriptor[] { _colour, _direction, _gap, _mode, _selectedColour };
            return pds;
        } 
        catch ( IntrospectionException ex ) {
            logger.error("error",ex);
            return null;
        }
    }

	
	/**
	 * Returns null for unknown kinds and for any kind whose filename field is null; otherwise
	 * loadImage looks the name up as a resource relative to this class.
	 */
	public java.awt.Image getIcon(int iconKind) {
		switch (iconKind) {
			case ICON_COLOR_16x16:
				return 	iconColor16x16Filename != null ? loadImage(iconColor16x16Filename) : null;
			case ICON_COLOR_32x32:
				return 	iconColor32x32Filename != null ? loadImage(iconColor32x32Filename) : null;
			case ICON_MONO_16x16 :
				return 	iconMono16x16Filename   != null ? loadImage(iconMono16x16Filename)  : null;
			case ICON_MONO_32x32:
				return  iconMono32x32Filename   != null ? loadImage(iconMono32x32Filename)  : null;
			default: return null;
		}
	}
    /**
     * Adds the introspected info of ArrowButton's superclass, JComponent, so inherited properties
     * stay visible alongside the five listed ones; returns null if introspection fails.
     */
    public BeanInfo[] getAdditionalBeanInfo() {
		Class superclass = beanClass.getSuperclass();
	
		try {
			BeanInfo superBeanInfo = Introspector.getBeanInfo( superclass );
		    return new BeanInfo[] { superBeanInfo };
		} 
		catch ( IntrospectionException ex ) {
			logger.error("error",ex);
		    return null;
		} 
	}
}
