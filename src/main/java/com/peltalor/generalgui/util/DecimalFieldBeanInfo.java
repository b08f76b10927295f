/*
 * Describes the DecimalField bean to the JavaBeans Introspector, exposing only the value property
 * through getValue and setValue, plus optional icons by kind.
 */
package com.peltalor.generalgui.util;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import org.apache.log4j.Logger;

/**
 * Programmatic BeanInfo for the DecimalField Bean.
 */
public class DecimalFieldBeanInfo extends SimpleBeanInfo {
    private static Logger logger = Logger.getLogger(DecimalFieldBeanInfo.class);
    Class beanClass = DecimalField.class;

    String iconColor16x16Filename;
    String iconColor32x32Filename;
    String iconMono16x16Filename;
    String iconMono32x32Filename;

    /**
     * If DecimalField lacks the named accessors, the IntrospectionException is logged and null is
     * returned, which makes the Introspector fall back to reflection for properties.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        PropertyDescriptor _value;

        try {
            _value = new PropertyDescriptor("value", beanClass, "getValue", "setValue");
            PropertyDescriptor[] pds = {_value};
            return (pds);
        } catch (IntrospectionException ex) {
            logger.error("error", ex);
            return null;
        }
    }

    /**
     * Returns an image only for the four standard icon kinds whose filename field is set; these
     * fields are not assigned in this class, so the result is null unless they are set from
     * elsewhere.
     */
    public Image getIcon(int iconKind) {
        switch (iconKind) {
            case BeanInfo.ICON_COLOR_16x16:
                return iconColor16x16Filename != null ? loadImage(iconColor16x16Filename) : null;
            case BeanInfo.ICON_COLOR_32x32:
                return iconColor32x32Filename != null ? loadImage(iconColor32x32Filename) : null;
            case BeanInfo.ICON_MONO_16x16:
                return iconMono16x16Filename != null ? loadImage(iconMono16x16Filename) : null;
            case BeanInfo.ICON_MONO_32x32:
                return iconMono32x32Filename != null ? loadImage(iconMono32x32Filename) : null;
        }
        return null;
    }
}
