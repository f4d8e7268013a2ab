/*
 * Holds the constants for charting: string keys for graph settings, time-span codes, close-value
 * modes and drawing styles. It also offers a label helper for a time span.
 */
package mist.android.tflib1;

import java.util.Locale;

public class GraphCons {
    /**
     * Each key's value equals its name after the GR_ prefix.
     */
    public static final String GR_GraphID = "GraphID";
    public static final String GR_SymbolData = "SymbolData";
    public static final String GR_GraphData = "GraphData";
    public static final String GR_NameArab = "NameArab";
    public static final String GR_NameEng = "NameEng";
    public static final String GR_Session = "Session";
    public static final String GR_Market = "Market";
    public static final String GR_MainGraph = "MainGraph";
    public static final String GR_GG = "GG";
    public static final String GR_PGraph = "PGraph";
    public static final String GR_VolGraph = "VolGraph";
    public static final String GR_ScrollView = "ScrollView";
    public static final String GR_MainView = "MainView";
    public static final String GR_YAxisWidth = "YAxisWidth";
    public static final String GR_YAxisMargin = "YAxisMargin";
    public static final String GR_XAxis = "XAxis";
    public static final String GR_XAxisHeight = "XAxisHeight";
    public static final String GR_MinWidth = "MinWidth";
    public static final String GR_StartDate = "StartDate";
    public static final String GR_MainYAxis = "MainYAxis";
    public static final String GR_VolYAxis = "VolYAxis";
    public static final String GR_VolYTicks = "VolYTicks";
    public static final String GR_BaseView = "BaseView";
    public static final String GR_DateType = "DateType";
    public static final String GR_Units = "Units";
    public static final String GR_Isin = "Isin";
    public static final String GR_YTicks = "YTicks";
    /**
     * Time-span codes run from TS_NONE at 0 to TS_YEAR at 9 in order of growing length, though
     * TS_NONE and TS_YEAR are declared out of that order.
     */
    public static final int TS_TICK = 1;
    public static final int TS_SECOND = 2;
    public static final int TS_MINUTE = 3;
    public static final int TS_HOUR = 4;
    public static final int TS_DAY = 5;
    public static final int TS_WEEK = 6;
    public static final int TS_MONTH = 7;
    public static final int TS_QUARTER = 8;
    public static final int TS_NONE = 0;
    public static final int TS_YEAR = 9;
    /**
     * Close modes are numbered 0 to 2, reusing values that also appear among the time-span codes.
     */
    public static final int CLOSE_ADD = 0;
    public static final int CLOSE_REPLACE = 1;
    public static final int CLOSE_AVERAGE = 2;
    /**
     * Drawing styles run 0 to 5, with STYLE_NONE at 0.
     */
    public static final int STYLE_NONE = 0;
    public static final int STYLE_HISTOGRAM = 1;
    public static final int STYLE_CURVE = 2;
    public static final int STYLE_POINT = 3;
    public static final int STYLE_BAR = 4;
    public static final int STYLE_CANDLE = 5;

    public GraphCons() {
    }

    /**
     * Only seconds, minutes, hours and days get labels. getString(TS_MINUTE, 5) gives "5Min", and
     * TS_HOUR gives "Hourly" whatever TimeUnit is. Any other span, TS_TICK and TS_WEEK included,
     * gives an empty string.
     */
    public static String getString(int TimeSpan, int TimeUnit) {
        return TimeSpan == TS_SECOND?String.format(Locale.ENGLISH, "%dSec", TimeUnit):(TimeSpan == TS_MINUTE?String.format(Locale.ENGLISH, "%dMin", TimeUnit):(TimeSpan == TS_HOUR?"Hourly":(TimeSpan == TS_DAY?"Daily":"")));
    }
}
