/*
 * Shows the records of one DataStore table as a filtered, sorted list of rows, one cell per
 * display column, and keeps those rows in step with live table events. Watch selects the table,
 * parses the filter expression, sorts the matching records and loads them. propertyChange then
 * inserts, removes, updates or moves single rows as records change. The adapter items and the
 * views cache are two parallel lists: every insert, remove or move on one is made on the other at
 * the same index. Null entries in views mark rows not yet built. Header buttons, touch handling
 * and a gesture detector turn taps, flings and header clicks into sorting, row selection and
 * callbacks to registered listeners.
 */
package mist.android.mistfrags;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.beans.PropertyChangeEvent;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import mist.android.dblib.DataStore;
import mist.android.dblib.SymbolData;
import mist.android.dblib.SymbolDataComps;
import mist.android.dblib.Table;
import mist.android.dblib.TableCol;
import mist.android.mistviews.HButton;
import mist.android.mistviews.TAdapt;
import mist.android.mistviews.TText2;
import mist.android.simple1.ParseException;
import mist.android.simple1.Simple1;
import mist.android.simple1.TAFmain;
import mist.android.simple1.TokenMgrError;
import mist.android.tflib1.ColDefs;
import mist.android.tflib1.EfaCons;
import mist.android.tflib1.TFParams;

/**
 * List adapter over SymbolData records; it also receives header button clicks and row touches. Its
 * row views are built lazily by getNewView and cached by position in views.
 */
public class RSet extends TAdapt<SymbolData> implements View.OnClickListener, View.OnTouchListener {

    /**
     * Gesture kinds are single bits so a listener can ask for several at once. Gesture_Tap |
     * Gesture_LongPress is 17, and notifyListeners tests 17 & 16, which is non-zero, so that
     * listener receives long presses.
     */
    public static final int Gesture_Tap = 1;
    public static final int Gesture_DoubleTap = 2;
    public static final int Gesture_FlingLeft = 4;
    public static final int Gesture_FlingRight = 8;
    public static final int Gesture_LongPress = 16;

    /**
     * Column header labels shared by all instances. Labels maps an exact lowercase column name to
     * its label. Labels2 maps a pattern, matched with String.matches, to a label.
     */
    static HashMap<String, String> Labels = new HashMap<String, String>();
    static HashMap<String, String> Labels2 = new HashMap<String, String>();

    public Table table;
    SymbolDataComps sortComps = new SymbolDataComps();
    TAFmain filterFunc;
    Simple1 filter = null;
    int layoutId = 0;
    int layout_2;
    /**
     * Alternating row backgrounds: odd positions get bg1, even positions get bg2 (see
     * getLineColor).
     */
    public int bg1 = Color.argb(0xff, 0xc8, 0xc8, 0xc8);
    public int bg2 = Color.argb(0xff, 0xa0, 0xa0, 0xa0);
    int colorMode = 0; // 0 alternate, 1 color from col array
    int[] col = null;
    int charWidth = 0;
    public float fontSize = 18;
    /**
     * Index of the "$id" entry in defaultCols, or -1 when the display columns have no id column.
     */
    int idCol = -1;
    boolean doSizeFont = true;
    /**
     * Sum of the integer parts of the column ratios, computed in setDefaultCols. getNewView uses
     * it, plus 50, as the row width when useWidth is on.
     */
    int width = 0;
    public boolean useWidth = false;
    LinearLayout header = null;
    boolean headerDone = false;
    int pointers = 0;
    long eventTime = 0;
    boolean watchList = false;
    String[] defaultCols = null;
    ArrayList<String> colType = new ArrayList<>();
    ArrayList<Float> colWidth = new ArrayList<>();
    MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
    ColorDelegate colorDelegate = null;
    OnNewTText2 onNewTText2 = null;
    String[] overrideDefaultCols = null;
    GestureDetector gs = null;
    View touchedView = null;
    View selectedView = null;
    /**
     * Set when a touch sequence on the same row ends. The next touch then starts over with no
     * remembered row.
     */
    boolean touchDone = false;
    public boolean EnableClickWithData = false;
    boolean ClickEnabled = false;
    HashMap<OnGestureListener, Integer> listeners = new HashMap<>();
    /**
     * Watch sets this to true and onTouch clears it before passing the event to the gesture
     * detector. If it is true afterwards, a listener reloaded the list during the gesture.
     */
    private boolean newWatch;
    Fragment parentFragment = null;
    int rowHeight = 50;
    ArrayList<String> colorChangeColumns = new ArrayList<>();
    HashMap<String, columnChangeListener> columnChangeListeners = null;
    /**
     * Relative column widths, one per display column. setDefaultCols rebuilds the array, so values
     * from setRatios are replaced on the next column setup.
     */
    float[] ratios = null;
    boolean sortAsc;
    /**
     * Sort spec last applied, with a leading '-' for descending order. onClick compares it with
     * the clicked column to decide the direction.
     */
    String sortCol;
    protected int touchedViewNum = 0;
    HButton sortButton = null;


