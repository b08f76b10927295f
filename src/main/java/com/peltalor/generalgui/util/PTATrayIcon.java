package com.peltalor.generalgui.util;

import java.awt.Image;
import java.awt.TrayIcon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A system tray icon that shows a Swing popup menu (an AWT tray icon only takes
 * an AWT menu). The menu is shown from a hidden, undecorated dialog at the
 * mouse position, which goes away when the menu closes.
 */
public class PTATrayIcon extends TrayIcon {

	private final JPopupMenu menu;
	private final JDialog invoker = new JDialog();

	public PTATrayIcon(Image image, JPopupMenu popupMenu) {
		super(image);
		this.menu = popupMenu;
		invoker.setUndecorated(true);
		invoker.setAlwaysOnTop(true);
		menu.addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				invoker.setVisible(false);
			}

			public void popupMenuCanceled(PopupMenuEvent e) {
				invoker.setVisible(false);
			}
		});
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				showMenu(e);
			}

			public void mouseReleased(MouseEvent e) {
				showMenu(e);
			}
		});
	}

	private void showMenu(MouseEvent e) {
		if (e.isPopupTrigger()) {
			invoker.setLocation(e.getX(), e.getY());
			invoker.setVisible(true);
			menu.show(invoker.getContentPane(), 0, 0);
			invoker.toFront();
		}
	}
}
