package com.peltalor.generalgui.jwt;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import org.junit.Test;

/**
 * The date control's demo: a digit typed between the two digits of the day field is refused, as the
 * field holds two digits at most.
 */
public class JWTDateControlTest {

	/**
	 * Clicking the field puts the caret in it, so the typed 2 lands between its two digits; the
	 * text must then be as it was before the key.
	 */
	@Test
	public void theDayFieldHoldsTwoDigits() throws Exception {
		JWTDateControl.main(new String[0]);
		final JTextField day = (JTextField) find(waitForComponent(kind(JWTDateControl.class)), kind(JTextField.class));
		final String before = day.getText();
		clickWithPointer(day, new Rectangle(0, 0, day.getWidth(), day.getHeight()), InputEvent.BUTTON1_DOWN_MASK, 1);
		Robot robot = new Robot();
		robot.keyPress(KeyEvent.VK_2);
		robot.keyRelease(KeyEvent.VK_2);
		robot.waitForIdle();
		// The empty task lets the queued key event be handled before the text is read.
		onEdt(new Runnable() {
			public void run() {
			}
		});
		assertEquals(before, day.getText());
	}
}