    /**
     * Loads the label tables from the raw resource the first time an instance is made. Lines
     * holding "//" are skipped and each other line is split on ':'. For example, "bid:Bid" gives
     * Labels["bid"]="Bid", and "x:pc.*:Percent" gives Labels2["pc.*"]="Percent". If no line yields
     * a two-part entry, Labels stays empty and the next instance reads the resource again.
     */
    public RSet(final Context con, final int layoutId) {
        super(con, layoutId);
        this.layoutId = layoutId;
        if (Labels.size() == 0) {
            // load the column labels from the raw resource
            Resources res = con.getResources();
            InputStream f1 = res.openRawResource(R.raw.s1);
            try {
                // available() is used as the whole size of the resource, and a single read fills
                // the buffer. Any read error is swallowed and leaves the maps as far as they got.
                byte[] buffer = new byte[f1.available()];
                f1.read(buffer);
                String s1 = new String(buffer);
                String[] s2 = s1.split("\n");
                for (String s3 : s2) {
                    if (s3.indexOf("//") >= 0)
                        continue;
                    String[] s5 = s3.split(":");
                    if (s5.length == 2)
                        Labels.put(s5[0].toLowerCase(), s5[1]);
                    else if (s5.length == 3)
                        Labels2.put(s5[1].toLowerCase(), s5[2]);
                }
            } catch (Throwable t1) {
            } finally {
                try { f1.close(); } catch (Throwable t1) { }
            }
        }
    }


    /**
     * Switches the list to the named table and returns the number of rows loaded, or -1 if
     * DataStore has no such table. sort is a comma-separated column list where a '-' prefix means
     * descending order. When sort is null, the first display column is used. filterS is an
     * expression parsed by Simple1. If parsing fails, filterFunc stays null and every record is
     * shown.
     */
    public int Watch(String tablename, String sort, String filterS) {
        Table table = DataStore.getTable(tablename);
        if (table == null) {
            return -1;
        }
        // Lets onTouch see that the list was reloaded while a gesture was being handled.
        newWatch = true; // for listeners
        setTable(table);
        Object[] s = this.table.getData().values().toArray();
        HashSet<SymbolData> selected = new HashSet<>();
        filterFunc = null;
        if (filterS != null && filterS.length() > 0) {
            try {
                StringReader fs1 = new StringReader(filterS);
                if (filter == null)
                    filter = new Simple1(fs1);
                else
                    filter.ReInit(fs1);
                filterFunc = filter.Value();
            } catch (ParseException e) {
                String s1 = e.toString();
            } catch (TokenMgrError tme) {
                String s1 = tme.toString();
            }
        } else {
            filter = null;
        }
        // Counts the selected records so the array below gets exactly that length. A record whose
        // filter evaluation throws is neither counted nor added.
        int t2 = 0;
        for (Object s1 : s) {
            SymbolData r1 = (SymbolData) s1;
            try {
                if (filterFunc != null) {
                    if (filterFunc.Eval(r1)) {
                        ++t2;
                        selected.add(r1);
                    }
                } else {
                    ++t2;
                    selected.add(r1);
                }
            } catch (Throwable t1) {
            }
        }
        clear();
        SymbolData[] x = new SymbolData[t2];
        int sx = 0;
        // Registers this adapter on each selected record so that its changes reach propertyChange.
        // The HashSet order is arbitrary until the sort below runs.
        for (SymbolData x1 : selected) {
            x[sx] = x1;
            x1.setWatch(this);
            ++sx;
        }
        if (sort == null && defaultCols != null) {
            sort = defaultCols[0];
        }
        sortCol = sort;
        if (sort != null) {
            try {
                int numSort = makeSort(sort);
                if (numSort > 0) {
                    // Sorts only if makeSort found at least one known column. Otherwise the rows
                    // keep HashSet order and sortComps is left empty, which later makes inserts
                    // append at the end.
                    Arrays.sort(x, sortComps);
                }
            } catch (Throwable t1) {
            }
        }
        // Adds one null placeholder per row before the items, so that views and the adapter items
        // have the same length and indices.
        for (int i = 0; i < t2; ++i) {
            views.add(null);
        }
        this.addAll(Arrays.asList(x));
        this.table.setWatch(this);
        TFParams.setWatch(this, "*");
        return getCount();
    }

