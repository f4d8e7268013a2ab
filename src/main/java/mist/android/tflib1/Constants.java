/*
 * String constants whose values equal their names without the I_ prefix. They name messages and
 * actions: message arrival, splash animation, connection state, symbol news, tab change, sending,
 * adding, removing, finding and selecting symbols, password change, login and relogin.
 */
package mist.android.tflib1;

public class Constants {
    public static final String I_newMessage = "newMessage";
    public static final String I_otherMessage = "otherMessage";
    public static final String I_bimsMessage = "bimsMessage";
    public static final String I_splashAnimation = "splashAnimation";
    public static final String I_connectionState = "connectionState";
    public static final String I_symbolNews = "symbolNews";
    public static final String I_changeTab = "changeTab";
    public static final String I_sendMessage = "sendMessage";
    public static final String I_addSymbol = "addSymbol";
    public static final String I_removeSymbol = "removeSymbol";
    public static final String I_findStock = "findStock";
    public static final String I_symbolSelected = "symbolSelected";
    public static final String I_changePW = "changePW";
    public static final String I_login = "login";
    public static final String I_relogin = "relogin";
}
