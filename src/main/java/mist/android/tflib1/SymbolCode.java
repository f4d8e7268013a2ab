/*
 * Keeps a two-way mapping between symbols and codes, updated together by AddSymbol. Re-adding a
 * symbol with a new code leaves the old code still mapped back to that symbol.
 */
package mist.android.tflib1;

import java.util.HashMap;

public class SymbolCode
{
	HashMap<String, String> m_SymbolToCode = new HashMap<String, String>();
	HashMap<String, String> m_CodeToSymbol = new HashMap<String, String>();
	public String GetCode(String symbol)
	{
		if (!m_SymbolToCode.containsKey(symbol))
			return null;
		return m_SymbolToCode.get(symbol);
	}
	public String GetSymbol(String code)
	{
		if (!m_CodeToSymbol.containsKey(code))
			return null;
		return m_CodeToSymbol.get(code);
	}
	public boolean AddSymbol(String symbol, String code)
	{
		m_SymbolToCode.put(symbol, code);
		m_CodeToSymbol.put(code, symbol);
		return true;
	}
}
