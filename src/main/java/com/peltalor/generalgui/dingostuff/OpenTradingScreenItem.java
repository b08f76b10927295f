/*
 * Records that a trading screen was opened and reopens it on replay. The state lives in a
 * ScreenActivation: the live constructor builds it from a context and tool, while the sequence
 * constructor builds it empty and load parses a logged line into it. load also takes the timestamp
 * and header from the logged header. play calls activate and reports any exception as false. copy
 * builds a new item from the header's sequence and the original message, so it relies on a header
 * having been set by the sequence constructor or by load.
 */
package com.peltalor.generalgui.dingostuff;

import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.util.dingo.DingoLogHeader;
import com.peltalor.util.dingo.DingoPlayItem;
import com.peltalor.util.dingo.MessageLogger;

import java.io.IOException;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Item that indicates a screen must be opened.
 * 
 */
public class OpenTradingScreenItem extends ProMarkLogItem {

	private static final Logger logger = Logger.getLogger(OpenTradingScreenItem.class);
	private ScreenActivation activation;
	private Date timeStamp;
	private static final String TYPE = "OPENWIN";

	OpenTradingScreenItem(TradingContext context, TradingTool tool, ProMarkPlayer player) {
		super(null, player);
		this.player = player;
		this.activation = new ScreenActivation(context, tool);
		this.timeStamp = new Date();
	}

	OpenTradingScreenItem(long sequence, ProMarkPlayer player) {
		super(null, player);
		timeStamp = new Date();
		// Starting from an empty activation means load takes the parse path rather than
		// constructing a new one.
		this.activation = new ScreenActivation("");
		createHeader(sequence);
	}

	@Override
	public void load(String input, DingoLogHeader header) throws IOException {
		if (this.activation == null) {
			this.activation = new ScreenActivation(input);
		} else {
			this.activation.parse(input);
		}
		// The creation time set in the constructor is replaced by the logged time, so replayed
		// items carry their original timestamp.
		this.timeStamp = header.getTimeStamp();
		this.header = header;
	}

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public MessageLogger.LogMessageTag getLoggerTag() {
		return MessageLogger.LogMessageTag.USER;
	}

	public boolean play() {
		// Open the screen.
		try {
			this.activation.activate();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed activation is printed to standard error and reported as false rather than
			// thrown.
			return false;
		}

		return true;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.peltalor.util.dingo.DingoPlayItem#match(java.util.regex.Pattern)
	 */
	public boolean match(Pattern pattern) {
		return false;
	}

	@Override
	public Date getTimeStamp() {
		return this.timeStamp;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.peltalor.util.dingo.DingoPlayItem#getObject()
	 */
	public Object getObject() {
		return this.activation;
	}

	@Override
	public String getLogString() {
		// Guards against a null activation, which the constructors here don't leave but a subclass
		// or direct field change could.
		if (this.activation == null) {
			return "Not Specified";
		}
		return this.activation.getMessage();
	}

	@Override
	public String toString() {
		if (this.activation == null) {
			return "Not created yet";
		}
		return TYPE + ":" + activation.getToolName();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.peltalor.generalgui.dingostuff.ProMarkLogItem#reCreateMessage()
	 */
	@Override
	public void reCreateMessage() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.peltalor.util.dingo.DingoPlayItem#copy()
	 */
	public DingoPlayItem copy() {
		OpenTradingScreenItem tradingScreenItem = new OpenTradingScreenItem(this.header.getSequence(),
				this.player);
		try {
			// The header is copied so that the two items don't share one header object. If load
			// throws, the trace is printed and the copy is returned with only its empty
			// activation.
			tradingScreenItem.load(this.getOriginalMessage(), new DingoLogHeader(this.header));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tradingScreenItem;
	}

	public static ProMarkLogItemCreator createCreator(final ProMarkPlayer player) {
		return new ProMarkLogItemCreator() {

			@Override
			public String getType() {
				return TYPE;
			}

			@Override
			public DingoPlayItem createReceived(long sequence) {
				// The sequence goes to createHeader, which gives the new item its header before
				// load runs.
				return new OpenTradingScreenItem(sequence, player);
			}

			@Override
			public String toString() {
				return "Open Screen";
			}
		};
	}

}
