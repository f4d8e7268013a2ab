/*
 * Keeps an in-memory table of records (SymbolData) keyed by a record key, plus static per-table
 * registries for computed, lookup, watched, summed and trigger-driven columns. addDefs must run
 * first: it parses the column definitions, attaches the computed and named columns from the
 * registries, and registers the table with DataStore. setData then merges "code=value" lists into
 * a record, tracks the largest update reference, pushes column totals into the "Sums" table, runs
 * insert triggers, widens the record's dirty set through Depends, and fires PropertyChange events.
 * Static helpers pick default display columns by screen size and resolve language-specific column
 * names. Registry keys differ in case: ColFunctions, Depends and DefaultCols are looked up by the
 * lowercased table name, while NamedDefs, InsertTriggers and SumFuncs are looked up by the exact
 * name.
 */
package mist.android.dblib;

import android.util.Log;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import mist.android.tflib1.TFParams;

public class Table {
	
	public String name;
	/**
	 * Table number written by refValue in front of the highest update reference.
	 */
	int num;
	/**
	 * Columns in the order they were added; every add path puts a column in both cols and
	 * nameToCol, so each column's seq equals its index here, which tableColFromSeq relies on.
	 */
	ArrayList<TableCol> cols;
	HashMap<String,SymbolData> data;
	HashMap<String,TableCol> nameToCol;
	/**
	 * Holds only columns that have a numeric code; function and lookup columns use code -1 and are
	 * never put here.
	 */
	HashMap<Integer,TableCol> codeToCol;
	/**
	 * Entries have the form "_" plus the column's num, the same form setData builds from incoming
	 * field codes.
	 */
	HashSet<String> watchedColumns;
	PropertyChangeSupport mPcs;
	
	/**
	 * Stays -1 until a column named uref, updateref or update_number is defined; setData compares
	 * it with each incoming field code.
	 */
	private int updateRefFno=-1;
	/**
	 * Largest update reference seen since the last delAllRecords; refValue reports it.
	 */
	private int maxURef=0;
	
	/**
	 * Column name to a path template whose %s is replaced by the record's search key in
	 * getLookupColumn.
	 */
	static HashMap<String,String> MainDefs = new HashMap<String,String>();
	/**
	 * Table name to a map of column name to expression "keyField:Table.%s.Column", where a leading
	 * '*' marks a watched column and '@' names a value function; a value can also be a nested map
	 * keyed by another table's name.
	 */
	static HashMap<String,Object> NamedDefs = new HashMap<String,Object>();
	/**
	 * Lowercased table name to a map from source column to the computed columns it affects, joined
	 * by '|'.
	 */
	static HashMap<String,Object> Depends = new HashMap<String,Object>();
	static HashMap<String,Object> ColFunctions = new HashMap<String,Object>();
	static HashMap<String,HashSet<triggerFunc>> InsertTriggers = new HashMap<String,HashSet<triggerFunc>>();
	static HashMap<String,Object> MakeKey = new HashMap<String,Object>();
	/**
	 * Table name to a map from lowercased column name to "SumsKey:field", which sets where the
	 * column total is written.
	 */
	static HashMap<String,HashMap<String,String>> SumFuncs = new HashMap<String,HashMap<String,String>>();
	/**
	 * Lowercased table name to comma-separated display columns, each with an optional "|size"
	 * condition checked by match.
	 */
	static HashMap<String,String> DefaultCols = new HashMap<String,String>();
	static HashMap<String,valueFunc> valueFunctions = new HashMap<String,valueFunc>();

	static String [][] mainDefPaths = new String[][]{
		{"All_Symbols.%s.Name_Eng","Name_Eng"},
		{"All_Symbols.%s.Name_Arab","Name_Arab"},
		{"All_Symbols.%s.Reuters","Reuters"},
		{"All_Symbols.%s.Short_Name_Eng","Sh_Name_Eng"},
		{"All_Symbols.%s.Short_Name_Arab","Sh_Name_Arab"},
		{"All_Symbols.%s.Sec_Name_Eng","Sector_Name_Eng"},
		{"All_Symbols.%s.Sec_Name_Arab","Sector_Name_Arab"},
		{"All_Symbols.%s.Symbol_Code","Symbol_Code"},
		{"All_Symbols.%s.Cur_Symbol_Eng","Curr_Symbol_Eng"},
		{"All_Symbols.%s.Cur_Symbol_Arab","Curr_Symbol_Arab"},
		{"All_Symbols.%s.Mar_Name_Eng","Market_Name_Eng"},
		{"All_Symbols.%s.Mar_Name_Arab","Market_Name_Arab"},
		{"All_Symbols.%s.Selected","On"}
	};

	/**
	 * A '$' prefix makes a column language-specific through langColName, and "$id" stands for the
	 * symbol-id column; "|2-" means screen size 2 or more, "|-1" means 1 or less, and "|2" means
	 * exactly 2.
	 */
	static String [][] defCols = new String[][]{
		{"SymbolMarketStats","$id|2-,LastTradePrice,PercentChangeFromClose,TodaysVol,$Sh_Name|2-,$id|-1"},
		{"TradeByPrice","Trades,Price,Volume"},
		{"Mist_index","Symbol,VALUE,DIFF,PC,STAMP|2"},
		{"All_Symbols","Isin,Reuters,Sector_Name_Eng,Curr_Symbol_Eng,Selected,validmarket,$Name|2-"},
		{"Stocks", "$Sh_Name,SdQty,Quantity,TradePrice,TradeValue,AvgCost,Profit"},
		{"BimsOrders", "OrderID,Orderdate,$OrderStatus,$OrderType,$Sh_Name,Quantity,ExecutionQty,$OrderFlag,PriceLimit,TradePrice,DateLimit,SameDay,Completed"},
		{"BimsAccounts", "MainAccID,AccountID,$CustomerName"},
	};

