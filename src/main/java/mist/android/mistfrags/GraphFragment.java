/*
 * Shows price and volume charts for symbols the user picks, with one chart visible at a time and a
 * finger-driven readout of the data under a vertical line. Picking a symbol, from the dialog or a
 * nav button, calls NewGraph. NewGraph builds the chart's view tree and appends its views to
 * graphs, its settings to attribs and its symbol to gArray, so one index refers to the same chart
 * in all three. It then broadcasts a data request and selects the new chart. select() shows one
 * chart and points scrollView, gGraph and gGraphVol at it, which move() and Stopped() then use.
 * The static block registers the "Graphs" and "GraphSel" nav groups, whose Next/Prev/Remove
 * visibility depends on getCount().
 */
package mist.android.mistfrags;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import mist.android.dblib.SymbolData;
import mist.android.graph1.GAxis;
import mist.android.graph1.GGraph;
import mist.android.graph1.GPoint;
import mist.android.graph1.GraphData;
import mist.android.graph1.GraphScrollView;
import mist.android.graph1.PGraph;
import mist.android.mistviews.TFLine;
import mist.android.mistviews.TFSensor;
import mist.android.tflib1.GraphCons;
import mist.android.tflib1.Helpers;
import mist.android.tflib1.TFParams;
import mist.android.tfnav.NetBut;
import mist.android.tfnav.NetGroup;
import mist.android.tfnav.NetMan;
import mist.android.tfnav.StateObj;
import mist.android.tfnav.TFFrag;

/**
 * Scroll stops redraw the selected chart, sensor moves drive the readout, list clicks and
 * selections pick a chart, the picker callback adds one, and property changes handle the language
 * switch.
 */
public class GraphFragment extends TFFrag implements GraphScrollView.ScrollListener, TFSensor.sensorMove, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, PickGraph.PickSymbolListener, PropertyChangeListener {
    private GGraph gGraph = null;
    private GGraph gGraphVol = null;
    /**
     * Each map holds one chart's views under keys such as "MainGraph", "VolGraph" and "MainView";
     * positions match attribs, gArray and the selected index.
     */
    private ArrayList<HashMap<String, Object>> graphs = new ArrayList();
    /**
     * Each settings map is the same object assigned to that chart's graph and axis views as their
     * attribs, so a change here is seen by all five views.
     */
    private ArrayList<HashMap<String, Object>> attribs = new ArrayList();
    /**
     * Keyed by isin followed by dateType and units; for example dateType 3 and units 1 append
     * "31". Adding the same symbol, period and units again replaces the earlier entry.
     */
    private HashMap<String, HashMap<String, Object>> index = new HashMap();
    private TFLine line = null;
    private TextView text = null;
    private HorizontalScrollView scrollView = null;
    private ListView gListView = null;
    private ArrayAdapter<SymbolData> gArray = null;
    private ViewGroup mainView = null;
    /**
     * Index into graphs of the visible chart, or -1 when no chart is shown.
     */
    private int selected = -1;
    private TextView symName = null;
    /**
     * Built and added to the page on each setup, with this fragment as its listener.
     */
    TFSensor sensor;

    /**
     * Passed with map to WatchList.switchLanguage when the language changes.
     */
    protected ViewGroup graphTitle = null;

    /**
     * Replaced in setup by the yaxis_width dimension; move() ignores touches at or left of this x.
     */
    private int yAxisWidth = 50;
    /**
     * Action ids for the Next and Prev nav buttons, matched against curBut.actionID in doAction.
     */
    private final static int nextBut = 100,  prevBut = 101;

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    public GraphFragment() {
    }

    public static void loadNets(NetMan netMan) {
        // Registers this class under fragName, the same name getFragName returns.
        netMan.addClass(fragName, GraphFragment.class);
    }

    @Override
    public View onCreateView(LayoutInflater lf, ViewGroup vg, Bundle sis) {
        ViewGroup vGroup = null;
        try {
            vGroup = (ViewGroup)lf.inflate(R.layout.graph_page, null);
        } catch (Throwable t) {
        }
        // Registers this fragment with TFParams for "*"; propertyChange reacts only to the
        // language property.
        TFParams.setWatch(this, "*");
        setup(vGroup);
        vGroup.requestLayout();
        return vGroup;
    }

