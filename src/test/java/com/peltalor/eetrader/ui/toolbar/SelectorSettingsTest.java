package com.peltalor.eetrader.ui.toolbar;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * The settings window that the start menu opens holds the selector's own screen
 * (SelectorSettingsScreen, which SelectorTool gives) under the Selector branch.
 */
public class SelectorSettingsTest {

	@Test
	public void settingsWindowHoldsTheSelectorScreen() throws Exception {
		new ToolsClient(0);
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				for (Frame f : Frame.getFrames()) {
					if (f instanceof AppFrame) {
						AppFrame frame = (AppFrame) f;
						frame.new MenuActionListener().actionPerformed(new ActionEvent(frame, 0, "C_SETTINGS"));
					}
				}
			}
		});
		final JTree[] tree = new JTree[1];
		waitFor("the settings window", new Condition() {
			public boolean holds() {
				tree[0] = (JTree) find(new Match() {
					public boolean matches(Component c) {
						return c instanceof JTree && c.isShowing();
					}
				});
				return tree[0] != null;
			}
		});
		TreeModel model = tree[0].getModel();
		String selector = ToolBarModel.getInstance().getTool("Selector").getLocalizedName();
		Object branch = null;
		for (int i = 0; i < model.getChildCount(model.getRoot()); i++) {
			Object node = model.getChild(model.getRoot(), i);
			if (selector.equals(node.toString())) {
				branch = node;
			}
		}
		assertNotNull("a Selector branch in the settings tree", branch);
		assertEquals(1, model.getChildCount(branch));
		assertEquals("General", model.getChild(branch, 0).toString());
		final TreePath general = new TreePath(new Object[] { model.getRoot(), branch, model.getChild(branch, 0) });
		onEdt(new Runnable() {
			public void run() {
				tree[0].setSelectionPath(general);
			}
		});
		waitFor("the selector's screen", new Condition() {
			public boolean holds() {
				return find(new Match() {
					public boolean matches(Component c) {
						return c.getClass().getName().equals("com.peltalor.generalgui.ui.selector.SelectorSettingsScreen");
					}
				}) != null;
			}
		});
	}
}