	static String [][] allSymbols = new String[][]{
		{"SECTOR_ID:Sectors.%s.Eng_Name","Sec_Name_Eng"},
		{"SECTOR_ID:Sectors.%s.Arb_Name","Sec_Name_Arab"},
		{"Cur_Code:Currency.%s.Symbol_Eng","Cur_Symbol_Eng"},
		{"Cur_Code:Currency.%s.Symbol_Arab","Cur_Symbol_Arab"},
		{"Market:Market.%s.Name_Eng","Mar_Name_Eng"},
		{"Market:Market.%s.Name_Arab","Mar_Name_Arab"},
		{"Isin","SymbolID"},
		{"@ValidMarket","ValidMarket"}
	};
	
	/**
	 * Indexed by TFParams.language(), so the language value must be 0 or 1.
	 */
	static String [] nameExt = new String[]{"_Eng","_Arab"};
	
	static {
		// The pairs are stored as {path, name}, so they are reversed to allow lookup by column
		// name.
		for(String [] def : mainDefPaths){
			MainDefs.put(def[1], def[0]);
		}
		
		for(String [] def : defCols){
			DefaultCols.put(def[0].toLowerCase(), def[1]);
		}
		
		// mist_index: percent change computed from DIFF and PREVCLOSE
		HashMap<String,calcFunc> indexFuncs = new HashMap<String,calcFunc>();
		// With PREVCLOSE 200 and DIFF 5 this gives 5*100/200 = "2.50"; a missing or unparsable
		// value, or a zero previous close, gives "0.00".
		indexFuncs.put("PC", new calcFunc<SymbolData,String,String>(){
			@Override
			String calc(SymbolData data,String colName){
				String prevClose = data.getData("PREVCLOSE");
				String diff = data.getData("DIFF");
				double pc = 0;
				if(prevClose!=null&&diff!=null){
					try{
						Double prev = Double.valueOf(prevClose);
						Double change = Double.valueOf(diff);
						if(prev.doubleValue()!=0){
							pc = change*100/prev;
						}
					} catch (Throwable e) {}
				}
				return String.format(Locale.ENGLISH, "%.2f", pc);
			}
		});
		ColFunctions.put("mist_index", indexFuncs);
		
		HashMap<String,String> indexDeps = new HashMap<String,String>();
		// Either input changing marks PC for recomputation through doDepends.
		indexDeps.put("PREVCLOSE", "PC");
		indexDeps.put("DIFF", "PC");
		Depends.put("mist_index", indexDeps);
		
		String [][] marketStatsDefs = new String[][]{
			{"MarketNameID:MarketNames.%s.Name_Eng","MarketName_Eng"},
			{"MarketNameID:MarketNames.%s.Name_Arab","MarketName_Arab"}
		};
		HashMap<String,Object> marketStatsNames = new HashMap<String,Object>();
		for(String [] def : marketStatsDefs){
			marketStatsNames.put(def[1], def[0]);
		}
		NamedDefs.put("MarketStats", marketStatsNames);
		
		// MarketStats: combined group/market key stored in field 99
		HashSet<triggerFunc> marketStatsTriggers = new HashSet<triggerFunc>();
		// With GroupID 3 and MarketID 12 the combined value is 3*1000+12 = 3012; a missing or
		// non-numeric id throws NumberFormatException out of setData.
		marketStatsTriggers.add(new triggerFunc(){
			@Override
			Integer calc(SymbolData data,String[] args){
				String group = data.getData("GroupID");
				String market = data.getData("MarketID");
				int gm = Integer.valueOf(group)*1000+Integer.valueOf(market);
				String gmText = String.format(Locale.ENGLISH, "%d", gm);
				data.setData("_99", gmText);
				Log.d("Table", String.format("g:%s, m:%s, d:%s", group, market, gmText));
				return gm;
			}
		});
		InsertTriggers.put("MarketStats", marketStatsTriggers);
		
		HashMap<String,String> marketStatsSums = new HashMap<String,String>();
		// Keys are lowercase because setData lowercases the column name before looking it up;
		// "MarketValue:1" sends the total as field 1 of the Sums record keyed "MarketValue".
		marketStatsSums.put("tradedtodaysvalue", "MarketValue:1");
		marketStatsSums.put("advancestodaysvalue", "MarketValue:2");
		marketStatsSums.put("declinestodaysvalue", "MarketValue:3");
		marketStatsSums.put("unchangedtodaysvalue", "MarketValue:4");
		SumFuncs.put("MarketStats", marketStatsSums);
		
		String [][] ordersDefs = new String[][]{
			{"SymbolID","_KeyName"},
			{"OrderType:OrderType.%s.Text_Eng","OrderType_Eng"},
			{"OrderType:OrderType.%s.Text_Arab","OrderType_Arab"},
			{"OrderStatus:OrderStatus.%s.Text_Eng","OrderStatus_Eng"},
			{"OrderStatus:OrderStatus.%s.Text_Arab","OrderStatus_Arab"},
			{"MarketFlag:MarketFlag.%s.Text_Eng","OrderFlag_Eng"},
			{"MarketFlag:MarketFlag.%s.Text_Arab","OrderFlag_Arab"},
			{"CustodianID:BKeeper.%s.BKEEPERNAME_Eng","BKEEPERNAME_Eng"},
			{"CustodianID:BKeeper.%s.BKEEPERNAME_Arab","BKEEPERNAME_Arab"},
			{"*SymbolID:SymbolMarketStats.%s.LastTradePrice","TradePrice"}
		};
		HashMap<String,Object> ordersNames = new HashMap<String,Object>();
		for(String [] def : ordersDefs){
			ordersNames.put(def[1], def[0]);
		}
		NamedDefs.put("BimsOrders", ordersNames);
		
		HashMap<String,calcFunc> stockFuncs = new HashMap<String,calcFunc>();
		// Quantity 100 and TradePrice 12.5 give "1250.00"; a missing or unparsable value gives
		// "0.00".
		stockFuncs.put("TradeValue", new calcFunc<SymbolData,String,String>(){
			@Override
			String calc(SymbolData data,String colName){
				String quantity = data.getData("Quantity");
				String price = data.getData("TradePrice");
				double value;
				if(quantity!=null&&price!=null){
					try{
						Double qty = Double.valueOf(quantity);
						value = Double.valueOf(price)*qty;
					} catch (Throwable e) {
						value = 0;
					}
				} else {
					value = 0;
				}
				return String.format(Locale.ENGLISH, "%.2f", value);
			}
		});
		// Quantity 100, TradePrice 12.5 and AvgCost 10 give 100*(12.5-10) = "250.00"; a null
		// AvgCost makes Double.valueOf throw, which the catch turns into 0.
		stockFuncs.put("Profit", new calcFunc<SymbolData,String,String>(){
			@Override
			String calc(SymbolData data,String colName){
				String quantity = data.getData("Quantity");
				String price = data.getData("TradePrice");
				String avgCost = data.getData("AvgCost");
				double profit;
				if(price!=null&&quantity!=null){
					try{
						Double p = Double.valueOf(price);
						Double qty = Double.valueOf(quantity);
						Double cost = Double.valueOf(avgCost);
						profit = qty*(p-cost);
					} catch (Throwable e) {
						profit = 0;
					}
				} else {
					profit = 0;
				}
				return String.format(Locale.ENGLISH, "%.2f", profit);
			}
		});
		ColFunctions.put("Stocks".toLowerCase(), stockFuncs);
		
		HashMap<String,String> stockDeps = new HashMap<String,String>();
		stockDeps.put("AvgCost", "Profit");
		stockDeps.put("Quantity", "TradeValue|Profit");
		stockDeps.put("TradePrice", "TradeValue|Profit");
		Depends.put("Stocks".toLowerCase(), stockDeps);
		
		String [][] stockDefs = new String[][]{
			{"SymbolID","_KeyName"},
			{"*SymbolID:SymbolMarketStats.%s.LastTradePrice","TradePrice"},
			{"CustodianID:BKeeper.%s.BKEEPERNAME_Eng","BKEEPERNAME_Eng"},
			{"CustodianID:BKeeper.%s.BKEEPERNAME_Arab","BKEEPERNAME_Arab"}
		};
		HashMap<String,Object> stockNames = new HashMap<String,Object>();
		for(String [] def : stockDefs){
			stockNames.put(def[1], def[0]);
		}
		NamedDefs.put("Stocks", stockNames);
		
		String [][] statsDefs = new String[][]{
			{"SymbolID:MarketByOrder.%s.TotalBidVolume","TotalBidVolume"},
			{"SymbolID:MarketByOrder.%s.TotalAskVolume","TotalAskVolume"},
			{"SymbolID:MarketByOrder.%s.TotalBidCount","TotalBidCount"},
			{"SymbolID:MarketByOrder.%s.TotalAskCount","TotalAskCount"}
		};
		HashMap<String,Object> statsNames = new HashMap<String,Object>();
		for(String [] def : statsDefs){
			statsNames.put(def[1], def[0]);
		}
		NamedDefs.put("SymbolMarketStats", statsNames);
		
		// SymbolMarketStats: trade time as HH:MM:SS, hours shifted by 2
		HashMap<String,calcFunc> statsFuncs = new HashMap<String,calcFunc>();
		// The "|C" suffix is split off by AddFuncCol, so the column is named TradeTime with type
		// C.
		statsFuncs.put("TradeTime|C", new calcFunc<SymbolData,String,String>(){
			@Override
			String calc(SymbolData data,String colName){
				String time = data.getData("LastTradeTime");
				if(time==null) return "";
				if(time.length()>1&&time.substring(0, 1).equals("'")){
					time=time.replaceAll("'", "");
				}
				// Input of 14 or more characters keeps characters 8 to 13, e.g. "12345678093015"
				// becomes "093015"; input shorter than 6 is left-padded with zeros, so "93015"
				// becomes "093015".
				if(time.length()>=14){
					time=time.substring(8, 14);
				} else if(time.length()<6){
					StringBuilder pad = new StringBuilder();
					int missing = 6-time.length();
					while(missing-->0){
						pad.append('0');
					}
					time=pad.toString()+time;
				}
				// For "093015" the hours become 9+2 = 11, giving "11:30:15"; hours are not
				// wrapped, so 23 becomes 25.
				int hours = Integer.valueOf(time.substring(0, 2))+2;
				return String.format(Locale.ENGLISH, "%02d:%s:%s", hours, time.substring(2, 4), time.substring(4, 6));
			}
		});
		ColFunctions.put("SymbolMarketStats".toLowerCase(), statsFuncs);
		
		HashMap<String,String> statsDeps = new HashMap<String,String>();
		statsDeps.put("LastTradeTime", "TradeTime");
		Depends.put("SymbolMarketStats".toLowerCase(), statsDeps);
		
		String [][] orderBookDefs = new String[][]{
			{"*SymbolID:MarketByOrder.%s.TotalBidVolume","TotalBidVolume"},
			{"*SymbolID:MarketByOrder.%s.TotalAskVolume","TotalAskVolume"},
			{"*SymbolID:MarketByOrder.%s.TotalBidCount","TotalBidCount"},
			{"*SymbolID:MarketByOrder.%s.TotalAskCount","TotalAskCount"}
		};
		HashMap<String,Object> orderBookNames = new HashMap<String,Object>();
		for(String [] def : orderBookDefs){
			orderBookNames.put(def[1], def[0]);
		}
		// columns of another table to be watched once MarketByOrder is defined
		HashMap<String,Object> orderBookTargets = new HashMap<String,Object>();
		// When MarketByOrder is defined, addCols forwards these entries to the SymbolMarketStats
		// table, which sets up watch columns there because each expression starts with '*'.
		orderBookTargets.put("SymbolMarketStats", orderBookNames);
		NamedDefs.put("MarketByOrder", orderBookTargets);
		
		HashMap<String,Object> allSymbolsNames = new HashMap<String,Object>();
		for(String [] def : allSymbols){
			allSymbolsNames.put(def[1], def[0]);
		}
		NamedDefs.put("All_Symbols", allSymbolsNames);
		
		// All_Symbols: mark symbols contained in the watch list in field 98
		HashSet<triggerFunc> allSymbolsTriggers = new HashSet<triggerFunc>();
		allSymbolsTriggers.add(new triggerFunc(){
			@Override
			Integer calc(SymbolData data,String[] args){
				String isin = data.getIsin();
				HashSet<String> watchList = (HashSet<String>) TFParams.dataForKey("WatchList");
				int selected = 0;
				// A linear scan over the watch list; the flag is 1 only when an entry equals the
				// record's isin.
				for(String w : watchList){
					if(w.equals(isin)){
						selected = 1;
						break;
					}
				}
				data.setData("_98", String.format(Locale.ENGLISH, "%d", selected));
				return selected;
			}
		});
		InsertTriggers.put("All_Symbols", allSymbolsTriggers);
		
		// Market is treated as a bit value: market 4 with valid mask 6 gives 4&6 = 4, so "1";
		// market 2 with mask 4 gives 0, so "0".
		valueFunc validMarket = new valueFunc(){
			@Override
			String calc(SymbolData data,Object arg){
				String market = data.getData("Market");
				if(market==null) return "0";
				int valid = TFParams.getValidMarket();
				if((Integer.valueOf(market)&valid)==0) return "0";
				return "1";
			}
		};
		valueFunctions.put("@ValidMarket", validMarket);
	}
	
