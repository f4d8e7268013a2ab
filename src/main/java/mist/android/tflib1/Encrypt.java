/*
 * Obscures text with a repeatable pseudo-random stream. A seed is built from a millisecond stamp,
 * plus a normalized password in Code and Decode, and it starts a linear congruential generator.
 * The generator's draws choose how many random filler characters surround the message and give a
 * five-bit XOR mask for each character or byte. The stamp is prefixed as m_L hex digits so the
 * decoder can rebuild the seed. Decoders must draw in the encoder's exact order (F1, F2, leading
 * fillers, then one per character) or every mask shifts.
 */
package mist.android.tflib1;

import java.util.Locale;

public class Encrypt {
    /**
     * Filler counts are rand()%m_F1 before and rand()%m_F2 after the message, so both must be
     * positive.
     */
    int m_F1;
    int m_F2;
    int m_L;
    int m_Mask;
    String m_S;
    public Encrypt()
    {
        // Defaults are a two-hex-digit stamp, 0 or 1 leading filler and 0 to 2 trailing fillers.
        SetCodeParams(2,3,2);
    }
    //Password code, ciphers Msg with password
    public String Code(String Password, String Msg) {
        // Decode normalizes the same way, so "ab-c" and " ABC " both feed "ABC" into the seed.
        Password=Password.trim().toUpperCase();
        //Remove All "-" between chranters
        int i=Password.indexOf('-');
        while (i>=0){
            Password=Password.substring(0,i)+Password.substring(i+1);
            i=Password.indexOf('-');
        }
        int N;
        // Keeps the low 4*m_L bits of the clock, 0 to 255 by default, so the stamp fits the
        // header.
        N=(int)System.currentTimeMillis()&m_Mask;
        int X=MakeSeed(Password,N);
        String S;
        S=String.format(Locale.ENGLISH,m_S,N);

        srand(X);

        N=rand();
        int F1=N%m_F1;
        N=rand();
        int F2=N%m_F2;
        int L=Msg.length();
        for(i=0;i<F1;++i)
        {
            N=rand();
            // Filler characters are codes 32 to 127 and carry no data.
            char C=(char)(N%96+32);
            S+=C;
        }
        for(i=0;i<L;++i)
        {
            N=rand();
            // Only the low five bits of each character change, and XOR with the same mask restores
            // them.
            char C=(char)(Msg.charAt(i)^(N&0x001f));
            S+=C;
        }
        for(i=0;i<F2;++i)
        {
            N=rand();
            char C=(char)(N%96+32);
            S+=C;
        }
        return S;
    }
    public String Decode(String Password, String Msg){
        Password=Password.trim().toUpperCase();
        //Remove All "-" between chranters
        int i=Password.indexOf('-');
        while (i>=0){
            Password=Password.substring(0,i)+Password.substring(i+1);
            i=Password.indexOf('-');
        }
        // A message no longer than the stamp holds no payload and decodes to an empty string.
        if (Msg.length()<=m_L) return "";
        String S=Msg.substring(0,m_L);
        int X=MakeSeed(Password,Integer.parseInt(S,16));
        S="";
        srand(X);

        int N=rand();
        int F1=N%m_F1;
        N=rand();
        int F2=N%m_F2;
        for(i=0;i<F1;++i)
            N=rand();
        int L=Msg.length();
        // Payload starts after the stamp and F1 fillers and stops before the F2 trailing fillers.
        for(i=F1+m_L;i<L-F2;++i)
        {
            N=rand();
            char C=(char)(Msg.charAt(i)^(N&0x001f));
            S+=C;
        }
        return S;
    }
    /**
     * Adds each character's offset from space times its 1-based position. For "AB" and S=5 this is
     * 5+33*1+34*2=106. An empty password returns S unchanged.
     */
    int MakeSeed(String PW, int S)
    {
        int L=PW.length();
        for(int i=0;i<L;++i)
        {
            S+=(PW.charAt(i)-' ')*(i+1);
        }
        return S;
    }
    public boolean SetCodeParams(int F1,int F2,int L)
    {
        if(L>=1 && L<=8) {
            m_F1=F1;
            m_F2=F2;
            m_L=L;
            // For L=2, m_S becomes "%02x" and the mask 0xFF. An L outside 1 to 8 leaves every
            // setting unchanged, yet true is still returned.
            m_S=String.format(Locale.ENGLISH,"%%0%dx",m_L);
            m_Mask=0x000F;
            for(int i=1;i<m_L;++i)
                m_Mask=(m_Mask<<4)|0x0F;
        }
        return true;
    }
    //First 'L' hex digits are a time based stamp
    public String CodeStr(String Msg)
    {
        int N=(int)System.currentTimeMillis()&m_Mask;
        return String.format(Locale.ENGLISH,m_S, N) + CodeStr(Msg,N);
    }

