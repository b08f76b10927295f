/*
 * Builds the colour catalogue for the trading GUI's configurable colours. COLOR_DETAILS is a table
 * with one row per colour, holding its properties-file key, group, category, description key and
 * default colour. The public int constants are row positions in that table, and the index
 * accessors near the end read one column of a row. When the class initializes, isBuySellReversed
 * reads the buy-sell-reversed launch property. The GLOBAL_* colours and the bid/offer default
 * backgrounds are fixed from that value, so every row that refers to them gets its buy and sell
 * defaults swapped.
 */
package com.peltalor.generalgui.ui.settings;

import com.peltalor.util.SystemPropertyReader;

import java.awt.Color;

/**
 * Every member is static: fixed colours, index constants into COLOR_DETAILS, group names, the
 * table itself and its accessors.
 */
public final class GUIColors
{
  /**
   * A fixed palette of light tints, given as RGB components 0-255. Table rows and the GLOBAL_*
   * selectors reuse these shared instances as defaults.
   */
  public static final Color COLOR_LIGHT_BLUE = new Color(192,192,255);
  public static final Color COLOR_LIGHT_CYAN = new Color(192,255,255);
  public static final Color COLOR_LIGHT_GREEN = new Color(192,255,192);
  /**
   * The orange pair is the default for the status Mel background and its alternate background.
   */
  public static final Color COLOR_LIGHT_ORANGE = new Color(255,192,137);
  public static final Color COLOR_LIGHTER_ORANGE = new Color(255,226,171);
  public static final Color COLOR_LIGHT_RED = new Color(255,192,192);
  public static final Color COLOR_LIGHT_YELLOW = new Color(255,255,192);
  /**
   * Half-intensity blue, used as the default buy and sell foreground of the trade window rows.
   */
  public static final Color COLOR_NAVY = new Color(0,0,127);
  /**
   * Color.darker scales each RGB component by 0.7 and truncates, so pure red (255,0,0) becomes
   * (178,0,0). This is the default price graph foreground.
   */
  public static final Color COLOR_DARK_RED = Color.red.darker();
  /**
   * Same scaling applied to green, giving (0,178,0); this is the default foreground for last
   * volume in the DOME window.
   */
  public static final Color COLOR_DARK_GREEN = Color.green.darker();
  /**
   * Default background for the matrix screen.
   */
  public static final Color COLOR_PURPLE = new Color(128,128,200);
  /**
   * The dull pair only feeds GLOBAL_BUY_DULL and GLOBAL_SELL_DULL; no table row refers to either
   * directly.
   */
  public static final Color COLOR_DULL_BLUE = new Color(192,192,228);
  public static final Color COLOR_DULL_RED = new Color(228,192,192);

  // Relationships between BID quote parts and colours.
  
  // Keep very tightly coupled to their definitions below.
  // If more colours are added to the system, start at the next number
  // each section
  public static final int COLOR_BID_NORMAL_FG = 0;
  /**
   * Each index must equal the position of its row in COLOR_DETAILS, because the accessors look
   * rows up by position. The bid block fills rows 0-11 in the same order as the twelve bid rows of
   * the table.
   */
  public static final int COLOR_BID_NORMAL_BG = 1;
  public static final int COLOR_BID_RISING_FG = 2;
  public static final int COLOR_BID_RISING_BG = 3;
  public static final int COLOR_BID_FALLING_FG = 4;
  public static final int COLOR_BID_FALLING_BG = 5;
  /**
   * For on-market and TAG-order the background index comes before the foreground index, because
   * those table rows are listed Bg then Fg.
   */
  public static final int COLOR_BID_ON_MARKET_BG = 6;
  public static final int COLOR_BID_ON_MARKET_FG = 7;
  public static final int COLOR_BID_IMPLIED_FG = 8;
  public static final int COLOR_BID_IMPLIED_BG = 9;
  public static final int COLOR_BID_TAG_ORDER_BG = 10;
  public static final int COLOR_BID_TAG_ORDER_FG = 11;

  // Relationships between OFFER quote parts and colours.
  public static final int COLOR_OFFER_NORMAL_FG = 12;
  /**
   * The offer block repeats the bid layout shifted by 12, so COLOR_OFFER_x always equals
   * COLOR_BID_x + 12 for the same suffix.
   */
  public static final int COLOR_OFFER_NORMAL_BG = 13;
  public static final int COLOR_OFFER_RISING_FG = 14;
  public static final int COLOR_OFFER_RISING_BG = 15;
  public static final int COLOR_OFFER_FALLING_FG = 16;
  public static final int COLOR_OFFER_FALLING_BG = 17;
  public static final int COLOR_OFFER_ON_MARKET_BG = 18;
  public static final int COLOR_OFFER_ON_MARKET_FG = 19;
  public static final int COLOR_OFFER_IMPLIED_FG = 20;
  public static final int COLOR_OFFER_IMPLIED_BG = 21;
  public static final int COLOR_OFFER_TAG_ORDER_BG = 22;
  public static final int COLOR_OFFER_TAG_ORDER_FG = 23;

  /**
   * The last-price block has seven rows, 24-30. The three foreground indices carry no FG suffix,
   * and the volume row 27 comes before the background rows 28-30.
   */
  public static final int COLOR_LAST_NORMAL = 24;
  public static final int COLOR_LAST_RISING = 25;
  public static final int COLOR_LAST_FALLING = 26;
  public static final int COLOR_LAST_VOLUME = 27;
  public static final int COLOR_LAST_RISING_BG = 28;
  public static final int COLOR_LAST_FALLING_BG = 29;
  public static final int COLOR_LAST_VOLUME_BG = 30;

  /**
   * Rows 31-34 belong to the TRADE_COLOURS group. Their defaults come from the GLOBAL_* buy and
   * sell colours, so they follow the reversal setting.
   */
  public static final int COLOR_TRADE_BID_BG = 31;
  public static final int COLOR_TRADE_BID_FG = 32;
  public static final int COLOR_TRADE_OFFER_BG = 33;
  public static final int COLOR_TRADE_OFFER_FG = 34;

