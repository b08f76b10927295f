/*
 * Builds the tree node that groups a commodity's daily options by delivery month, with one child
 * per month that offers daily options. Children are created lazily on first request, and the node
 * then listens to the commodity's delivery-month list. Added or removed months update the children
 * at once. The tree model is told of the change later, on the Swing event thread. A negative
 * subType selects the child constructor without a subType.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Commodity;
import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.Option;
import com.peltalor.api.Tradable;

import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.TreeSet;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.TreeNode;

public class DailyOptionsNode extends BaseOptionsNode implements ListDataListener
{
	private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private String name = bundle.getString("SelectorDailyOptions");

	public DailyOptionsNode(PatsTreeNode parent, Commodity commodity, SelectorTreeModel model)
	{
		super(parent,model);
		this.commodity = commodity;
	}
	
	public DailyOptionsNode(PatsTreeNode parent, Commodity commodity, SelectorTreeModel model, int subType)
	{
		super(parent,model,subType);
		this.commodity = commodity;
	}
	
	protected void createChildren()
	{
		// Runs once per node; initialised is set even when the commodity has no month list, so a
		// null list is never retried.
		if (!initialised)
		{
			ListModel monthsList = getMonths();
			if (monthsList != null)
			{
				// Registering here lets later month additions and removals reach intervalAdded and
				// intervalRemoved.
				monthsList.addListDataListener(this);
				// The TreeSet orders months by their natural ordering before the children are
				// created; months that compare equal collapse into one child.
				TreeSet<DeliveryMonth> sortedMonthsList = new TreeSet<DeliveryMonth>();
				for (int i = 0; i < monthsList.getSize(); i++)
				{
					sortedMonthsList.add((DeliveryMonth)monthsList.getElementAt(i));
				}
				for (DeliveryMonth month : sortedMonthsList)
				{
				    if(hasOptionType(Option.OptionType.DAILY_OPTION,month))
				    {
				        OptionsCollectionNode collectionNode = subType < 0 ? new OptionsCollectionNode(this,commodity,month,model,Option.OptionType.DAILY_OPTION) : new OptionsCollectionNode(this,commodity,month,model,Option.OptionType.DAILY_OPTION,subType);

				        insertChildNode(collectionNode);
				    }
				}
			}
			initialised = true;
		}
	}
	
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o instanceof DailyOptionsNode)
		{
			DailyOptionsNode node = (DailyOptionsNode)o;
			// Two nodes are equal only when they share both commodity and subType; the display
			// name plays no part.
			return node.commodity.equals(commodity) && node.subType == subType;
		}
		return false;
	}
	
    public void load()
    {
        commodity.loadOptions();
    }
    
    public int getLoadState()
    {
        return commodity.getLoadStateOptions();
    }

	public TreeNode findTreeNodeForTradable(Tradable tradable)
	{
		TreeNode node = null;
		// Asks each month child in turn and stops at the first non-null match, so the earliest
		// month holding the tradable wins.
		for (int i=0; i<children.size(); i++)
		{
			OptionsCollectionNode optionsNode = (OptionsCollectionNode)children.get(i);
			node = optionsNode.findTreeNodeForTradable(tradable);
			if (node != null) break;
		}
		return node;
	}

    protected Option.OptionType getOptionType()
    {
        return Option.OptionType.DAILY_OPTION;
    }

	public String toString()
	{
		return name;
	} 
	
    protected ListModel getMonths()
    {
        return commodity.getDeliveryMonths();
    }

    public void intervalAdded(ListDataEvent listDataEvent)
    {
        final ArrayList<Integer> indices = new ArrayList<Integer>();
        
        // Index1 is inclusive, hence the +1 bound.
        for (int i = listDataEvent.getIndex0(); i < listDataEvent.getIndex1()+1; i++)
        {
            DeliveryMonth dm = (DeliveryMonth)getMonths().getElementAt(i);
            if(!hasOptionType(Option.OptionType.DAILY_OPTION,dm))  continue;
            // On an empty node the first qualifying month is added directly at index 0; the scan
            // below then meets that same month (comp 0) and stops.
            if (children.isEmpty())
            {
                insertChildNode(createMonthNode(dm),true);
                indices.add(0);
            }
            for (int j = 0; j < children.size(); j++)
            {
                DeliveryMonth nodeMonth = ((OptionsCollectionNode)children.get(j)).getMonth();
                // Months compare by year first, then by month number; a zero result means that
                // month already has a child, so nothing is added.
                int comp = nodeMonth.getDeliveryYear() - dm.getDeliveryYear();
                if (comp == 0) comp = nodeMonth.getDeliveryMonth() - dm.getDeliveryMonth();
                if (comp == 0) break;
                else if (comp > 0)
                {
                    insertChildNode(createMonthNode(dm),true);
                    indices.add(j,j);
                    break;
                }
                else if (j + 1 == children.size())
                {
                    insertChildNode(createMonthNode(dm),true);
                    indices.add(j + 1, j + 1);
                    break;
                }
            }
        }
        // The model is notified only when something was inserted, and later on the event thread.
        if (!indices.isEmpty())
        {
            SwingUtilities.invokeLater(new Runnable()
            	{
            		public void run()
            		{
                        model.nodesWereInserted(DailyOptionsNode.this, convertToArray(indices));	            			
            		}           		
            	}
            );
        }
    }

    public void intervalRemoved(ListDataEvent listDataEvent)
    {
        final ArrayList<Integer> indices = new ArrayList<Integer>();
        final ArrayList<Object> removedItems = new ArrayList<Object>();
        
        ListModel months = getMonths();

        // Each child is checked against the whole current month list, not just the event's range;
        // it is removed when its month is no longer present, or when the list is empty.
        for (int j = 0; j < children.size(); j++)
        {
            OptionsCollectionNode node = (OptionsCollectionNode)children.get(j);
            DeliveryMonth nodeMonth = node.getMonth();
            boolean remove = months.getSize() == 0;
            for (int i = 0; i < months.getSize(); i++)
            {
                remove = false;
                DeliveryMonth dm = (DeliveryMonth)months.getElementAt(i);
                int comp = nodeMonth.getDeliveryYear() - dm.getDeliveryYear();
                if (comp == 0) comp = nodeMonth.getDeliveryMonth() - dm.getDeliveryMonth();
                
                if (comp == 0)
                {
                    remove = false;
                    break;
                }
                remove = true;
            }
            
            if (remove)
            {
                // Adding the count already removed restores the original index: children A, B, C
                // with B and C gone record 1, then C (now at position 1) records 1+1=2.
                indices.add(j + removedItems.size());
                removedItems.add(node);
                children.remove(node);
                // Stepping back keeps the loop on the child that slid into the removed slot.
                j--;
            }
        }
        
        // Posted even when nothing was removed, in which case the model receives empty arrays.
        SwingUtilities.invokeLater(new Runnable()
        	{
        		public void run()
        		{
                    model.nodesWereRemoved(DailyOptionsNode.this, convertToArray(indices), removedItems.toArray(new Object[removedItems.size()]));
        		}
        	}
        );
    }

    public void contentsChanged(ListDataEvent listDataEvent)
    {
        
    }
    
    private OptionsCollectionNode createMonthNode(DeliveryMonth dm)
    {
        return subType < 0 ? new OptionsCollectionNode(this,commodity,dm,model,Option.OptionType.DAILY_OPTION) : new OptionsCollectionNode(this,commodity,dm,model,Option.OptionType.DAILY_OPTION,subType);
    }

    /**
     * Unboxes the recorded indices into the int array the tree model's notification methods take.
     */
    private int[] convertToArray(ArrayList<Integer> indices)
    {
        int[] intArray = new int[indices.size()];
        for (int i = 0; i < indices.size(); i++)
        {
            intArray[i] = indices.get(i);
        }
        return intArray;
    }

	public Comparable getComparable()
	{
		return name;
	}
}
