/*
 * Installs PatLookAndFeel around each test and puts the earlier look and feel back afterwards, so
 * UIManager's global setting does not carry into other tests. One test checks that newly built
 * components get the Pat delegates. The other paints a button off screen and compares a pixel near
 * the top with one lower down.
 */
package com.peltalor.generalgui.plaf.pats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PatLookAndFeelTest {

	private LookAndFeel previous;

	@Before
	public void install() throws Exception {
		// Saved before the switch so restore can reinstate it.
		previous = UIManager.getLookAndFeel();
		UIManager.setLookAndFeel(new PatLookAndFeel());
	}

	@After
	public void restore() throws Exception {
		UIManager.setLookAndFeel(previous);
	}

	@Test
	public void componentsGetThePatsDelegates() {
		assertEquals(PatButtonUI.class, new JButton("x").getUI().getClass());
		assertEquals(PatMenuUI.class, new JMenu("x").getUI().getClass());
		assertEquals(PatPasswordFieldUI.class, new JPasswordField().getUI().getClass());
		assertEquals(PatInternalFrameUI.class, new JInternalFrame("x").getUI().getClass());
		assertEquals(PatTextFieldUI.class, new JTextField().getUI().getClass());
	}

	@Test
	public void buttonIsPaintedWithAShade() {
		BufferedImage image = paint(new JButton());
		// the shade runs from the base colour at the top to white at the bottom
		assertNotEquals(image.getRGB(30, 5), image.getRGB(30, 30));
		// & 0xff keeps the blue byte of the ARGB pixel; row 30 must be lighter in blue than row 5.
		assertTrue((image.getRGB(30, 30) & 0xff) > (image.getRGB(30, 5) & 0xff));
	}

	private BufferedImage paint(JComponent c) {
		// Without a size the button has nothing to paint. At 60 by 40, matching the image, the
		// sampled points (30,5) and (30,30) fall inside.
		c.setSize(60, 40);
		BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_ARGB);
		c.paint(image.getGraphics());
		return image;
	}
}