  /**
   * These are declared above the bid alarm constants, but the table lists bid alarms first
   * (35-38), then last (39-42), then offer (43-46). The values follow the table, not the order of
   * declaration.
   */
  public static final int COLOR_LAST_ALARM_HIGH_BG = 39;
  public static final int COLOR_LAST_ALARM_HIGH_FG = 40;
  public static final int COLOR_LAST_ALARM_LOW_BG = 41;
  public static final int COLOR_LAST_ALARM_LOW_FG = 42;

  /**
   * Rows 43-46 are the offer alarm colours, which sit at the end of the alarm run in the table.
   */
  public static final int COLOR_OFFER_ALARM_HIGH_BG = 43;
  public static final int COLOR_OFFER_ALARM_HIGH_FG = 44;
  public static final int COLOR_OFFER_ALARM_LOW_BG = 45;
  public static final int COLOR_OFFER_ALARM_LOW_FG = 46;

  /**
   * Rows 35-38 come straight after the trade colours in the table, so the alarm run starts here
   * even though these are declared last.
   */
  public static final int COLOR_BID_ALARM_HIGH_BG = 35;
  public static final int COLOR_BID_ALARM_HIGH_FG = 36;
  public static final int COLOR_BID_ALARM_LOW_BG = 37;
  public static final int COLOR_BID_ALARM_LOW_FG = 38;

  // BUY/SELL colours for global screens (ie matrix, status, trade buttons etc)
  // These are swapped when the buy-sell-reversed property is set
  public static Color GLOBAL_BUY_BG = !isBuySellReversed() ? Color.BLUE : Color.RED;
  public static Color GLOBAL_BUY_FG = !isBuySellReversed() ? Color.WHITE : Color.BLACK;
  /**
   * The sell pair is the exact mirror of the buy pair, so the two sides never share a colour under
   * either setting.
   */
  public static Color GLOBAL_SELL_BG = !isBuySellReversed() ? Color.RED : Color.BLUE;
  public static Color GLOBAL_SELL_FG = !isBuySellReversed() ? Color.BLACK : Color.WHITE;
  /**
   * The light variants swap the light blue and light red tints in the same way. They are the
   * defaults for the status, trade window, DOM, options and strategy creator buy and sell
   * backgrounds.
   */
  public static Color GLOBAL_BUY_LIGHT = !isBuySellReversed() ? COLOR_LIGHT_BLUE : COLOR_LIGHT_RED;
  public static Color GLOBAL_SELL_LIGHT = !isBuySellReversed() ? COLOR_LIGHT_RED : COLOR_LIGHT_BLUE;
  /**
   * The dull variants swap in the same way, but nothing in this class reads them.
   */
  public static Color GLOBAL_BUY_DULL = !isBuySellReversed() ? COLOR_DULL_BLUE : COLOR_DULL_RED;
  public static Color GLOBAL_SELL_DULL = !isBuySellReversed() ? COLOR_DULL_RED : COLOR_DULL_BLUE;

  // Hot Quotes GUI colors
  public static final int COLOR_HOT_QUOTES_BG = 47;
  public static final int COLOR_HOT_QUOTES_ALT_BG = 48;
  public static final int COLOR_HOT_QUOTES_BLANK = 49;
  public static final int COLOR_HOT_QUOTES_FG = 50;
  public static final int COLOR_HOT_QUOTES_MEL_LEG_BG = 51;
  public static final int COLOR_HOT_QUOTES_MEL_LEG_ALT_BG = 52;
  public static final int COLOR_HOT_QUOTES_MEL_LEG_FG = 53;
  /**
   * The drilldown indices run Bg, Fg, AltBg, AltFg to match the table. This differs from the Bg,
   * AltBg, Fg order of the Mel leg block above.
   */
  public static final int COLOR_HOT_QUOTES_DRILLDOWN_BG = 54;
  public static final int COLOR_HOT_QUOTES_DRILLDOWN_FG = 55;
  public static final int COLOR_HOT_QUOTES_DRILLDOWN_ALT_BG = 56;
  public static final int COLOR_HOT_QUOTES_DRILLDOWN_ALT_FG = 57;

  // Matrix GUI colors
  public static final int COLOR_MATRIX_SPREAD_BG = 58;
  public static final int COLOR_MATRIX_FUTURES_BG = 59;
  public static final int COLOR_MATRIX_FG = 60;
  public static final int COLOR_MATRIX_BG = 61;

  // Status GUI colors
  public static final int COLOR_STATUS_BUY_BG = 62;
  public static final int COLOR_STATUS_BUY_FG = 63;
  public static final int COLOR_STATUS_SELL_BG = 64;
  public static final int COLOR_STATUS_SELL_FG = 65;
  public static final int COLOR_STATUS_STOP_BUY_BG = 66;
  public static final int COLOR_STATUS_STOP_BUY_FG = 67;
  public static final int COLOR_STATUS_STOP_SELL_BG = 68;
  public static final int COLOR_STATUS_STOP_SELL_FG = 69;
  public static final int COLOR_STATUS_INACTIVE_BG = 70;
  public static final int COLOR_STATUS_INACTIVE_FG = 71;
  /**
   * Mel rows 72-81 come as two five-row sets: Bg, AltBg, Fg, ActiveBg, ActiveFg for the order,
   * then the same five for its legs.
   */
  public static final int COLOR_STATUS_MEL_BG = 72;
  public static final int COLOR_STATUS_MEL_ALT_BG = 73;
  public static final int COLOR_STATUS_MEL_FG = 74;
  public static final int COLOR_STATUS_MEL_ACTIVE_BG = 75;
  public static final int COLOR_STATUS_MEL_ACTIVE_FG = 76;
  public static final int COLOR_STATUS_MEL_LEG_BG = 77;
  public static final int COLOR_STATUS_MEL_LEG_ALT_BG = 78;
  public static final int COLOR_STATUS_MEL_LEG_FG = 79;
  public static final int COLOR_STATUS_MEL_LEG_ACTIVE_BG = 80;
  public static final int COLOR_STATUS_MEL_LEG_ACTIVE_FG = 81;
  // Status Blotter
  public static final int COLOR_STATUS_WORKING_BG = 82;
  public static final int COLOR_STATUS_WORKING_ALT_BG = 83;
  public static final int COLOR_STATUS_WORKING_FG = 84;
  public static final int COLOR_STATUS_COMPLETED_BG = 85;
  public static final int COLOR_STATUS_COMPLETED_ALT_BG = 86;
  public static final int COLOR_STATUS_COMPLETED_FG = 87;