	/**
	 * Triggers receive the new record and are called from setData with null args; the returned
	 * value is not used there.
	 */
	static abstract class triggerFunc extends calcFunc<SymbolData,String[],Integer> {}
	static abstract class valueFunc extends calcFunc<SymbolData,Object,String> {}
	
	/**
	 * Starts with no columns or records; addDefs must be called before setData so that column
	 * codes and the update-reference column are known.
	 */
	public Table (String name,int num){
		
		this.name = name;
		this.num = num;
		cols = new ArrayList<TableCol>();
		data = new HashMap<String,SymbolData>();
		nameToCol = new HashMap<String,TableCol>();
		codeToCol = new HashMap<Integer,TableCol>();
		watchedColumns=new HashSet<String>();
		mPcs = new PropertyChangeSupport(this);
	}
	
	/**
	 * Entries look like "5=Price|N;6=Volume|N", with an optional "AllTags:" prefix; entries
	 * without exactly one '|' and one '=' are skipped, and a non-numeric code throws
	 * NumberFormatException.
	 */
	public int addDefs(String defs){
	    String entries[];
	    int i;
	    
	    if(defs.startsWith("AllTags:")){
	        entries = defs.substring(8).split(";");
	    } else {
	        entries = defs.split(";");
	    }
		
	    int count=entries.length;
	    for(i=0;i<count;i+=1){
	        
	        // The character class makes '|' a literal rather than regex alternation.
	        String parts[] = entries[i].split("[|]");
	        if(Array.getLength(parts)!=2) continue;
	        
	        String [] defparts = parts[0].split("=");
	        if(Array.getLength(defparts)!=2) continue;
	        
	        String colname = defparts[1].toLowerCase();
	        
	        // A name already defined in any letter case is skipped before its code is parsed, so a
	        // second code for the same name is ignored.
	        if(nameToCol.get(colname)!=null) continue;
	        
	        Integer colcode = Integer.valueOf(defparts[0]);
	        
	        TableCol col = new TableCol(defparts[1], colcode , cols.size() , parts[1]);
	        cols.add(col);
	        nameToCol.put(colname, col);
	        codeToCol.put(colcode, col);
	        
	        // Only the first matching column is used as the update reference.
	        if(updateRefFno<0&&(colname.equalsIgnoreCase("uref")||colname.equalsIgnoreCase("updateref")||colname.equalsIgnoreCase("update_number"))){
	            updateRefFno=col.num;
	        }
	    }
	    
	    String func_name=name.toLowerCase();
	    HashMap<String,calcFunc> fm;

	    
	    fm = (HashMap<String, calcFunc>) ColFunctions.get(func_name);
	    if(fm!=null){
			for (Map.Entry<String, calcFunc> entry : fm.entrySet()) {
			    // AddFuncCol ignores names that already exist, so calling addDefs again does not
			    // duplicate computed columns.
			    AddFuncCol(entry.getKey(), entry.getValue());
			}
	    }
		
	    HashMap names = (HashMap) NamedDefs.get(name);	
	    if(names!=null){
	    	addCols((HashMap<String,Object>) names);
	    }
	    
	    // DataStore is told about the table only after its coded, computed and watch columns all
	    // exist.
	    DataStore.newTableDef(name);
	    
		// Always returns 0.
		return 0;
	}
	
