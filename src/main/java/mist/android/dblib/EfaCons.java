/*
 * Shared package-level constant table for the dblib code: a few table and column names, numeric
 * entity codes, and message tag numbers. Each tag comes as an int plus a _Str twin holding the
 * same digits, so code can match a tag either as a number or as text without converting. Every
 * field is static and package-private, so it is reached as EfaCons.X only from classes in this
 * package. No value is derived from another; every pairing and range is kept by hand.
 */
package mist.android.dblib;

public class EfaCons {

	/**
	 * Table name, followed by the name of one of its columns, both kept as literal strings.
	 */
	static String StockPrice = "StockPrice";
	static String StockPrice_Price = "Price";
	
	/**
	 * Plain column name, distinct from Tag_SymbolID below, which is the numeric tag 101 with its
	 * "101" twin.
	 */
	static String SymbolID = "SymbolID";
	
    //EFA Conventions

    //Entity (Mist Messages)
    static int Ent_SymbolTrade = 1;
    /**
     * Entity codes run from 1 to 16 and then jump to 18; code 17 is not assigned, so code adding
     * an entity should not assume the values are contiguous.
     */
    static int Ent_SeqNum = 2;
    static int Ent_MarketInfo = 3;
    static int Ent_TickerBody = 4;
    static int Ent_MarketStats = 5;
    static int Ent_PrimMarketStats = 6;
    static int Ent_SymbolStats = 7;
    static int Ent_SymbolMarketStats = 8;
    static int Ent_SymbolTicker = 9;
    static int Ent_Index = 10;
    static int Ent_StateChange = 11;
    static int Ent_SymbolBulletin = 12;
    static int Ent_MarketByOrder = 13;
    static int Ent_MarketByPrice = 14;
    static int Ent_Constants = 15;
    static int Ent_Orders = 16;
    static int Ent_TradeByPrice = 18;

    // bims entities
    static int Ent_BimsStockHolding = 50;
    /**
     * The second group of entity codes runs from 50 to 60, so codes 19 to 49 stay unassigned
     * between the two groups.
     */
    static int Ent_StockExchange = 51;
    static int Ent_BimsSector = 52;
    static int Ent_BimsBKeeper = 53;
    static int Ent_BimsOrders = 54;
    static int Ent_BimsAccounts = 55;
    static int Ent_BimsExecutionRule = 56;
    static int Ent_BimsOrderVia = 57;
    static int Ent_BimsPurchasePower = 58;
    static int Ent_BimsOrderTmp = 59;
    static int Ent_BimsManOrders = 60;
    
