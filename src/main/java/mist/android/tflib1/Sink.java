/*
 * Routes text to registered sinks by numeric id. Each Sink registers on construction, taking the
 * next id from a shared counter that starts at 1000. Direct splits a string like "1001|abc" at the
 * first bar, looks up the sink by the id before it and passes "abc" to Drain2. Wrap goes the other
 * way: with command "Q" and id 1001 it gives "Q1001|abc".
 */
package mist.android.tflib1;

import java.util.HashMap;
import java.util.Locale;

public class Sink
{
	static HashMap<Long, Sink> m_SinkMap = new HashMap<Long, Sink>();
	static long m_MainID = 1000;
	protected long m_ID = 0;
	public boolean m_Snapshot = false;
	public String m_ReconnectStr = null;
	public String m_Command = null;
	public Object m_Parent = null;
	public Object m_Param = null;
	public Sink()
	{
		Register(this);
	}
	public boolean Drain(String str)
	{
		return false;
	}
	public boolean Drain2(String str, Object param)
	{
		return Drain(str);
	}
	public String Wrap(String str)
	{
		m_ReconnectStr = str;
		return String.format(Locale.ENGLISH, "%s%d|%s", m_Command, m_ID, str);
	}
	public boolean Reset()
	{
		return false;
	}
	public static boolean Register(Sink sink)
	{
		// Ids start at 1000, so 0 marks a sink that was never registered.
		if (sink.m_ID != 0)
			return false;
		sink.m_ID = m_MainID++;
		m_SinkMap.put(sink.m_ID, sink);
		return true;
	}
	public static boolean Unregister(Sink sink)
	{
		if (sink.m_ID == 0)
			return false;
		m_SinkMap.remove(sink.m_ID);
		return true;
	}
	public static Sink Find(Long id)
	{
		return m_SinkMap.get(id);
	}
	public static boolean Direct(String str, Object param)
	{
		int pos = str.indexOf('|');
		if (pos < 1)
			return false;
		// A prefix that is not a number throws NumberFormatException.
		Long lid = Long.valueOf(str.substring(0, pos));
		Sink sink = Find(lid);
		if (sink == null)
			return false;
		str = str.substring(pos+1);
		return sink.Drain2(str, param);
	}
}
