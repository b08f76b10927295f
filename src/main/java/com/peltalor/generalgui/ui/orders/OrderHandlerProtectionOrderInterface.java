/*
 * Declares the accessor pair an order handler implements to expose its protection specification;
 * replacing the specification may be refused with an OrderException.
 */
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.OrderException;
import com.peltalor.api.ProtectionSpecification;

public interface OrderHandlerProtectionOrderInterface {
	
	String COPYRIGHT = "Copyright (c) Example Vendor Ltd 2000-2005";

	public ProtectionSpecification getProtecionSpec();
	public void setProtecionSpec(ProtectionSpecification pSpec) throws OrderException;

}
