/*
 * Builds and maintains a selector-tree node that groups a commodity's overnight options into one
 * child node per delivery month. Children are built lazily on the first createChildren call. The
 * commodity's delivery months are sorted through a TreeSet, and only months for which
 * hasOptionType reports overnight options get an OptionsCollectionNode. The node then listens to
 * the month list. Added months get a node in year-then-month order, and removed months lose
 * theirs. Tree model notifications for these changes are posted later on the Swing event thread.
 * Lookups of a tradable's node are delegated to each month child in turn.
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

public class OvernightOptionsNode extends BaseOptionsNode implements ListDataListener {
    private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * Display name read from the resource bundle. Both toString and getComparable return it, so
     * every instance compares under the same key.
     */
    private String name = bundle.getString("SelectorOvernightOptions");

    public OvernightOptionsNode(PatsTreeNode parent, Commodity commodity, SelectorTreeModel model) {
        super(parent, model);
        this.commodity = commodity;
    }

    /**
     * createChildren and createMonthNode treat a negative subType as having no subtype and then
     * use the shorter OptionsCollectionNode constructor.
     */
    public OvernightOptionsNode(PatsTreeNode parent, Commodity commodity, SelectorTreeModel model, int optionSubType) {
        super(parent, model, optionSubType);
        this.commodity = commodity;
    }

    protected void createChildren(){
        // The initialised flag makes this run once. It is set even when getMonths returns null, so
        // a month list that appears later is not picked up by this method.
        if(!initialised){
            ListModel monthsList = getMonths();

            if(monthsList != null){
                // Registers this node so later additions to and removals from the month list reach
                // intervalAdded and intervalRemoved.
                monthsList.addListDataListener(this);

                //Iterate and create
                TreeSet<DeliveryMonth> sortedMonthsList = new TreeSet<>();
                // The TreeSet orders months by DeliveryMonth's natural ordering and drops entries
                // that compare equal, so children are inserted already sorted.
                for(int i = 0; i < monthsList.getSize(); i++){
                    sortedMonthsList.add((DeliveryMonth)monthsList.getElementAt(i));
                }
                
                OptionsCollectionNode collectionNode = null;
                for (DeliveryMonth month : sortedMonthsList) {
                    // Months without overnight options get no child, so a child's index need not
                    // match the month's index in the list.
                    if(hasOptionType(Option.OptionType.OVERNIGHT_OPTION, month))
                    {
                        if (subType < 0) {
                            collectionNode = new OptionsCollectionNode(this, commodity, month, model, Option.OptionType.OVERNIGHT_OPTION);
                        }
                        else {
                            collectionNode = new OptionsCollectionNode(this, commodity, month, model, Option.OptionType.OVERNIGHT_OPTION, subType);
                        }
                        insertChildNode(collectionNode);
                    }
                }
            }
            initialised = true;
        }
    }

    protected Option.OptionType getOptionType(){
        return Option.OptionType.OVERNIGHT_OPTION;
    }

    /**
     * Equality depends only on commodity and subType. Two nodes for the same commodity and subtype
     * are equal whatever their parent or children.
     */
    public boolean equals(Object o){
        if (this == o) return true;
        if (o instanceof OvernightOptionsNode) {
            OvernightOptionsNode node = (OvernightOptionsNode)o;
            return node.commodity.equals(commodity) && (node.subType == subType);
        }
        return false;
    }

    public void load(){
        commodity.loadOptions();
    }

    public int getLoadState(){
        return commodity.getLoadStateOptions();
    }


    /**
     * Asks each month child in order and returns the first non-null match. It returns null when no
     * child matches or there are no children.
     */
    public TreeNode findTreeNodeForTradable(Tradable tradable){
        TreeNode node = null;
        for(int i = 0; i < children.size(); i++){
            // The cast assumes every child is an OptionsCollectionNode, which holds for children
            // created by this class.
            OptionsCollectionNode optionsNode = (OptionsCollectionNode)children.get(i);
            node = optionsNode.findTreeNodeForTradable(tradable);
            if(node != null)
                break;
        }
        return node;
    }

    public String toString(){return name;}

    protected ListModel getMonths(){
        return commodity.getDeliveryMonths();
    }

   /*
    * ListDataListener implementation.
    */
    public void intervalAdded(ListDataEvent listDataEvent) {
        final ArrayList<Integer> indices = new ArrayList<>();

        DeliveryMonth dm;

        // getIndex1 is inclusive, hence the +1. A range of 3..5 visits three months.
        for (int i = listDataEvent.getIndex0(); i < listDataEvent.getIndex1() + 1; i++) {
            dm = (DeliveryMonth)getMonths().getElementAt(i);

            //Only months that have overnight options get a node.
            if(hasOptionType(Option.OptionType.OVERNIGHT_OPTION, dm))
            {
                //Go through the children collections looking for where to insert
                if (children.size() == 0) {
                    // With no children yet, the node becomes child 0. The loop below then meets
                    // that same month, gets comp 0 and breaks, so no duplicate is inserted.
                    insertChildNode( createMonthNode(dm), true );
                    indices.add(Integer.valueOf(0));
                }
                for (int j = 0; j < children.size(); j++) {
                    DeliveryMonth nodeMonth = (((OptionsCollectionNode)children.get(j)).getMonth());

                    // Compares the existing child against the new month by year difference, then
                    // by month difference when the years match. For example, a child in month 3
                    // against a new month 6 of the same year gives -3, so the loop moves on. A
                    // child in the following year gives a positive value, so the new node goes
                    // before it.
                    int comp = (nodeMonth.getDeliveryYear() - dm.getDeliveryYear());
                    if(comp == 0){
                        comp = (nodeMonth.getDeliveryMonth() - dm.getDeliveryMonth());

                    }
                    // The month already has a node, so nothing is inserted.
                    if(comp == 0)
                        break;
                    if(comp > 0){
                        insertChildNode( createMonthNode(dm), true );
                        // Records j, the position of the first later child, as the index reported
                        // to the tree model.
                        indices.add(Integer.valueOf(j));
                        break;
                    }
                    // The last child is still earlier than the new month, so the new node belongs
                    // at the end, index j + 1.
                    if (j + 1 == children.size()) {
                        insertChildNode( createMonthNode(dm), true );
                        indices.add(Integer.valueOf(j + 1));
                        break;
                    }
                }
            }
        }

        if (!indices.isEmpty()) {
            // The model notification is deferred to the event thread. The indices list is final so
            // the Runnable can read it.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    model.nodesWereInserted(OvernightOptionsNode.this,
                            convertToArray(indices));
                }
            });
        }
    }

    /**
     * Ignores the event's range and compares every child against the whole current month list. It
     * removes each child whose month no longer appears.
     */
    public void intervalRemoved(ListDataEvent listDataEvent) {
        final ArrayList<Integer> indices = new ArrayList<>();
        final ArrayList<Object> removedItems = new ArrayList<>();

        ListModel months = getMonths();

        DeliveryMonth nodeMonth = null;
        for (int j = 0; j < children.size(); j++) {
            OptionsCollectionNode node = (OptionsCollectionNode)children.get(j);

            nodeMonth = node.getMonth();
            // An empty month list removes every child. Otherwise the inner loop leaves remove true
            // only when no month has the same year and month.
            boolean remove = months.getSize() == 0;
            for(int i = 0; i < months.getSize(); i++){
                remove = false;
                DeliveryMonth dm = (DeliveryMonth)months.getElementAt(i);
                int comp = (nodeMonth.getDeliveryYear() - dm.getDeliveryYear());
                if(comp == 0){
                    comp = (nodeMonth.getDeliveryMonth() - dm.getDeliveryMonth());
                }
                if (comp != 0) {
                    remove = true;
                }
                else {
                    remove = false;
                    break;
                }
            }
            if (remove) {
                // Indices must refer to the original child positions. Each removal shifts later
                // children down and j is decremented, so adding the count already removed restores
                // the original index. For example, removing original children 0 and 2 gives 0,
                // then child 2, now at j=1, gets 1 + 1 = 2.
                indices.add(Integer.valueOf(j + removedItems.size()));
                removedItems.add(node);
                children.remove(node);
                j--;
            }
        }

        // Posted even when nothing was removed, in which case both arrays are empty.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                model.nodesWereRemoved(OvernightOptionsNode.this, convertToArray(indices),
                        removedItems.toArray(new Object[removedItems.size()]));
            }
        });
    }

    /**
     * Changes to existing months are ignored; only additions and removals alter the children.
     */
    public void contentsChanged(ListDataEvent listDataEvent) {}
   /******************************************************************************
    * Utility methods
    ******************************************************************************/

  private OptionsCollectionNode createMonthNode(DeliveryMonth dm) {
      if (subType < 0) {
          return new OptionsCollectionNode(this, commodity, dm, model, Option.OptionType.OVERNIGHT_OPTION);
      }
      return new OptionsCollectionNode(this, commodity, dm, model, Option.OptionType.OVERNIGHT_OPTION, subType);
  }

  /**
   * Unboxes the collected indices into the int[] form that the tree model's notification methods
   * take.
   */
  private int[] convertToArray(ArrayList<Integer> indices) {
      int[] intArray = new int[indices.size()];

     for (int i = 0; i < indices.size(); i++) {
       intArray[i] = indices.get(i).intValue();
     }

     return intArray;
   }

    public Comparable getComparable(){
      return name;
    }
    
}
