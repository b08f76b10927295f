package com.peltalor.generalgui.ui.trading;

import com.peltalor.generalgui.ui.comp.ArrowButtonListener;

class OnDown implements ArrowButtonListener {
	EESpinnerPanel panel;

	OnDown(EESpinnerPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onFast() {
		panel.tickDownFast();
		panel.spinnerField.requestFocus();
	}

	@Override
	public void onSlow() {
		panel.tickDown();
		panel.spinnerField.requestFocus();
	}
}
