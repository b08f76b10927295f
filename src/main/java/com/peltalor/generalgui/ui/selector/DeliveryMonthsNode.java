package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Commodity;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.tree.TreeNode;

public class DeliveryMonthsNode extends BaseDeliveryMonthsNode implements PropertyChangeListener
{
	protected String name;
	
	/**
	 * Last known load state of the commodity's options, refreshed on property changes.
	 */
	int state = 0; 
	
	public DeliveryMonthsNode(PatsTreeNode parent, Commodity commodity, String name, SelectorTreeModel model)
	{
		super(parent,model,commodity);
		this.name = name; 
		commodity.addPropertyChangeListener(this);
		state = getLoadState();
	}
	
	/**
	 * Ensure the node is initialised (creating children if this has not yet been done).
	 */
	protected void init()
	{
		if (!initialised)
		{
			createChildren();
			initialised = true;
		}			
	}
	
	/**
	 * Checks if loading of the collection has been started.
	 * 
	 * @return true if the load state is not 0. 
	 */
	protected boolean isUploaded()
	{
		init();
		return getLoadState() != 0; 
	}
	
	public TreeNode getChildAt(int index)
	{
		if(!isUploaded())
		{
			load();
			return null;
		}
		return index >= children.size() ? null : (TreeNode)children.elementAt(index); 
	}
	
	public int getChildCount()
	{
		if(!isUploaded())
		{
			load();
			return 0;
		}
		return children.size();
	}	
	
	public int getIndex(TreeNode node) 
	{
		if(!initialised)
		{
			load();
			return -1;
		}
		
		for (int i=0; i<getChildCount(); i++)
		{
			if (children.get(i) == node) return i;
		}
		return -1;
	}
	
	public String toString()
	{
		init();
		return name;
	}
	
    public Comparable getComparable()
	{
		return name;
	}
    
	public void propertyChange(PropertyChangeEvent propertyChangeEvent)
	{
		state = getLoadState();
	}  

    public void load()
    {
        commodity.loadOptions();
    }
    
    public int getLoadState()
    {
        return commodity.getLoadStateOptions();
    }
}
