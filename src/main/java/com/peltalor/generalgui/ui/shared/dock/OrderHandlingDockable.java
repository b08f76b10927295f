/*
 * Declares what a dockable order view accepts: a shown order, and balance or total resubmissions
 * with the original specification.
 */
package com.peltalor.generalgui.ui.shared.dock;

import com.peltalor.api.Order;
import com.peltalor.api.OrderSpecification;

public interface OrderHandlingDockable {

  public void setOrder(Order order);

  public void resubmitBalance(Order order, OrderSpecification originalSpec);

  public void resubmitTotal(Order order, OrderSpecification originalSpec);

}
