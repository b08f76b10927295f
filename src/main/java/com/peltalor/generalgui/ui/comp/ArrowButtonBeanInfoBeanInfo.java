/*
 * Describes ArrowButtonBeanInfo to bean introspection. getPropertyDescriptors reports two
 * read-only properties of that class. getIcon maps the four standard icon kinds to optional image
 * file names, which are loaded through the inherited loadImage.
 */
package com.peltalor.generalgui.ui.comp;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import org.apache.log4j.Logger;

/**
 * BeanInfo class for the ArrowButtonBeanInfo class.
 * 
 */
public class ArrowButtonBeanInfoBeanInfo extends SimpleBeanInfo {
  private static Logger logger =
      Logger.getLogger(ArrowButtonBeanInfoBeanInfo.class);

  Class beanClass = ArrowButtonBeanInfo.class;

  String iconColor16x16Filename;

  String iconColor32x32Filename;

  String iconMono16x16Filename;

  String iconMono32x32Filename;

  public ArrowButtonBeanInfoBeanInfo() {
  }

  public java.beans.PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // Passing null as the write method name makes each property read-only. The constructor
      // throws IntrospectionException if the named getter cannot be found on beanClass.
      PropertyDescriptor _additionalBeanInfo =
          new PropertyDescriptor("additionalBeanInfo", beanClass,
              "getAdditionalBeanInfo", null);
      PropertyDescriptor _propertyDescriptors =
          new PropertyDescriptor("propertyDescriptors", beanClass,
              "getPropertyDescriptors", null);
      PropertyDescriptor pds[] = {_additionalBeanInfo, _propertyDescriptors};
      return pds;
    } catch (IntrospectionException ex) {
      logger.error("error", ex);
      // On failure the error is logged and null is returned, which the Introspector treats as "no
      // explicit descriptors", so it falls back to reflection.
      return null;
    }
  }

  public java.awt.Image getIcon(int iconKind) {
    // Any kind other than the four BeanInfo constants yields null, as does a kind whose file name
    // field is null.
    switch (iconKind) {
      case BeanInfo.ICON_COLOR_16x16:
        return iconColor16x16Filename != null ? loadImage(iconColor16x16Filename)
            : null;
      case BeanInfo.ICON_COLOR_32x32:
        return iconColor32x32Filename != null ? loadImage(iconColor32x32Filename)
            : null;
      case BeanInfo.ICON_MONO_16x16:
        return iconMono16x16Filename != null ? loadImage(iconMono16x16Filename)
            : null;
      case BeanInfo.ICON_MONO_32x32:
        return iconMono32x32Filename != null ? loadImage(iconMono32x32Filename)
            : null;
    }
    return null;
  }
}
