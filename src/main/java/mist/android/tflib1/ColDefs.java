package mist.android.tflib1;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Definitions loaded from XML. The list is static and every inflate call appends to it; nothing
 * here clears it.
 */
public class ColDefs
{
	static ArrayList<ColDef> coldefs = new ArrayList<ColDef>();
	
	static public ColDef getMatch(String item)
	{
		try
		{
		
		// Each stored name is a regular expression tested against the whole item, and the first
		// match in load order wins. A definition without a name is skipped. A null item throws,
		// which is caught and returns null.
		for(ColDef e : coldefs)
			if( e.name != null && item.matches(e.name) )
				return e;
		}
		catch(Throwable t){}
		return null;
	}
	
	static public class ColDef
	{
		HashMap<String, String> map = new HashMap<String, String>();
		String name = null;
		
		public void add(String name, String def)
		{
			map.put(name, def);
			if( name.equals("name") )
				this.name = def;
		}
		
		public String getValue(String name)
		{
			return map.get(name);
		};
	}
	
	static public void inflate(InputStream is)
	{
		InputStreamReader isr = new InputStreamReader(is);
		
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(isr);
			int type = xpp.getEventType();
			while( type != XmlPullParser.END_DOCUMENT )
			{
				if( type == XmlPullParser.START_TAG )
				{
					
					int count = xpp.getAttributeCount();
					if( count > 0 )
					{
						// Any start tag with at least one attribute becomes a definition,
						// including the root.
						ColDef e = new ColDef();
						coldefs.add(e);
						
						for(int i=0; i< count; i++)
						{
							String name = xpp.getAttributeName(i);
							e.add( name, xpp.getAttributeValue(i) );
						}
					}
				}
				
				type = xpp.next();
			}
		}
		catch (Throwable t)
		{}
	}
}
