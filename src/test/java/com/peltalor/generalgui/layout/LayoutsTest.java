package com.peltalor.generalgui.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

public class LayoutsTest {

	private JPanel panel(LayoutManager layout, int width, int height, int count) {
		JPanel p = new JPanel(layout);
		for (int i = 0; i < count; i++) {
			JLabel l = new JLabel("c" + i);
			l.setPreferredSize(new Dimension(40 + 10 * i, 20));
			p.add(l);
		}
		p.setSize(width, height);
		p.doLayout();
		return p;
	}

	@Test
	public void flowAlignLaysARowAndAlignsIt() {
		JPanel p = panel(new FlowAlignLayout(FlowAlignLayout.LEFT, FlowAlignLayout.TOP, 5, 3), 300, 50, 3);
		assertEquals(5, p.getComponent(0).getX());
		assertEquals(50, p.getComponent(1).getX());
		assertEquals(105, p.getComponent(2).getX());
		assertEquals(3, p.getComponent(2).getY());
		assertEquals(new Dimension(170, 26), p.getPreferredSize());

		p = panel(new FlowAlignLayout(FlowAlignLayout.RIGHT, FlowAlignLayout.BOTTOM, 5, 3), 300, 50, 3);
		Component last = p.getComponent(2);
		assertEquals(300 - 5, last.getX() + last.getWidth());
		assertEquals(50 - 3, last.getY() + last.getHeight());
	}

	@Test
	public void verticalFlowStacksAndStartsANewColumnWhenFull() {
		JPanel p = panel(new VerticalFlowLayout(2, 2, 2, 2, VerticalFlowLayout.LEFT, VerticalFlowLayout.TOP), 200, 60, 3);
		Component a = p.getComponent(0), b = p.getComponent(1), c = p.getComponent(2);
		assertEquals(a.getX(), b.getX());
		assertTrue(b.getY() >= a.getY() + a.getHeight());
		// the third no longer fits under the second
		assertTrue(c.getX() > b.getX());
		assertEquals(a.getY(), c.getY());
	}

	@Test
	public void labelLayoutPutsEachControlBesideItsLabel() {
		JPanel p = panel(new LabelLayout(4, 2, 2, 2, LabelLayout.LEFT, LabelLayout.TOP), 300, 200, 4);
		Component label0 = p.getComponent(0), field0 = p.getComponent(1);
		Component label1 = p.getComponent(2), field1 = p.getComponent(3);
		assertEquals(label0.getY(), field0.getY());
		assertEquals(label1.getY(), field1.getY());
		assertTrue(label1.getY() > label0.getY());
		// controls line up in one column right of the widest label
		assertEquals(field0.getX(), field1.getX());
		assertTrue(field0.getX() >= label1.getX() + 60);
	}
}