	/**
	 * String values starting with '*' become watch columns; other strings are left to
	 * getTableColExtra and getLookupColumn, which read them when needed. A HashMap value is
	 * forwarded to the table named by its key, if that table exists.
	 */
	public void addCols(HashMap<String,Object> nms){
		HashMap inner=new HashMap();
		for(Map.Entry<String,Object> entry : nms.entrySet()) {
			Object value=entry.getValue();
			if(value.getClass().equals(String.class)){
				String name = entry.getKey();
				String def=(String)value;
				String p=def.substring(0, 1);
				
				if(p.equals("*")){
					defineWatchColumn(name,def);
				}
				continue;
			}
			
			// inner starts as an empty HashMap only so its class can be compared; the check needs
			// the exact HashMap class.
			if(value.getClass().equals(inner.getClass())){
				String name = entry.getKey();

				inner=(HashMap<String,Object>)value;
				
				Table next=DataStore.getTable(name);
				if(next!=null){
					next.addCols(inner);
				}
			}
		}
	}
	
	/**
	 * The record key is the text after "101=" up to the next ';', with quotes removed, but only
	 * when the table has an EfaCons.SymbolID column; for TradeByPrice the text after "409=" is
	 * added, so "101='ABC';409=12;" gives "ABC;12". The value must be followed by ';' or substring
	 * throws.
	 */
	public int setData(String key,String colvaluelist){
		String recKey=key;
		
		name.equalsIgnoreCase("sysparams");
		if(getTableCol(EfaCons.SymbolID)!=null) {
			int isinpos=key.indexOf("101=");
			if(isinpos>=0){
				String ikey=key.substring(isinpos+4);
				isinpos=ikey.indexOf(";");
				recKey=ikey.substring(0, isinpos);
				if(recKey.startsWith("'")) recKey=recKey.substring(1, recKey.length()-1);
            }
			if(name.compareToIgnoreCase("TradeByPrice")==0){
			    isinpos=key.indexOf("409=");
			    if(isinpos>=0){
			    	String ikey=key.substring(isinpos+4);
			    	isinpos=ikey.indexOf(";");
			    	recKey+=";"+ikey.substring(0, isinpos);
			    }
			}
		}

		SymbolData rec;
		try{
			rec = data.get(recKey);
		} catch (Throwable e) { rec=null; }
			
			
		boolean isNew=false;
		if(rec==null){
			isNew=true;
			// A new record is stored under the derived key, and that key also becomes its isin.
			rec=new SymbolData(this);
			data.put(recKey,rec);
			rec.setIsin(recKey);
		}
			
		// Pairs are "code=value" separated by ';'; quoted values lose their quotes, and '^' is
		// turned back into ';' because ';' is the separator.
		String [] colvalues = colvaluelist.split(";");
		
		HashSet<String> sumCols = null;

	    HashMap<String,String> sumDefs = SumFuncs.get(name);

	    ArrayList<String> docAlerts = null;
	    
		for(String keyvalue : colvalues){
			String [] keyval = keyvalue.split("=");
			if(Array.getLength(keyval)!=2) continue;
			// Values are stored under "_" plus the code, the form getTableCol resolves back to a
			// coded column.
			String idCol = "_"+keyval[0];
			String value;
			
			if(keyval[1].startsWith("'")&&keyval[1].endsWith("'")){
				String v=keyval[1];
				value=v.substring(1, v.length()-1);

			} else value=keyval[1];
			
			String nval=value.replace('^', ';');
			rec.setData(idCol,nval);
			
			// A non-numeric code or update-reference value throws NumberFormatException here once
			// an update-reference column exists.
			if(updateRefFno>=0&&(Integer.valueOf(keyval[0])==updateRefFno)){
			    int m=Integer.valueOf(nval);
			    if(m>maxURef){
			        maxURef=m;
			    }
			}

			// Watched columns are collected here and announced only after the insert or update
			// event.
			if(watchedColumns.contains(idCol)){
				if(docAlerts==null) docAlerts=new ArrayList<String>();
			    docAlerts.add(idCol);
			}
			
			if(sumDefs!=null){
			    int colCode = Integer.valueOf(keyval[0]);
				TableCol tc = codeToCol.get(colCode);
				
				if(tc!=null){
				    String colName = tc.name.toLowerCase();
				    if(sumDefs.get(colName)!=null){
				        if(sumCols==null) sumCols = new HashSet<String>();
				        sumCols.add(colName);
				    }
				}
			}
		}
		
		// Each affected column is totalled over all records, skipping nulls; values 10, 20 and
		// 30.5 give "1=60.50;" for "MarketValue:1". A non-numeric value throws
		// NumberFormatException.
		if(sumCols!=null){
		    for(String k : sumCols){
		        String function=sumDefs.get(k);
		        int sepPos = function.indexOf(':');
		        
		        double total = 0;
		        
        		for(SymbolData sd : data.values()){
        			String sv = sd.getData(k);
        			if(sv==null) {
        				continue;
        			}
        			
               		total+=Double.valueOf(sv);
        		}
        		
        		String regK=function.substring(sepPos+1);
        	    String sumValue = String.format(Locale.ENGLISH, "%s=%.2f;",regK,total);
        	    
        	    // With no Sums table the total is dropped; the Sums table has no SumFuncs entry,
        	    // so this call does not cascade.
        	    Table stats=DataStore.getTable("Sums");
        	    if(stats!=null){
        	    	stats.setData(function.substring(0,sepPos),sumValue);
        	    }
		    }
		}
		
		// Triggers run after all fields are set so they can read them, and only for records
		// created by this call.
		if(isNew){
		    HashSet<triggerFunc> triggers = InsertTriggers.get(name);
		    
		    if(triggers!=null){
			    for(triggerFunc f : triggers){
			        f.calc(rec,null);
			    }
		    }
		}
	
		// Widens the dirty set before events fire, so listeners see computed columns as changed
		// too.
		doDepends(rec.dirty);
		
		if(isNew){
			// Listeners get the raw incoming key as the old value and the record as the new value,
			// not the derived record key.
			mPcs.firePropertyChange(TABLE_INSERT,key,rec);
		} else {
			mPcs.firePropertyChange(TABLE_UPDATE,key,rec);
		}
		
		// Watched-column events are sent only for updates of existing records.
		if(docAlerts!=null&&!isNew){
		    String wstr;
		    
		    for(String keyValue : docAlerts){
		        wstr=String.format(Locale.ENGLISH, "WatchedColumn_%s", keyValue);
		        mPcs.firePropertyChange(wstr,keyValue,rec);
		    }
		}

		rec.fireChange();
		
		return 0;
	}
	
