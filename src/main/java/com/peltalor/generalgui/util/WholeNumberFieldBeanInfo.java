/*
 * Describes WholeNumberField to JavaBeans introspection: it exposes one "value" property through
 * getValue and setValue, gives an icon only for kinds whose filename field is set, and returns the
 * superclass's BeanInfo as additional info so inherited features stay visible. Introspection
 * failures are logged and reported as null.
 */
package com.peltalor.generalgui.util;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import org.apache.log4j.Logger;

/**
 * BeanInfo for WholeNumberField
 */
public class WholeNumberFieldBeanInfo extends SimpleBeanInfo
{
    
    private static Logger logger = Logger.getLogger(WholeNumberFieldBeanInfo.class);

   
    /**
     * Shared by the property descriptor and the superclass lookup, so both describe the same bean
     * class.
     */
    Class beanClass = WholeNumberField.class;
    

    /**
     * Each filename stays null unless assigned, and a null filename makes getIcon return null for
     * that kind.
     */
    String iconColor16x16Filename;

    String iconColor32x32Filename;

    String iconMono16x16Filename;

    String iconMono32x32Filename;

    /**
     * Gets the PropertyDescriptors attribute of the WholeNumberField BeanInfo
     * object
     *
     * @return The PropertyDescriptors value
     */
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            // Throws IntrospectionException if WholeNumberField lacks a matching getValue or
            // setValue method.
            PropertyDescriptor _value = new PropertyDescriptor("value", beanClass,
                    "getValue","setValue");

			

            PropertyDescriptor[] pds =
            {
                _value
            };

            return pds;
        } 
        catch (IntrospectionException ex)
        {
            logger.error("error", ex);
        }
		// A null array tells the Introspector to find properties by reflection instead.
		return null;
    }

    /**
     * Gets the Icon attribute of the WholeNumberField BeanInfo object
     *
     * @param iconKind the kind of icon requested
     * @return The Icon value
     */
    public java.awt.Image getIcon(int iconKind)
    {
        // loadImage is SimpleBeanInfo's helper that loads the named resource as an Image.
        switch (iconKind)
        {
            case BeanInfo.ICON_COLOR_16x16:

                return iconColor16x16Filename != null ? loadImage(iconColor16x16Filename) : null;

            case BeanInfo.ICON_COLOR_32x32:

                return iconColor32x32Filename != null ? loadImage(iconColor32x32Filename) : null;

            case BeanInfo.ICON_MONO_16x16:

                return iconMono16x16Filename != null ? loadImage(iconMono16x16Filename) : null;

            case BeanInfo.ICON_MONO_32x32:

                return iconMono32x32Filename != null ? loadImage(iconMono32x32Filename) : null;

            // Any kind other than the four BeanInfo icon constants gets no icon.
            default: break;
        }
		return null;
    }

    /**
     * Gets the AdditionalBeanInfo attribute of the WholeNumberField BeanInfo
     * object
     *
     * @return The AdditionalBeanInfo value
     */
    public BeanInfo[] getAdditionalBeanInfo()
    {
        Class superclass = beanClass.getSuperclass();

        try
        {
            BeanInfo superBeanInfo = Introspector.getBeanInfo(superclass);

            return new BeanInfo[]
            {
                superBeanInfo
            };
        } 
        catch (IntrospectionException ex)
        {
            logger.error("error", ex);
        }
        
		// Returning null means no additional BeanInfo is supplied.
		return null;

    }
}
