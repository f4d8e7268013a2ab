/*
 * Lists news headlines as they arrive and fetches and shows a story's full text when a headline is
 * selected. Watch opens one NewsSink and sends its headline query as a local "sendMessage"
 * broadcast. Replies come back through newRecord, which either puts a headline at the top of the
 * list or caches and shows a story body. getNewView builds each row lazily from the views cache.
 * setStoryView must run before any touch reaches onTouch, because it creates the gesture detector
 * that hides the story panel on a horizontal fling.
 */
package mist.android.mistfrags;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import mist.android.dblib.SymbolDataComp;
import mist.android.dblib.Table;
import mist.android.mistviews.TAdapt;
import mist.android.mistviews.TText2;
import mist.android.tflib1.NewsSink;
import mist.android.tflib1.NewsStory;
import mist.android.tflib1.TFParams;

public class NewsSet extends TAdapt<String>
        implements View.OnClickListener, NewsSink.NewsWatcher, View.OnTouchListener {
    /**
     * Layout resource inflated for every row.
     */
    int layout = 0;

    int bg1 = Color.LTGRAY;
    int bg2 = Color.GRAY;
    int colorMode = 0;
    Table table = null;
    String sortCol;
    SymbolDataComp sortComp = null;
    boolean sortAsc;
    int[] col = null;

    int charWidth = 0;
    int idCol = -1;
    /**
     * Static, so the size worked out for the first row is shared by every NewsSet instance from
     * then on.
     */
    static int fontSize = 0;
    boolean doSizeFont = true;
    int width = 0;
    boolean useWidth = false;

    LinearLayout header = null;
    boolean headerDone = false;
    int pointers = 0;

    NewsSink ns = null;

    public NewsSet(Context con, int layout) {
        super(con, layout);
        this.layout = layout;
        this.density = TFParams.getDensity();
    }

    boolean Watch() {
        // A later start keeps the sink already feeding the list, so headlines are not loaded twice.
        if (ns != null) return true;
        ns = new NewsSink();
        ns.addWatcher(this);
        // The query sorts by ascending id, and newRecord inserts each headline at index 0, so if
        // rows arrive in query order the highest id ends up at the top.
        String query = ns.Wrap("*Select id, Akhbar_dateTime, Akhbar_Header, akhbar_category_id from Akhbar where akhbar_category_id < 100 order by id asc");
        LocalBroadcastManager.getInstance(con).sendBroadcast(
                new Intent("sendMessage").putExtra("data", query));
        return true;
    }


    @Override
    public View getNewView(int position, View convertView, ViewGroup parent) {
        // views holds one built row per position; a null entry means that row has not been built
        // yet, and convertView is never reused.
        int size = views.size();
        if (position >= size) return null;
        View item_view = views.get(position);
        if (item_view != null) return item_view;
        Log.d("News", String.format("Get:%d, size:%d", position, views.size()));
        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        try {
            item_view = inflater.inflate(layout, null);
        } catch (Throwable il) {
        }
        LinearLayout group = (LinearLayout) item_view;
        // Rows are 50 dp tall, so density 2 gives 100 px.
        if (useWidth && viewWidth != 0)
            group.setLayoutParams(new AbsListView.LayoutParams(width + 50, (int) (50 * density)));
        else
            group.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (50 * density)));
        group.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // Stripes alternate by position: odd rows get bg1 (light gray) and even rows get bg2
        // (gray); any nonzero colorMode paints rows red.
        if (colorMode == 0) {
            if ((position & 1) == 1)
                group.setBackgroundColor(bg1);
            else group.setBackgroundColor(bg2);
        } else
            group.setBackgroundColor(Color.RED);

        try {
            String tstr = getItem(position);

            TextView txt = new TextView(con);
            txt.setPadding(0, 0, 0, 0);
            txt.setTypeface(TText2.defFont);
            LinearLayout.LayoutParams lpar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (density * 40), 0);

            // Worked example at density 2: 40 dp is 80 px, minus 8 is 72, halved is 36 px, which
            // sizeForPixels converts at the screen's x dpi before the result is divided by
            // density.
            if (fontSize == 0) {
                float dpi = TFParams.getXdpi();
                float density = TFParams.getDensity();
                int tmp = (int) (this.density * 40) - 8;
                tmp /= 2;
                fontSize = (int) (TText2.sizeForPixels(tmp, (int) dpi) / density);
            }
            txt.setTextSize(fontSize);

            txt.setText(tstr);
            group.addView(txt, lpar);
        } catch (Exception e) {
        }
        return group;
    }

    @Override
    public void newRecord(NewsSink ts, long param, int stat, String data_) {
        // Every status other than 100 is a headline. It is inserted at index 0 in views (null, so
        // getNewView builds it), in ids and in the adapter items, so all three stay aligned by
        // position.
        if (stat != 100) {
            views.insertElementAt(null, 0);
            ids.insertElementAt(param, 0);
            insert(data_, 0);
            Log.d("News", String.format("New, exist:%d", views.size()));
        } else {
            // Status 100 carries the content of a requested story
            id2Story.put(param, data_);
            // sinkSet holds story requests that are waiting for a reply; the answered one is
            // dropped here.
            sinkSet.remove(ts);
            if (storyView != null) {
                storyView.setText(data_);
                View par = (View) storyView.getParent();
                if (!par.isShown()) par.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSelected(int pos) {
        // ids is indexed by list position because newRecord inserts into it and the items at the
        // same index.
        Long id = ids.get(pos);
        String story = id2Story.get(id);
        if (story == null) {
            // The row's id is set as the request's parameter. id2Story is keyed by the param that
            // newRecord receives, so a second selection of the same row is answered from the
            // cache.
            NewsStory ns = new NewsStory();
            ns.m_Param = id;
            sinkSet.add(ns);
            ns.addWatcher(this);
            String query = ns.Wrap(String.format("Select Akhbar_Content from Akhbar where id = %d", id));
            LocalBroadcastManager.getInstance(con).sendBroadcast(
                    new Intent("sendMessage").putExtra("data", query));
        } else {
            storyView.setText(story);
            View par = (View) storyView.getParent();
            if (!par.isShown()) par.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
    }

    TextView storyView = null;

    /**
     * Creates gs, which onTouch uses, and attaches this object as the touch listener of the
     * story's parent.
     */
    void setStoryView(TextView tv) {
        storyView = tv;
        View par = (View) tv.getParent();
        gs = new GestureDetector(con, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                   float velocityY) {
                // Only a fling that travels at least 50 raw pixels sideways hides the touched
                // view; a 30 px swipe is ignored.
                float absX = Math.abs(e1.getRawX() - e2.getRawX());
                if (absX < 50) return false;
                tview.setVisibility(View.GONE);
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }
        });
        par.setOnTouchListener(this);
    }

    MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
    private GestureDetector gs = null;
    private View tview = null;
    private float density = 1;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Remembers which view is under the gesture so onFling knows what to hide.
        tview = view;
        return gs.onTouchEvent(event);
    }

    String[] defaultCols = null;

    ArrayList<String> colType = new ArrayList<>();
    ArrayList<Integer> colWidth = new ArrayList<>();

    Vector<Long> ids = new Vector<>();
    HashMap<Long, String> id2Story = new HashMap<>();
    HashSet<NewsSink> sinkSet = new HashSet<>();

    @Override
    protected boolean viewMoved(View item) {
        // Inserting at the top shifts every row down by one, so a moved view is recoloured by its
        // new index to keep the stripes alternating.
        int pos = views.indexOf(item);
        if (pos >= 0) {
            if ((pos & 1) == 1)
                item.setBackgroundColor(bg1);
            else item.setBackgroundColor(bg2);
            Log.d("News", String.format("View %d moved", pos));
        }
        return false;
    }

}