    //Message Tags
    static int Tag_Trades = 411;
    /**
     * Each int tag must equal the number written in the _Str string on the next line, e.g.
     * Tag_Trades 411 and "411"; changing one without the other makes numeric and text matching
     * disagree.
     */
    static String Tag_Trades_Str = "411";
    static int Tag_Volume = 410;
    static String Tag_Volume_Str = "410";
    static int Tag_Price = 409;
    static String Tag_Price_Str = "409";
    static int Tag_TradeID = 300;
    static String Tag_TradeID_Str = "300";
    static int Tag_TradeSeq = 127;
    static String Tag_TradeSeq_Str = "127";
    static int Tag_TradeDateTime = 117;
    static String Tag_TradeDateTime_Str = "117";
    static int Tag_TotalBidCount = 26;
    static String Tag_TotalBidCount_Str = "26";
    static int Tag_TotalAskCount = 25;
    static String Tag_TotalAskCount_Str = "25";
    static int Tag_TotalBidVolume = 24;
    static String Tag_TotalBidVolume_Str = "24";
    static int Tag_TotalAskVolume = 23;
    static String Tag_TotalAskVolume_Str = "23";
    /**
     * Tags are not listed in numeric order, e.g. 1100 and 1131 come before 1266 and 1250, so look
     * a tag up by name, not by position.
     */
    static int Tag_RegBookAskCount = 1100;
    static String Tag_RegBookAskCount_Str = "1100";
    static int Tag_RegBookBidCount = 1131;
    static String Tag_RegBookBidCount_Str = "1131";
    static int Tag_AskPriceCount = 1266;
    static String Tag_AskPriceCount_Str = "1266";
    static int Tag_BidPriceCount = 1250;
    static String Tag_BidPriceCount_Str = "1250";
    static int Tag_BestAskHigh = 41;
    static String Tag_BestAskHigh_Str = "41";
    static int Tag_BestAskLow = 42;
    static String Tag_BestAskLow_Str = "42";
    static int Tag_BestBidHigh = 43;
    static String Tag_BestBidHigh_Str = "43";
    static int Tag_BestBidLow = 44;
    static String Tag_BestBidLow_Str = "44";
    static int Tag_ByOrderCmpny_Number = 22;
    static String Tag_ByOrderCmpny_Number_Str = "22";
    static int Tag_ByOrderTickerTime = 21;
    static String Tag_ByOrderTickerTime_Str = "21";
    static int Tag_ByPriceCmpny_Number = 12;
    static String Tag_ByPriceCmpny_Number_Str = "12";
    static int Tag_ByPriceTickerTime = 11;
    static String Tag_ByPriceTickerTime_Str = "11";
    static int Tag_AskPrice = 110;
    static String Tag_AskPrice_Str = "110";
    static int Tag_AskVolume = 108;
    static String Tag_AskVolume_Str = "108";
    static int Tag_BidPrice = 109;
    static String Tag_BidPrice_Str = "109";
    static int Tag_BidVolume = 107;
    static String Tag_BidVolume_Str = "107";
    static int Tag_TickerReason = 139;
    static String Tag_TickerReason_Str = "139";
    static int Tag_PercentChangeFromAverage = 134;
    static String Tag_PercentChangeFromAverage_Str = "134";
    static int Tag_PriceChangeFromAverage = 133;
    static String Tag_PriceChangeFromAverage_Str = "133";
    static int Tag_PriceChgFromAvgSign = 132;
    static String Tag_PriceChgFromAvgSign_Str = "132";
    static int Tag_PercentChangeFromClose = 131;
    static String Tag_PercentChangeFromClose_Str = "131";
    static int Tag_PriceChangeFromClose = 130;
    static String Tag_PriceChangeFromClose_Str = "130";
    static int Tag_PriceChgFromCloseSign = 129;
    static String Tag_PriceChgFromCloseSign_Str = "129";
    static int Tag_OrderDeleted = 36;
    static String Tag_OrderDeleted_Str = "36";
    static int Tag_OrderSymbolID = 35;
    static String Tag_OrderSymbolID_Str = "35";
    static int Tag_GroupID = 100;
    static String Tag_GroupID_Str = "100";
    static int Tag_MarketID = 102;
    static String Tag_MarketID_Str = "102";
    static int Tag_SequenceNumber = 1;
    static String Tag_SequenceNumber_Str = "1";
    static int Tag_SymbolID = 101;
    static String Tag_SymbolID_Str = "101";
    static int Tag_OrderNumber = 30;
    static String Tag_OrderNumber_Str = "30";
    static int Tag_OrderType = 31;
    static String Tag_OrderType_Str = "31";
    static int Tag_OrderVolume = 32;
    static String Tag_OrderVolume_Str = "32";
    static int Tag_OrderPrice = 33;
    static String Tag_OrderPrice_Str = "33";
    static int Tag_OrderTime = 34;
    static String Tag_OrderTime_Str = "34";

    /**
     * Tags 5000 to 5005 form one consecutive block, well above the market data tags, which stay
     * below 1300.
     */
    static int Tag_MachineKey = 5000;
    static String Tag_MachineKey_Str = "5000";

    static int Tag_MistwsiVersion = 5001;
    static String Tag_MistwsiVersion_Str = "5001";

    static int Tag_ServerVersion = 5002;
    static String Tag_ServerVersion_Str = "5002";

    static int Tag_ServerStartTime = 5003;
    static String Tag_ServerStartTime_Str = "5003";

    static int Tag_Connections = 5004;
    static String Tag_Connections_Str = "5004";

    static int Tag_Lines = 5005;
    static String Tag_Lines_Str = "5005";

    static int Tag_ClosePrice = 288;
    static String Tag_ClosePrice_Str = "288";

    static int Tag_TodaysTrades = 274;
    static String Tag_TodaysTrades_Str = "274";

    static int Tag_TodaysVol = 275;
    static String Tag_TodaysVol_Str = "275";

    static int Tag_TodaysValue = 276;
    static String Tag_TodaysValue_Str = "276";

    static int Tag_YestClose = 261;
    static String Tag_YestClose_Str = "261";
    
    /**
     * A bare int with no _Str twin, unlike the Tag_ pairs above.
     */
    static int TickerReason_Trade = 371;
}
