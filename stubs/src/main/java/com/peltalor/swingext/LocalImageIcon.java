/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): an ImageIcon that remembers where it was loaded from. */
package com.peltalor.swingext;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

public class LocalImageIcon extends ImageIcon {

    private static final long serialVersionUID = 1L;

    private String location;

    /** An empty (transparent, 16 by 16) icon, standing in for an image that could not be loaded. */
    public LocalImageIcon() {
        this(new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB), null);
    }

    public LocalImageIcon(URL url) {
        super(url);
        location = url.toExternalForm();
        setDescription(location);
    }

    public LocalImageIcon(Image image, String location) {
        super(image);
        this.location = location;
        if (location != null) {
            setDescription(location);
        }
    }

    public LocalImageIcon(Image image) {
        this(image, null);
    }

    /**
     * @return where the image was loaded from, or null for an image made in memory
     */
    public String getLocation() {
        return location;
    }

    /**
     * @return a copy of this icon scaled to the given size
     */
    public LocalImageIcon getScaledInstance(int width, int height) {
        if (width <= 0 || height <= 0 || getImage() == null) {
            return this;
        }
        return new LocalImageIcon(getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH), location);
    }

    public String toString() {
        return location != null ? location : super.toString();
    }
}
