/*
 * Lists the symbols of the All_Symbols table, reusing WatchList but with its own preparation and a
 * grey header row.
 */
package mist.android.mistfrags;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * Fragment to display all the symbols in the database
 */

public class AllSymbols extends WatchList {

    static int colors[] = {Color.rgb(192, 192, 192), Color.rgb(210, 255, 210), Color.rgb(145, 196, 251)};

    /**
     * tableName is set at construction, before prepare reads it.
     */
    public AllSymbols(){
        tableName = "All_Symbols";
    }

    // Content of prepare is different from WatchList

    protected void prepare(){
        // Once prepared, only the default columns are restored; the watch and the listeners are
        // not added again.
        if (prepareDone){
            r.setDefaultCols();
            return;
        }

        // Watches the table with these three columns.
        r.Watch(tableName, "Sector_Name_Eng,Curr_Symbol_Eng,Reuters", null);
        ListView listView = getListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only moves the list selection to the tapped row.
                setSelection(position);

            }
        });

        // Touches on the list are passed to the RSet as well.
        listView.setOnTouchListener(r);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        ViewGroup rsetHolder = (ViewGroup) inflater.inflate(R.layout.glist2, null);
        LinearLayout linearName = (LinearLayout) rsetHolder.getChildAt(0);
        // Opaque light grey in ARGB.
        linearName.setBackgroundColor(0xFFF0F0F0);
        if (r != null)
            r.setHeader(linearName);
        return(rsetHolder);
    }

}