    //  Get views
    void setup(ViewGroup lGroup) {
        // Wires the page's buttons, adds the swipe sensor and, unless nav buttons are used, sets
        // up the chart list.
        graphTitle = (ViewGroup)lGroup.findViewById(R.id.graphTitle);
        // Captured so the anonymous listener can hand the fragment to the picker; inside it, this
        // would be the listener.
        GraphFragment f = this;
        ((Button)lGroup.findViewById(R.id.gbutton)).setOnClickListener(new View.OnClickListener() {
                  public void onClick(View v) {
                    PickGraph pickGraph = new PickGraph();
                    // Same query that doAction passes when the nav Pick button is used.
                    pickGraph.query = "On = 1";
                    pickGraph.parent = f;
                    pickGraph.show(getFragmentManager(), "Pick Symbol");
                }}
        );
        ((Button)lGroup.findViewById(R.id.removeGraph)).setOnClickListener(new View.OnClickListener() {
                  public void onClick(View v) {
                    removeGraph();
                }}
        );
        line = (TFLine)lGroup.findViewById(R.id.tfLine);
        yAxisWidth = (int)getResources().getDimension(R.dimen.yaxis_width);
        TFSensor tfSensor = new TFSensor(getActivity());
        tfSensor.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tfSensor.setText(getString(R.string.swipeStr));
        tfSensor.listener = this;
        int h = (int)getResources().getDimension(R.dimen.sensor_height);
        tfSensor.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h, 0));
        tfSensor.setBackgroundColor(Color.YELLOW);
        tfSensor.setVisibility(View.VISIBLE);
        // Inserted as child 3 of the page layout, so its place depends on the child order in
        // graph_page.
        lGroup.addView(tfSensor, 3);
        sensor = tfSensor;
        text = (TextView)lGroup.findViewById(R.id.editText1);
        gListView = (ListView)lGroup.findViewById(R.id.listView1);
        mainView = (ViewGroup)lGroup.findViewById(R.id.mainView);
        symName = (TextView)lGroup.findViewById(R.id.symName);
        // In nav-button mode the list and title bar are hidden; Next/Prev buttons do the
        // selecting, and setTitle also writes to getTextView().
        if (useButs()) {
            gListView.setVisibility(View.GONE);
            View view = lGroup.findViewById(R.id.graphTitle);
            view.setVisibility(View.GONE);
        }
        if (gListView != null) {
            // getView inflates a new row on each call instead of reusing acView, and fillView
            // fills it from the same position.
            this.gArray = new ArrayAdapter<SymbolData>(getActivity(), R.layout.graph_list, R.id.textView1) {
                Context context = getActivity();
                int layout = R.layout.graph_list;

                @Override
                public View getView(int pos, View acView, ViewGroup lGroup) {
                    LayoutInflater lf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View vg = null;
                    try {
                        vg = lf.inflate(layout, null);
                    } catch (Throwable t) {
                    }
                    fillView(pos, vg);
                    return vg;
                }
            };
            gListView.setAdapter(gArray);
            gListView.setOnItemClickListener(this);
            gListView.setOnItemSelectedListener(this);
        }

    }

    void fillView(int pos, View vw) {
        // Relies on attribs being index-aligned with the adapter: NewGraph appends to both, and
        // removeGraph removes the same index from both.
        SymbolData symData = gArray.getItem(pos);
        TextView tStr = (TextView)vw.findViewById(R.id.textView1);
        String reutersStr = symData.getData("Reuters"),  symStr = symData.getData("$Sh_Name");
        String str = null;
        HashMap<String, Object> lmap = attribs.get(pos);
        if (lmap != null) {
            // DateType and Units are stored as Integer in NewGraph; GraphCons.getString turns the
            // pair into the period label shown between parentheses.
            int dt = ((Integer)lmap.get("DateType")).intValue();
            int units = ((Integer)lmap.get("Units")).intValue();
            str = String.format(Locale.ENGLISH, "%s (%s)" + " (%s)", symStr, GraphCons.getString(dt, units), reutersStr);
        }
        tStr.setText(str);
    }

    @Override
    public void Stopped(HorizontalScrollView v) {
        // Redraws the selected chart once scrolling stops; these fields are set by select().
        gGraph.invalidate();
        gGraphVol.invalidate();
    }

    /**
     * Returns the new chart's index in graphs, which is also stored as "GraphID".
     */
    int NewGraph(ViewGroup vGroup, SymbolData symData, int dateType, int units) {
        vGroup.getMeasuredWidth();
        vGroup.getMeasuredHeight();
        String isin = symData.getIsin();
        GAxis gXAxis = new GAxis(getActivity()), gYAxis = new GAxis(getActivity());
        // Type 0 is the horizontal axis and type 1 a vertical axis; both price and volume graphs
        // get their own y axis.
        gXAxis.type = 0;
        gYAxis.type = 1;
        GAxis vYAxis = new GAxis(getActivity());
        vYAxis.type = 1;
        GraphScrollView scrollView = new GraphScrollView(getActivity());
        // Points the field at the newest scroll view; select() at the end sets it again from
        // graphs.
        this.scrollView = scrollView;
        scrollView.setBackgroundColor(Color.CYAN);
        scrollView.addScrollListener(this);
        LinearLayout fLayout = new LinearLayout(getActivity());
        fLayout.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, 0, 0);
        fLayout.setLayoutParams(lp);
        LinearLayout ll = new LinearLayout(getActivity());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        GGraph gGraph = new GGraph(getActivity());
        GGraph vGraph = new GGraph(getActivity());
        gGraph.VolumeGraph = vGraph;
        vGraph.type = 1;            // Volume
        vGraph.vol = true;
        LinearLayout.LayoutParams lp1, lp3;
        // Weights split the height left over after the fixed-height x axis: 4 - 2 = 2 for price
        // and 4 - 3 = 1 for volume. With 300 px left, price gets 200 px and volume 100 px.
        lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 4 - 2);
        lp1.setMargins(0, 0, 0, 0);
        gGraph.setLayoutParams(lp1);
        ll.addView(gGraph);
        int hh = (int)getResources().getDimension(R.dimen.xaxis_height);
        gXAxis.height = hh;
        gXAxis.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hh, 0));
        ll.addView(gXAxis);
        lp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 4 - 3);
        vGraph.setLayoutParams(lp3);
        ll.addView(vGraph);
        gGraph.xAxis = gXAxis;
        gXAxis.parent = gGraph;
        gGraph.yAxis = gYAxis;
        vGraph.yAxis = vYAxis;
        gGraph.setBackgroundColor(Color.LTGRAY);
        gXAxis.setBackgroundColor(Color.GRAY);
        vGraph.setBackgroundColor(Color.LTGRAY);
        gYAxis.setBackgroundColor(Color.GRAY);
        vYAxis.setBackgroundColor(Color.GRAY);
        scrollView.setBackgroundColor(Color.DKGRAY);
        gGraph.parent = scrollView;
        vGraph.parent = scrollView;
        // Only the plot column scrolls; the y axes go in a separate column outside the scroll
        // view, so they stay fixed while the plot moves.
        scrollView.addView(ll);
        RelativeLayout screenRelative = new RelativeLayout(getActivity());
        // In nav-button mode the chart fills the height; otherwise it wraps its content, leaving
        // room for the list.
        ViewGroup.LayoutParams sp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, useButs() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        screenRelative.setLayoutParams(sp);
        screenRelative.setBackgroundColor(Color.GREEN);
        RelativeLayout.LayoutParams lph, lps;
        lps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        scrollView.setLayoutParams(lps);
        screenRelative.addView(scrollView);
        int yw = (int)getResources().getDimension(R.dimen.yaxis_width);        // width
        LinearLayout yll = new LinearLayout(getContext());
        yll.setOrientation(LinearLayout.VERTICAL);
        // Added to the RelativeLayout after the scroll view, so this column is drawn over the left
        // edge of the plot, yw pixels wide.
        yll.setLayoutParams(lph = new RelativeLayout.LayoutParams(yw, ViewGroup.LayoutParams.MATCH_PARENT));
        lph.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lph.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        LinearLayout.LayoutParams lpv;
        // Mirrors the plot column: main y axis weight 2, an invisible filler as tall as the x
        // axis, then the volume y axis weight 1, so each y axis lines up beside its graph.
        gYAxis.setLayoutParams(lpv = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 4 - 2));
        yll.addView(gYAxis);
        View filler = new View(getContext());
        lpv = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.xaxis_height), 0);
        filler.setLayoutParams(lpv);
        filler.setVisibility(View.INVISIBLE);
        yll.addView(filler);
        vYAxis.setLayoutParams(lpv = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        yll.addView(vYAxis);
        screenRelative.addView(yll);
        // New charts go to index 0 of mainView, so view positions do not match graphs indexes;
        // removeGraph therefore removes by view object.
        vGroup.addView(screenRelative, 0);
        // Size before the add, which is the index the new entry gets.
        int nGraphs = graphs.size();
        HashMap<String, Object> lmap = new HashMap();
        graphs.add(lmap);
        lmap.put("MainGraph", gGraph);
        lmap.put("VolGraph", vGraph);
        lmap.put("MainView", screenRelative);
        lmap.put("ScrollView", scrollView);
        lmap.put("BaseView", ll);
        lmap.put("XAxis", gXAxis);
        lmap.put("MainYAxis", gYAxis);
        lmap.put("VolYAxis", vYAxis);
        lmap.put("Isin", isin);
        lmap.put("SymbolData", symData);
        lmap.put("Filler", filler);
        HashMap<String, Object> att = new HashMap();
        attribs.add(att);
        att.put("DateType", dateType);
        att.put("Units", units);
        att.put("Market", 1);
        att.put("Session", 1);
        att.put("YAxisWidth", (int)getResources().getDimension(R.dimen.yaxis_width));
        att.put("XAxisHeight", 30);
        att.put("YAxisMargin", (int)getResources().getDimension(R.dimen.yaxis_margin));
        att.put("YTicks", 4);
        att.put("VolYTicks", 2);
        att.put("GraphID", nGraphs);
        att.put("GG", lmap);
        att.put("MinWidth", 100);
        att.put("MainView", screenRelative);
        String gStr = String.format(Locale.ENGLISH, "isin = '%s'", isin);
        String oName;
        oName = String.format(Locale.ENGLISH, "Name_Eng", isin);
        String oNameStr = symData.getData(oName);
        if (oNameStr != null)
            att.put("NameEng", oNameStr);
        oName = String.format(Locale.ENGLISH, "Name_Arab", isin);
        oNameStr = symData.getData(oName);
        if (oNameStr != null)
            att.put("NameArab", oNameStr);
        // Same key form described at index; a duplicate symbol/period/units replaces the earlier
        // entry.
        String key = String.format(Locale.ENGLISH, "%s%d%d", isin, dateType, units);
        index.put(key, att);
        // Added after attribs.add, so fillView finds the matching settings at this adapter
        // position.
        gArray.add(symData);

        gGraph.attribs = att;
        vGraph.attribs = att;
        gXAxis.attribs = att;
        gYAxis.attribs = att;
        vYAxis.attribs = att;
        this.gGraph = gGraph;
        this.gGraphVol = vGraph;
        GraphData gd = new GraphData();
        lmap.put("GraphData", gd);
        String req = null;
        // Intraday-style types below 5 get a "**" prefix: dateType 2 and units 1 give "**" + isin
        // + "|21", while dateType 5 and units 1 give isin + "|51".
        if (dateType < 5)
            req = String.format(Locale.ENGLISH, "**%s|%d%d", isin, dateType, units);
        else
            req = String.format(Locale.ENGLISH, "%s|%d%d", isin, dateType, units);
        PGraph pGraph = new PGraph();
        pGraph.units = units;
        pGraph.dateType = dateType;
        lmap.put("PGraph", pGraph);
        gd.pg = pGraph;
        // Both graphs watch the one PGraph, which is also gd.pg and carries the requested units
        // and dateType.
        gGraph.watch(pGraph);
        vGraph.watch(pGraph);
        // The wrapped request goes out as the "data" extra of a local "sendMessage" broadcast; any
        // reply is handled elsewhere.
        req = gd.Wrap(req);
        LocalBroadcastManager bcast = LocalBroadcastManager.getInstance(getActivity());
        Intent intent = new Intent("sendMessage");
        intent.putExtra("data", req);
        bcast.sendBroadcast(intent);
        // Hides the previously selected chart and shows this one.
        select(nGraphs);
        return nGraphs;
    }

    // Finger moves over the sensor: show the line and the data under it
    @Override
    public void move(Point pt) {
        // No readout until a chart is selected and the line view exists.
        if (scrollView == null || line == null)
            return;
        if (pt.x <= yAxisWidth) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)line.getLayoutParams();
        // Moves the line by setting its left margin to the touch x; the line must sit in a
        // RelativeLayout for this cast.
        lp.setMargins(pt.x, 0, 0, 0);
        line.requestLayout();
        if (line.getVisibility() != View.VISIBLE) {
            line.setVisibility(View.VISIBLE);
            text.setVisibility(View.VISIBLE);
        }
        // Turns the touch into an offset into the plot content: scrollX 400, touch x 120 and
        // y-axis width 50 give dx 470.
        int dx = scrollView.getScrollX();
        dx += pt.x;
        dx -= (int)getResources().getDimension(R.dimen.yaxis_width);
        Date lDate = gGraph.dateFromOffset(dx);
        if (lDate != null) {
            DateFormat dateFmt = new SimpleDateFormat("y-MM-dd HH:mm", Locale.ENGLISH);
            // The %d value is dx divided by the graph's x step, shown before the date.
            String dateStr = String.format(Locale.ENGLISH, "%d %s", dx / gGraph.xInc, dateFmt.format(lDate));
            String mainData = null;
            GPoint pt_data = gGraph.pointFromOffset(dx);
            // With no data point at that offset only the date line is shown.
            if (pt_data != null)
            {
                // Prices go through Helpers.ToStr23; volume is printed with no decimals.
                mainData = String.format("%s\nClose:%s\tOpen:%s\nHigh:%s\tLow:%s\nVolume:%.0f\n", dateStr,
                Helpers.ToStr23(pt_data.close, false), Helpers.ToStr23(pt_data.open, false), Helpers.ToStr23(pt_data.high, false), Helpers.ToStr23(pt_data.low, false), pt_data.volume);
            } else
                mainData = dateStr;
            text.setText(mainData);
        } else {
            // An offset with no date clears the readout.
            text.setText("");
        }
    }

    // Finger left the sensor
    @Override
    public void end() {
        if (line == null)
            return;
        // Hides both the line and the readout that move() showed.
        line.setVisibility(View.INVISIBLE);
        text.setVisibility(View.INVISIBLE);
    }

    void removeGraph() {
        // Nothing to remove when no chart is selected.
        if (selected == -1) {
            return;
        }
        // Logs the drawn size of each of the chart's views before removing it.
        HashMap<String, Object> hGraph = graphs.get(selected);
        Rect gRect = new Rect();
        ((GGraph)hGraph.get("MainGraph")).getDrawingRect(gRect);
        Log.d("GR:", String.format("Graph: %d, %d", gRect.width(), gRect.height()));
        ((GGraph)hGraph.get("VolGraph")).getDrawingRect(gRect);
        Log.d("GR:", String.format("VolGraph: %d, %d", gRect.width(), gRect.height()));
        ((GAxis)hGraph.get("XAxis")).getDrawingRect(gRect);
        Log.d("GR:", String.format("XAxis: %d, %d", gRect.width(), gRect.height()));
        ((GAxis)hGraph.get("MainYAxis")).getDrawingRect(gRect);
        Log.d("GR:", String.format("YAxis: %d, %d", gRect.width(), gRect.height()));
        ((GAxis)hGraph.get("VolYAxis")).getDrawingRect(gRect);
        Log.d("GR:", String.format("Vol_YAxis: %d, %d", gRect.width(), gRect.height()));
        ((View)hGraph.get("Filler")).getDrawingRect(gRect);
        Log.d("GR:", String.format("Filler: %d, %d", gRect.width(), gRect.height()));

        // New graphs are inserted at index 0, so remove the graph's own view rather than by index
        mainView.removeView((View)hGraph.get("MainView"));
        // Removes the same index from graphs, attribs and the adapter, keeping the three aligned.
        graphs.remove(selected);
        attribs.remove(selected);
        SymbolData sd = gArray.getItem(selected);
        gArray.remove(sd);
        int newSelected;
        // The next chart slides into the removed index; if the last one was removed, its
        // predecessor is chosen. With 3 charts, removing index 2 selects 1; removing the only
        // chart gives -1, which clears the fields.
        if (selected < graphs.size())
            newSelected = selected;
        else
            newSelected = selected - 1;
        // Reset first so select() does not try to hide a view through the removed index.
        selected = -1;
        select(newSelected);
    }

    /**
     * Name used by loadNets and getFragName.
     */
    static String fragName = "Graphs";
    /**
     * Maps view ids to string ids for WatchList.switchLanguage to relabel on a language change.
     */
    static HashMap<Integer, Integer> map = new HashMap();
    static {
        // Builds the "Graphs" group with Market and News buttons and the "GraphSel" group with
        // Pick, Next, Prev and Remove.
        NetGroup netGroup = new NetGroup();
        netGroup.Name = "Graphs";
        netGroup.fragGroup = true;
        netMan.addNetGroup(netGroup);
        netGroup.setButColors(0.5F, 1.0F, 1.0F, 0.7F, 0.5F, 0.5F);
        NetBut netBut = new NetBut();
        netBut.Name = "Market";
        netBut.labelID = R.string.market;
        netBut.Action = "Market";
        netGroup.addNetBut(netBut);


        netBut = new NetBut();
        netBut.Name = "News";
        netBut.labelID = R.string.newsStr;
        netBut.fragmentName = "News";
        netGroup.addNetBut(netBut);
        // Shared by Next and Prev: visible only when there is more than one chart to step between.
        StateObj nextPrevState = new StateObj() {
            @Override
            public boolean setVis(NetBut but, NetGroup.listGroup curGroup) {

                GraphFragment graphFragment = (GraphFragment) curGroup;

                int gCount = graphFragment.getCount();

                int visible = gCount > 1 ? View.VISIBLE : View.GONE;

                but.setVisibility(visible);

                return false;
            }
        };
        // Remove is visible once at least one chart exists.
        StateObj removeState = new StateObj() {
            @Override
            public boolean setVis(NetBut but, NetGroup.listGroup curGroup) {
                int visible;
                GraphFragment graphFragment = (GraphFragment)curGroup;

                int gCount = graphFragment.getCount();

                visible = gCount > 0 ? View.VISIBLE : View.GONE;

                but.setVisibility(visible);

                return false;
            }
        };

        netGroup = new NetGroup();
        netGroup.Name = "GraphSel";
        netGroup.fragGroup = false;
        netMan.addNetGroup(netGroup);
        netGroup.setButColors(1.1F, 1.1F, 0.0F, 0.7F, 0.5F, 0.5F);
        netBut = new NetBut();
        netBut.Name = "Pick";
        netBut.labelID = R.string.pickStr;
        netBut.Action = "Pick";
        // Reuses the on-page button ids, so the nav Pick and Remove buttons run the same code as
        // the page buttons via doAction.
        netBut.actionID = R.id.gbutton;
        netGroup.addNetBut(netBut);
        netBut = new NetBut();
        netBut.Name = "Next";
        netBut.labelID = R.string.nextStr;
        netBut.Action = "Next";
        netBut.actionID = nextBut;
        netBut.setStateObj(nextPrevState);
        netGroup.addNetBut(netBut);
        netBut = new NetBut();
        netBut.Name = "Prev";
        netBut.labelID = R.string.prevStr;
        netBut.Action = "Prev";
        netBut.actionID = prevBut;
        netBut.setStateObj(nextPrevState);            // same
        netGroup.addNetBut(netBut);
        netBut = new NetBut();
        netBut.Name = "Remove";
        netBut.labelID = R.string.remove;
        netBut.Action = "Remove";
        netBut.actionID = R.id.removeGraph;
        netBut.setStateObj(removeState);
        netGroup.addNetBut(netBut);
        // Page button ids paired with the label string ids used on a language change.
        map.put(R.id.gbutton, R.string.pickStr);
        map.put(R.id.removeGraph, R.string.remove);

    }

    // Get name of Fragment class
    @Override
    public String getFragName() {
        return fragName;
    }

    @Override
    public boolean doAction(String fName, String Key, NetBut curBut) {
        // Buttons with no action id are reported as not handled; any other id returns true, even
        // if no branch below matches it.
        if (curBut.actionID == -1)
            return false;
        int actionID = curBut.actionID;
        if (actionID == R.id.gbutton) {
            PickGraph pickGraph = new PickGraph();
            pickGraph.query = "On = 1";
            pickGraph.parent = this;
            pickGraph.show(getFragmentManager(), "Pick Symbol");
        } else if (actionID == R.id.removeGraph) {
            removeGraph();
        } else if (actionID == nextBut) {
            selectNext();
        } else if (actionID == prevBut) {
            selectPrev();
        }
        return true;
    }

    @Override
    public void updateButState() {
        // Lets each button's StateObj set its visibility from this fragment's current chart count.
        if (currentGroup == null)
            return;
        int gCount = graphs.size();
        for (NetBut netBut : selGroup.NetButs) {
            netBut.setState(this);
        }
    }

    void selectNext() {
        // Stepping needs a current chart; with none selected nothing happens.
        if (selected < 0)
            return;
        int newSelected = selected + 1;
        // Wraps to the first chart: with 3 charts, Next from index 2 selects 0.
        if (newSelected >= graphs.size())
            newSelected = 0;
        select(newSelected);
    }

    void selectPrev() {
        if (selected < 0)
            return;
        int newSelected = selected - 1;
        // Wraps to the last chart: with 3 charts, Prev from index 0 selects 2.
        if (newSelected < 0)
            newSelected = graphs.size() - 1;
        select(newSelected);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicking the chart already shown does nothing.
        if (selected == position)
            return;
        select(position);
    }

    @Override
    public void symbolPicked(SymbolData symbolData, int dt, int units) {
        // A picked symbol becomes a new chart in the page's main view and is selected.
        NewGraph(mainView, symbolData, dt, units);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Same rule as onItemClick: only a different position changes the chart.
        if (selected == position)
            return;
        select(position);
    }

    @Override
    public String getSelGroupName() {
        // Matches the name of the nav group built in the static block.
        return "GraphSel";
    }

    /**
     * choice must be -1 or a valid graphs index; it hides the old chart before the fields are
     * rebound to the new one.
     */
    void select(int choice) {
        if (selected >= 0) {
            HashMap<String, Object> curG = graphs.get(selected);
            ((ViewGroup)curG.get("MainView")).setVisibility(View.INVISIBLE);
        }
        // Set before setTitle, which reads attribs at selected.
        selected = choice;
        if (choice >= 0) {
            HashMap<String, Object> curG = graphs.get(choice);
            ((ViewGroup)curG.get("MainView")).setVisibility(View.VISIBLE);
            scrollView = (HorizontalScrollView)curG.get("ScrollView");
            gGraph = (GGraph)curG.get("MainGraph");
            gGraphVol = (GGraph)curG.get("VolGraph");
            SymbolData sd = (SymbolData)curG.get("SymbolData");
            if (sd != null) {
                setTitle(sd);
            }
        } else {
            // With no chart selected the fields are cleared, so move() returns early.
            scrollView = null;
            gGraph = null;
            gGraphVol = null;
            symName.setText("");
            if (useButs()) {
                TextView textView = getTextView();
                if (textView != null)
                    textView.setText("");
            }
        }
        // The chart count or selection may have changed, so the Next/Prev/Remove visibility is
        // refreshed.
        if (useButs()) {
            updateButState();
        }
    }

    public int getCount() {
        return graphs.size();
    }

    void setTitle(SymbolData sd) {
        String str = sd.getData("$Sh_Name");
        // Uses the selected index, not the symbol, to find the period settings.
        HashMap<String, Object> lmap = attribs.get(selected);
        if (lmap != null) {
            int dt = ((Integer)lmap.get("DateType")).intValue();
            int units = ((Integer)lmap.get("Units")).intValue();
            str = String.format("%s (%s)", str, GraphCons.getString(dt, units));
        } else
            str = null;
        symName.setText(str);
        if (useButs()) {
            TextView textView = getTextView();
            if (textView != null)
                textView.setText(str);
        }

    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Re-setting the adapter rebuilds the list rows; the title, page labels and sensor text
        // are then reloaded in the new language.
        if (event.getPropertyName().equals(TFParams.TFParams_Str_language)) {
            // make Fragment reflect selected language
            gListView.setAdapter(null);
            gListView.setAdapter(gArray);
            if (selected >= 0) {
                HashMap<String, Object> lmap = graphs.get(selected);
                SymbolData sd = (SymbolData)lmap.get("SymbolData");
                if (sd != null)
                    setTitle(sd);
            }
            WatchList.switchLanguage(graphTitle, map);
            if (sensor != null)
                sensor.setText(getText(R.string.swipeStr));
        }
    }
}
