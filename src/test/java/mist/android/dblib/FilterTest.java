/*
 * Checks the filter language of RecordSet.Query and RecordSet.lookup against three tables read
 * from raw resources, and checks a live RecordSet.Watch on a table built inside the test. The
 * @Before loads the resources only when Sectors is absent, so later tests reuse the same DataStore
 * tables. Each query goes through keys, which turns the matching rows' _Isin values into a sorted,
 * printed set.
 */
package mist.android.dblib;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import java.util.Arrays;
import java.util.TreeSet;
import mist.android.amisti.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

	@Before
	public void loadTables() {
		if (DataStore.getTable("Sectors") != null)
			return;
		Resources res = RuntimeEnvironment.getApplication().getResources();
		DataStore.tableFromResource(res, R.raw.sectors);
		DataStore.tableFromResource(res, R.raw.marketnames);
		DataStore.tableFromResource(res, R.raw.orderstatus);
	}

	/**
	 * TreeSet orders the keys as strings and drops duplicates, so 1002 prints before 1003, and 10
	 * would print before 2.
	 */
	static String keys(String table, String filter) {
		TreeSet<String> k = new TreeSet<String>();
		for (SymbolData d : RecordSet.Query(table, null, filter))
			k.add(d.getData("_Isin"));
		return k.toString();
	}

	@Test
	public void quotedTextComparesAsTextAndNumbersAsNumbers() {
		assertEquals("[1]", keys("Sectors", "Eng_Name = 'Banks'"));
		assertEquals("[2]", keys("Sectors", "SECTOR_ID = 2.0"));
		// The same value in quotes compares as text and matches no row, while unquoted it matched
		// row 2 as a number.
		assertEquals("[]", keys("Sectors", "SECTOR_ID = '2.0'"));
		assertEquals("[1, 3, 4, 5, 6]", keys("Sectors", "SECTOR_ID != 2"));
		assertEquals("Cancelled", RecordSet.lookup("OrderStatus", "Code = 4", "Text_Eng"));
	}

	@Test
	public void containsAndStartsWithIgnoreCaseAndTakeArabic() {
		assertEquals("[6]", keys("Sectors", "Eng_Name ~ 'RES'"));
		assertEquals("[2]", keys("Sectors", "Eng_Name -~ 're'"));
		assertEquals("[6]", keys("Sectors", "Arb_Name ~ 'الموارد'"));
		assertEquals("[1002, 1003]", keys("MarketNames", "Name_Arab -~ 'سوق'"));
	}

	@Test
	public void andBindsTighterThanOrAndParenthesesGroup() {
		// This reads as Code = 4 or (Code = 5 and ...), so row 4 matches without the text test.
		assertEquals("[4, 5]", keys("OrderStatus", "Code = 4 or Code = 5 and Text_Eng -~ 'F'"));
		assertEquals("[5]", keys("OrderStatus", "(Code = 4 or Code = 5) and Text_Eng -~ 'F'"));
	}

	@Test
	public void filterThatDoesNotParseMatchesAllRows() {
		assertEquals("[1, 2, 3, 4, 5]", keys("OrderStatus", "Code = "));
	}

	@Test
	public void watchedRowsEnterAndLeaveAsTheyChange() {
		Table t = DataStore.makeTable("Watched", 7999);
		t.addDefs("1=Code|N;2=Text|C");
		t.setData("a", "1=1;2=A;");
		t.setData("b", "1=2;2=B;");
		RecordSet rs = new RecordSet();
		rs.Watch("Watched", null, "Code = 1", null);
		// Rows move in and out of the watched set as their Code changes after Watch has started.
		t.setData("a", "1=2;");
		t.setData("b", "1=1;");
		assertEquals(1, rs.size());
		assertEquals("b", rs.get(0).getIsin());
		t.delRecord("b");
		assertEquals(0, rs.size());
	}

	@Test
	public void defaultColumnsLeaveOutSizeSpecs() {
		assertEquals("[$id, LastTradePrice, PercentChangeFromClose, TodaysVol, $Sh_Name, $id]",
				Arrays.toString(Table.getDefaultCols("SymbolMarketStats")));
		assertEquals("STAMP", Table.getDefaultCol("Mist_index", 4));
	}
}
