/*
 * Parses one news line from the base Sink and notifies every registered NewsWatcher with its id,
 * category and text. It also stores in m_ReconnectStr a query that resumes after that id.
 */
package mist.android.tflib1;

import java.util.ArrayList;
import java.util.Locale;

public class NewsSink extends Sink {
    public interface NewsWatcher{
        public void newRecord(NewsSink sink, long NewsID, int CatID, String Text);
    }
    ArrayList<NewsWatcher> watchers = new ArrayList<NewsWatcher>();
    public NewsSink(){
        m_Command="Watch?";
    }
    @Override
    public boolean Drain(String S)
    {
//Format: n=(id=<NewsID>;1=<date time>.<ms>;2=<header>;3=<CatID>;)  the ";3=" part is optional
        String S1,S2,S3;
        long newsID=0;
        int catID=0;
        int I, I1;
        I=S.indexOf('=');
        I1=S.indexOf(';');
        // The id is read between the first '=' and the first ';'.
        newsID=Long.valueOf(S.substring(I+1,I1));
        S1=S.substring(I1+1);
        S2=S1.substring(0,S1.length()-1);

        I=S2.indexOf('=');
        I1=S2.indexOf('.');
        // The text is the part between the next '=' and '.', which drops the milliseconds, then a
        // space, then everything after ";2=".
        S3=S2.substring(I+1,I1);
        S3=S3+" ";
        I=S2.indexOf(";2=");
        S3=S3+S2.substring(I+3);

        I=S3.indexOf(";3=");
        // A ";3=" suffix gives the category and is cut from the text. Without it the line counts
        // as a symbol event with category 4.
        if (I>0) {
            catID=Integer.valueOf(S3.substring(I + 3));
            S3 = S3.substring(0, I);
            m_ReconnectStr = String.format(Locale.ENGLISH,"*Select id, Akhbar_dateTime, Akhbar_Header, akhbar_category_id from Akhbar where akhbar_category_id < 100 " +
                    " and ID > %d order by id asc",newsID);
        }
        else {
            //it is a Symbol Event
            m_ReconnectStr = String.format(Locale.ENGLISH,"*Select id, Akhbar_dateTime, Akhbar_Header from Akhbar where akhbar_category_id = 1000 and ID > %d order by id asc",newsID);
            //Generate CatID for headline
            catID=4;
        }
        for (NewsWatcher watcher: watchers)
            watcher.newRecord(this, newsID, catID, S3);
        return true;
    }
    public void addWatcher(NewsWatcher watcher)
    {
        watchers.add(watcher);
    }
}
