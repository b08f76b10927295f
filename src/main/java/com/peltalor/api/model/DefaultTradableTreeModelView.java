/*
 * Maintains a tree view of tradables grouped under exchange nodes, with commodity and
 * tradable-type levels in between when a tradable has a commodity. loadFromSource rebuilds the
 * whole view from the source TradableTreeModel and applies the optional filter. addTradableImpl
 * and removeTradableImpl patch single entries and fire the matching tree events when asked to.
 * getInsertionIndex places new tradable nodes by type and then by natural order. findTradableImpl
 * locates a tradable's node through a shared path array.
 */
package com.peltalor.api.model;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.Tradable;
import com.peltalor.api.TradableType;
import com.peltalor.util.FastList;

import javax.swing.tree.DefaultMutableTreeNode;

public class DefaultTradableTreeModelView
  extends com.peltalor.api.model.AbstractTradableTreeModelView
{
  /**
   * Reused path buffer for findTradableImpl. It holds the exchange, then the commodity and the
   * tradable, or the tradable and null, and every lookup overwrites it.
   */
  private static final Object[] ARRAY = new Object[3];
  
  /**
   * Builds the view without a filter, so every tradable from the source is shown.
   */
  public DefaultTradableTreeModelView(TradableTreeModel treeModel, boolean blankLine)
  {
    this(treeModel, null, blankLine);
  }
  
  public DefaultTradableTreeModelView(TradableTreeModel treeModel, com.peltalor.api.model.TradableFilter tradableFilter, boolean blankLine)
  {
    super(treeModel, tradableFilter, blankLine);
  }
  
  /**
   * Walks down from the root and finds or creates one node per level: the exchange, then the
   * commodity and its type when present, then the tradable itself. Each call returns the node to
   * descend into, so the levels must be resolved in this order. Only the final tradable node is
   * passed true for the third argument.
   */
  protected void addTradableImpl(Tradable tradable, boolean eventRequired)
  {
    com.peltalor.api.model.AbstractTradableTree.TradableTreeModelNode treeNode = (com.peltalor.api.model.AbstractTradableTree.TradableTreeModelNode)getRoot();
    Exchange exchange = tradable.getExchange();
    treeNode = findOrAddNode(treeNode, exchange, false, exchange.getShortDisplayName(), eventRequired);
    TradableType tradableType;
    if (tradable.hasCommodity())
    {
      Commodity commodity = tradable.getCommodity();
      treeNode = findOrAddNode(treeNode, commodity, false, commodity.getShortDisplayName(), eventRequired);
      // A fresh TradableType pairs the tradable's type with its commodity to key the type level
      // under that commodity.
      tradableType = new TradableType(tradable.getType(), commodity);
      treeNode = findOrAddNode(treeNode, tradableType, false, tradableType.getName(), eventRequired);
    }
    findOrAddNode(treeNode, tradable, true, tradable.getShortDisplayName(), eventRequired);
  }
  
  protected void removeTradableImpl(Tradable tradable, com.peltalor.api.model.AbstractTradableTree.TradableTreeModelNode tradableNode, boolean eventRequired)
  {
    // Detach the node, then climb up removing parents that were left without children
    for (com.peltalor.api.model.AbstractTradableTree.TradableTreeModelNode currentNode = tradableNode;;)
    {
      com.peltalor.api.model.AbstractTradableTree.TradableTreeModelNode parentNode = (com.peltalor.api.model.AbstractTradableTree.TradableTreeModelNode)currentNode.getParent();
      if (parentNode == null) {
        break;
      }
      // The index and the node are captured before detaching. Once the node is removed it is no
      // longer a child, so its index can't be read for the event.
      int[] removedIndices = { parentNode.getIndex(currentNode) };
      Object[] removedNodes = { currentNode };
      currentNode.removeFromParent();
      if (eventRequired) {
        nodesWereRemoved(parentNode, removedIndices, removedNodes);
      }
      // A parent that still has children stays, and an emptied one becomes the next node to
      // detach. The climb ends at the root, whose parent is null, so the root itself is never
      // removed.
      if (parentNode.getChildCount() != 0) {
        break;
      }
      currentNode = parentNode;
    }
  }
  
  protected com.peltalor.api.model.AbstractTradableTree.TradableTreeModelNode findTradableImpl(Tradable tradable)
  {
    if (tradable.hasCommodity())
    {
      ARRAY[0] = tradable.getExchange();
      ARRAY[1] = tradable.getCommodity();
      ARRAY[2] = tradable;
    }
    else
    {
      // Without a commodity the path has two keys. The third slot is cleared so a key from an
      // earlier lookup isn't left in the path.
      ARRAY[0] = tradable.getExchange();
      ARRAY[1] = tradable;
      ARRAY[2] = null;
    }
    return findNodeWithPath(ARRAY);
  }
  
  protected int getInsertionIndex(com.peltalor.api.model.AbstractTradableTree.TradableTreeModelNode parentNode, com.peltalor.api.model.AbstractTradableTree.TradableTreeModelNode childNode)
  {
    Object userObject = childNode.getUserObject();
    // Only tradable children get custom ordering; exchange, commodity and type nodes fall back to
    // the superclass rule.
    if (!(userObject instanceof Tradable)) {
      return super.getInsertionIndex(parentNode, childNode);
    }
    int childCount = parentNode.getChildCount();
    int insertIndex = 0;
    // Order by tradable type first, then by the tradable's natural order
    for (Tradable newTradable = (Tradable)userObject; insertIndex < childCount; insertIndex++)
    {
      // Every sibling is cast to Tradable, so this relies on tradables not being mixed with other
      // node kinds under one parent.
      com.peltalor.api.model.AbstractTradableTree.TradableTreeModelNode siblingNode = (com.peltalor.api.model.AbstractTradableTree.TradableTreeModelNode)parentNode.getChildAt(insertIndex);
      Tradable siblingTradable = (Tradable)siblingNode.getUserObject();
      int typeOrder = newTradable.getType().ordinal() - siblingTradable.getType().ordinal();
      // Stops at the first sibling that should follow the new one. Example: siblings have type
      // ordinals 0, 0, 1 and the new tradable has ordinal 1. The first two give a difference of 1
      // and are passed. At index 2 the difference is 0, so the new tradable takes index 2 if it
      // compares lower than that sibling, and index 3 at the end otherwise.
      if ((typeOrder < 0) || ((typeOrder == 0) && (newTradable.compareTo(siblingTradable) < 0))) {
        break;
      }
    }
    // Equals childCount when no sibling sorts after the new tradable, which appends it.
    return insertIndex;
  }
  
  /**
   * Rebuilds the view from scratch. It clears the view, walks the source tree exchange by
   * exchange, and collects child nodes in lists that are attached with one setChildren call per
   * parent. Tradables are handed over through setLazyChildren, with this view passed along.
   */
  protected void loadFromSource()
  {
    clear();
    DefaultMutableTreeNode blankNode = getBlankLineNode();
    TradableTreeModel sourceModel = getModel();
    DefaultMutableTreeNode sourceRoot = (DefaultMutableTreeNode)sourceModel.getRoot();
    int exchangeTotal = sourceRoot.getChildCount();
    // Sized with one extra slot because the blank line node, when present, comes first, before all
    // exchanges.
    FastList exchangeNodes = new FastList(exchangeTotal + 1);
    if (blankNode != null) {
      exchangeNodes.add(blankNode);
    }
    for (int exchangeIdx = 0; exchangeIdx < exchangeTotal; exchangeIdx++)
    {
      TradableTreeModel.ExchangeTreeNode exchangeTreeNode = (TradableTreeModel.ExchangeTreeNode)sourceRoot.getChildAt(exchangeIdx);
      Exchange exchange = exchangeTreeNode.getExchange();
      com.peltalor.api.model.AbstractTradableTree.TradableTreeModelNode exchangeViewNode = null;
      if (exchange.usesCommodities())
      {
        int commodityTotal = exchangeTreeNode.getChildCount();
        FastList commodityNodes = new FastList(commodityTotal);
        for (int commodityIdx = 0; commodityIdx < commodityTotal; commodityIdx++)
        {
          TradableTreeModel.CommodityTreeNode commodityTreeNode = (TradableTreeModel.CommodityTreeNode)exchangeTreeNode.getChildAt(commodityIdx);
          Commodity commodity = commodityTreeNode.getCommodity();
          Object[] typeTreeNodes = commodityTreeNode.getChildrenAsArray();
          int typeTotal = typeTreeNodes.length;
          FastList typeNodes = new FastList(typeTotal);
          com.peltalor.api.model.AbstractTradableTree.TradableTreeModelNode commodityViewNode = null;
          for (int typeIdx = 0; typeIdx < typeTotal; typeIdx++)
          {
            com.peltalor.api.model.AbstractTradableTree.TradableTreeModelNode typeViewNode = null;
            TradableTreeModel.TradableTypeTreeNode typeTreeNode = (TradableTreeModel.TradableTypeTreeNode)typeTreeNodes[typeIdx];
            Object[] tradableTreeNodes = typeTreeNode.getChildrenAsArray();
            int tradableTotal = tradableTreeNodes.length;
            FastList acceptedTradables = new FastList(tradableTotal);
            for (int tradableIdx = 0; tradableIdx < tradableTotal; tradableIdx++)
            {
              TradableTreeModel.TradableTreeNode tradableTreeNode = (TradableTreeModel.TradableTreeNode)tradableTreeNodes[tradableIdx];
              Tradable tradable = tradableTreeNode.getTradable();
              if ((filter == null) || (filter.accepts(tradable)))
              {
                // Parent nodes are only created once a tradable below them passes the filter
                if (typeViewNode == null)
                {
                  // Parents are created from the top down. The exchange node appears on the first
                  // accepted tradable of that exchange, the commodity node on the first of that
                  // commodity, and the type node on the first of that type. Example: if the filter
                  // rejects every tradable of one commodity, that commodity node is never made and
                  // the exchange gets one child fewer.
                  if (commodityViewNode == null)
                  {
                    if (exchangeViewNode == null) {
                      exchangeViewNode = createNode(exchange
                        .getShortDisplayName(), exchange, false);
                    }
                    commodityViewNode = createNode(commodity
                      .getShortDisplayName(), commodity, false);
                    commodityNodes.add(commodityViewNode);
                  }
                  typeViewNode = createNode(typeTreeNode.name, typeTreeNode
                    .getUserObject(), false);
                  typeNodes.add(typeViewNode);
                }
                acceptedTradables.add(tradable);
              }
            }
            // A non-empty list means at least one tradable passed, so typeViewNode was created
            // above and is not null here.
            if (acceptedTradables.size() > 0) {
              typeViewNode.setLazyChildren(acceptedTradables, this);
            }
          }
          // The same holds one level up. typeNodes and commodityNodes gain entries only in the
          // branch that also creates their parent node.
          if (typeNodes.size() > 0) {
            commodityViewNode.setChildren(typeNodes);
          }
        }
        if (commodityNodes.size() > 0) {
          exchangeViewNode.setChildren(commodityNodes);
        }
      }
      else
      {
        // Exchanges without commodities hold their tradables directly, with no commodity or type
        // level.
        Object[] tradableTreeNodes = exchangeTreeNode.getChildrenAsArray();
        int tradableTotal = tradableTreeNodes.length;
        FastList acceptedTradables = new FastList(tradableTotal);
        for (int tradableIdx = 0; tradableIdx < tradableTotal; tradableIdx++)
        {
          TradableTreeModel.TradableTreeNode tradableTreeNode = (TradableTreeModel.TradableTreeNode)tradableTreeNodes[tradableIdx];
          Tradable tradable = tradableTreeNode.getTradable();
          if ((filter == null) || (filter.accepts(tradable)))
          {
            if (exchangeViewNode == null) {
              exchangeViewNode = createNode(exchange
                .getShortDisplayName(), exchange, false);
            }
            acceptedTradables.add(tradable);
          }
        }
        if (acceptedTradables.size() > 0) {
          exchangeViewNode.setLazyChildren(acceptedTradables, this);
        }
      }
      // An exchange with no accepted tradable gets no node and is left out of the view.
      if (exchangeViewNode != null) {
        exchangeNodes.add(exchangeViewNode);
      }
    }
    if (exchangeNodes.size() > 0) {
      ((com.peltalor.api.model.AbstractTradableTree.TradableTreeModelNode)getRoot()).setChildren(exchangeNodes);
    }
    // Fired whether or not anything was added, so listeners redraw the whole tree after the clear.
    nodeStructureChanged((com.peltalor.api.model.AbstractTradableTree.TradableTreeModelNode)getRoot());
  }
}
