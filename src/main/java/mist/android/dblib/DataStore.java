/*
 * Keeps one process-wide registry of tables, reachable by upper-cased name or by number, and fills
 * it from text. setEntity creates or reuses a table from a "num=name" entry, makeRefTable builds a
 * whole table from a multi-line block (entity line, definition line, record lines), and setData
 * routes a "num;id|values" line to a table that must already be registered. Path lookups, record
 * reads and refValues then work through the same maps and list. A shared PropertyChangeSupport
 * delivers named events such as "OnState" and "TableDef_<name>" to listeners that subscribed to
 * those names.
 */
package mist.android.dblib;

import android.content.res.Resources;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

public class DataStore {

    /**
     * Next number given to a table whose entity entry uses "*"; it starts at 6000 and rises by one
     * per use.
     */
    static int TableNum = 6000;
    /**
     * Names are stored upper-cased, so name lookups ignore case; the maps and the list are filled
     * together only in makeTable.
     */
    static HashMap<String, Table> nameToTable = new HashMap<String, Table>();
    static HashMap<Integer, Table> numToTable = new HashMap<Integer, Table>();
    static final ArrayList<Table> tables = new ArrayList<Table>();
    static PropertyChangeSupport mPcs = new PropertyChangeSupport(tables);

    public static Table getTable(String name) {
        return nameToTable.get(name.toUpperCase());
    }

    public static Table getTable(int num) {

        // The ticker number is aliased to the market-stats number, so both resolve to one table.
        if (num == EfaCons.Ent_SymbolTicker)
            num = EfaCons.Ent_SymbolMarketStats;

        return numToTable.get(num);
    }

    /**
     * An existing name wins even if num differs, and that num is then not registered; a new name
     * reusing a number replaces the number mapping while both tables stay in the list.
     */
    public static Table makeTable(String name, int num) {
        Table tab = nameToTable.get(name.toUpperCase());
        if (tab != null)
            return tab;
        else {
            tab = new Table(name, num);
            nameToTable.put(name.toUpperCase(), tab);
            numToTable.put(num, tab);
            tables.add(tab);
            return tab;
        }
    }

    public static int getTableCount( ) {
        return nameToTable.size();
    }

    public static Table setEntity(String data) {
        Integer num;
        // Needs exactly one "=": "12=QUOTES" gives number 12 and name QUOTES, while "a=b=c" yields
        // three parts and returns null.
        String[] pa = data.split("=");
        if (Array.getLength(pa) != 2)
            return null;

        // reuse an already known table of that name
        Table tab = getTable(pa[1]);
        if (tab != null)
            return tab;

        // "*" takes the automatic number, e.g. 6000, then 6001 for the next; a non-numeric left
        // side throws NumberFormatException, which is not caught here.
        if (pa[0].equals("*"))
            num = TableNum++;
        else {
            num = Integer.valueOf(pa[0]);
            // The ticker number is refused because getTable(int) always redirects it to market
            // stats.
            if (num == EfaCons.Ent_SymbolTicker)
                return null;
        }
        return makeTable(pa[1], num);
    }


    public static Table setData(String data) {

        // Example: "12:x;AB|price=5" gives number 12, record id "AB" and payload "price=5"; a
        // missing or leading ";" or "|" returns null.
        int np = data.indexOf(";");
        if (np > 0) {
            String s = data.substring(0, np);
            int nc = s.indexOf(":");
            if (nc > 0)
                s = s.substring(0, nc);

            Integer num;
            try {
                num = Integer.valueOf(s);
                if (num == EfaCons.Ent_SymbolTicker)
                    num = EfaCons.Ent_SymbolMarketStats;
            }

            catch (NumberFormatException ee) {
                return null;
            }

            Table tab = getTable(num);
            if (tab != null) {
                String rec_id, name_value;
                String rest = data.substring(np + 1);
                int nf = rest.indexOf("|");
                if (nf > 0) {
                    rec_id = rest.substring(0, nf);
                    name_value = rest.substring(nf + 1);

                    // A "*" id stores nothing but still returns the table to the caller.
                    if (!rec_id.equals("*"))
                        tab.setData(rec_id, name_value);

                    return tab;
                }
            }
        }
        return null;
    }

    // size of tables changed
    public static void WatchCount(PropertyChangeListener pcl) {
        mPcs.addPropertyChangeListener("TableCount", pcl);
    }

    public static void WatchOn(PropertyChangeListener pcl) {
        mPcs.addPropertyChangeListener("OnState", pcl);
    }

    public static void delWatchOn(PropertyChangeListener pcl) {
        mPcs.removePropertyChangeListener("OnState", pcl);
    }

    /**
     * PropertyChangeSupport fires nothing when old and new are equal and non-null.
     */
    public static void changeOn(String old, String newState) {
        mPcs.firePropertyChange("OnState", old, newState);
    }

    public static void WatchTableDef(PropertyChangeListener pcl, String tabName) {
        // The property name uses tabName as given, not upper-cased, so watching and firing must
        // use the same spelling.
        String def = String.format("TableDef_%s", tabName);
        mPcs.addPropertyChangeListener(def, pcl);
    }

