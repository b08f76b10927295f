/*
 * Adds a type label to the log player item creator contract.
 */
package com.peltalor.generalgui.dingostuff;

import com.peltalor.util.dingo.LogPlayerItemCreator;

public interface  ProMarkLogItemCreator extends LogPlayerItemCreator {
	String getType();
}
