/*
 * Turns compact encoded market lines back into readable text. DecompLine reads a field count, then
 * for each field either copies raw text up to ';' or maps a one-byte code through m_FieldCode and
 * decodes the value with DecompNum. DecompNum handles plain text and packed numbers, and through
 * DoExtension handles packed dates and two-character symbol codes looked up in m_SymbolCode.
 * DecompGraphLine decodes a fixed eight-value record whose third value is a three-byte date. Each
 * string is read alongside its Cp1256 bytes, so char and byte positions must stay in step, and the
 * public result field holds the last DecompLine output.
 */
package mist.android.tflib1;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class CompMan
{
	static final String codePage1256 = "Cp1256";

	/**
	 * Out-parameter holder through which DecompNum and DoExtension pass back the decoded text
	 * while returning the count of bytes consumed.
	 */
	class StrPtr
	{
		String result;
	}

	protected SymbolCode	m_SymbolCode = new SymbolCode();
	protected FieldCode		m_FieldCode = new FieldCode();

	public String result;

	int CodeToField(int code)
	{
		return(m_FieldCode.CodeToField(code));
	}

	String CodeToSymbol(String symb)
	{
		return(m_SymbolCode.GetSymbol(symb));
	}

	/**
	 * Packed date fields from the low end: mask i keeps field i and shift i moves past it.
	 */
	static int[] m_DateMask =  {7,  15, 31, 15, 63, 63, 15};
	static int[] m_DateShift = {3,  4,  5,  4,  6,  6,  4};
	static int[] m_DateLen  =  {4,  2,  2,  2,  2,  2,  4};
	/**
	 * Base year added to the three-bit year field, so packed years run from m_RefDate to
	 * m_RefDate+7.
	 */
	public static int m_RefDate = 2015;

	/**
	 * The first six fields use 28 bits of code, and the seventh joins the next four bits with
	 * code2 shifted above them. With code 0, code2 0 and m_RefDate 2015, the result is 2015
	 * followed by fourteen zeros.
	 */
	String IntToDate(int code, int code2,  boolean quote)
	{
		int[] date = new int[7];

		for( int i = 0; i < 7; ++i )
		{
			date[i] = (code & m_DateMask[i]);
			code >>= m_DateShift[i];
		}
		date[0] += m_RefDate;
		date[6] = (code2 << m_DateShift[6]) | (date[6]);
		String ret = "error";
		if( quote == false )
			ret = String.format(Locale.ENGLISH, "%d%02d%02d%02d%02d%02d%04d", date[0], date[1], date[2], date[3], date[4], date[5], date[6]);
		else
			ret = String.format(Locale.ENGLISH, "'%d%02d%02d%02d%02d%02d%04d'", date[0], date[1], date[2], date[3], date[4], date[5], date[6]);

		return (ret);
	}

	/*
	Number flag byte:
	Bit 7 = 0 for an integer, 1 for a decimal value
	Bit 5..6 = # of value bytes minus one
	Bit 2..4 = # of decimals
	Bit 0..1 = extra high bits of the value
	*/
	protected static int C_Type  = 0B10000000;
	/**
	 * A length field of n means n+1 little-endian value bytes, and for decimal values DecompNum
	 * reads bit 4 of the decimal count as the sign.
	 */
	protected static int C_BLen  = 0B01100000;
	protected static int C_Decs  = 0B00011100;
	protected static int C_Extra = 0B00000011;

	static boolean C_IsInt(int code)
	{
		return((code & C_Type) == 0);
	}

	static int C_GetLen(int code)
	{
		return((code & C_BLen) >> 5);
	}

	static int C_GetDecs(int code)
	{
		return((code & C_Decs) >> 2);
	}

	static int C_GetExtraBits(int code)
	{
		return(code & C_Extra);
	}

	public boolean AddSymbol(String fullCode, String desc)
	{
		return(m_SymbolCode.AddSymbol(fullCode, desc));
	}

	public String GetSymbol(String symbCode)
	{
		return(m_SymbolCode.GetSymbol(symbCode));
	}


	public void SetFields(String str)
	{
		m_FieldCode.SetFields(str);
	}

	/**
	 * Returns the field count taken from the first char, or 0 on empty input, and copies a
	 * one-char line as is; result collects "field=value;" pairs.
	 */
	public int DecompLine(String xml)
	{
		result = "";
		byte[] bytes;
		try {
			bytes = (xml.getBytes(codePage1256));
		} catch (UnsupportedEncodingException e) {
			return(0);
		}

		int	len = xml.length();
		if( len == 0 )
			return(0);
		int fieldCount = xml.charAt(0);
		if (len == 1)
		{
			result = xml.substring(0,1);
			return(1);
		}

		String rest = xml.substring(1);

		int i;
		int i2 = 1;	//Started with 1 since we skipped the first character.
		int fieldCode;
		// Invariant: rest.charAt(0) is the char whose byte is bytes[i2], the current field code.
		for( i = 0; i < fieldCount; ++i )
		{
			fieldCode = bytes[i2] & 0xFF;
			// A 0xFF code marks a raw text field, copied from the next char through its ';', and
			// both cursors then move past it.
			if( fieldCode == 0xFF )
			{
				for(int i3= 1;; ++i3)
				{
					result = result + rest.charAt(i3);
					if( rest.charAt(i3) == ';' )
					{
						i3++;
						rest = rest.substring(i3);
						i2 += i3;
						break;
					}
				}
			}
			else
			{
				int f = CodeToField(fieldCode);
				String num = String.format(Locale.ENGLISH, "%d", f);
				result = result + num;
				result = result + "=";
				// A 0xFF value byte marks a text value, copied from the char after it through ';'.
				if( bytes[i2 +1] == (byte)0xFF )
				{
					int i3 = 2;
					while(true)
					{
						char ch = rest.charAt(i3);
						result = result + ch;
						i3++;
						if( ch == ';' )
						{
							rest = rest.substring(i3);
							i2 += i3;
							break;
						}
					}
				}
				else
				{
					StrPtr sp = new StrPtr();
					// DecompNum returns the bytes its value used, and one more skips the field
					// code; the ';' is appended here.
					int i3 = DecompNum(rest.substring(1), bytes, i2+1, sp);
					result = result + sp.result;
					result = result + ";";
					i3++;
					rest = rest.substring(i3);
					i2 += i3;
				}
			}
		}
		return(fieldCount);
	}

	int DecompNum(String str, byte[] bytes, int index, StrPtr sp)
	{
		sp.result = null;
		// A text value returns the chars after the marker through ';' inclusive and counts up to
		// and including ';', or returns -1 with a null result if there is no ';'.
		if( (bytes[index] & 0xFF) == 0xFF )
		{
			int pos1 = str.indexOf(';');
			if( pos1 < 0 )
				return(-1);
			sp.result = str.substring(1, pos1 +1);
			return(pos1+1);
		}
		else if( (bytes[index] & 0xFF) == 0xF0 )
		{
			int t = DoExtension(str.substring(1), bytes, index + 1, sp);
			return(t + 1);
		}

		int flags = bytes[index] & 0xFF;
		boolean floating = !C_IsInt(flags);
		int bTotal = C_GetLen(flags);
		int decs = C_GetDecs(flags);
		int extra = C_GetExtraBits(flags);
		boolean negative = false;

		// For decimal values, bit 4 of the decimal count is the sign, and a value left with no
		// decimals prints as an integer.
		if( floating && (decs & 4) != 0 )
		{
			negative = true;
			decs &= 3;
			if (decs == 0)
				floating = false;
		}

		int val = 0, bshift = 0;
		// Value bytes follow the flag byte little-endian, and the two extra bits go above the last
		// one.
		for( int i = 0; i <= bTotal; i++, bshift += 8 )
			val |= (bytes[index + i + 1] & 0xFF) << bshift;

		String result = String.format(Locale.ENGLISH, "%d", (extra << bshift) | val);
		int curLen = result.length();

		// For example, flags 0x89 (decimal, one byte, two decimals, extra bit 1) with byte 0x2C
		// give 300, which prints as "3.00". A value of 5 with two decimals is padded to "005" and
		// becomes "0.05". An integer with a decimal count of 2 gets two zeros appended instead.
		if( floating )
		{
			while( curLen <= decs )
			{
				result = '0' + result;
				curLen++;
			}
			int i2 = result.length();

			result = result.substring(0, curLen-decs) + '.' + result.substring(i2-decs, i2);
		}
		else
			for( int i = 0; i < decs; i++ )
				result = result + '0';
		if (negative)
			result = '-' + result;
		sp.result = result;
		// Bytes consumed are the flag byte plus bTotal+1 value bytes.
		bTotal += 2;
		return(bTotal);
	}

	int DoExtension(String xml, byte[] bytes, int index, StrPtr sp)
	{
		int highBits = 0;
		int i;
		int packedDate = 0;

		sp.result = null;
		// The low two bits of the first byte and the next byte give ten high bits, then four
		// big-endian bytes form the packed date. Bit 6 of the first byte, read back at index-6,
		// asks for quotes.
		if( (bytes[index] & 0x80) != 0 )	//Date
		{
			highBits = (bytes[index] & 0x03) << 8;
			highBits |= bytes[index+1] & 0xFF;
			index += 2;
			for(packedDate=0, i = 0; i < 4; ++i, index++)
				packedDate= packedDate << 8 | (bytes[index] & 0xFF);

			sp.result = IntToDate(packedDate, highBits, (bytes[index-6]&0x40) != 0 );
			return(6);
		}

		// The two chars after the flag byte are a symbol code, quoted when bit 6 is set; any other
		// flag value returns -1.
		if( (bytes[index] & 0x20) != 0 )	//String
		{
			String str1 = CodeToSymbol(xml.substring(1, 3));
			if( (bytes[index] & 0x40) != 0 )
				str1 = "'" + str1 + "'";
			sp.result = str1;
			return(3);
		}
		return(-1);
	}

	public String DecompGraphLine(String xml)
	{
		String response = new String();
		int index = 0;
		byte[] bytes;
		try {
			bytes = (xml.getBytes(codePage1256));
		} catch (UnsupportedEncodingException e) {
			return(null);
		}

		StrPtr sp = new StrPtr();
		// Eight values give "v0|v1,v2,...,v7", where v2 is a packed date; xml and index advance
		// together by each value's byte count.
		for( int i = 0; i < 8; ++i)
		{
			int len;
			if( i != 2 )
				len = DecompNum(xml, bytes, index, sp);
			else
				len = DecompGraphDate(bytes, index, sp);
			response = response + sp.result;
			xml = xml.substring(len);
			index += len;
			if( i == 0 )
				response = response + '|';
			else if( i+1 != 8 )
				response = response + ',';
		}
		return(response);
	}

	/**
	 * Reads three big-endian bytes.
	 */
	int DecompGraphDate(byte[] bytes, int index, StrPtr sp)
	{
		int	packedDate=0;
		for(int i = 0; i < 3; ++i, index++)
			packedDate = packedDate << 8 | (bytes[index] & 0xFF);
		sp.result = IntToGraphDate(packedDate);
		return(3);
	}

	String IntToGraphDate(int code)
	{
		// Bit 23 set means the value holds a date only.
		int[] date = new int[5];

		// Bit 23 marks a date without time and is cleared before the five fields, 22 bits in all,
		// are unpacked.
		boolean dateOnly = (code & (1 << 23)) != 0;

		if (dateOnly)
			code ^= 1 << 23;

		for (int i = 0; i < 5; ++i)
		{
			date[i] = (code & m_DateMask[i]);
			code >>= m_DateShift[i];
		}
		date[0] += m_RefDate;
		String ret;
		if( dateOnly == false )
			ret = String.format(Locale.ENGLISH, "%d-%02d-%02d %02d:%02d", date[0], date[1], date[2], date[3], date[4]);
		else
			ret = String.format(Locale.ENGLISH, "%d-%02d-%02d", date[0], date[1], date[2]);

		return (ret);
	}
}