  // Position GUI colors
  public static final int COLOR_POSITION_BG = 88;
  public static final int COLOR_POSITION_ALT_BG = 89;
  public static final int COLOR_POSITION_TOTAL_BG = 90;
  public static final int COLOR_POSITION_FG = 91;
  public static final int COLOR_POSITION_FILL_BG = 92;
  public static final int COLOR_POSITION_FILL_ALT_BG = 93;
  public static final int COLOR_POSITION_FILL_FG = 94;

  // Trade windows colors
  public static final int COLOR_TRADE_BUY_BG = 95;
  public static final int COLOR_TRADE_BUY_FG = 96;
  public static final int COLOR_TRADE_SELL_BG = 97;
  public static final int COLOR_TRADE_SELL_FG = 98;

  // Confirm Buy/Sell Dialog Colors
  public static final int COLOR_CONFIRM_BUY_BG = 99;
  public static final int COLOR_CONFIRM_BUY_FG = 100;
  public static final int COLOR_CONFIRM_SELL_BG = 101;
  public static final int COLOR_CONFIRM_SELL_FG = 102;
  public static final int COLOR_CONFIRM_BUY_LABEL_BG = 103;
  public static final int COLOR_CONFIRM_BUY_LABEL_FG = 104;
  public static final int COLOR_CONFIRM_SELL_LABEL_BG = 105;
  public static final int COLOR_CONFIRM_SELL_LABEL_FG = 106;

  // Strategies colors
  public static final int COLOR_STRATEGIES_BG = 107;
  public static final int COLOR_STRATEGIES_ALT_BG = 108;
  public static final int COLOR_STRATEGIES_BLANK = 109;
  public static final int COLOR_STRATEGIES_FG = 110;

  // Price Graph colors
  public static final int COLOR_PRICEGRAPH_BG = 111;
  public static final int COLOR_PRICEGRAPH_FG = 112;
  public static final int COLOR_PRICEGRAPH_GRID = 113;
  public static final int COLOR_PRICEGRAPH_TEXT = 114;

  // DOME Window colors
  public static final int COLOR_DOME_BID_VOL_BG = 115;
  public static final int COLOR_DOME_BID_VOL_FG = 116;
  public static final int COLOR_DOME_OFFER_VOL_BG = 117;
  public static final int COLOR_DOME_OFFER_VOL_FG = 118;
  public static final int COLOR_DOME_BID_PRICE_FG = 119;
  public static final int COLOR_DOME_OFFER_PRICE_FG = 120;
  public static final int COLOR_DOME_LAST_PRICE_FG = 121;
  public static final int COLOR_DOME_LAST_PRICE_BG = 122;
  public static final int COLOR_DOME_LAST_VOLUME_FG = 123;

  // DOM Window Colors
  public static final int COLOR_DOM_BID_BG = 124;
  public static final int COLOR_DOM_OFFER_BG = 125;

  // Fill Alert Colors
  public static final int COLOR_FILL_ALERT_BUY_BG = 126;
  public static final int COLOR_FILL_ALERT_BUY_FG = 127;
  public static final int COLOR_FILL_ALERT_SELL_BG = 128;
  public static final int COLOR_FILL_ALERT_SELL_FG = 129;

  // Price amend colors in price ticker
  public static final int COLOR_TICKER_AMEND_BG = 130;
  public static final int COLOR_TICKER_AMEND_FG = 131;

  // Options screen colors
  public static final int COLOR_OPTIONS_BG = 132;
  public static final int COLOR_OPTIONS_FG = 133;
  public static final int COLOR_OPTIONS_BUY_BG = 134;
  public static final int COLOR_OPTIONS_BUY_FG = 135;
  public static final int COLOR_OPTIONS_SELL_BG = 136;
  public static final int COLOR_OPTIONS_SELL_FG = 137;
  public static final int COLOR_OPTIONS_STRIKE_BG = 138;
  public static final int COLOR_OPTIONS_STRIKE_FG = 139;
  
  // Embedded Trade Ticket colors
  public static final int COLOR_EMBEDDED_TICKET_SELL_BUTTON = 140;
  public static final int COLOR_EMBEDDED_TICKET_BUY_BUTTON = 141;
  public static final int COLOR_EMBEDDED_TICKET_DISABLED_BUTTON = 142;
  
 //Popup Trade Ticket colors
  public static final int COLOR_POPUP_TICKET_SELL_BG = 143;
  public static final int COLOR_POPUP_TICKET_SELL_FG = 144;
  public static final int COLOR_POPUP_TICKET_BUY_BG = 145;
  public static final int COLOR_POPUP_TICKET_BUY_FG = 146;

  // Strategy Creator colors
  public static final int COLOR_STRATEGY_CREATOR_BUY_BG = 147;
  public static final int COLOR_STRATEGY_CREATOR_BUY_FG = 148;
  public static final int COLOR_STRATEGY_CREATOR_SELL_BG = 149;
  public static final int COLOR_STRATEGY_CREATOR_SELL_FG = 150;
  public static final int COLOR_STRATEGY_CREATOR_STRIKE_BG = 151;
  public static final int COLOR_STRATEGY_CREATOR_STRIKE_FG = 152;