	public ArrayList<TableCol> getCols(){
		return cols;
	}
	
	public HashMap<String,SymbolData> getData(){
	    return data;
	}
	
	/**
	 * Subscribes to insert and delete events only.
	 */
	public void setWatch(PropertyChangeListener c){
		mPcs.addPropertyChangeListener(TABLE_INSERT,c);
		mPcs.addPropertyChangeListener(TABLE_DELETE,c);
	}
	
	public void removeWatch(PropertyChangeListener c){
		mPcs.removePropertyChangeListener(TABLE_INSERT,c);
		mPcs.removePropertyChangeListener(TABLE_DELETE,c);
	}

	/**
	 * Returns null if the name exists; the column gets code -1 and type "C", so it is reachable by
	 * name or seq but not by code.
	 */
	public TableCol AddLookupCol(String lname,String table,String key){
		String k = lname.toLowerCase();
		if(nameToCol.get(k)!=null) return null;
		
		Table t = DataStore.getTable(table);
		
		TableCol tc = new TableCol(lname,-1,nameToCol.size(),"C");
		nameToCol.put(k, tc);
		cols.add(tc);
		tc.setLookup(t,key,table);
		
		return tc;
	}
	
	/**
	 * "TradeTime|C" gives name TradeTime with type C; without a '|' after the first character the
	 * type defaults to "N". Returns null if the name exists.
	 */
	public TableCol AddFuncCol(String lname,calcFunc<SymbolData,String,String> func){
		
	    String name=lname;
	    int typePos = lname.indexOf('|');
	    
	    String type="N";
	    
	    if(typePos>0){
	        name=lname.substring(0, typePos);
	        type=lname.substring(typePos+1);
	    }
	    
		if(nameToCol.get(name.toLowerCase())!=null) return null;
		
		TableCol tc = new TableCol(name,-1,nameToCol.size(),type);
		nameToCol.put(name.toLowerCase(), tc);
		cols.add(tc);
		tc.setFunc(func);
		
		return tc;
	}
	
