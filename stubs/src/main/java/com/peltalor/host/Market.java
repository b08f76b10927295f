/*
 * Stand-in trading host (the maker's server is not part of this source): the market model.
 * Reference data read from the host's data file, the prices it moves, the users' orders and fills.
 * Every method runs under this object's lock; the lines for the clients go out through the Sink.
 */
package com.peltalor.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.log4j.Logger;

class Market {
	/** Where the market's lines go: the connections of one user, or every logged-in connection. */
	interface Sink {
		void toUser(String user, String line);

		void broadcast(String line);
	}

	private static final Logger LOG = Logger.getLogger(TradingHost.class);

	static final String BUY = "BUY";
	static final String SELL = "SELL";
	static final String MARKET = "MARKET";
	static final String LIMIT = "LIMIT";
	static final String STOP = "STOP";
	static final String QUEUED = "QUEUED";
	static final String WORKING = "WORKING";
	static final String PART_FILLED = "PART_FILLED";
	static final String FILLED = "FILLED";
	static final String CANCELLED = "CANCELLED";
	static final String REJECTED = "REJECTED";

	/** How far (in ticks) the mid price may wander from where it started, and the widest spread the walk makes. */
	private static final long MAX_DRIFT = 20;
	private static final long MAX_SPREAD = 4;

	static class User {
		String name;
		String password;
		List<String> accounts = new ArrayList<String>();
	}

	static class Commodity {
		String exchange;
		String name;
		String description;
		BigDecimal tickSize;
		String tickValue;
		String currency;
		int decimals;
	}

	/** A contract and its market; all prices are counted in ticks of its commodity. */
	static class Contract {
		Commodity commodity;
		String name;
		String expiry;
		long bid, offer, last, high, low, open, close;
		int bidVolume, offerVolume, lastVolume;
		long totalVolume;
		long startMid2; // bid + offer at the start: the walk stays near it
	}

	static class Order {
		String id, clientRef, user, account, exchange, commodity, contractName, side, type;
		Contract contract;
		int lots, filled;
		Long price; // ticks; null for a MARKET order
		String rawLots, rawPrice; // the client's text while it is not (yet) valid
		String state, text;
		List<String> fills = new ArrayList<String>();

		boolean isResting() {
			return WORKING.equals(state) || PART_FILLED.equals(state);
		}
	}

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> accountOwners = new HashMap<String, String>();
	private final List<String> exchanges = new ArrayList<String>();
	private final Map<String, Commodity> commodities = new LinkedHashMap<String, Commodity>();
	private final Map<String, Contract> contracts = new LinkedHashMap<String, Contract>();
	private final List<Contract> contractList = new ArrayList<Contract>();
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private final Random random = new Random();
	private long lastOrderId;
	private long lastFillId;
	private Sink sink;

	/** Reads the data file; a wrong line stops it with the line number. */
	Market(Reader data) throws IOException {
		BufferedReader in = new BufferedReader(data);
		String line;
		int number = 0;
		while ((line = in.readLine()) != null) {
			number++;
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			try {
				readEntry(line.split("\\s+"));
			} catch (RuntimeException e) {
				throw new IOException("Host data line " + number + ": " + e.getMessage());
			}
		}
		if (users.isEmpty() || contracts.isEmpty()) {
			throw new IOException("Host data holds no users or no contracts");
		}
	}

	void setSink(Sink sink) {
		this.sink = sink;
	}