  // These are the groups to which each color belongs.
  // All colors in the same group, are shown together on the Colors options form.
  private static final String BID_PRICE = "BidPriceGroup";
  private static final String OFFER_PRICE = "OfferPriceGroup";
  private static final String LAST_PRICE = "LastPriceGroup";
  private static final String AT_BEST = "AtBestGroup";
  private static final String HOT_QUOTES = "HotQuotesGroup";
  private static final String MATRIX = "MatrixGroup";
  private static final String STATUS = "StatusGroup";
  private static final String STATUS_WORKING = "StatusWorkingGroup";
  private static final String STATUS_COMPLETED = "StatusCompletedGroup";
  private static final String POSITION = "PositionGroup";
  private static final String POSITION_FILLS = "PositionFillsGroup";
  private static final String TRADE_WINDOW = "TradeWindowGroup";
  private static final String CONFIRM_DIALOG = "ConfirmDialogGroup";
  private static final String STRATEGIES = "StrategiesGroup";
  private static final String PRICE_GRAPH = "PriceGraphGroup";
  private static final String DOME = "DOMEGroup";
  private static final String DOM = "DOMGroup";
  private static final String FILL_ALERT_WINDOW = "FillAlertGroup";
  private static final String OPTIONS = "OptionsGroup";
  private static final String EMBEDDEDTRADETICKET = "EmbeddedTradeTicketGroup";
  private static final String POPUPTRADETICKET = "PopupTradeTicketGroup";
  private static final String STRATEGY_CREATOR = "StrategyCreator";
  /**
   * TRADE_COLOURS covers two separate runs of rows, 31-34 and 161-164.
   */
  private static final String TRADE_COLOURS = "TradeColoursGroup";

  /* 
   * There is one entry in this array for each color.
   * Each entry has 5 parts:
   *
   * 1. The key of the color in the properties file.
   * 2. The group to which the color relates.
   * 3. The default common category of the color.
   * 4. The description of the color.
   * 5. The default value of the color.
   *
   */
  private static final Color DEFAULT_BID_BG = !isBuySellReversed() ? new Color(222,222,255) : new Color(255,222,222);
  private static final Color DEFAULT_OFFER_BG = !isBuySellReversed() ? new Color (255,222,222) : new Color(222,222,255); 
  /**
   * The rising and falling foregrounds are shared by the bid, offer and last rows and do not
   * depend on the reversal property.
   */
  private static final Color DEFAULT_FALLING_FG = new Color(255,30,30);  
  private static final Color DEFAULT_RISING_FG = new Color(30,30,255);


