/*
 * Keeps named key-value stores, each a HashMap written by Java serialization to a file in the
 * app's files directory. Init must be called with a Context before open: it sets the directory and
 * creates the shared map of stores, and later Init calls are ignored. open returns the single
 * store for an id, creating it if needed, and open with a file name attaches and loads that file
 * only the first time. Writes bump a change counter, and saveAll saves each store that has a file
 * and pending changes.
 */
package mist.android.tflib1;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TFStore
{
	protected static HashMap<String, TFStore> all;
	protected String filePath = null;
	protected HashMap<String, Object> data = null;
	protected int changes = 0;
	protected static Context con;
	static String dirPath;
	
	public static void Init(Context context)
	{
		if (con == null)
		{
			con = context;
			File dir = con.getFilesDir();
			dirPath = new String(dir.getPath());	
			all = new HashMap<String, TFStore>();
		}
	}
	public boolean save()
	{
		// A store with no file, or one that has never held data, is not written.
		if ((data == null) || (filePath == null))
			return false;
		String localPath = String.format(Locale.ENGLISH, "%s/%s", dirPath, filePath);
		boolean bSuc = true;
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(localPath);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(data);
			fos.close();
		}
		catch (Throwable e)
		{
			bSuc = false;
			// A failed write still closes the file.
			try { if (fos != null) fos.close(); } catch (Throwable e1) {}
		}
		// The counter is cleared only on success, so the next saveAll tries a failed save again.
		if (bSuc)
			changes = 0;
		return bSuc;
	}
	public boolean load()
	{
		boolean bSuc = true;
		if (filePath == null)
			return false;
		String localPath = String.format(Locale.ENGLISH, "%s/%s", dirPath, filePath);
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(localPath);
			ObjectInputStream is = new ObjectInputStream(fis);
			// A missing or unreadable file leaves data as it was, often null, and returns false;
			// setData then starts a fresh map.
			data = (HashMap<String, Object>)is.readObject();
			fis.close();
		}
		catch (Throwable e)
		{
			bSuc = false;
			// A failed read still closes the file.
			try { if (fis != null) fis.close(); } catch (Throwable e1) {}
		}
		if (bSuc)
			changes = 0;
		return bSuc;
	}
	public boolean loadFile(String name)
	{
		filePath = new String(name);
		return this.load();
	}
	public boolean setData(Object obj, String key)
	{
		if (data == null)
			data = new HashMap<String, Object>();
		// Storing null removes the key, so dataForKey returns null as if it had never been set;
		// the counter rises either way.
		if (obj == null)
			data.remove(key);
		else
			data.put(key, obj);
		changes++;
		return true;
	}
	public Object dataForKey(String key)
	{
		if (data == null)
			return null;
		return data.get(key);
	}
	public void incChanges()
	{
		changes++;
	}
	public boolean hasChanged()
	{
		return changes > 0;
	}
	public static TFStore open(String id)
	{
		TFStore item = all.get(id);
		if (item == null)
		{
			item = new TFStore();
			all.put(id, item);
		}
		return item;
	}
	public static TFStore open(String id, String file)
	{
		TFStore item = open(id);
		// A store already tied to a file keeps it, and a different file name passed later is
		// ignored.
		if (item.filePath == null)
		{
			item.filePath = new String(file);
			item.load();
		}
		return item;
	}
	public static boolean setData(Object data, String key, String id)
	{
		// The static helpers return false or null when Init has not run or the id was never
		// opened; they never create a store.
		if (all == null)
			return false;
		TFStore item = all.get(id);
		if (item == null)
			return false;
		return item.setData(data, key);
	}
	public static Object dataForKey(String key, String id)
	{
		if (all == null)
			return null;
		TFStore item = all.get(id);
		if (item == null)
			return null;
		return item.dataForKey(key);
	}
	public static void saveAll()
	{
		if (all == null)
			return;
		Set<Map.Entry<String, TFStore>> set = all.entrySet();
		Iterator<Map.Entry<String, TFStore>> itr = set.iterator();
		Map.Entry<String, TFStore> entry;
		while (itr.hasNext())
		{
			entry = itr.next();
			TFStore item = entry.getValue();
			if (item.filePath != null)
			{
				if (item.hasChanged())
					item.save();
			}
		}
	}
	public static void incChanges(String key)
	{
		if (all == null)
			return;
		TFStore item = all.get(key);
		if (item == null)
			return;
		item.incChanges();
	}
}
