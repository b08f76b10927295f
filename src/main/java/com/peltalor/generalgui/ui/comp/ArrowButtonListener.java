package com.peltalor.generalgui.ui.comp;

/**
 * Listener to be added to an ArrowButton to facilitate control of the
 * ArrowButton.
 * 
 *  
 */
public interface ArrowButtonListener {

  /**
   * The user has requested that the command be performed quickly.
   */
  void onFast();

  /**
   * The user has requested that the command be performed slowly.
   */
  void onSlow();
}
