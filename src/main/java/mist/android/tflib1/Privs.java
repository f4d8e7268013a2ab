/*
 * Names privilege kinds as integer constants: Priv_None is 0 and the rest run from 1 to 16 without
 * gaps.
 */
package mist.android.tflib1;

public class Privs {
    public static final int Priv_None = 0 ;
    public static final int Priv_ServerIP = 1 ;
    public static final int Priv_VoiceChat = 2 ;
    public static final int Priv_Monitor = 3 ;
    public static final int Priv_Admin = 4 ;
    public static final int Priv_Market = 5 ;
    public static final int Priv_ClientWeb = 6 ;
    public static final int Priv_BrokerName = 7 ;
    public static final int Priv_BrokerWeb = 8 ;
    public static final int Priv_DateEnd = 9 ;
    public static final int Priv_Broker_Display_Name = 10 ;
    public static final int Priv_Broker_Symbol_News = 11 ;
    public static final int Priv_MistSys_Bims = 12 ;
    public static final int Priv_VFile_User = 13 ;
    public static final int Priv_Web_Button = 14 ;
    public static final int Priv_Broker_Authen_Type = 15 ;
    public static final int Priv_Graph_Limit = 16 ;
    /**
     * Set apart at 50, so codes 17 to 49 carry no name here.
     */
    public static final int Priv_CommunityAdmin = 50 ;

    /**
     * Holds no state, since the constants are reached statically.
     */
    public Privs() {
    }
}