	private void readEntry(String[] f) {
		String kind = f[0];
		if ("user".equals(kind)) {
			need(f, 4, "user <name> <password> <account> [<account>...]");
			User u = new User();
			u.name = f[1];
			u.password = f[2];
			for (int i = 3; i < f.length; i++) {
				if (accountOwners.containsKey(f[i])) {
					throw new IllegalArgumentException("account " + f[i] + " already belongs to " + accountOwners.get(f[i]));
				}
				accountOwners.put(f[i], u.name);
				u.accounts.add(f[i]);
			}
			users.put(u.name, u);
		} else if ("exchange".equals(kind)) {
			need(f, 2, "exchange <name>");
			exchanges.add(f[1]);
		} else if ("commodity".equals(kind)) {
			need(f, 8, "commodity <exchange> <name> <tickSize> <tickValue> <currency> <decimals> <description>");
			if (!exchanges.contains(f[1])) {
				throw new IllegalArgumentException("unknown exchange " + f[1]);
			}
			Commodity c = new Commodity();
			c.exchange = f[1];
			c.name = f[2];
			c.tickSize = new BigDecimal(f[3]);
			c.tickValue = new BigDecimal(f[4]).toPlainString();
			c.currency = f[5];
			c.decimals = Integer.parseInt(f[6]);
			StringBuilder description = new StringBuilder(f[7]);
			for (int i = 8; i < f.length; i++) {
				description.append(' ').append(f[i]);
			}
			c.description = description.toString();
			if (c.tickSize.signum() <= 0 || c.tickSize.stripTrailingZeros().scale() > c.decimals) {
				throw new IllegalArgumentException("tick size " + f[3] + " does not fit " + c.decimals + " decimals");
			}
			commodities.put(c.exchange + '\t' + c.name, c);
		} else if ("contract".equals(kind)) {
			need(f, 13, "contract <exchange> <commodity> <contract> <expiry yyyyMMdd> <bid> <bidVolume> <offer> "
					+ "<offerVolume> <last> <lastVolume> <totalVolume> <close>");
			Commodity com = commodities.get(f[1] + '\t' + f[2]);
			if (com == null) {
				throw new IllegalArgumentException("unknown commodity " + f[1] + " " + f[2]);
			}
			if (!f[4].matches("\\d{8}")) {
				throw new IllegalArgumentException("expiry must be yyyyMMdd: " + f[4]);
			}
			Contract c = new Contract();
			c.commodity = com;
			c.name = f[3];
			c.expiry = f[4];
			c.bid = ticks(com, f[5]);
			c.bidVolume = Integer.parseInt(f[6]);
			c.offer = ticks(com, f[7]);
			c.offerVolume = Integer.parseInt(f[8]);
			c.last = ticks(com, f[9]);
			c.lastVolume = Integer.parseInt(f[10]);
			c.totalVolume = Long.parseLong(f[11]);
			c.close = ticks(com, f[12]);
			c.open = c.last;
			c.high = Math.max(c.last, c.open);
			c.low = Math.min(c.last, c.open);
			c.startMid2 = c.bid + c.offer;
			if (c.bid <= 0 || c.bid >= c.offer) {
				throw new IllegalArgumentException("bid must be above 0 and below the offer");
			}
			contracts.put(key(com.exchange, com.name, c.name), c);
			contractList.add(c);
		} else {
			throw new IllegalArgumentException("unknown entry " + kind);
		}
	}

	private static void need(String[] f, int count, String form) {
		if (f.length < count) {
			throw new IllegalArgumentException("expected " + form);
		}
	}

	private static String key(String exchange, String commodity, String contract) {
		return exchange + '\t' + commodity + '\t' + contract;
	}

	/** The price in ticks of the commodity; refuses a price off the tick grid. */
	private static long ticks(Commodity com, String price) {
		BigDecimal p;
		try {
			p = new BigDecimal(price);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid price " + price);
		}
		BigDecimal t = p.divide(com.tickSize, 0, RoundingMode.HALF_UP);
		if (t.multiply(com.tickSize).subtract(p).abs().compareTo(com.tickSize.movePointLeft(6)) > 0) {
			throw new IllegalArgumentException("Price " + price + " is not a multiple of the tick size "
					+ com.tickSize.toPlainString());
		}
		return t.longValue();
	}

	private static String price(Contract c, long ticks) {
		return BigDecimal.valueOf(ticks).multiply(c.commodity.tickSize)
				.setScale(c.commodity.decimals, RoundingMode.HALF_UP).toPlainString();
	}

