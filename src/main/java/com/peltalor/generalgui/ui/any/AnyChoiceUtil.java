package com.peltalor.generalgui.ui.any;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.OrderType;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.any.WithAnyChoiceWidgetI.Choice;
import com.peltalor.util.DisplayableObjectComboBoxModel;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * This is a utility class created to move all the code for the Any and
 * Empty choices out of the different models. This class has no taste. It just
 * gets the job done.
 *
 */
public class AnyChoiceUtil {

	//Creating an "Any" selection.
	public static DisplayableObjectComboBoxModel MODEL = new DisplayableObjectComboBoxModel(null,1);
	public static String ANY = MODEL.getWildcardValue();

	public static Exchange ANY_EXCHANGE;
	public static Commodity ANY_COMMODITY;
	public static Tradable ANY_TRADABLE;
	public static Exchange EMPTY_EXCHANGE;
	public static Commodity EMPTY_COMMODITY;
	public static Tradable EMPTY_TRADABLE;
	public static OrderType EMPTY_ORDER_TYPE;
	public static TraderAccount EMPTY_TRADER_ACCOUNT;

	//Must do this in a static initialization block because you must create a commodity and tradable
	//in order to create an Exchange.
	static {
		init();
	}

	public static void init() {
		// The list model actually has commodities in it but is a ListModel
		// because of the way they are added
		@SuppressWarnings("rawtypes")
		DefaultListModel anyCommodityModel =  new DefaultListModel();

		// The list model actually has tradables in it but is a ListModel
		// because of the way they are added
		@SuppressWarnings("rawtypes")
		DefaultListModel anyTradableModel = new DefaultListModel();

		ANY_EXCHANGE = new AnyExchange( ANY, anyCommodityModel );
		ANY_COMMODITY = new AnyCommodity( ANY_EXCHANGE, ANY, anyTradableModel );
		ANY_TRADABLE = new AnyTradable( ANY_EXCHANGE, ANY_COMMODITY, ANY );
		anyTradableModel.addElement( ANY_TRADABLE );
		anyCommodityModel.addElement( ANY_COMMODITY);

		// The list model actually has commodities in it but is a ListModel
		// because of the way they are added
		@SuppressWarnings("rawtypes")
		DefaultListModel emptyCommodityModel =  new DefaultListModel();

		// The list model actually has tradables in it but is a ListModel
		// because of the way they are added
		@SuppressWarnings("rawtypes")
		DefaultListModel emptyTradableModel = new DefaultListModel();

		EMPTY_EXCHANGE = new AnyExchange( "", emptyCommodityModel );
		EMPTY_COMMODITY = new AnyCommodity( EMPTY_EXCHANGE, "", emptyTradableModel );
		EMPTY_TRADABLE = new AnyTradable( EMPTY_EXCHANGE, EMPTY_COMMODITY, "" );
		emptyTradableModel.addElement( EMPTY_TRADABLE );
		emptyCommodityModel.addElement( EMPTY_COMMODITY);
		EMPTY_ORDER_TYPE = new AnyOrderType( EMPTY_EXCHANGE.getName() );
		EMPTY_TRADER_ACCOUNT = new AnyTraderAccount();
	}

	public static ListModel addAnyChoiceExchange(final ListModel existingModel, final Choice choice) {
		if (choice == Choice.EMPTY) {
			return AnyChoiceUtil.addToModel( existingModel, EMPTY_EXCHANGE );
		}

		return AnyChoiceUtil.addToModel( existingModel, ANY_EXCHANGE );
	}

	public static ListModel addAnyChoiceCommodity(ListModel existingModel, Choice choice) {
		if (choice == Choice.EMPTY) {
			return AnyChoiceUtil.addToModel( existingModel, EMPTY_COMMODITY );
		}

		return AnyChoiceUtil.addToModel( existingModel, ANY_COMMODITY );
	}

	public static ListModel addToModel(ListModel existingModel, Object addThis) {
		DefaultListModel dModel = addToModel( addThis );
		for (int i=0; i < existingModel.getSize(); i++) {
			dModel.addElement(existingModel.getElementAt(i));
		}
		return dModel;

	}

	public static DefaultListModel addToModel( Object addThis ) {
		DefaultListModel dModel = addToModel();
		dModel.addElement( addThis );
		return dModel;
	}


	public static DefaultListModel addToModel() {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		DefaultListModel dModel = new DefaultListModel();
		return dModel;
	}

	/**
	 * create a new model that contains "model1" plus additional elements in "model2"
	 */
	public static ListModel addToModel(ListModel model1, ListModel model2) {
		DefaultListModel newModel = addToModel();
		for (int i=0; i<model1.getSize(); i++) {
			newModel.addElement(model1.getElementAt(i));
		}
		for (int i=0; i<model2.getSize(); i++) {
			Object item = model2.getElementAt(i);
			if (!newModel.contains(item)) {
				newModel.addElement(item);
			}
		}
		return newModel;
	}

	public static ListModel addAnyChoiceCommodity(Choice choice) {
		if (choice == Choice.EMPTY) {
			return AnyChoiceUtil.addToModel(  EMPTY_COMMODITY );
		}

		return AnyChoiceUtil.addToModel(  ANY_COMMODITY );

	}

	public static ListModel addAnyChoiceTradable(Choice choice) {
		if (choice == Choice.EMPTY) {
			return AnyChoiceUtil.addToModel(  EMPTY_TRADABLE );
		}

		return AnyChoiceUtil.addToModel(  ANY_TRADABLE );

	}

	public static boolean isAnySelected(String selected) {
		return selected != null && selected.equals(ANY);
	}

}
