package com.peltalor.generalgui.ui.trading;

import com.peltalor.generalgui.ui.comp.ArrowButtonListener;

class OnUp implements ArrowButtonListener {
	EESpinnerPanel panel;

	OnUp(EESpinnerPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onFast() {
		panel.tickUpFast();
		panel.spinnerField.requestFocus();
	}

	@Override
	public void onSlow() {
		panel.tickUp();
		panel.spinnerField.requestFocus();
	}
}
