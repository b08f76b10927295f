/*
 * Tree node for a put option, built by TPBaseOptionNode with the "SelectorPut" key and 1.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Commodity;

public class TPPutNode extends TPBaseOptionNode
{
	public TPPutNode(Commodity commodity, PatsTreeNode parent, SelectorTreeModel model) {
		super(commodity, parent, model, "SelectorPut", 1);
	}

}