  /**
   * There are 165 rows, and each row is {key, group, category, description key, default Color}.
   * Static fields initialize in textual order, so every GLOBAL_* and DEFAULT_* field read here
   * must be declared above this line. BACKGROUND_DESCRIPTION and the other suffixes sit below, but
   * they are compile-time String constants and are inlined. Inserting a row anywhere but the end
   * shifts every later index constant.
   */
  private static final Object COLOR_DETAILS[][] = 
    {
      // Order must be strictly obeyed or the wrong color gets used.

      //  Key, Group, Category, Description, default color

      {"BidNormalColorFg", BID_PRICE, BID_PRICE, "NormalFgDesc", Color.black},
      {"BidNormalColorBg", BID_PRICE, BID_PRICE, "NormalBgDesc", DEFAULT_BID_BG},
      {"BidRisingColorFg", BID_PRICE, BID_PRICE, "RisingFgDesc", DEFAULT_RISING_FG},
      {"BidRisingColorBg", BID_PRICE, BID_PRICE, "RisingBgDesc", DEFAULT_BID_BG},
      {"BidFallingColorFg", BID_PRICE, BID_PRICE, "FallingFgDesc", DEFAULT_FALLING_FG},
      {"BidFallingColorBg", BID_PRICE, BID_PRICE, "FallingBgDesc", DEFAULT_BID_BG},
      {"BidOnMarketBg", BID_PRICE, BID_PRICE, "OnMktBgDesc", Color.yellow},
      {"BidOnMarketFg", BID_PRICE, BID_PRICE, "OnMktFgDesc", Color.black},
      {"BidImpliedFg", BID_PRICE, BID_PRICE, "ImpliedFgDesc", Color.black},
      {"BidImpliedBg", BID_PRICE, BID_PRICE, "ImpliedBgDesc", DEFAULT_BID_BG},
      {"BidTAGOrderBg", BID_PRICE, BID_PRICE, "TAGOrderBgDes", Color.orange},
      {"BidTAGOrderFg", BID_PRICE, BID_PRICE, "TAGOrderFgDes", Color.black},

      {"OfferNormalColorFg", OFFER_PRICE, OFFER_PRICE, "NormalFgDesc", Color.black},
      {"OfferNormalColorBg", OFFER_PRICE, OFFER_PRICE, "NormalBgDesc", DEFAULT_OFFER_BG},
      {"OfferRisingColorFg", OFFER_PRICE, OFFER_PRICE, "RisingFgDesc", DEFAULT_RISING_FG},
      {"OfferRisingColorBg", OFFER_PRICE, OFFER_PRICE, "RisingBgDesc", DEFAULT_OFFER_BG},
      {"OfferFallingColorFg", OFFER_PRICE, OFFER_PRICE, "FallingFgDesc", DEFAULT_FALLING_FG},
      {"OfferFallingColorBg", OFFER_PRICE, OFFER_PRICE, "FallingBgDesc", DEFAULT_OFFER_BG},
      {"OfferOnMarketBg", OFFER_PRICE, OFFER_PRICE, "OnMktBgDesc", Color.yellow},
      {"OfferOnMarketFg", OFFER_PRICE, OFFER_PRICE, "OnMktFgDesc", Color.black},
      {"OfferImpliedFg", OFFER_PRICE, OFFER_PRICE, "ImpliedFgDesc", Color.black},
      {"OfferImpliedBg", OFFER_PRICE, OFFER_PRICE, "ImpliedBgDesc", DEFAULT_OFFER_BG},
      {"OfferTAGOrderBg", OFFER_PRICE, OFFER_PRICE, "TAGOrderBgDes", Color.orange},
      {"OfferTAGOrderFg", OFFER_PRICE, OFFER_PRICE, "TAGOrderFgDes", Color.black},

      {"LastNormalColor", LAST_PRICE, LAST_PRICE, "NormalFgDesc", Color.black},
      {"LastRisingColor", LAST_PRICE, LAST_PRICE, "RisingFgDesc", DEFAULT_RISING_FG},
      {"LastFallingColor", LAST_PRICE, LAST_PRICE, "FallingFgDesc", DEFAULT_FALLING_FG},
      {"LastVolumeColor", LAST_PRICE, LAST_PRICE, "VolumeFgDesc", Color.black},
      {"LastRisingColorBg", LAST_PRICE, LAST_PRICE, "RisingBgDesc", Color.white},
      {"LastFallingColorBg", LAST_PRICE, LAST_PRICE, "FallingBgDesc", Color.white},
      {"LastVolumeColorBg", LAST_PRICE, LAST_PRICE, "VolumeBgDesc", Color.white},

      // Trade window order touch colors - Buy and sell
      {"TradeBidBg", TRADE_COLOURS, TRADE_COLOURS, "TradeBidBgDesc", GLOBAL_BUY_BG},
      {"TradeBidFg", TRADE_COLOURS, TRADE_COLOURS, "TradeBidFgDesc", GLOBAL_BUY_FG},
      {"TradeOfferBg", TRADE_COLOURS, TRADE_COLOURS, "TradeOfferBgDesc", GLOBAL_SELL_BG},
      {"TradeOfferFg", TRADE_COLOURS, TRADE_COLOURS, "TradeOfferFgDesc", GLOBAL_SELL_FG},

      {"BidAlarmHighBg", BID_PRICE, BID_PRICE, "BidAlarmHighBgDesc", Color.RED},
      {"BidAlarmHighFg", BID_PRICE, BID_PRICE, "BidAlarmHighFgDesc", Color.BLACK},
      {"BidAlarmLowBg", BID_PRICE, BID_PRICE, "BidAlarmLowBgDesc", Color.BLUE},
      {"BidAlarmLowFg", BID_PRICE, BID_PRICE, "BidAlarmLowFgDesc", Color.WHITE},

      {"LastAlarmHighBg", LAST_PRICE, LAST_PRICE, "LastAlarmHighBgDesc", Color.RED},
      {"LastAlarmHighFg", LAST_PRICE, LAST_PRICE, "LastAlarmHighFgDesc", Color.BLACK},
      {"LastAlarmLowBg", LAST_PRICE, LAST_PRICE, "LastAlarmLowBgDesc", Color.BLUE},
      {"LastAlarmLowFg", LAST_PRICE, LAST_PRICE, "LastAlarmLowFgDesc", Color.WHITE},

      {"OfferAlarmHighBg", OFFER_PRICE, OFFER_PRICE, "OfferAlarmHighBgDesc", Color.RED},
      {"OfferAlarmHighFg", OFFER_PRICE, OFFER_PRICE, "OfferAlarmHighFgDesc", Color.BLACK},
      {"OfferAlarmLowBg", OFFER_PRICE, OFFER_PRICE, "OfferAlarmLowBgDesc", Color.WHITE},
      {"OfferAlarmLowFg", OFFER_PRICE, OFFER_PRICE, "OfferAlarmLowFgDesc", Color.BLUE},

      // Hot Quotes
      {"HQBgColor", HOT_QUOTES, HOT_QUOTES, GUIColors.BACKGROUND_DESCRIPTION, Color.white},
      {"HQAltBgColor", HOT_QUOTES, HOT_QUOTES, GUIColors.ALT_BACKGROUND_DESCRIPTION, COLOR_LIGHT_YELLOW},
      {"HQBlankColor", HOT_QUOTES, HOT_QUOTES, GUIColors.BLANK_DESCRIPTION, COLOR_LIGHT_GREEN},
      {"HQFgColor", HOT_QUOTES, HOT_QUOTES, GUIColors.FOREGROUND_DESCRIPTION, Color.black},

      {"HQMelLegBgColor", HOT_QUOTES, HOT_QUOTES, "MelLegBgDesc", COLOR_LIGHT_BLUE},
      {"HQMelLegAltBgColor", HOT_QUOTES, HOT_QUOTES, "MelLegAltBgDesc", COLOR_LIGHT_CYAN},
      {"HQMelLegFgColor", HOT_QUOTES, HOT_QUOTES, "MelLegFgDesc", Color.black},
      {"HQDrilldownBgColor", HOT_QUOTES, HOT_QUOTES, "DrilldownBgDesc", new Color(200,200,255)},
      {"HQDrilldownFgColor", HOT_QUOTES, HOT_QUOTES, "DrilldownFgDesc", Color.black},
      {"HQDrilldownAltBgColor", HOT_QUOTES, HOT_QUOTES, "DrilldownAltBgDesc", new Color(255,200,200)},
      {"HQDrilldownAltFgColor", HOT_QUOTES, HOT_QUOTES, "DrilldownAltFgDesc", Color.black},

      // Matrix
      {"MatrixSpreadBgColor", MATRIX, MATRIX, "SpreadBgDesc", Color.white},
      {"MatrixFuturesBgColor", MATRIX, MATRIX, "FuturesBgDesc", Color.lightGray},
      {"MatrixFgColor", MATRIX, MATRIX, GUIColors.FOREGROUND_DESCRIPTION, Color.black},
      {"MatrixBgColor", MATRIX, MATRIX, GUIColors.BACKGROUND_DESCRIPTION, COLOR_PURPLE},

      // Status
      {"StatusBuyBgColor", STATUS, STATUS, "BuyBgDesc", GLOBAL_BUY_LIGHT},
      {"StatusBuyFgColor", STATUS, STATUS, "BuyFgDesc", Color.black},
      {"StatusSellBgColor", STATUS, STATUS, "SellBgDesc", GLOBAL_SELL_LIGHT},
      {"StatusSellFgColor", STATUS, STATUS, "SellFgDesc", Color.black},
      {"StatusStopBuyBgColor", STATUS, STATUS, "StopBuyBgDesc", COLOR_LIGHT_YELLOW},
      {"StatusStopBuyFgColor", STATUS, STATUS, "StopBuyFgDesc", Color.black},
      {"StatusStopSellBgColor", STATUS, STATUS, "StopSellBgDesc", COLOR_LIGHT_GREEN},
      {"StatusStopSellFgColor", STATUS, STATUS, "StopSellFgDesc", Color.black},
      {"StatusInactiveBgColor", STATUS, STATUS, "InactiveBgDesc", Color.LIGHT_GRAY},
      {"StatusInactiveFgColor", STATUS, STATUS, "InactiveFgDesc", Color.black},
      {"StatusMelBgColor", STATUS, STATUS, "MelBgDesc", COLOR_LIGHT_ORANGE},
      {"StatusMelAltBgColor", STATUS, STATUS, "MelAltBgDesc", COLOR_LIGHTER_ORANGE},
      {"StatusMelFgColor", STATUS, STATUS, "MelFgDesc", Color.black},
      {"StatusMelActiveBgColor", STATUS, STATUS, "MelActiveBgDesc", Color.red},
      {"StatusMelActiveFgColor", STATUS, STATUS, "MelActiveFgDesc", Color.white},
      {"StatusMelLegBgColor", STATUS, STATUS, "MelLegBgDesc", COLOR_LIGHT_BLUE},
      {"StatusMelLegAltBgColor", STATUS, STATUS, "MelLegAltBgDesc", COLOR_LIGHT_CYAN},
      {"StatusMelLegFgColor", STATUS, STATUS, "MelLegFgDesc", Color.black},
      {"StatusMelLegActiveBgColor", STATUS, STATUS, "MelLegActiveBgDesc", Color.red},
      {"StatusMelLegActiveFgColor", STATUS, STATUS, "MelLegActiveFgDesc", Color.white},

      // Status Blotter
      {"StatusWorkingBgColor", STATUS_WORKING, STATUS_WORKING, GUIColors.BACKGROUND_DESCRIPTION, Color.white},
      {"StatusWorkingAltBgColor", STATUS_WORKING, STATUS_WORKING, GUIColors.ALT_BACKGROUND_DESCRIPTION, COLOR_LIGHT_YELLOW},
      {"StatusWorkingFgColor", STATUS_WORKING, STATUS_WORKING, GUIColors.FOREGROUND_DESCRIPTION, Color.black},

      {"StatusCompletedBgColor", STATUS_COMPLETED, STATUS_COMPLETED, GUIColors.BACKGROUND_DESCRIPTION, Color.white},
      {"StatusCompletedAltBgColor", STATUS_COMPLETED, STATUS_COMPLETED, GUIColors.ALT_BACKGROUND_DESCRIPTION, COLOR_LIGHT_CYAN},
      {"StatusCompletedFgColor", STATUS_COMPLETED, STATUS_COMPLETED, GUIColors.FOREGROUND_DESCRIPTION, Color.black},

      // Position
      {"PositionBgColor", POSITION, POSITION, GUIColors.BACKGROUND_DESCRIPTION, Color.white},
      {"PositionAltBgColor", POSITION, POSITION, GUIColors.ALT_BACKGROUND_DESCRIPTION, COLOR_LIGHT_YELLOW},
      {"PositionTotalBgColor", POSITION, POSITION, "TotalBgDesc", Color.orange},
      {"PositionFgColor", POSITION, POSITION, GUIColors.FOREGROUND_DESCRIPTION, Color.black},

      {"PositionFillsBgColor", POSITION_FILLS, POSITION_FILLS, GUIColors.BACKGROUND_DESCRIPTION, Color.white},
      {"PositionFillsAltBgColor", POSITION_FILLS, POSITION_FILLS, GUIColors.ALT_BACKGROUND_DESCRIPTION, COLOR_LIGHT_CYAN},
      {"PositionFillsFgColor", POSITION_FILLS, POSITION_FILLS, GUIColors.FOREGROUND_DESCRIPTION, Color.black},

      // Trade Window
      {"TradeWindowBuyBgColor", TRADE_WINDOW, TRADE_WINDOW, "BuyBgDesc", GLOBAL_BUY_LIGHT},
      {"TradeWindowBuyFgColor", TRADE_WINDOW, TRADE_WINDOW, "BuyFgDesc", COLOR_NAVY},
      {"TradeWindowSellBgColor", TRADE_WINDOW, TRADE_WINDOW, "SellBgDesc", GLOBAL_SELL_LIGHT},
      {"TradeWindowSellFgColor", TRADE_WINDOW, TRADE_WINDOW, "SellFgDesc", COLOR_NAVY},

      // Confirm Dialog
      {"ConfirmBuyBgColor", CONFIRM_DIALOG, CONFIRM_DIALOG, "BuyBgDesc", Color.lightGray},
      {"ConfirmBuyFgColor", CONFIRM_DIALOG, CONFIRM_DIALOG, "BuyFgDesc", Color.black},
      {"ConfirmSellBgColor", CONFIRM_DIALOG, CONFIRM_DIALOG, "SellBgDesc", Color.lightGray},
      {"ConfirmSellFgColor", CONFIRM_DIALOG, CONFIRM_DIALOG, "SellFgDesc", Color.black},
      {"ConfirmBuyLabelBgColor", CONFIRM_DIALOG, CONFIRM_DIALOG, "BuyLabelBgDesc", GLOBAL_BUY_BG},
      {"ConfirmBuyLabelFgColor", CONFIRM_DIALOG, CONFIRM_DIALOG, "BuyLabelFgDesc", GLOBAL_BUY_FG},
      {"ConfirmSellLabelBgColor", CONFIRM_DIALOG, CONFIRM_DIALOG, "SellLabelBgDesc", GLOBAL_SELL_BG},
      {"ConfirmSellLabelFgColor", CONFIRM_DIALOG, CONFIRM_DIALOG, "SellLabelFgDesc", GLOBAL_SELL_FG},

      // Strategies
      {"StrategiesBgColor", STRATEGIES, STRATEGIES, GUIColors.BACKGROUND_DESCRIPTION, Color.white},
      {"StrategiesAltBgColor", STRATEGIES, STRATEGIES, GUIColors.ALT_BACKGROUND_DESCRIPTION, COLOR_LIGHT_YELLOW},
      {"StrategiesBlankColor", STRATEGIES, STRATEGIES, GUIColors.BLANK_DESCRIPTION, COLOR_LIGHT_GREEN},
      {"StrategiesFgColor", STRATEGIES, STRATEGIES, GUIColors.FOREGROUND_DESCRIPTION, Color.black},

      // Price Graphs
      {"PriceGraphBgColor", PRICE_GRAPH, PRICE_GRAPH, GUIColors.BACKGROUND_DESCRIPTION, Color.white},
      {"PriceGraphFgColor", PRICE_GRAPH, PRICE_GRAPH, GUIColors.FOREGROUND_DESCRIPTION, COLOR_DARK_RED},
      {"PriceGraphGridColor", PRICE_GRAPH, PRICE_GRAPH, "GraphGridDesc", Color.lightGray},
      {"PriceGraphTextColor", PRICE_GRAPH, PRICE_GRAPH, "TextDesc", Color.black},


      // DOME Window
      {"DOMEBidVolBgColor", DOME, DOME, "DomeBidVolBgDesc", GLOBAL_BUY_BG},
      {"DOMEBidVolFgColor", DOME, DOME, "DomeBidVolFgDesc", GLOBAL_BUY_FG},
      {"DOMEOfferVolBgColor", DOME, DOME, "DomeOfferVolBgDesc", GLOBAL_SELL_BG},
      {"DOMEOfferVolFgColor", DOME, DOME, "DomeOfferVolFgDesc", Color.yellow},
      {"DOMEBidFgColor", DOME, DOME, "DomeBidFgDesc", GLOBAL_BUY_BG},
      {"DOMEOfferFgColor", DOME, DOME, "DomeOfferFgDesc", GLOBAL_SELL_BG},
      {"DOMELastPriceFgColor", DOME, DOME, "DomeLastPriceFgDesc", Color.black},
      {"DOMELastPriceBgColor", DOME, DOME, "DomeLastPriceBgDesc", new Color(0,255,150)},
      {"DOMELastVolumeFgColor", DOME, DOME, "DomeLastVolumeFgDesc", COLOR_DARK_GREEN},


      // DOM Window
      {"DOMBidBgColor", DOM, DOM, "DomBidBgDesc", GLOBAL_BUY_LIGHT},
      {"DOMOfferBgColor", DOM, DOM, "DomOfferBgDesc", GLOBAL_SELL_LIGHT},


      // Fill Alert Window
      {"AlertWindowBuyBgColor", FILL_ALERT_WINDOW, FILL_ALERT_WINDOW, "BuyBgDesc", GLOBAL_BUY_BG},
      {"AlertWindowBuyFgColor", FILL_ALERT_WINDOW, FILL_ALERT_WINDOW, "BuyFgDesc", GLOBAL_BUY_FG},
      {"AlertWindowSellBgColor", FILL_ALERT_WINDOW, FILL_ALERT_WINDOW, "SellBgDesc", GLOBAL_SELL_BG},
      {"AlertWindowSellFgColor", FILL_ALERT_WINDOW, FILL_ALERT_WINDOW, "SellFgDesc", GLOBAL_SELL_FG},

      // Price Amend Ticker Colors
      {"PriceTickerAmendBgBolor", STATUS, STATUS, "PriceAmendBgDesc", Color.white},
      {"PriceTickerAMendFgColor", STATUS, STATUS, "PriceAmendBgDesc", Color.black},

      // Options Screen Colors
      {"OptionsScreenBgColor", OPTIONS, OPTIONS, "BgColor", Color.white},
      {"OptionsScreenFgColor", OPTIONS, OPTIONS, "FgColor", Color.black},
      {"OptionsScreenBuyTickerBgColor", OPTIONS, OPTIONS, "BuyBgColor", GLOBAL_BUY_LIGHT},
      {"OptionsScreenBuyTickerFgColor", OPTIONS, OPTIONS, "BuyFgColor", Color.black},
      {"OptionsScreenSellTickerBgColor", OPTIONS, OPTIONS, "SellBgColor", GLOBAL_SELL_LIGHT},
      {"OptionsScreenSellTickerFgColor", OPTIONS, OPTIONS, "SellFgColor", Color.black},
      {"OptionsScreenStrikeBgColor", OPTIONS, OPTIONS, "StrikeBgColor", COLOR_LIGHT_GREEN},
      {"OptionsScreenStrikeFgColor", OPTIONS, OPTIONS, "StrikeFgColor", Color.black},
      
      // Embedded Trade Ticket Colors
      {"EmbeddedTicketSellButtonColor", EMBEDDEDTRADETICKET, EMBEDDEDTRADETICKET, "EmbeddedTicketSellButtonColor", GLOBAL_SELL_BG},
      {"EmbeddedTicketBuyButtonColor", EMBEDDEDTRADETICKET, EMBEDDEDTRADETICKET, "EmbeddedTicketBuyButtonColor", GLOBAL_BUY_BG},
      {"EmbeddedTicketDisabledButtonColor", EMBEDDEDTRADETICKET, EMBEDDEDTRADETICKET, "EmbeddedTicketDisabledButtonColor", Color.GRAY},
      
      // Popup Trade Ticket Colors
      {"PopupTradeTicketSellBgColor", POPUPTRADETICKET, POPUPTRADETICKET, "PopupTradeTicketSellBgColor", GLOBAL_SELL_BG},
      {"PopupTradeTicketSellFgColor", POPUPTRADETICKET, POPUPTRADETICKET, "PopupTradeTicketSellFgColor", GLOBAL_SELL_FG},
      {"PopupTradeTicketBuyBgColor", POPUPTRADETICKET, POPUPTRADETICKET, "PopupTradeTicketBuyBgColor", GLOBAL_BUY_BG},
      {"PopupTradeTicketBuyFgColor", POPUPTRADETICKET, POPUPTRADETICKET, "PopupTradeTicketBuyFgColor", GLOBAL_BUY_FG},

      // Strategy Creator Colors
      {"StrategyBidBg", STRATEGY_CREATOR, STRATEGY_CREATOR, "BuyBgColor", GLOBAL_BUY_LIGHT},
      {"StrategyBidFg", STRATEGY_CREATOR, STRATEGY_CREATOR, "BuyFgColor", Color.black},
      {"StrategyOfferBg", STRATEGY_CREATOR, STRATEGY_CREATOR, "SellBgColor", GLOBAL_SELL_LIGHT},
      {"StrategyOfferFg", STRATEGY_CREATOR, STRATEGY_CREATOR, "SellFgColor", Color.black},
      {"StrategyStrikeBg", STRATEGY_CREATOR, STRATEGY_CREATOR, "StrikeBgColor", COLOR_LIGHT_GREEN},
      {"StrategyStrikeFg", STRATEGY_CREATOR, STRATEGY_CREATOR, "StrikeFgColor", Color.black},

      // At Best colors - Buy and Sell
      // THESE WILL CHANGE DEPENDING ON USER
      {"AtBestBidBackground", AT_BEST, AT_BEST, "BuyBgDesc", GLOBAL_BUY_BG},
      {"AtBestBidForeground", AT_BEST, AT_BEST, "BuyFgDesc", GLOBAL_BUY_FG},
      {"AtBestOfferBackground", AT_BEST, AT_BEST, "SellBgDesc", GLOBAL_SELL_BG}, 
      {"AtBestOfferForeground", AT_BEST, AT_BEST, "SellFgDesc", GLOBAL_SELL_FG},
      {"AtBestImpliedBidBackground", AT_BEST, AT_BEST, "ImpliedBuyBgDesc", GLOBAL_BUY_BG},
      {"AtBestImpliedBidForeground", AT_BEST, AT_BEST, "ImpliedBuyFgDesc",GLOBAL_BUY_FG},
      {"AtBestImpliedOfferBackground",AT_BEST, AT_BEST, "ImpliedSellBgDesc", GLOBAL_SELL_BG},
      {"AtBestImpliedOfferForeground", AT_BEST, AT_BEST, "ImpliedSellFgDesc", GLOBAL_SELL_FG},
      
      // FX Specific trade ticket colours
      {"TradeFxBg", TRADE_COLOURS, TRADE_COLOURS, "TradeFxBgDesc", COLOR_LIGHT_YELLOW},
      {"TradeFxFg", TRADE_COLOURS, TRADE_COLOURS, "TradeFxFgDesc", COLOR_LIGHT_GREEN},
      
      {"TradeChangeToBuy", TRADE_COLOURS, TRADE_COLOURS, "TradeChangeToBuyDesc", Color.BLUE},
      {"TradeChangeToSell", TRADE_COLOURS, TRADE_COLOURS, "TradeChangeToSellDesc", Color.RED},
    };