	/**
	 * "_5" resolves by code 5, "$id" gives the EfaCons.SymbolID column, "$Sh_Name" becomes
	 * Sh_Name_Eng or Sh_Name_Arab by language, and any other name is looked up lowercased. A
	 * non-numeric suffix after '_' throws.
	 */
	public TableCol getTableCol(String colName){
		if(colName.startsWith("_")){
			return getTableCol(Integer.valueOf(colName.substring(1)));
		} else if(colName.startsWith("$")) {
		    if(colName.equals("$id")){
		        return getTableCol(EfaCons.SymbolID);
		    }

			return getTableCol(langColName(colName.substring(1)));
		}
		return nameToCol.get(colName.toLowerCase());
	}
	
	/**
	 * True for any column listed in this table's NamedDefs entry, with or without a leading '*'.
	 */
	public boolean isWatchColumn(String name){
		HashMap<String,String> names=(HashMap<String,String>)NamedDefs.get(this.name);
		if(names==null) return false;
		return (names.get(name)!=null);
	}
	
	/**
	 * Same prefixes as getTableCol, but plain names not found here fall back to the MainDefs path
	 * column, and then to the NamedDefs expression.
	 */
	public TableCol getTableColExtra(String colName){
		if(colName.startsWith("_")){
			return getTableCol(Integer.valueOf(colName.substring(1)));
		} else if(colName.startsWith("$")) {
		    if(colName.equals("$id")){
		        return getTableColExtra(EfaCons.SymbolID);
		    }
			return getTableColExtra(langColName(colName.substring(1)));
		}

		TableCol tc = nameToCol.get(colName.toLowerCase());
		if(tc!=null) return tc;
		
		String dep = MainDefs.get(colName);
		if(dep!=null) return DataStore.getTableColByPath(dep);
		
        HashMap<String,String> names=(HashMap<String,String>)NamedDefs.get(name);
        if(names!=null){
       		String expr=names.get(colName);
       		if(expr!=null){
		        // A value-function column gets a new, unregistered TableCol with code and seq -1.
		        if(expr.charAt(0)=='@'){
		        	return new TableCol(colName,-1,-1,"N");
		        }
		        
	        	int idx = expr.indexOf(":");
	        	
	        	if(idx>0){
	        		// For "OrderType:OrderType.%s.Text_Eng" this resolves the column of path
	        		// "OrderType.%s.Text_Eng".
	        		return DataStore.getTableColByPath(expr.substring(idx+1));
	        	}
            }
		}
		
		return tc;
	}
	
	public TableCol getTableCol(int colCode){
		return codeToCol.get(colCode);
	}
	
	/**
	 * A negative seq throws IndexOutOfBoundsException.
	 */
	public TableCol tableColFromSeq(int seq){
		
		if(seq>=cols.size()) return null;
		return cols.get(seq);
	}
	
	public String getData(String isin,String colName){
	    SymbolData rec = data.get(isin);
	    if(rec==null) return null;
	    return rec.getData(colName);
	}

    public int getColSeq(String colName){
    	TableCol c = getTableCol(colName);
    	if(c==null) return -1;
    	return c.seq;
    }
    
    public int getCount(){
        return data.size();
    }
    
    /**
     * One pass only: names added from Depends are not looked up again. For Stocks, {Quantity}
     * becomes {Quantity, TradeValue, Profit}. The caller's set is changed in place.
     */
    public void doDepends(HashSet<String> colnames){
        HashMap<String,String> deps = (HashMap<String,String>) Depends.get(name.toLowerCase());
        if(deps==null) return;
        
        HashSet<String> additional = new HashSet<String>();
        
        for(String k : colnames){
            String sup = deps.get(k);
            if(sup==null) continue;
            
            for(String p : sup.split("[|]")){
                if(!additional.contains(p)){
                    additional.add(p);
                }
            }
        }
        
        colnames.addAll(additional);
    }
    