	private static String line(Object... fields) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				b.append('\t');
			}
			b.append(fields[i] == null ? "" : fields[i]);
		}
		return b.toString();
	}

	static String field(String[] f, int i) {
		return i < f.length ? f[i] : "";
	}

	// ---- login and what a client gets after it

	/** Checks a login and changes the password when a new one is given; null when it passes, else why not. */
	synchronized String login(String user, String password, String newPassword) {
		User u = users.get(user);
		if (u == null) {
			return "Unknown user " + user;
		}
		if (!u.password.equals(password)) {
			return "Invalid password for user " + user;
		}
		if (newPassword != null && newPassword.length() > 0) {
			if (newPassword.equals(password)) {
				return "The new password must differ from the old one";
			}
			u.password = newPassword;
			LOG.info("password changed for " + user);
		}
		return null;
	}

	synchronized List<String> referenceData(String user) {
		List<String> lines = new ArrayList<String>();
		for (String account : users.get(user).accounts) {
			lines.add(line("ACCOUNT", account));
		}
		for (String exchange : exchanges) {
			lines.add(line("EXCHANGE", exchange));
		}
		for (Commodity c : commodities.values()) {
			lines.add(line("COMMODITY", c.exchange, c.name, c.description, c.tickSize.toPlainString(), c.tickValue,
					c.currency, c.decimals));
		}
		for (Contract c : contractList) {
			lines.add(line("CONTRACT", c.commodity.exchange, c.commodity.name, c.name, c.expiry));
		}
		lines.add("REFDATA_END");
		return lines;
	}

	synchronized List<String> prices() {
		List<String> lines = new ArrayList<String>();
		for (Contract c : contractList) {
			lines.add(priceLine(c));
		}
		return lines;
	}

	/** The user's orders from earlier sessions: each one's ORDER_STATE, then its FILLs. */
	synchronized List<String> ordersOf(String user) {
		List<String> lines = new ArrayList<String>();
		for (Order o : orders.values()) {
			if (o.user.equals(user)) {
				lines.add(stateLine(o));
				lines.addAll(o.fills);
			}
		}
		return lines;
	}

	private String priceLine(Contract c) {
		return line("PRICE", c.commodity.exchange, c.commodity.name, c.name, price(c, c.bid), c.bidVolume,
				price(c, c.offer), c.offerVolume, price(c, c.last), c.lastVolume, c.totalVolume, price(c, c.high),
				price(c, c.low), price(c, c.open), price(c, c.close));
	}

	private String stateLine(Order o) {
		String lots = o.rawLots != null ? o.rawLots : String.valueOf(o.lots);
		String price = o.price != null && o.contract != null ? price(o.contract, o.price) : o.rawPrice;
		return line("ORDER_STATE", o.id, o.clientRef, o.account, o.exchange, o.commodity, o.contractName, o.side, lots,
				o.filled, o.type, price, o.state, o.text);
	}

	private void setState(Order o, String state, String text) {
		o.state = state;
		o.text = text;
		sink.toUser(o.user, stateLine(o));
	}

	private void warn(String user, String text) {
		LOG.info("warning to " + user + ": " + text);
		sink.toUser(user, line("MESSAGE", "WARNING", text));
	}

	private static String describe(Order o) {
		return o.user + " " + o.account + " " + o.side + " " + (o.rawLots != null ? o.rawLots : String.valueOf(o.lots))
				+ " " + o.exchange + " " + o.commodity + " " + o.contractName + " " + o.type
				+ (o.price != null ? " " + price(o.contract, o.price) : "");
	}

	// ---- orders

	/** ORDER clientRef account exchange commodity contract side lots type price */
	synchronized void placeOrder(String user, String[] f) {
		Order o = new Order();
		o.id = String.valueOf(++lastOrderId);
		o.user = user;
		o.clientRef = field(f, 1);
		o.account = field(f, 2);
		o.exchange = field(f, 3);
		o.commodity = field(f, 4);
		o.contractName = field(f, 5);
		o.side = field(f, 6);
		o.rawLots = field(f, 7);
		o.type = field(f, 8);
		o.rawPrice = field(f, 9);
		orders.put(o.id, o);
		String error = check(o);
		if (error != null) {
			LOG.info("order " + o.id + " " + describe(o) + " rejected: " + error);
			setState(o, REJECTED, error);
			return;
		}
		LOG.info("order " + o.id + " " + describe(o));
		setState(o, QUEUED, "Accepted");
		Long at = fillPrice(o);
		if (at != null) {
			fill(o, at.longValue());
			match(o.contract);
			sink.broadcast(priceLine(o.contract));
		} else {
			setState(o, WORKING, "Working");
		}
	}

	/** RFQ account exchange commodity contract BUY|SELL|TWO_SIDED volume: every logged-in user sees it. */
	synchronized void rfq(String user, String[] f) {
		Contract c = contracts.get(key(field(f, 2), field(f, 3), field(f, 4)));
		if (!users.get(user).accounts.contains(field(f, 1))) {
			warn(user, "Unknown account " + field(f, 1));
		} else if (c == null) {
			warn(user, "Unknown contract " + field(f, 2) + " " + field(f, 3) + " " + field(f, 4));
		} else {
			LOG.info("rfq " + user + " " + field(f, 5) + " " + field(f, 6) + " " + field(f, 2) + " " + field(f, 3) + " "
					+ field(f, 4));
			String rfq = line("RFQ", field(f, 2), field(f, 3), field(f, 4), field(f, 5), field(f, 6),
					String.valueOf(System.currentTimeMillis()));
			for (String name : users.keySet()) {
				sink.toUser(name, rfq);
			}
		}
	}

	/** Null when the order can go to the market, else the reason to reject it. */
	private String check(Order o) {
		if (!users.get(o.user).accounts.contains(o.account)) {
			return "Unknown account " + o.account;
		}
		o.contract = contracts.get(key(o.exchange, o.commodity, o.contractName));
		if (o.contract == null) {
			return "Unknown contract " + o.exchange + " " + o.commodity + " " + o.contractName;
		}
		if (!BUY.equals(o.side) && !SELL.equals(o.side)) {
			return "Side must be BUY or SELL, not " + o.side;
		}
		try {
			o.lots = parseLots(o.rawLots);
		} catch (IllegalArgumentException e) {
			return e.getMessage();
		}
		o.rawLots = null;
		if (o.lots <= 0) {
			return "Lots must be more than 0";
		}
		if (MARKET.equals(o.type)) {
			o.rawPrice = "";
			return null;
		}
		if (!LIMIT.equals(o.type) && !STOP.equals(o.type)) {
			return "Order type must be MARKET, LIMIT or STOP, not " + o.type;
		}
		if (o.rawPrice.length() == 0) {
			return "A " + o.type + " order needs a price";
		}
		try {
			o.price = Long.valueOf(ticks(o.contract.commodity, o.rawPrice));
		} catch (IllegalArgumentException e) {
			return e.getMessage();
		}
		if (o.price.longValue() <= 0) {
			o.price = null;
			return "Price must be more than 0";
		}
		o.rawPrice = null;
		return null;
	}

	private static int parseLots(String lots) {
		try {
			return Integer.parseInt(lots);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid lots " + lots);
		}
	}

	/** The price at which the order fills now (the opposite side's), or null when the market does not reach it. */
	private static Long fillPrice(Order o) {
		Contract c = o.contract;
		boolean buy = BUY.equals(o.side);
		boolean reached;
		if (MARKET.equals(o.type)) {
			reached = true;
		} else if (LIMIT.equals(o.type)) {
			reached = buy ? c.offer <= o.price.longValue() : c.bid >= o.price.longValue();
		} else {
			reached = buy ? c.last >= o.price.longValue() : c.last <= o.price.longValue();
		}
		return reached ? Long.valueOf(buy ? c.offer : c.bid) : null;
	}

	private void fill(Order o, long at) {
		int lots = o.lots - o.filled;
		Contract c = o.contract;
		String fill = line("FILL", String.valueOf(++lastFillId), o.id, o.account, o.exchange, o.commodity,
				o.contractName, o.side, lots, price(c, at), System.currentTimeMillis());
		o.fills.add(fill);
		o.filled = o.lots;
		trade(c, at, lots);
		LOG.info("fill " + lastFillId + " order " + o.id + " " + o.user + " " + o.side + " " + lots + " "
				+ o.commodity + " " + o.contractName + " @ " + price(c, at));
		sink.toUser(o.user, fill);
		setState(o, FILLED, "Filled " + lots + " @ " + price(c, at));
	}

	private static void trade(Contract c, long at, int lots) {
		c.last = at;
		c.lastVolume = lots;
		c.totalVolume += lots;
		c.high = Math.max(c.high, at);
		c.low = Math.min(c.low, at);
	}

	/** Fills every resting order of the contract that the market now reaches; true when one filled. */
	private boolean match(Contract c) {
		boolean any = false;
		boolean again = true;
		while (again) {
			again = false;
			for (Order o : orders.values()) {
				if (o.contract == c && o.isResting()) {
					Long at = fillPrice(o);
					if (at != null) {
						fill(o, at.longValue());
						any = true;
						again = true; // the fill moved the last price: stops may trigger
					}
				}
			}
		}
		return any;
	}

	/** The user's own order, or null after telling the user it is unknown. */
	private Order ownOrder(String user, String id) {
		Order o = orders.get(id);
		if (o == null || !o.user.equals(user)) {
			warn(user, "Unknown order " + id);
			return null;
		}
		return o;
	}

	/** AMEND orderId lots price (an empty field keeps the order's value) */
	synchronized void amend(String user, String[] f) {
		Order o = ownOrder(user, field(f, 1));
		if (o == null) {
			return;
		}
		if (!o.isResting()) {
			warn(user, "Order " + o.id + " is not working (" + o.state + "): amend refused");
			return;
		}
		int lots = o.lots;
		Long price = o.price;
		String rawLots = field(f, 2);
		String rawPrice = field(f, 3);
		try {
			if (rawLots.length() > 0) {
				lots = parseLots(rawLots);
			}
			if (rawPrice.length() > 0 && !MARKET.equals(o.type)) {
				price = Long.valueOf(ticks(o.contract.commodity, rawPrice));
			}
		} catch (IllegalArgumentException e) {
			warn(user, "Amend of order " + o.id + " refused: " + e.getMessage());
			return;
		}
		if (lots <= o.filled) {
			warn(user, "Amend of order " + o.id + " refused: lots must be more than " + o.filled);
			return;
		}
		if (price != null && price.longValue() <= 0) {
			warn(user, "Amend of order " + o.id + " refused: price must be more than 0");
			return;
		}
		o.lots = lots;
		o.price = price;
		LOG.info("amend order " + o.id + " " + describe(o));
		setState(o, WORKING, "Amended");
		if (match(o.contract)) {
			sink.broadcast(priceLine(o.contract));
		}
	}

	/** CANCEL orderId */
	synchronized void cancel(String user, String[] f) {
		Order o = ownOrder(user, field(f, 1));
		if (o == null) {
			return;
		}
		if (!o.isResting()) {
			warn(user, "Order " + o.id + " is not working (" + o.state + "): cancel refused");
			return;
		}
		LOG.info("cancel order " + o.id + " " + describe(o));
		setState(o, CANCELLED, "Cancelled");
	}

	// ---- prices

	/** Moves a random contract by one tick (a walk that stays near its start), sometimes trades, broadcasts it. */
	synchronized void tick() {
		Contract c = contractList.get(random.nextInt(contractList.size()));
		long direction = random.nextBoolean() ? 1 : -1;
		long drift2 = c.bid + c.offer - c.startMid2;
		if (drift2 > 2 * MAX_DRIFT) {
			direction = -1;
		} else if (drift2 < -2 * MAX_DRIFT) {
			direction = 1;
		}
		int move = random.nextInt(5); // 0-2 both sides, 3 the bid only, 4 the offer only
		long bid = c.bid + (move != 4 ? direction : 0);
		long offer = c.offer + (move != 3 ? direction : 0);
		if (bid > 0 && bid < offer && offer - bid <= Math.max(MAX_SPREAD, c.offer - c.bid)) {
			c.bid = bid;
			c.offer = offer;
		}
		c.bidVolume = 1 + random.nextInt(50);
		c.offerVolume = 1 + random.nextInt(50);
		if (random.nextInt(3) == 0) {
			trade(c, random.nextBoolean() ? c.bid : c.offer, 1 + random.nextInt(10));
		}
		match(c);
		String line = priceLine(c);
		if (LOG.isDebugEnabled()) {
			LOG.debug(line.replace('\t', ' '));
		}
		sink.broadcast(line);
	}
}
