package mist.android.tflib1;

public class NewsStory extends NewsSink {
    @Override
    public boolean Drain(String S)
    {
//3=(112233;<br>S. Korea: N. Korea fired ballistic missile off east coast.</br>);
        int L,i;
        L=S.length();
        String S1;

        i=S.indexOf('=');
        S1=S.substring(i+1,L).replace("<br>","");
        Long newsID = (Long)m_Param;
        for (NewsWatcher watcher: watchers)
            watcher.newRecord(this, newsID, 100, S1);
        return true;
    }
}
