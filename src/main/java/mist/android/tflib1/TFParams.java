/*
 * Holds app-wide settings as static members. Language, id type, name type and the default user and
 * password live in the "Main" TFStore backed by "Main4.taf", which init opens from the static
 * initializer. Each of the setters for these values writes it, then saves every changed store; the
 * language, id type and name type setters also fire a property change to listeners added by
 * setWatch. Version, screen, density and Context values stay only in memory. TFStore.Init must
 * already have run with a Context before this class is first used, because opening a store reads
 * the shared map that Init creates.
 */
package mist.android.tflib1;

import android.content.Context;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.nio.charset.Charset;
import java.util.Locale;

public class TFParams
{
	static TFStore store;
	protected static int Init = 0;
	protected static String MainStore = "Main";
	static String iVer;
	static String iName;
	static int versionCode;
	static int validMarket = 1;
	static int netHeight = -1;
	static int smallestScreenSizeDp = 800;
	static int screenSize = 3;
	public static String		TFParams_Str_language = "language";
	public static String		TFParams_Str_IdType = "idType";
	public static String		TFParams_Str_NameType = "nameType";
	public static String		TFParams_Str_DefUserType = "defUserType";
	public static String		TFParams_Str_DefPasswordType = "defPasswordType";
	
	public static String		TFParams_Str_Selected = "Selected";
	static String[] idNames = { "SymbolID", "Reuters", "Symbol_Code", "$Sh_Name", "Sh_Name_Arab" };
	static float xDpi = 160;
	static int dpi;
	static float density;
	static Context mainContext;
	static TFParams main = new TFParams();
	/**
	 * Listeners receive main as the event source.
	 */
	static PropertyChangeSupport mPcs = new PropertyChangeSupport(main);
	static
	{
		TFParams.init();
	}
	public static void setWatch(PropertyChangeListener pcl, String key)
	{
		// The key "*" listens to every property; any other key listens to that property name only.
		if (key.equals("*"))
			mPcs.addPropertyChangeListener(pcl);
		else
			mPcs.addPropertyChangeListener(key, pcl);
	}
	public static void removeWatch(PropertyChangeListener pcl, String key)
	{
		if (key.equals("*"))
			mPcs.removePropertyChangeListener(pcl);
		else
			mPcs.removePropertyChangeListener(key, pcl);
	}
	public static int language()
	{
		// With nothing stored the language is 0; a stored value that is not an Integer throws
		// ClassCastException.
		Integer res = (Integer)TFStore.dataForKey(TFParams_Str_language, MainStore);
		if (res == null)
			return 0;
		return res;
	}
	public static boolean setLanguage(int newLang)
	{
		int lang = language();
		TFStore.setData(newLang, TFParams_Str_language, MainStore);
		// PropertyChangeSupport fires nothing when the old and new values are equal, so setting
		// the same language notifies no one but still saves.
		mPcs.firePropertyChange(TFParams_Str_language, lang, newLang);
		TFStore.saveAll();
		return true;
	}
	/**
	 * Splits at the first '|': language 0 takes the part before it, any other language takes the
	 * part after it, so "A|B" gives "A" or "B". Input without '|' comes back unchanged.
	 */
	public static String getLangHeader(String input)
	{
		String res = input;
		int pos = input.indexOf('|');
		if (pos >= 0)
		{
			if (language() == 0)
				res = input.substring(0, pos);
			else
				res = input.substring(pos+1);
		}
		return res;
	}
	public static String getVersion()
	{
		return iVer;
	}
	public static String getVersionName()
	{
		return iName;
	}
	public static int getVersionCode()
	{
		return versionCode;
	}
	public static String getVersionStr()
	{
		return String.format(Locale.ENGLISH, "Ver. %s (%s)", iVer, iName);
	}
	public static void setVersion(int vCode, String name)
	{
		// vCode 1234 gives "12.34" and vCode 105 gives "1.05".
		iVer = String.format(Locale.ENGLISH, "%d.%02d", vCode/100, vCode%100);
		iName = name;
		versionCode = vCode;
	}
	public static int idType()
	{
		Integer res = (Integer)TFStore.dataForKey(TFParams_Str_IdType, MainStore);
		// The default 4 is the last index of idNames.
		if (res == null)
			return 4;
		return res;
	}
	public static boolean setIdType(int newType)
	{
		int type = idType();
		// A negative value steps to the next type and wraps after the last one, so 4 becomes 0.
		// Non-negative values are not range-checked, but IdName indexes idNames with them, so they must
		// stay below idNames.length.
		if (newType < 0)
		{
			newType = type+1;
			if (newType >= idNames.length)
			newType = 0;
		}
		TFStore.setData(newType, TFParams_Str_IdType, MainStore);
		mPcs.firePropertyChange(TFParams_Str_IdType, type, newType);
		TFStore.saveAll();
		return true;
	}
	public static int nameType()
	{
		Integer res = (Integer)TFStore.dataForKey(TFParams_Str_NameType, MainStore);
		if (res == null)
			return 0;
		return res;
	}
	public static boolean setNameType(int newType)
	{
		int type = nameType();
		TFStore.setData(newType, TFParams_Str_NameType, MainStore);
		mPcs.firePropertyChange(TFParams_Str_NameType, type, newType);
		TFStore.saveAll();
		return true;
	}
	public static String defUser()
	{
		return (String)TFStore.dataForKey(TFParams_Str_DefUserType, MainStore);
	}
	public static boolean setDefUser(String user)
	{
		TFStore.setData(user, TFParams_Str_DefUserType, MainStore);
		TFStore.saveAll();
		return true;
	}
	public static String defPassword()
	{
		// The password is stored only as the output of Encrypt.CodeStr and read back through
		// DecodeStr; null means none was saved.
		String res = (String)TFStore.dataForKey(TFParams_Str_DefPasswordType, MainStore);
		if (res == null)
			return null;
		Encrypt enc = new Encrypt();
		res = enc.DecodeStr(res);
		// The decoded text holds one Cp1256 byte per character.
		if (res != null)
			res = new String(res.getBytes(Charset.forName("ISO-8859-1")), Charset.forName("Cp1256"));
		return res;
	}
	public static boolean setDefPassword(String pass)
	{
		Encrypt enc = new Encrypt();
		pass = enc.CodeStr(pass);
		TFStore.setData(pass, TFParams_Str_DefPasswordType, MainStore);
		TFStore.saveAll();
		return true;
	}
	public static String IdName()
	{
		int type = idType();
		return idNames[type];
	}
	public static String mainStore()
	{
		return MainStore;
	}
	public static void init()
	{
		// Guards against reopening; TFStore.open with a file would also load it only the first
		// time.
		if (Init == 0)
		{
			store = TFStore.open(MainStore, "Main4.taf");
			Init = 1;
		}
	}
	public static TFParams getInstance()
	{
		return main;
	}
	/**
	 * Unlike the named setters, this fires no change event and does not save; it only marks the
	 * main store changed.
	 */
	public static boolean setData(Object data, String key)
	{
		return TFStore.setData(data, key, MainStore);
	}
	public static Object dataForKey(String key)
	{
		return TFStore.dataForKey(key, MainStore);
	}
	/**
	 * Marks the main store dirty so the next saveAll writes it.
	 */
	public static void incChanges()
	{
		TFStore.incChanges(MainStore);
	}
	public static String machineID()
	{
		return null;
	}
	/**
	 * @return the validMarket
	 */
	public static int getValidMarket()
	{
		return validMarket;
	}
	/**
	 * @param validMarket the validMarket to set
	 */
	public static void setValidMarket(int validMarket)
	{
		TFParams.validMarket = validMarket;
	}
	/**
	 * @param smallestScreenSizeDp the smallestScreenSizeDp to set
	 */
	public static void setSmallestScreenSizeDp(int smallestScreenSizeDp)
	{
		TFParams.smallestScreenSizeDp = smallestScreenSizeDp;
	}
	/**
	 * @return the smallestScreenSizeDp
	 */
	public static int getSmallestScreenSizeDp()
	{
		return smallestScreenSizeDp;
	}
	/**
	 * @param screenSize the screenSize to set
	 */
	public static void setScreenSize(int screenSize)
	{
		TFParams.screenSize = screenSize;
	}
	/**
	 * @return the screenSize
	 */
	public static int getScreenSize()
	{
		return screenSize;
	}
	/**
	 * @param netHeight the netHeight to set
	 */
	public static void setNetHeight(int netHeight)
	{
		TFParams.netHeight = netHeight;
	}
	/**
	 * @return the netHeight
	 */
	public static int getNetHeight()
	{
		return netHeight;
	}
	public static boolean isSmallScreen()
	{
		// Sizes 0 and 1 count as small; the default 3 does not.
		return screenSize <= 1;
	}
	public static int getPosWidth()
	{
		// The cast applies to xDpi before the multiply, so both 160 and 160.7 give 320.
		return (int) xDpi * 2;
	}
	/**
	 * @param dpi the dpi to set
	 */
	public static void setDpi(int dpi)
	{
		TFParams.dpi = dpi;
	}
	/**
	 * @return the dpi
	 */
	public static int getDpi()
	{
		return dpi;
	}
	/**
	 * @param density the density to set
	 */
	public static void setDensity(float density)
	{
		TFParams.density = density;
	}
	/**
	 * @return the density
	 */
	public static float getDensity()
	{
		return density;
	}
	/**
	 * @param dpi the xdpi to set
	 */
	public static void setXdpi(float dpi)
	{
		xDpi = dpi;
	}
	/**
	 * @return the xdpi
	 */
	public static float getXdpi()
	{
		return xDpi;
	}
	/**
	 * @param con the mainContext to set
	 */
	public static void setContext(Context con)
	{
		mainContext = con;
	}
	/**
	 * @return the mainContext
	 */
	public static Context getContext()
	{
		return mainContext;
	}
	public static String getString(int id)
	{
		// setContext must have run first, or mainContext is null.
		return mainContext.getString(id);
	}
}