    public static void delWatchTableDef(PropertyChangeListener pcl,
                                        String tabName) {
        String def = String.format("TableDef_%s", tabName);
        mPcs.removePropertyChangeListener(def, pcl);
    }

    public static void newTableDef(String tabName) {
        String def = String.format("TableDef_%s", tabName);
        // The old value "" differs from any non-empty tabName, so the event reaches listeners.
        mPcs.firePropertyChange(def, "", tabName);
    }

    public static String[] getTableNames() {
        int cnt = tables.size();
        String[] names = new String[cnt];

        int i = 0;
        for (Table tab : tables) {
            if (i < cnt)
                names[i++] = tab.name;
        }
        return names;
    }

    public static boolean makeRefTable(String data) {
        String[] lines = data.split("\n");

        // Drops two characters from the trimmed first line to get the "num=name" entry; a short
        // line or a missing second line throws, which tableFromResource turns into false.
        String s = lines[0].trim().substring(2);

        String iid = null;
        Table tab = setEntity(s);
        if (tab != null) {
            // The trimmed second line without its first four characters holds the column
            // definitions.
            s = lines[1].trim().substring(4);

            tab.addDefs(s);

            int j = 0;
            for (String line : lines) {
                // Skips the entity and definition lines and any line of four characters or fewer.
                if (j < 2 || line.length() <= 4) {
                    j++;
                    continue;
                }
                // After dropping four characters, the id is the text after "=" in the part before
                // the first ";", e.g. "ID=7;a;b" gives id "7", and the whole stripped line is
                // stored.
                s = line.trim().substring(4);
                int np = s.indexOf(";");
                if (np > 0) {
                    String ss = s.substring(0, np);
                    np = ss.indexOf("=");
                    if (np > 0) {
                        iid = ss.substring(np + 1);
                        tab.setData(iid, s);
                    }
                }

                j++;
            }
            return true;
        }
        return false;
    }

    public static boolean tableFromResource(Resources res, int id) {
        boolean outcome = true;
        InputStream in = res.openRawResource(id);

        byte[] b;
        try {
            // Reads available() bytes in one read call and decodes them as the Cp1256 code page.
            b = new byte[in.available()];
            in.read(b);
            String s = new String(b, "Cp1256");
            outcome = makeRefTable(s);
        } catch (Throwable ex) {
            outcome = false;
        } finally {
            try {
                in.close();
            } catch (Throwable ex) {
            }
        }

        return outcome;
    }

    public static String stringFromResource(Resources res, int id) {
        String s = null;
        InputStream in = res.openRawResource(id);

        byte[] b;
        try {
            b = new byte[in.available()];
            in.read(b);
            s = new String(b, "Cp1256");
        } catch (Throwable ex) {
        } finally {
            try {
                in.close();
            } catch (Throwable ex) {
            }
        }

        return s;
    }

    // path format <TAB>.<IID>.<column>
    // Return the value of column
    public static String getDataByPath(String path) {
        Table tab;
        String iid;
        String col;

        int n1 = path.indexOf(".");
        if (n1 < 0)
            return null;
        tab = getTable(path.substring(0, n1));
        if (tab == null)
            return null;

        // "STOCK.A.B.price" gives table STOCK, id "A.B", column price; "STOCK.price" has no middle
        // part and returns null.
        int n2 = path.lastIndexOf(".");
        if (n2 <= n1)
            return null;

        iid = path.substring(n1 + 1, n2);
        col = path.substring(n2 + 1);

        return tab.getData(iid, col);
    }

    // path format <TAB>.<IID>.<column>; the middle part is ignored
    // Return the TableCol of column
    public static TableCol getTableColByPath(String path) {
        Table tab;
        String col;

        int n1 = path.indexOf(".");
        if (n1 < 0)
            return null;
        tab = getTable(path.substring(0, n1));
        if (tab == null)
            return null;

        int n2 = path.lastIndexOf(".");
        if (n2 <= n1)
            return null;

        // The middle part is read past; only the last segment selects the column via
        // getTableColExtra.
        col = path.substring(n2 + 1);

        return tab.getTableColExtra(col);
    }

    public static boolean delAllRecords(String tabName) {
        Table tab = nameToTable.get(tabName.toUpperCase());
        if (tab == null)
            return false;

        tab.delAllRecords();

        return true;
    }

    /**
     * Each table appends to SB in registration order; the result is true in every case.
     */
    public static boolean refValues(StringBuilder SB) {
        for (Table tab : tables) {
            tab.refValue(SB);
        }
        return true;
    }

    public static SymbolData getRecord(String tabName, String iid) {
        Table tab = nameToTable.get(tabName.toUpperCase());
        if (tab == null)
            return null;

        return tab.getRecord(iid);
    }

    public static SymbolData[] getTableData(String tabName) {
        Table tab = nameToTable.get(tabName.toUpperCase());
        if (tab == null)
            return null;

        return tab.getTableData();
    }
}
