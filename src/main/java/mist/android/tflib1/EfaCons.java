/*
 * Holds numeric codes for entity types, numeric tags each paired with the same number as decimal
 * text, a few text names, and SPW mode flags. Each Tag_ int has a _Str twin with equal value, so
 * either form can be used, and an edit to one must be made to the other. Only the SPW flags are
 * final; every other field here is a mutable static that any caller can reassign.
 */
package mist.android.tflib1;

/**
 * Capture some constants used in the Efa module.
 */
public class EfaCons
{
	/**
	 * Entity type codes 1 to 18; 17 is not assigned here.
	 */
	public static int Ent_SymbolTrade = 1;
	public static int Ent_SeqNum = 2;
	public static int Ent_MarketInfo = 3;
	public static int Ent_TickerBody = 4;
	public static int Ent_MarketStats = 5;
	public static int Ent_PrimMarketStats = 6;
	public static int Ent_SymbolStats = 7;
	public static int Ent_SymbolMarketStats = 8;
	public static int Ent_SymbolTicker = 9;
	public static int Ent_Index = 10;
	public static int Ent_StateChange = 11;
	public static int Ent_SymbolBulletin = 12;
	public static int Ent_MarketByOrder = 13;
	public static int Ent_MarketByPrice = 14;
	public static int Ent_Constants = 15;
	public static int Ent_Orders = 16;
	public static int Ent_TradeByPrice = 18;

	/**
	 * A second range of entity codes, 50 to 60, each named with a Bims prefix except
	 * Ent_StockExchange.
	 */
	public static int Ent_BimsStockHolding = 50; 
	public static int Ent_StockExchange = 51;
	public static int Ent_BimsSector = 52;
	public static int Ent_BimsBKeeper = 53;
	public static int Ent_BimsOrders = 54;
	public static int Ent_BimsAccounts = 55;	              
	public static int Ent_BimsExecutionRule = 56;
	public static int Ent_BimsOrderVia = 57;
	public static int Ent_BimsPurchasePower = 58;                
	public static int Ent_BimsOrderTmp = 59;
	public static int Ent_BimsManOrders = 60;                   

	/**
	 * Order tags 30 to 36, each paired with its string form.
	 */
	public static int Tag_OrderNumber = 30;
	public static String Tag_OrderNumber_Str = "30";
	public static int Tag_OrderType = 31;
	public static String Tag_OrderType_Str = "31";
	public static int Tag_OrderVolume = 32;
	public static String Tag_OrderVolume_Str = "32";
	public static int Tag_OrderPrice = 33;
	public static String Tag_OrderPrice_Str = "33";
	public static int Tag_OrderTime = 34;
	public static String Tag_OrderTime_Str = "34";
	public static int Tag_OrderSymbolID = 35;
	public static String Tag_OrderSymbolID_Str = "35";
	public static int Tag_OrderDeleted = 36;
	public static String Tag_OrderDeleted_Str = "36";

	/**
	 * Text names with no numeric twin.
	 */
	public static String SymbolID = "SymbolID";
	public static String StockPrice = "StockPrice";
	public static String StockPrice_Price = "Price";

	/**
	 * Tag numbers are not contiguous, so each pair must be found by name, not by order.
	 */
	public static int Tag_SequenceNumber = 1;
	public static String Tag_SequenceNumber_Str = "1";
	public static int Tag_GroupID = 100;
	public static String Tag_GroupID_Str = "100";
	public static int Tag_SymbolID = 101;
	public static String Tag_SymbolID_Str = "101";
	public static int Tag_MarketID = 102;
	public static String Tag_MarketID_Str = "102";
	/**
	 * Bid and ask tags mirror each other: total volume 24/23, total count 26/25, volume 107/108,
	 * price 109/110, price count 1250/1266, regular-book count 1131/1100.
	 */
	public static int Tag_TotalBidVolume = 24;
	public static String Tag_TotalBidVolume_Str = "24";
	public static int Tag_TotalBidCount = 26;
	public static String Tag_TotalBidCount_Str = "26";
	public static int Tag_BidVolume = 107;
	public static String Tag_BidVolume_Str = "107";
	public static int Tag_BidPrice = 109;
	public static String Tag_BidPrice_Str = "109";
	public static int Tag_BidPriceCount = 1250;
	public static String Tag_BidPriceCount_Str = "1250";
	public static int Tag_RegBookBidCount = 1131;
	public static String Tag_RegBookBidCount_Str = "1131";
	public static int Tag_TotalAskVolume = 23;
	public static String Tag_TotalAskVolume_Str = "23";
	public static int Tag_TotalAskCount = 25;
	public static String Tag_TotalAskCount_Str = "25";
	public static int Tag_AskVolume = 108;
	public static String Tag_AskVolume_Str = "108";
	public static int Tag_AskPrice = 110;
	public static String Tag_AskPrice_Str = "110";
	public static int Tag_AskPriceCount = 1266;
	public static String Tag_AskPriceCount_Str = "1266";
	public static int Tag_RegBookAskCount = 1100;
	public static String Tag_RegBookAskCount_Str = "1100";
	/**
	 * Daily statistics tags for yesterday's close and today's volume, trades and value.
	 */
	public static int Tag_YestClose = 261;
	public static String Tag_YestClose_Str = "261";
	public static int Tag_TodaysVol = 275;
	public static String Tag_TodaysVol_Str = "275";
	public static int Tag_TodaysTrades = 274;
	public static String Tag_TodaysTrades_Str = "274";
	public static int Tag_TodaysValue = 276;
	public static String Tag_TodaysValue_Str = "276";
	public static int Tag_TradeDateTime = 117;
	public static String Tag_TradeDateTime_Str = "117";
	public static int Tag_TradeSeq = 127;
	public static String Tag_TradeSeq_Str = "127";
	public static int Tag_Volume = 410;
	public static String Tag_Volume_Str = "410";
	public static int Tag_Trades = 411;
	public static String Tag_Trades_Str = "411";
	public static int Tag_ClosePrice = 288;
	public static String Tag_ClosePrice_Str = "288";
	public static int Tag_TradeID = 300;
	public static String Tag_TradeID_Str = "300";
	/**
	 * Best ask and bid, high and low, use tags 41 to 44.
	 */
	public static int Tag_BestAskHigh = 41;
	public static String Tag_BestAskHigh_Str = "41";
	public static int Tag_BestAskLow = 42;
	public static String Tag_BestAskLow_Str = "42";
	public static int Tag_BestBidHigh = 43;
	public static String Tag_BestBidHigh_Str = "43";
	public static int Tag_BestBidLow = 44;
	public static String Tag_BestBidLow_Str = "44";

