package com.peltalor.login;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;

import java.awt.Component;

import javax.swing.JCheckBox;

import org.junit.Test;

/**
 * A predefined environment of the login configurations (a trading server over SSL and no
 * price feed servers) is chosen at the start: the Server tab shows SSL on and fixed.
 */
public class EnvironmentTest {

	@Test
	public void sslOfAnEnvironmentWithoutPriceFeeds() throws Exception {
		System.setProperty("loginConfigurations", "com.peltalor.login.secure_environment");
		startClient();
		final JCheckBox ssl = (JCheckBox) find(selectTab(waitForLoginTabs(), 1), new Match() {
			public boolean matches(Component c) {
				return c instanceof JCheckBox && UI.getString("AD_cert_tooltip").equals(((JCheckBox) c).getToolTipText());
			}
		});
		waitFor("SSL ticked and fixed by the environment", new Condition() {
			public boolean holds() {
				return ssl.isSelected() && !ssl.isEnabled();
			}
		});
	}
}