  /**
   * Returns 165, the row count. It is the bound for callers that walk every colour, including the
   * unindexed rows 153-164.
   */
  public static int getColorCount() { return COLOR_DETAILS.length; }

  /**
   * Column positions within a COLOR_DETAILS row; they must match the five-part layout used by
   * every row.
   */
  private static final int KEY_COLUMN = 0;
  private static final int GROUP_COLUMN = 1;
  private static final int CATEGORY_COLUMN = 2;
  private static final int DESCRIPTION_COLUMN = 3;
  private static final int DEFAULT_VALUE_COLUMN = 4;

  /**
   * Each accessor indexes a row, then a column, and casts the result. The index must be in 0 to
   * getColorCount()-1, or an ArrayIndexOutOfBoundsException is thrown. For example,
   * getColorKey(COLOR_DOM_BID_BG) looks up row 124 and returns "DOMBidBgColor".
   */
  public static String getColorKey(int index) { return (String)COLOR_DETAILS[index][KEY_COLUMN]; }
  public static String getColorGroup(int index) { return (String)COLOR_DETAILS[index][GROUP_COLUMN]; }
  /**
   * In every row the category column holds the same string as the group column.
   */
  public static String getColorCategoryKey(int index) { return (String)COLOR_DETAILS[index][CATEGORY_COLUMN]; }
  /**
   * Returns either a literal key such as "NormalFgDesc" or one of the suffix constants below.
   * Several groups share the same description key.
   */
  public static String getColorDescriptionKey(int index) { return (String)COLOR_DETAILS[index][DESCRIPTION_COLUMN]; }
  /**
   * Returns the shared Color instance stored in the table. For example, getColorDefault(124) gives
   * GLOBAL_BUY_LIGHT, which is light blue unless reversal is on, and light red if it is.
   */
  public static Color getColorDefault(int index) { return (Color)COLOR_DETAILS[index][DEFAULT_VALUE_COLUMN]; }

  // When this property is "true", the buy and sell colours are swapped.
  private static final String BUY_SELL_REVERSED_PROPERTY = "buy-sell-reversed";

  /**
   * Each call asks SystemPropertyReader again. The GLOBAL_* and DEFAULT_* fields keep the results
   * from class initialization and are not recomputed afterward.
   */
  public static boolean isBuySellReversed() {
	// "false" is passed as the fallback value, so unless the property resolves to "true" in some
	// letter case, the colours are not swapped.
	String buySellReversed = SystemPropertyReader.getJNLPProperty(BUY_SELL_REVERSED_PROPERTY, "false");
	// The match ignores case, so "TRUE" or "True" enable reversal, while values such as "yes" or
	// "1" do not.
	return buySellReversed.toLowerCase().equals("true") ? true : false;
  }
  
  // The following values are the names of the description parts of the full name of a color.
  public static final String BACKGROUND_DESCRIPTION = "BgDesc";
  public static final String ALT_BACKGROUND_DESCRIPTION = "AltBgDesc";
  public static final String BLANK_DESCRIPTION = "BlankDesc";
  public static final String FOREGROUND_DESCRIPTION = "FgDesc";
  public static final String ALT_FOREGROUND_DESCRIPTION = "AltFgDesc";
}