    /**
     * MainDefs takes priority; the search key is the field named by "_KeyName", or else the
     * record's isin, so "All_Symbols.%s.Name_Eng" with key "ABC" reads "All_Symbols.ABC.Name_Eng".
     */
    public String getLookupColumn(String colName,SymbolData row){
        String ret;
        
        String dep = MainDefs.get(colName);
        HashMap<String,String> names=(HashMap<String,String>)NamedDefs.get(row.table.name);
        
        if(dep!=null){
            String searchKey=null;
            if(names!=null){
            	String getKey=names.get("_KeyName");
            	if(getKey!=null) searchKey=row.getData(getKey);
            }
            
            if(searchKey==null) searchKey=row.getIsin();
            
            ret = DataStore.getDataByPath(String.format(Locale.ENGLISH, dep, searchKey));
        } else {
	        if(names!=null){
	       		String expr=names.get(colName);
	       		if(expr!=null){
			        if(expr.charAt(0)=='@'){
			        	valueFunc vf = valueFunctions.get(expr);
			        	
			        	if(vf!=null){
			        		return vf.calc(row, null);
			            
			        	}
		            } else {
		            	int idx=expr.indexOf(":");
		            	// An expression without ':', such as "Isin", is read directly as a field
		            	// of the row.
		            	if(idx<=0){
		            		return row.getData(expr);
		            	}
		            	
	            		String key=expr.substring(0, idx);
	            		// A leading '*' only marks a watch column, so it is dropped before the key
	            		// field is read.
	            		if(key.substring(0,1).equals("*")){
	            			key=key.substring(1);
	            		}

	            		String kvalue=row.getData(key);
	            		if(kvalue!=null){
	            			return DataStore.getDataByPath(String.format(Locale.ENGLISH, expr.substring(idx+1), kvalue));
	            		}
	                }
	            }
            }
	        // "?" is returned when nothing resolves: no expression, no matching value function, or
	        // a null key field.
	        ret = "?";
        }
        
        return ret;
    }
    
    /**
     * The size condition is removed, so "$id|2-" gives "$id"; a pos past the end gives null.
     */
    public static String getDefaultCol(String tableName,int pos){
    	String ret = DefaultCols.get(tableName.toLowerCase());
    	if(ret!=null){
    		String [] dSplit=ret.split(",");
    		if(pos<dSplit.length){
    			return dSplit[pos].replaceAll("[|].*", "");
    		}
    	}
    	return null;
    }
    
    public static String [] getDefaultCols(String tableName){
    	String ret = DefaultCols.get(tableName.toLowerCase());
		int i=0;

    	if(ret!=null){
    		String [] dSplit=ret.split(",");
    		String [] retList=new String[dSplit.length];
    		
    		for(String s : dSplit){
    			retList[i]=s.replaceAll("[|].*", "");
    			i+=1;
    		}
    		return retList;
    	}
    	
    	// With no configured defaults, the first four columns of the live table are used, or fewer
    	// if it has fewer; the table must exist in DataStore.
    	Table table=DataStore.getTable(tableName);
    	ArrayList<TableCol> cols=table.getCols();
    	int count=4;
    	if(cols.size()<count) count=cols.size();
    	
    	String [] retList= new String[count];
    	
    	for(i=0;i<count;i+=1){
    		retList[i]=cols.get(i).name;
    	}
    	
    	return retList;
    }
    
    /**
     * At screen size 1, SymbolMarketStats gives LastTradePrice, PercentChangeFromClose, TodaysVol
     * and $id, because "|2-" fails and "|-1" passes; at size 3 it gives $id, the three price
     * columns and $Sh_Name.
     */
    public static String [] getDefaultColsForSize(String tableName){
    	String ret = DefaultCols.get(tableName.toLowerCase());
    	String [] retList;
    	int screensize = TFParams.getScreenSize();
    	
    	if(ret!=null){
    		String [] dSplit=ret.split(",");
    		ArrayList<String> retStrings = new ArrayList<String>();

    		for(String s : dSplit){
    			int pos=s.indexOf('|');
    			// An entry that starts with '|' has pos 0 and is kept whole.
    			if(pos>0){
    				String szspec=s.substring(pos+1);
    				
    				if(match(screensize,szspec)){
    					retStrings.add(s.substring(0,pos));
    				}
    			} else {
    				retStrings.add(s);
    			}
    		}
    		
    		retList=new String[retStrings.size()];
    		
    		int i=0;
    		
    		for(String s : retStrings){
    			retList[i]=s;
    			i+=1;
    		}
    		
    	} else {
	    	Table table=DataStore.getTable(tableName);
	    	ArrayList<TableCol> cols=table.getCols();
	    	int count=4;
	    	if(cols.size()<count) count=cols.size();
	    	
	    	retList= new String[count];
	    	
	    	int i=0;
	    	while(i<count){
	    		retList[i]=cols.get(i).name;
	    		i+=1;
	    	}
    	}
    	
    	return retList;
    }
    
    /**
     * A column with num 5 is recorded as "_5", and the watcher listens for "WatchedColumn__5", the
     * name setData fires when field code 5 changes on an existing record.
     */
    public boolean watchColumn(String name,PropertyChangeListener watcher){
    	TableCol tc = getTableCol(name);
    	if(tc==null) return false;
    	
    	String k=String.format(Locale.ENGLISH,"_%d", tc.num);
    	
    	watchedColumns.add(k);
    	
    	String wstr=String.format(Locale.ENGLISH, "WatchedColumn_%s", k);
    	
    	mPcs.addPropertyChangeListener(wstr, watcher);
    	return true;
    }
    