	/**
	 * Change from close uses a sign tag 129 and the change itself at 130, and change from average
	 * likewise uses 132 and 133, with percentages at 131 and 134.
	 */
	public static int Tag_PriceChgFromCloseSign = 129;
	public static String Tag_PriceChgFromCloseSign_Str = "129";
	public static int Tag_PriceChangeFromClose = 130;
	public static String Tag_PriceChangeFromClose_Str = "130";


	public static int Tag_Price = 409;
	public static String Tag_Price_Str = "409";
	public static int Tag_PercentChangeFromClose = 131;
	public static String Tag_PercentChangeFromClose_Str = "131";
	public static int Tag_PriceChgFromAvgSign = 132;
	public static String Tag_PriceChgFromAvgSign_Str = "132";
	public static int Tag_PriceChangeFromAverage = 133;
	public static String Tag_PriceChangeFromAverage_Str = "133";
	public static int Tag_PercentChangeFromAverage = 134;
	public static String Tag_PercentChangeFromAverage_Str = "134";
	public static int Tag_TickerReason = 139;
	public static String Tag_TickerReason_Str = "139";
	/**
	 * TickerReason_Trade sits with tag 139 but has no string twin.
	 */
	public static int TickerReason_Trade = 371;

	/**
	 * Tags from 5000 up cover the machine key, connections, lines, two versions and the server
	 * start time.
	 */
	public static int Tag_MachineKey = 5000;
	public static String Tag_MachineKey_Str = "5000";

	/**
	 * Ticker time and company number tags are 11 and 12 for by-price and 21 and 22 for by-order.
	 */
	public static int Tag_ByPriceTickerTime = 11;
	public static String Tag_ByPriceTickerTime_Str = "11";
	public static int Tag_ByPriceCmpny_Number = 12;
	public static String Tag_ByPriceCmpny_Number_Str = "12";

	public static int Tag_ByOrderTickerTime = 21;
	public static String Tag_ByOrderTickerTime_Str = "21";
	public static int Tag_ByOrderCmpny_Number = 22;
	public static String Tag_ByOrderCmpny_Number_Str = "22";

	public static int Tag_Connections = 5004;
	public static String Tag_Connections_Str = "5004";
	public static int Tag_Lines = 5005;
	public static String Tag_Lines_Str = "5005";
	public static int Tag_MistwsiVersion = 5001;
	public static String Tag_MistwsiVersion_Str = "5001";
	public static int Tag_ServerStartTime = 5003;
	public static String Tag_ServerStartTime_Str = "5003";
	public static int Tag_ServerVersion = 5002;
	public static String Tag_ServerVersion_Str = "5002";

	//------------------------------------------------------------
	// Flag for SPW
	//------------------------------------------------------------
	public static final int SPW_None = 0;
	/**
	 * SPW modes 0 to 4 are none, off, one-time password, virtual keyboard and 3Q; being final,
	 * they can serve as switch case labels.
	 */
	public static final int SPW_Off = 1;
	public static final int SPW_OTP = 2;  //One-time password
	public static final int SPW_VirtualKB = 3;
	public static final int SPW_3Q = 4;
}