    public byte[] CodeStr2Buf(String Msg)
    {
        byte[] Buf1;
        try {
            Buf1 = Msg.getBytes("Cp1256");
        } catch (Throwable e) {
            Buf1=null;
        }
        int N=(int)System.currentTimeMillis()&m_Mask;
        byte[] Buf2=CodeBuf(Buf1,N);
        byte[] Buf3=String.format(Locale.ENGLISH,m_S, N).getBytes();
        byte[] Buf0=new byte[Buf2.length+Buf3.length];
        int j=0;
        for(int i=0;i<Buf3.length;++i)
        {
            Buf0[j]=Buf3[i];
            ++j;
        }
        for(int i=0;i<Buf2.length;++i)
        {
            Buf0[j]=Buf2[i];
            ++j;
        }
        return Buf0;
    }

    //Codes Msg with the given seed; the stamp is not included
    public String CodeStr(String Msg, int N)
    {
        // Seeded by the stamp alone, so this form needs no password to decode.
        srand(N);

        N=rand();
        int F1=N%m_F1;
        N=rand();
        int F2=N%m_F2;

        String S="";
        for(int i=0;i<F1;++i)
        {
            N=rand();
            char C=(char)(N%96+32);
            S+=C;
        }
        int L=Msg.length();
        byte[] Buf3=null;
        try {
            Buf3 = Msg.getBytes("Cp1256");
        } catch (Throwable e) {
        }
        L=Buf3.length;
        for(int i=0;i<L;++i)
        {
            N=rand();
            // Codes the Cp1256 bytes taken as 0 to 255, so each output char holds a masked byte
            // value rather than the original Unicode character.
            char C=(char)((Buf3[i]&0xff)^(N&0x001f));
            S+=C;
        }
        for(int i=0;i<F2;++i)
        {
            N=rand();
            char C=(char)(N%96+32);
            S+=C;
        }
        return S;
    }
    public byte[] CodeBuf(byte[] Buf1, int N)
    {
        srand(N);
        N=rand();
        int F1=N%m_F1;
        N=rand();
        int F2=N%m_F2;

        byte[] Buf0=null;

        int L=Buf1.length;
        int j=0;
        Buf0=new byte[L+F1+F2];
        for(int i=0;i<F1;++i)
        {
            N=rand();
            byte C=(byte)(N%96+32);
            Buf0[j]=C;
            ++j;
        }
        for(int i=0;i<L;++i)
        {
            N=rand();
            byte C=(byte)(Buf1[i]^(N&0x001f));
            Buf0[j]=C;
            ++j;
        }
        for(int i=0;i<F2;++i)
        {
            N=rand();
            byte C=(byte)(N%96+32);
            Buf0[j]=C;
            ++j;
        }
        return Buf0;
    }
    //Read first 'L' hex digits as the seed and DeCode the rest
    public String DecodeStr(String Msg)
    {
        // Returns null, unlike Decode's empty string, when nothing follows the stamp.
        if (Msg.length()<=m_L) return null;
        String S=Msg.substring(0,m_L);
        int N=Integer.parseInt(S,16);
        return DecodeStr(Msg.substring(m_L),N);
    }
    public String DecodeStr(String Msg, int N)
    {
        srand(N);
        N=rand();
        int F1=N%m_F1;
        N=rand();
        int F2=N%m_F2;
        for(int i=0;i<F1;++i)
            N=rand();
        int L=Msg.length();
        String S="";
        for(int i=F1;i<L-F2;++i)
        {
            N=rand();
            char C=(char)(Msg.charAt(i)^(N&0x001f));
            S+=C;
        }
        return S;
    }
    long m_Rand=0;
    void srand(int X)
    {
        m_Rand=X;
    }
    int rand()
    {
        // Advances the 64-bit state and returns bits 16 to 30, so results lie in 0 to 32767. The
        // state belongs to the instance and every coding call reseeds it, so calls on one instance
        // must not overlap.
        m_Rand=214013L*m_Rand+2531011L;
        return (int)((m_Rand>>16)&0x00007FFF);
    }
    public static String HideChars(String S, String Chars) {
        // Tilde is escaped first so an original "~~" becomes "~!~!" and is never read as a token.
        // For example, HideChars("a|b~", "|") gives "a~~7cb~!".
        String S1 = S.replace("~", "~!");
        int L=Chars.length();
        for (int i=0;i<L;++i){
            String C=Chars.substring(i,i+1);
            char C1=Chars.charAt(i);
            String R=String.format(Locale.ENGLISH, "~~%02x", (int)C1);
            S1=S1.replace(C,R);
        }
        return S1;
    }
    public static String ShowHidden(String S)
    {
        for(;;)
        {
            // Each pass replaces every copy of one four-character "~~xx" token with the character
            // whose hex code is xx. "~!" is unescaped only after all tokens are gone.
            int i = S.indexOf("~~");
            if (i < 0) break;
            String S1=S.substring(i+2,i+4);
            char[] CS=new char[]{0};
            int X=Integer.parseInt(S1,16);
            CS[0]=(char)X;
            String C1=new String(CS);
            S=S.replace(S.substring(i,i+4),C1);
        }
        S = S.replace("~!", "~");
        return S;
    }
}