    /**
     * Returns the cached view for a position, or builds a row. The row is a LinearLayout with one
     * TText2 cell per display column, weighted by colWidth. Positions beyond views give null.
     */
    @Override
    public View getNewView(int index, View recycle, ViewGroup parent) {
        // Return the view at the specified position within the list
        if (index >= views.size())
            return null;
        View v = views.get(index);
        if (v != null)
            return v;

        // Header clicks stay off while EnableClickWithData is set, until the first row is built
        // here. EnableClick only takes effect once a header exists.
        if (EnableClickWithData) {
            if (!ClickEnabled)
                EnableClick(true);
        }
        // inflate a new view from the row
        LayoutInflater mInflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v0 = null;
        try {
            v0 = mInflater.inflate(layoutId, null);
        } catch (Throwable t) {
        }
        LinearLayout ll = (LinearLayout) v0;
        // Row height scales with screen density. A density of 2.0 and a rowHeight of 50 give a
        // height of 100 pixels.
        float flHeight = TFParams.getDensity() * rowHeight;
        int icHeight = (int)flHeight;
        if(useWidth && viewWidth != 0) {
            ll.setLayoutParams(new AbsListView.LayoutParams(width+50, icHeight));
        }
        else
        ll.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, icHeight));

        ll.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // In alternating mode, index 3 is odd and gets bg1, and index 4 gets bg2. With per-column
        // colors the row itself is red and each cell paints over it with col[ii].
        if (colorMode == 0) {
            if ((index & 0x1) == 1)
                ll.setBackgroundColor(bg1);
            else
                ll.setBackgroundColor(bg2);
        } else
            ll.setBackgroundColor(Color.RED);
        // modify per column
        try {
            SymbolData rec = this.getItem(index);
            if (defaultCols != null) {
                int ii = 0;
                String value;
                for (String s1 : defaultCols) {
                    TText2 v1 = new TText2(getContext());
                    v1.setAutoResize(false);
                    v1.setFontSize(fontSize);
                    v1.setTypeface(v1.getDefFont());
                    ttext.add(v1);
                    if(drawArrow.contains(s1.toLowerCase())) {
                        v1.drawArrow = true;
                    }
                    v1.setPadding(4, 2, 4, 2);
                    float ftWidth = colWidth.get(ii);
                    // Width 0 with a weight lets the LinearLayout divide the row by the column
                    // ratios. For ratios 12, 8 and 20, the cells take 30%, 20% and 50%.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, ftWidth);
                    lp.setMargins(0, 0, 0, 0);
                    ll.addView(v1, lp);
                    if (colorDelegate != null) {
                        // The delegate colors the whole row once, on the first column. It takes
                        // priority over per-column colors.
                        if (ii == 0)
                            ll.setBackgroundColor(colorDelegate.getColor(rec));
                    } else if (colorMode == 1) {
                        v1.setBackgroundColor(col[ii]);
                    }
                    String type1 = colType.get(ii);
                    // Numeric columns are right-aligned and formatted by their type text. "N(10)"
                    // gives "%,.0f", "N(10,3)" gives "%.3f", and "N(10,2)" or any other decimal
                    // count gives "%.2f". A bare "N" sets no format.
                    if (type1.startsWith("N")) {
                        v1.setType(1);
                        if (type1.indexOf("(") >= 0 && type1.indexOf(",") < 0) {
                            v1.setFormat("%,.0f"); // integer decimals
                        } else if (type1.indexOf("(") >= 0 && type1.indexOf(",") > 0) {
                            if (type1.indexOf(",3") >= 0)
                                v1.setFormat("%.3f");
                            else
                                v1.setFormat("%.2f");
                        }
                        v1.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    } else
                        v1.setGravity(Gravity.CENTER_VERTICAL);
                    // Called before the value is set, so the callback can configure the cell for
                    // this column and record.
                    if (onNewTText2 != null) {
                        onNewTText2.newTText2(v1, s1, rec);
                    }
                    value = rec.getData(s1);
                    // A record with no value for the column shows "?" rather than an empty cell.
                    if (value == null) value = "?";
                    v1.setValue(value);
                    ++ii;
                }
            }
        } catch (Exception e) {
        }
        // The touch listener is attached only if addListener already created the gesture detector.
        // Rows built before that get no gesture handling.
        if (gs != null) {
            ll.setOnTouchListener(this);
        }
        if (parentFragment != null) {
            parentFragment.registerForContextMenu(ll);
        }
        return ll;
    }

    /**
     * Refreshes one cell of an already built row. It returns false only when the record's row view
     * has not been built yet. An unknown column makes getPos return -1, getChildAt then gives
     * null, and nothing changes.
     */
    public boolean colChange(SymbolData data, String colFrom) {
        int i0 = getPosition(data);
        if (i0 >= 0) {
            if (i0 >= views.size())
                return false;
            View v  = views.get(i0);
            if (v == null)
                return false;
            LinearLayout l1 = (LinearLayout) v;
            // change col
            TText2 t1 = (TText2)l1.getChildAt(getPos(colFrom));
            if(t1 != null)
                t1.setValue(data.getData(colFrom));
       }
       return true;
    }

    // return false if the row view is not set
    public boolean changeColor(SymbolData data) {
        int i0 = getPosition(data);
        if (i0 >= 0) {
            if (i0 >= views.size())
                return false;
            View v  = views.get(i0);
            if (v == null)
                return false;
            LinearLayout l1 = (LinearLayout)v;
            int cr = l1.getChildCount();
            int ci2 = colorDelegate.getColor(data);
            l1.setBackgroundColor(ci2);
        }
        return true;
    }
    /**
     * Case-insensitive position of a column in defaultCols, or -1 when it is absent.
     */
    protected int getPos(String col) {
        int pos = 0;
        for(String s1 : defaultCols) {
            if(s1.compareToIgnoreCase(col) == 0) {
                return pos;
            }
            ++pos;
        }
        return -1;
    }

    /**
     * Lowercase names of the columns whose cells get the drawArrow flag in getNewView.
     */
    static  HashSet<String> drawArrow = new HashSet<>();
    static {
        // special cols to show arrow
        drawArrow.add("PercentChangeFromClose".toLowerCase());
        drawArrow.add("PriceChangeFromClose".toLowerCase());
        drawArrow.add("DIFF".toLowerCase());
        drawArrow.add("PC".toLowerCase());
        drawArrow.add("Profit".toLowerCase());
    }

    /**
     * Detaches from the previous table before switching. The record watches are removed before
     * clear() because getItem needs the items still present. setDefaultCols must run before
     * addData so that the column layout matches the new table.
     */
    public void setTable(Table table) {
        if (this.table != null) {
            this.table.removeWatch(this);
            for (TText2 tt2 : ttext) {
                TText2.unRegister(tt2);
            }
            ttext.clear();
            views.clear();
            dMap.clear();
            int t = getCount();
            for (int x = 0; x < t; ++x) {
                SymbolData rec0 = getItem(x);
                if (rec0 != null) {
                    rec0.removeWatch(this);
                }
            }
            clear();
        }
        this.table = table;
        setDefaultCols();
        addData();
    }

    /**
     * Decides the display columns, their types, width ratios and font size, and rebuilds the
     * header if one is set. Override columns win over the table's default columns. If neither
     * exists, the method returns with the old types and widths left in place.
     */
    public void setDefaultCols() {
        defaultCols = overrideDefaultCols;
        if (defaultCols == null)
            defaultCols = Table.getDefaultColsForSize(table.name);
        if (defaultCols == null)
            return;
        colType.clear();
        colWidth.clear();
        charWidth = 0;
        TText2 v1 = new TText2(con);
        int cc = defaultCols.length;
        String[] vmax = new String[cc];
        int size = 0;
        ratios = new float[defaultCols.length];
        int ii2 = 0;
        int t2 = -1;
        int dc = 0;
        for (String s1 : defaultCols) {
            TableCol tcol = null;
            if (s1.equals("$id"))
                idCol = dc;
            if (table != null) {
                tcol = table.getTableColExtra(s1);
            }
            if (tcol == null && table != null) {
                for (TableCol tcol0 : table.getCols()) {
                    String s2 = tcol0.name;
                }
            }

            // A ColDefs entry gives a fixed size and type. The size becomes the column ratio, and
            // a sample string of that many '9's (numeric) or 'A's (other types) goes into vmax.
            ColDefs.ColDef colD = ColDefs.getMatch(s1.toLowerCase());
            if (colD != null) {
                String sz = colD.getValue("size");
                int isz = Integer.valueOf(sz);
                size += isz;
                String type = colD.getValue("type");
                colType.add(type);
                int jc = 'A';
                if (type.startsWith("N")) {
                    jc = '9';
                }
                StringBuilder sb = new StringBuilder();
                for (int i1 = 0; i1 < isz; ++i1) {
                    sb.append((char) jc);
                }
                vmax[dc] = sb.toString();
                ratios[dc] = isz;
            } else if (table != null) {
                if (tcol != null)
                    colType.add(tcol.type);
                else
                    colType.add("C");
                String scheme = table.name;
                vmax[dc] = Table.colMax(s1, scheme);
                ratios[dc] = vmax[dc].length();
            }
            if (s1.equals("$id")) {
                t2 = ii2;
            }
            ++ii2;
            ++dc;
        }
        float sFontSize;
        // With an id column, the font is sized from the id column's share of the total ratio. For
        // ratios 12, 8, 8 and 12 with $id first, the share is 12/40 = 0.3, and four columns give
        // numChars 32.
        if (t2 == -1) {
            sFontSize = v1.stdFontSize();
        } else {
            float sFontSize0;
            if (ratios == null) {
                sFontSize0 = (float)vmax[t2].length() / (float)size;
            } else {
                float sp = 0;
                for(float f1: ratios)
                    sp += f1;
                sFontSize0 = ratios[t2] / sp; // share of the id column in the total width
            }
            int numChars = cc * 8;
            sFontSize = v1.sizeChars("EGSCL1999G33", sFontSize0, numChars);
        }
        fontSize = sFontSize;
        v1.setFontSize(sFontSize);
        int ii = 0;
        width = 0;
        int dc2 = 0;
        // Copies the ratios into colWidth and sums them into width. The ratios 12, 8, 8 and 12
        // give a width of 40.
        for (; dc2 < cc; ++dc2) {
            String s1 = vmax[dc2];
            Float wd2 = ratios[ii];
            colWidth.add(ii, wd2);
            width += (int)(float)wd2;
            ++ii;
        }

        if (header != null) {
            header.removeAllViews();
            LayoutInflater mInflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ii = 0;
            for (String scol : defaultCols) {
                HButton hb = (HButton) mInflater.inflate(R.layout.button1, null);
                hb.setTextSize(sFontSize);
                hb.setPadding(4, 2, 4, 2);
                hb.setTypeface(TText2.defFont);
                // Header buttons use the same weights as the row cells, so each label sits over
                // its column.
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, colWidth.get(ii));
                String label = findLabel(scol.toLowerCase());
                if (label == null)
                    hb.setText(scol);
                else
                    hb.setText(label);
                // The tag keeps the raw column name for onClick, whatever label is displayed.
                hb.setTag(scol);

                hb.setOnClickListener(this);
                // Header clicks stay off until rows are built (see getNewView) when
                // EnableClickWithData is set.
                if (EnableClickWithData)
                    hb.setClickable(false);

                lp1.setMargins(0, 0, 0, 0);

                header.addView(hb, lp1);
                ii++;
            }
        }
    }


    /**
     * Reacts to table, record and parameter events by editing only the affected rows. Each branch
     * keeps views and the adapter items the same length.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        String s = event.getPropertyName();
        SymbolData data;
        int pos0;
        boolean match = true;
        // A new record is added only if it passes the filter. It goes before the first row that
        // sorts after it. With rows 1, 3 and 5, a 4 goes in at index 2; a record equal to an
        // existing one goes after it.
        if(s.equals("Table.Insert")) {
            data = (SymbolData)event.getNewValue();
            try {
                match = true;
                if(filterFunc != null)
                    match = filterFunc.Eval(data);
                if(match) {
                    data.setWatch(this);
                    boolean addAt = false;
                    if(sortComps.getCount() != 0) {
                        int rT = getCount();
                        for(int i1 = 0; i1 < rT; ++i1) {
                            SymbolData data0 = getItem(i1);
                            if(sortComps.compare(data, data0) < 0) {
                                addAt = true;
                                views.insertElementAt(null, i1);
                                this.insert(data, i1);
                                // Every row from the insert point down changes parity, so their
                                // alternating colors are reset.
                                setColorFrom(i1);
                                break;
                            }
                        }
                        if(!addAt) {
                            views.add(null);
                            this.add(data);
                        }
                    } else {
                        views.add(null);
                        this.add(data);
                    }
                }
            } catch (Throwable t1) {
            }
        } else if(s.equals("Table.Delete")) {
            data = (SymbolData) event.getNewValue();
            pos0 = getPosition(data);
            // Deletions of records not shown in this list are ignored.
            if (pos0 < 0) {
                return;
            }
            data.removeWatch(this);
            views.remove(pos0);
            this.remove(data);
            setColorFrom(pos0);
        } else if(s.equals("Field.Change")
                || (s.length() > 14 && s.substring(0, 14).equals("WatchedColumn_"))
        ){
            boolean ft = s.equals("Field.Change");
            data = ft ? (SymbolData)event.getSource() : (SymbolData) event.getNewValue();
            match = true;
            int dataPos = getPosition(data);
            int dataPos0 = -1;
            if(dataPos >= 0)
                dataPos0 = dataPos;
            try {
                if(filterFunc != null)
                    match = filterFunc.Eval(data);
            } catch (Throwable t1) {
                // A filter that throws counts as a non-match, so the row is removed.
                match = false;
            }
            if(!match) {
                if(dataPos0 >= 0) {
                    data.removeWatch(this);
                    views.remove(dataPos);
                    this.remove(data);
                    setColorFrom(dataPos);
                }
                return;
            }
            // match
            if(dataPos0 < 0) {
                data.setWatch(this);
                boolean addAt = false;
                int rT = getCount();
                for(int i1 = 0; i1 < rT; ++i1) {
                    SymbolData data0 = getItem(i1);
                    if(sortComps.compare(data, data0) < 0) {
                        addAt = true;
                        views.insertElementAt(null, i1);
                        this.insert(data, i1);
                        setColorFrom(i1);
                        break;
                    }
                }
                if(!addAt) {
                    views.add(null);
                    this.add(data);
                }
            } else {
                // Only Field.Change events update cells in place, because only they carry the set
                // of changed fields.
                if(!ft) return;
                HashSet<String> fields = (HashSet<String>)event.getOldValue();
                int sz = sortComps.getCount();
                boolean doSort;
                boolean doSort0 = false;
                // Only visible columns are refreshed and checked as sort keys. A change to a sort
                // column that is not displayed does not move the row.
                for(String field: defaultCols) {
                    if(fields.contains(field)) {
                        colChange(data, field);
                        if(sz > 0 && !doSort0) {
                            doSort0 = sortComps.isSortCol(field);
                        }
                    }
                }
                if(colorChangeColumns.size() > 0) {
                    boolean sca = false;
                    for(String wc: fields) {
                        if (colorChangeColumns.contains(wc.toLowerCase())) {
                            sca = true;
                            break;
                        }
                    }
                    if(sca) {
                        changeColor(data);
                    }
                }
                if(columnChangeListeners != null) {
                    for(String cc: fields) {
                        String s1 = cc.toLowerCase();
                        for(HashMap.Entry<String, columnChangeListener> cL: columnChangeListeners.entrySet()) {
                            if(cL.getKey().equals(s1)) {
                                cL.getValue().columnChanged(cc, data);
                            }
                        }
                    }
                }
                // Moves the row the least distance needed. It first walks up while the record
                // sorts strictly before its predecessor; if it did not move up, it walks down
                // while the record sorts strictly after its successor. For ascending rows 10, 20,
                // 30 and 40, if 40 becomes 15, the walk passes 30 and 20 and stops at 10, so pos
                // is 1.
                if(doSort0) {
                    int recs = getCount();
                    int pos = dataPos, elems = recs;
                    doSort = false;
                    if (dataPos > 0) {
                        for (int iL = dataPos - 1; iL >= 0; --iL) {
                            SymbolData data0 = getItem(iL);
                            int cmp = sortComps.compare(data, data0);
                            if(cmp >= 0) break;
                            doSort = true;
                            pos = iL;
                        }
                    }
                    if(!doSort && dataPos != elems - 1) {
                        for (int iL = dataPos + 1; iL < elems; ++iL) {
                            SymbolData data0 = getItem(iL);
                            int cmp = sortComps.compare(data, data0);
                            if(cmp <= 0) break;
                            doSort = true;
                            pos = iL;
                        }
                    }
                    // pos is an index in the list before removal, which is still right after
                    // removing the row. Moving down from 0 past two rows gives pos 2, and
                    // reinserting at 2 puts the record after them. The built view moves with its
                    // record.
                    if(doSort) {
                        View view = views.get(dataPos);
                        views.remove(dataPos);
                        this.remove(data);
                        int colFrom = pos > dataPos ? dataPos : pos;
                        views.insertElementAt(view, pos);
                        this.insert(data, pos);
                        setColorFrom(colFrom);
                    }
                }
            }
        } else if(s.equals(TFParams.TFParams_Str_IdType)) {
            if(gotIdCol()) {
                String col = defaultCols[idCol];
                pos0 = 0;
                for(View v1: views) {
                    LinearLayout v0 = (LinearLayout) v1;
                    if(v0 != null) {
                        SymbolData r1 = getItem(pos0);
                        TText2 t0 = (TText2)v0.getChildAt(idCol);
                        String vl2 = r1.getData(col);
                        t0.setValue(vl2);
                    }
                    ++pos0;
                }
            }
        } else if(s.equals(TFParams.TFParams_Str_language)) {
            // Collects the columns whose names start with '$', leaving out "$id" unless
            // TFParams.idType() is 3. The header buttons and those cells are then redrawn for the
            // new language.
            HashSet<Integer> dates = new HashSet<>();
            pos0 = 0;
            for(String dc: defaultCols) {
                if(dc.charAt(0) == '$') {
                    if(!dc.equals("$id") || TFParams.idType() == 3)
                    dates.add(pos0);
                }
                ++pos0;
            }
            if(header != null) {
                int ht = header.getChildCount();
                for(int i3 = 0; i3 < ht; ++i3) {
                    HButton h1 = (HButton) header.getChildAt(i3);
                    h1.redisp();
                }
            }
            if(dates.size() > 0) {
                pos0 = 0;
                for(View v1: views) {
                    LinearLayout v0 = (LinearLayout) v1;
                    if(v0 != null) {
                        SymbolData r1 = getItem(pos0);
                        for(int i0: dates) {
                            TText2 t0 = (TText2) v0.getChildAt(i0);
                            String vl1 = r1.getData(defaultCols[i0]);
                            t0.setValue(vl1);
                        }
                    }
                    ++pos0;
                }
            }
        } else if(event.getPropertyName().equals("OnState")) {
            String oldIsin = (String)event.getOldValue();
            String newState = (String)event.getNewValue();
            if(newState.equals("0")) {
                int cc = getCount(), i1 = 0;
                for(; i1 < cc; ++i1) {
                    data = getItem(i1);
                    if(oldIsin.equals(data.getIsin())) {
                        data.removeWatch(this);
                        views.remove(i1);
                        this.remove(data);
                        setColorFrom(i1);
                        break;
                    }
                }

                return;
            }
            int inserted = 0;
            data = this.table.getRecord(oldIsin);
            if(data != null) {
                try {
                    match = true;
                    if(filterFunc != null)
                        match = filterFunc.Eval(data);
                    if(match) {
                        data.setWatch(this);
                        if(sortComps.getCount() != 0) {
                            int rT = getCount();
                            for(int i1 = 0; i1 < rT; ++i1) {
                                SymbolData data0 = getItem(i1);
                                if(sortComps.compare(data, data0) < 0) {
                                    inserted = 1;
                                    views.insertElementAt(null, i1);
                                    this.insert(data, i1);
                                    setColorFrom(i1);
                                    break;
                                }
                            }
                            if(inserted == 0) {
                                views.add(null);
                                this.add(data);
                            }
                        } else {
                            views.add(null);
                            this.add(data);
                        }
                    }
                } catch (Throwable t1) {
                }
            }
        }
    }
    public void setDoSizeFont(boolean setIt) {
        doSizeFont = setIt;
    }

    /**
     * Announces the selected row through a local "symbolSelected" broadcast carrying the symbol id
     * and the table name.
     */
    @Override
    public void onSelected(int pos) {
        Context con = getContext();
        LocalBroadcastManager mManager = LocalBroadcastManager.getInstance(con);
        Intent intent = new Intent("symbolSelected");
        SymbolData sd = getItem(pos);
        intent.putExtra(EfaCons.SymbolID, sd.getData(EfaCons.SymbolID));
        intent.putExtra("TableName", sd.table.name);

        mManager.sendBroadcast(intent);

        return;
    }
    /**
     * Switches to per-column colors. The array needs one entry per display column, since
     * getNewView indexes it by column position.
     */
    public void setColors(int[] arr) { // for columns
        col = arr;
        colorMode = 1;
    }

    public boolean gotIdCol() {
        return idCol >= 0;
    }

    public void setHeader(LinearLayout header) {
        this.header = header;
    }


    /**
     * A header click sorts by that button's column. Clicking the column that is already sortCol
     * sorts it descending ("-Bid"). This sets sortCol to "-Bid", so the next click on the same
     * button no longer matches and sorts ascending again. The previous sort button's marker is
     * cleared only when the column or direction flips back to ascending.
     */
    @Override
    public void onClick(View v) {
        // sort order here
        String sortCol = null;
        HButton bh = (HButton) v;
        sortCol = (String) bh.getTag();
        if (sortCol == null) {
            sortCol = bh.getText().toString();
        }
        int clear = 1;
        int state = 1;
        if (sortCol.equals(this.sortCol)) {
            sort(String.format("-%s", sortCol));
            state = -1;
            clear = 0;
        } else {
            sort(sortCol);
        }
        if (clear == 1) {
            if (sortButton != null) {
                sortButton.sortState = 0;
                sortButton.invalidate();
            }
        }
        sortButton = bh;
        bh.sortState = state;
        bh.invalidate();

    }
    /**
     * Reorders the current rows by one column, with '-' for descending order, and carries each
     * built view along with its record. Numeric comparison is chosen from the ColDefs type, or
     * else from the table column. A null sort clears the comparators and keeps the current order.
     */
    public void sort(String sort) {
        sortCol = sort;
        SymbolData[] x;

        int wT = getCount();
        x = new SymbolData[wT];
        // Maps each record to its cached view, so views can be permuted to match the sorted
        // records.
        HashMap<SymbolData, View> rec2View = new HashMap<>();
        for (int wT1 = 0; wT1 < wT; ++wT1) {
            SymbolData r = getItem(wT1);
            x[wT1] = r;
            rec2View.put(r, views.get(wT1));
        }
        sortComps.clear();
        if(sort != null) {
            boolean nu = false;
            int direc = 1;
            char x0 = sort.charAt(0);
            if (x0 == '-') {
                direc = -1;
                sort = sort.substring(1);
            }
            String sort2lc = sort.toLowerCase();
            ColDefs.ColDef fCol = ColDefs.getMatch(sort2lc);
            if(fCol != null) {
                String type0 = fCol.getValue("type");
                if(type0.charAt(0) == 'N')
                    nu = true;
            } else {
                TableCol tc = table.getTableColExtra(sort);
                if(tc != null)
                    nu = tc.isNumeric();
            }
            sortComps.add(sort, direc == 1, nu);
            Arrays.sort(x, sortComps);
        }

        for (int i = 0; i < wT; ++i) {
            SymbolData d3 = x[i];
            views.set(i, rec2View.get(d3));
        }
        setColorFrom(0);
        // The items are removed and added again in sorted order, so the adapter's item order
        // matches the array.
        for (int i = 0; i < wT; ++i) {
            this.remove(x[i]);
        }
        this.addAll(Arrays.asList(x));

    }
    /**
     * Builds the comparator from a comma-separated column list and returns how many keys were
     * added. For "-Bid,Name", Bid is sorted descending and Name ascending. Columns the table does
     * not know are skipped.
     */
    public int makeSort(String sortC) {
        String[] sortCols = sortC.split(",");
        sortComps.clear();
        for ( String col: sortCols) {
            boolean asc = true;
            char x0 = col.charAt(0);
            if (x0 == '-') {
                asc = false;
                col = col.substring(1);
            }
            TableCol tc = table.getTableColExtra(col);
            if (tc != null) {
                sortComps.add(col, asc, tc.isNumeric());
            }
        }
        return sortComps.getCount();
    }

    /**
     * Highlights the touched row in blue and forwards the event to the gesture detector. Touching
     * a different row restores the previous row's color. Returning true makes the row receive the
     * whole touch sequence.
     */
    @Override
    public boolean onTouch(View v, MotionEvent m) {

        if(touchDone) {
            touchDone = false;
            touchedView = null;
        }
        boolean same = false;
        if(touchedView == null) {
            touchedViewNum = findView(v);
            touchedView = v;
            v.setBackgroundColor(Color.BLUE);
        } else if(touchedView == v) {
            same = true;
        } else {
            touchedView.setBackgroundColor(getLineColor(touchedViewNum));
            touchedViewNum = findView(v);
            touchedView = v;
            v.setBackgroundColor(Color.BLUE);
            same = false;
        }
        newWatch = false;
        gs.onTouchEvent(m);
        if(same) {
            int eA = m.getActionMasked();
            if (eA == MotionEvent.ACTION_CANCEL || eA == MotionEvent.ACTION_UP) {
                // If a listener reloaded the list during this gesture, the remembered view no
                // longer belongs to a current row, so its color is left alone.
                if(!newWatch) {
                    touchedView.setBackgroundColor(getLineColor(touchedViewNum));
                }
                touchDone = true;
            }
        }
        return true;
    }

    /**
     * Resets the alternating colors of built rows from the given index to the end. This is needed
     * after an insert or removal shifts row parity; it does nothing outside alternating mode.
     */
    public void setColorFrom(int from) {
        if (colorMode != 0)
            return;
        // reset alternate colors for views
        int vCount = getCount();
        for (int ii = from; ii < vCount; ++ii) {
            View v0 = views.elementAt(ii);
            if (v0 != null) {
                v0.setBackgroundColor(getLineColor(ii));
            }
        }
    }

    public void setWatchList(boolean b0) {
        watchList = b0;
    }

    public void setColorDelegate(ColorDelegate colorDelegate) {
        this.colorDelegate = colorDelegate;
    }

    public void setOnNewTText2(OnNewTText2 ontd) {
        this.onNewTText2 = ontd;
    }

    // needs to be called before table set
    public void setOverrideDefaultCols(String[] overrideDefaultCols) {
        this.overrideDefaultCols = overrideDefaultCols;
    }

    /**
     * Asks for the touched row's record to be removed by sending a local "removeSymbol" broadcast
     * with its isin. The row list itself is not changed here.
     */
    public void removeEntry() {
        String isin = null;
        int c = 0;
        for (View v : views) {
            if(v != null && v == touchedView) {
                SymbolData data = getItem(c);
                isin = data.getIsin();

                LocalBroadcastManager mManager = LocalBroadcastManager.getInstance(con);
                Intent intent = new Intent("removeSymbol");
                intent.putExtra(EfaCons.SymbolID, isin);

                mManager.sendBroadcast(intent);
            }
            ++c;
        }
    }

    /**
     * Position of a built row view in views, or -1 when it is not cached.
     */
    public int findView(View v) {
        int c = 0;
        for (View v2 : views) {
            if(v2 != null && v2 == v)
                return c;
            ++c;
        }
        return -1;
    }
    /**
     * Finds the touched row and calls each listener whose mask contains the gesture bit. It
     * returns true if at least one listener was called.
     */
    boolean notifyListeners(int what) {
        boolean consumed = false;
        int vC = 0;
        for (View v: views) {
            if (v != null && v == touchedView) {
                SymbolData data = getItem(vC);
                if(data != null) {
                    for (HashMap.Entry<OnGestureListener, Integer> e1 : listeners.entrySet() ) {
                        Integer gT = e1.getValue();
                        if((gT & what) != 0) {
                            e1.getKey().onGesture(this, v, data, vC, what);
                            consumed = true;
                        }
                    }
                }
                break;
            }
            ++vC;
        }
        return consumed;
    }
    /**
     * Registers a listener for the gesture bits in gType; adding the same listener again replaces
     * its mask. The shared GestureDetector is created on the first call, and only rows built
     * afterwards get a touch listener.
     */
    public void addListener(OnGestureListener gl, int gType) {
        listeners.put(gl, gType);
        // add gesture detection here
        if(gs == null) {
            gs = new GestureDetector(con, new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent m) {
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent m0, MotionEvent m1, float v, float v1) {
                    int what = 0;
                    // A start point to the right of the end point reports Gesture_FlingRight, and
                    // any other fling reports Gesture_FlingLeft.
                    if (m0.getRawX() > m1.getRawX()) {
                        what = Gesture_FlingRight;
                    } else {
                        what = Gesture_FlingLeft;
                    }
                    return notifyListeners(what);
                }

                @Override
                public void onLongPress(MotionEvent m) {
                    notifyListeners(Gesture_LongPress);
                    int tc = m.getPointerCount();
                }

                @Override
                public boolean onScroll(MotionEvent m, MotionEvent m1, float v, float v1) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent m) {
                }

                @Override
                public boolean onSingleTapUp(MotionEvent m) {
                    return false;
                }
            });

            // add double tap
            gs.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return notifyListeners(Gesture_DoubleTap);
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent event) {
                    return false;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // The do/while(false) block allows a break when the tapped row is already
                    // selected. Otherwise the old row is deselected and the tapped row selected,
                    // and the tap is then reported either way.
                    do {
                        if(selectedView == touchedView && selectedView != null) break;
                        if(selectedView != null) {
                            setViewSelect(selectedView, 0);
                        }
                        setViewSelect(touchedView, 1);
                        selectedView = touchedView;
                    } while(false);
                    return notifyListeners(Gesture_Tap);
                }
            });
        }
    }

    /**
     * Sets the selection type on every TText2 cell of a row view. Tap selection uses 1 for
     * selected and 0 for cleared.
     */
    void setViewSelect(View view0, int gEvent) {
        if(ViewGroup.class.isInstance(view0)) {
            ViewGroup v0 = (ViewGroup)view0;
            int c1 = v0.getChildCount();
            for(int i0 = 0; i0 < c1; ++i0) {
                View v2 = v0.getChildAt(i0);
                if(TText2.class.isInstance(v2)) {
                    TText2 t2 = (TText2) v2;
                    t2.setSelType(gEvent);
                }
            }
        }
    }
    public interface OnGestureListener {
        void onGesture(RSet rSet, View view0, SymbolData rec0, int pos, int gType);
    }

    public void setParentFragment(Fragment fragViews) {
        parentFragment = fragViews;
    }

    /**
     * Row height before density scaling; it applies only to rows built after the call.
     */
    public void setRowHeight(int height) {
        rowHeight = height;
    }
    public void addColChangeColumn(String colName) {
        colorChangeColumns.add(colName.toLowerCase());
    }
    /**
     * Keys are lowercased and each column holds one listener, so a second registration for a
     * column replaces the first.
     */
    public void addColChangeListener(String colName, columnChangeListener responder) {
        if(columnChangeListeners == null)
            columnChangeListeners = new HashMap<>();
        columnChangeListeners.put(colName.toLowerCase(), responder);
    }

    public interface columnChangeListener {
        void columnChanged(String column, SymbolData data);
    }

    public void setRatios(float... fr) {
        ratios = new float[fr.length];
        int i0 = 0;
        for (float f1:fr) {
            ratios[i0] = fr[i0];
            ++i0;
        }
    }


    public boolean watchColumn(String column) {
        if (table == null)
            return false;
        return table.watchColumn(column, this);
    }

    /**
     * Exact lowercase names are tried first, then each Labels2 pattern must match the whole name.
     * If several patterns match, HashMap iteration order decides which label wins.
     */
    public String findLabel(String col) {
        String lb = Labels.get(col);
        if(lb != null)
            return lb;
        for(String s1 : Labels2.keySet()) {
            if(col.matches(s1)) {
                return Labels2.get(s1);
            }
        }

        return null;
    }

    /**
     * Rewrites the cell values of built rows from a new column list. Each row keeps its cell
     * count, types, widths and header, so newCols needs at least as many entries as each row has
     * cells.
     */
    public void changeCols(String[] newCols) {
        defaultCols = newCols;
        int dc = 0;
        SymbolData r1 = null;
        for (View v: views) {
            if (v != null) {
                r1 = getItem(dc);
                LinearLayout rec = (LinearLayout) v;
                int rw = rec.getChildCount();
                for (int i2 = 0; i2 < rw; ++i2) {
                    TText2 c = (TText2) rec.getChildAt(i2);
                    if (c != null) {
                        String value = r1.getData(defaultCols[i2]);
                        c.setValue(value);
                    }
                }
            }
            ++dc;
        }
    }

    /**
     * Background for a row position. A color delegate takes priority; otherwise alternating mode
     * gives bg1 for odd and bg2 for even positions, and per-column mode gives red.
     */
    public int getLineColor(int ii) {

        int rC = Color.RED;
        if (colorDelegate != null) {
            SymbolData data = getItem(ii);
            if (data != null)
                rC = colorDelegate.getColor(data);
        } else if(colorMode == 0) { // rows - alternate color
            if ((ii & 0x1) == 1)
                rC = bg1;
            else
                rC = bg2;
        }
        return rC;
    }

    /**
     * Turns header button clicks on or off. Without a header nothing changes and ClickEnabled
     * stays false, so getNewView tries again for each new row.
     */
    public void EnableClick(boolean enable) {
        if (header != null) {
            int ht = header.getChildCount();
            for (int i3 = 0; i3 < ht; ++i3) {
                HButton h1 = (HButton) header.getChildAt(i3);
                h1.setClickable(enable);
            }
            ClickEnabled = enable;
        }
    }
}