    /**
     * "*SymbolID:SymbolMarketStats.%s.LastTradePrice" watches LastTradePrice in SymbolMarketStats,
     * with predicate "SymbolID = '%s'" and this table as destination. A def without ':' or '.'
     * throws.
     */
    public boolean defineWatchColumn(String column,String def){
    	int i=def.indexOf(':');
    	String key=def.substring(0, i);
    	
    	String dest=def.substring(i+1);
    	i=dest.indexOf(".");
    	String table=dest.substring(0,i);
    	String col=dest.substring(dest.lastIndexOf(".")+1);
    	
    	if(key.indexOf("*")==0) key=key.substring(1);
    	
    	Table t=DataStore.getTable(table);
    	// Returns true once the source table exists, whether or not t.watchColumn found the
    	// column.
    	if(t==null) return false;
    	
    	WatchColumn wc=new WatchColumn();
    	wc.dest=this;
    	wc.source=t;
    	wc.colName=col;
    	wc.destColName=column;
    	wc.predicate=String.format(Locale.ENGLISH, "%s = '%%s'", key);
    	t.watchColumn(col, wc);
    	
    	return true;
    }
    
    public SymbolData getRecord(String key){
    	return data.get(key);
    }
    
    public String getIsin(SymbolData rec){
    	return rec.getIsin();
    }
    
    /**
     * Fires the delete event with the key as the old value and the removed record as the new
     * value.
     */
    public boolean delRecord(String key){
    	SymbolData rec = data.get(key);
    	if(rec==null) return false;
    	data.remove(key);
    	
		mPcs.firePropertyChange(TABLE_DELETE,key,rec);
    	
    	return true;
    }
    
    public boolean delAllRecords(){
    	boolean ret=true;
    	// Keys are copied first because delRecord removes entries from the map being iterated.
    	Object[] keys = data.keySet().toArray();
    	int count=keys.length;
    	int i=0;
    	while(i<count){
    		String key=(String)keys[i];
    		ret|=delRecord(key);
    		i+=1;
    	}
    	
    	// Resets the update reference, so refValue reports 0 until new data arrives.
    	maxURef=0;
    	
    	return ret;
    }
    
    public static boolean defineWatchColumn(String table,String column,String def){
    	Table t = DataStore.getTable(table);
    	if(t!=null){
    		return t.defineWatchColumn(column, def);
    	}
    	return false;
    }
    
    /**
     * Length of the longest value in the column; 0 if the table is missing or has no values.
     */
    public static int colWidth(String colname,String table){
    	
    	int ret=0;
    	
    	colname.toLowerCase();
    	
    	Table t = DataStore.getTable(table);
    	if(t!=null){
    		for(SymbolData r : t.getData().values()){
    			String ctext = r.getData(colname);
    			if(ctext!=null){
    				int length=ctext.length();
    				if(length>ret) ret=length;
    			}
    		}
    	}
    	
    	return ret;
    }
    
    /**
     * Returns the longest value itself; on equal lengths the first one met in HashMap order wins,
     * and null if none.
     */
    public static String colMax(String colname,String table){
    	
    	int rl=0;
    	String ret=null;
    	
    	colname.toLowerCase();
    	
    	Table t = DataStore.getTable(table);
    	if(t!=null){
    		for(SymbolData r : t.getData().values()){
    			String ctext = r.getData(colname);
    			if(ctext!=null){
    				int length=ctext.length();
    				if(length>rl) {
    					rl=length;
    					ret=ctext;
    				}
    			}
    		}
    	}
    	
    	return ret;
    }
    
    /**
     * "$Sh_Name" or "Sh_Name" gives "Sh_Name_Eng" for language 0 and "Sh_Name_Arab" for language
     * 1; any other language index throws.
     */
    public static String langColName(String k){
    	if(k.charAt(0)=='$'){
    		k=k.substring(1);
    	}
    	int language=TFParams.language();
    	return k+nameExt[language];
    }
    
    /**
     * "-1" means value<=1, "2-" means value>=2, "2-4" means 2<=value<=4, and "2" means equality;
     * an empty or non-numeric condition throws NumberFormatException.
     */
    public static boolean match(int value,String cond){
    	int i=cond.indexOf('-');
    	
    	if(i==0){
    		int aval=Integer.valueOf(cond.substring(1));
    		return (value<=aval);
    	} else if(i>0){
    		int aval=Integer.valueOf(cond.substring(0, i));
    		if(i==cond.length()-1){
    			return (value>=aval);
    		}
    		
    		int bval=Integer.valueOf(cond.substring(i+1));
    		
    		return ((value>=aval)&&(value<=bval));
    	} else {
    		return (value==Integer.valueOf(cond));
    	}
    }
    
    /**
     * True if any condition matches; an empty array gives false.
     */
    public static boolean match(int value,String [] conds){
    	boolean ret=false;
    	
    	for(String s : conds){
    		ret = match(value,s);
    		if(ret) return true;
    	}
    	
    	return false;
    }
    
    /**
     * Property names used for events fired through mPcs.
     */
    public static final String TABLE_UPDATE= "Table.Update";	
    public static final String TABLE_INSERT= "Table.Insert";	
    public static final String TABLE_DELETE= "Table.Delete";
    public static final String SID = "$id";

    
    /**
     * With num 7 and maxURef 120 this appends "7=120;"; returns false without appending if the
     * table has no update-reference column.
     */
    public boolean refValue(StringBuilder sb){
    	if(updateRefFno<0) return false;
    	
	    sb.append(String.format(Locale.ENGLISH, "%d=%d;",num,maxURef));
    	
    	return true;
    }
    
    /**
     * A snapshot array in HashMap iteration order; later changes to the table do not affect it.
     */
    public SymbolData[] getTableData(){
    	SymbolData[] ret = new SymbolData[data.size()];
    	data.values().toArray(ret);
    	return ret;
    }
	
}
