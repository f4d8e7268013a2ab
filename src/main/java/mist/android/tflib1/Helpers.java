/*
 * Checks and converts strings for single-byte Cp1256 output. Get1256Str and Get1256Str2 scan a
 * string's default-charset bytes and treat any byte that matches ArabFlag under Mask as the lead
 * of a two-byte character. They look that character up in UtfTo1256, write the mapped byte, then
 * decode the result as Cp1256. Get1256Str reports the first unmapped character, which IsArabicOk
 * shows in a TextView, while Get1256Str2 passes unmapped pairs through. IsLatin and ToStr23 are
 * small checks and formatters.
 */
package mist.android.tflib1;

import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;

public class Helpers{ //helper class

    /**
     * Keys are the 8-bit value (lead&0x03)<<6 | (next&0x3F) built from a two-byte sequence, and
     * any other value counts as unmapped.
     */
    static HashMap<Integer, Integer> UtfTo1256 = new HashMap<Integer, Integer>();
    static {
        UtfTo1256.put((int)'!',193);
        UtfTo1256.put((int)'"',194);
        UtfTo1256.put((int)'#',195);
        UtfTo1256.put((int)'$',196);
        UtfTo1256.put((int)'%',197);
        UtfTo1256.put((int)'&',198);
        UtfTo1256.put((int)'\'',199);
        UtfTo1256.put((int)'(',200);
        UtfTo1256.put((int)')',201);
        UtfTo1256.put((int)'*',202);
        UtfTo1256.put((int)'+',203);
        UtfTo1256.put((int)',',204);
        UtfTo1256.put((int)'-',205);
        UtfTo1256.put((int)'.',206);
        UtfTo1256.put((int)'/',207);
        UtfTo1256.put((int)'0',208);
        UtfTo1256.put((int)'1',209);
        UtfTo1256.put((int)'2',210);
        UtfTo1256.put((int)'3',211);
        UtfTo1256.put((int)'4',212);
        UtfTo1256.put((int)'5',213);
        UtfTo1256.put((int)'6',214);
        UtfTo1256.put((int)'7',216);
        UtfTo1256.put((int)'8',217);
        UtfTo1256.put((int)'9',218);
        UtfTo1256.put((int)':',219);
        UtfTo1256.put((int)'@',220);
        UtfTo1256.put((int)'A',221);
        UtfTo1256.put((int)'B',222);
        UtfTo1256.put((int)'C',223);
        UtfTo1256.put((int)'D',225);
        UtfTo1256.put((int)'E',227);
        UtfTo1256.put((int)'F',228);
        UtfTo1256.put((int)'G',229);
        UtfTo1256.put((int)'H',230);
        UtfTo1256.put((int)'I',236);
        UtfTo1256.put((int)'J',237);
    }
    /**
     * A byte matches when its top six bits equal those of 0xD8, that is, values 0xD8 to 0xDB.
     */
    static byte Mask=(byte)0xFC,ArabFlag=(byte)0xD8;
    public static boolean Get1256Str(String[] SS){
        byte[] Bs = SS[0].getBytes();
        int L = Bs.length, j=0;
        int M=0;
        int i;
        // Counts characters, taking a flagged byte and its follower as one. If nothing is flagged,
        // i ends equal to M and the string needs no conversion.
        for (i=0;i<L;++i){
            if ((Mask & Bs[i]) == ArabFlag) ++i;
            ++M;
        }
        if (i==M) {
            // No flagged bytes means success, with SS[1] null meaning there is nothing to convert.
            SS[1]=null;
            return true;
        }
        byte[] Bs1 = new byte[M];
        for (i = 0; i < L; ++j){
            if ((Mask & Bs[i]) == ArabFlag) {
                int UtfChar = (Bs[i] & 0x03) << 6 | (Bs[i + 1] & 0x3F);
                if (UtfTo1256.containsKey(UtfChar)) {
                    int Letter = UtfTo1256.get(UtfChar);
                    Bs1[j] = (byte) Letter;
                    ++i;
                }
                else {
                    // SS[1] gets the j-th character of the input, j being the index of the failing
                    // character.
                    SS[1]=SS[0].substring(j,j+1);
                    return false;
                }
            }
            else Bs1[j]=Bs[i];
            ++i;
        }
        String S;
        try {
            S = new String(Bs1, "Cp1256");
        } catch (Throwable e) {
            // A null SS[1] together with false means Cp1256 decoding failed, not that a character
            // was bad.
            SS[1]=null;
            return false;
        }
        SS[1]=S;
        return true;
    };
    public static boolean IsArabicOk(String S, TextView T)
    {
        String SS[]={S,null};
        if (!Get1256Str(SS)){
            if (SS[1]!=null) T.setText(String.format(Locale.ENGLISH,"Bad Arabic character: %s",SS[1]));
            else T.setText("Please use alphabitic Arabic");
            return false;
        }
        return true;
    }
    public static boolean IsLatin(String S){
        byte[] Bs = S.getBytes();
        int L=Bs.length;
        for(int i=0;i<L;++i){
            // Any byte with its high bit set fails, so only strings whose bytes are all below 0x80
            // pass, and empty strings pass too.
            if((0x80 & Bs[i])!=0)
                return false;
        }
        return true;
    }
    public static String Get1256Str2(String S){
        //Work for sure on buffer copy
        byte[] Bs = S.getBytes();
        int L = Bs.length, j=0;
        int M=0;
        int i;
        for (i=0;i<L;++i){
            if ((Mask & Bs[i]) == ArabFlag) ++i;
            ++M;
        }
        if (i==M) {
            //Do not change
            return null;
        }
        //Unmapped characters keep both bytes, so size for the worst case
        byte[] Bs1 = new byte[L];
        for (i = 0; i < L; ++j){
            if ((Mask & Bs[i]) == ArabFlag) {
                int UtfChar = (Bs[i] & 0x03) << 6 | (Bs[i + 1] & 0x3F);
                if (UtfTo1256.containsKey(UtfChar)) {
                    int Letter = UtfTo1256.get(UtfChar);
                    Bs1[j] = (byte) Letter;
                    ++i;
                }
                else {
                    //Not in the map
                    //taking two bytes as is
                    Bs1[j]=Bs[i];
                    ++j;
                    ++i;
                    // Copies both bytes and skips the ++i below, since i has already advanced
                    // twice.
                    Bs1[j]=Bs[i];
                    ++i;
                    continue;
                }
            }
            else Bs1[j]=Bs[i];
            ++i;
        }
        String S1;
        try {
            // Only the first j bytes are filled.
            S1 = new String(Bs1, 0, j, "Cp1256");
        } catch (Throwable e) {
            return null;
        }
        return S1;
    };
    /**
     * Formats to three decimals and, unless WithZero is set, drops one trailing zero: 1.5 gives
     * "1.50", 2.0 gives "2.00", and 1.234 stays as it is.
     */
    public static String ToStr23(double D, boolean WithZero){
        String S=String.format(Locale.ENGLISH,"%.3f",D);
        if (!WithZero && S.endsWith("0")){
            S= S.substring(0,S.length()-1);
        }
        return S;
    }

}
