package arp.com.adok;

/**
 * File names for values stored on disk; changing one makes data saved under the old name
 * unreadable.
 */
public class DataNames {
    /**
     * Most names carry a 15 suffix; those without it, such as dln, tm and the custom names, must
     * stay as they are to match files already written.
     */
    public static class Names {
        public static final String ins = "ins15.arp";//install
        public static final String act = "act15.arp";//activation
        public static final String nm = "nm15.arp";//username
        public static final String md = "md15.arp";//moderator
        public static final String codem = "codem15.arp";//codmeli
        public static final String dln = "dln.arp";//online downlod   is used  without 15
        public static final String dlna = "dlna15.arp";//downlod name
        public static final String pkgins = "pkgins15.arp";
        public static final String dling = "dling15.arp";
        public static final String dlingw = "dlingw15.arp";
        public static final String apid = "apid15.arp";//application id
        public static final String pid = "pid15.arp";   //push id
        public static final String cst = "cst15.arp";
        public static final String ac = "ac15.arp";
        public static final String sip = "sip15.arp";//server ip
        public static final String mcimn = "mcimn15.arp";
        public static final String mcl = "mcl15.arp";
        public static final String rnid = "rnid15.arp";
        public static final String ph = "ph15.arp";
        /**
         * Holds the last time CrashReportRec started the crash report service, in milliseconds.
         */
        public static final String crbr = "crbr15.arp";



        public static final String ltmrop = "ltmrop15.arp";
        public static final String ldtrop = "ldtrop15.arp";
        public static final String lsrop = "lsrop15.arp";
        public static final String lvdlast = "lvdlast15.arp";

        public static final String stv = "stv15.arp";
        public static final String tm = "tm.arp";//theme
        public static final String dnctn = "dnctn.arp";//doc name custom
        public static final String nct = "nct.arp";//name custom
        public static final String dncty = "dncty.arp";
        public static final String bnct = "bnct.arp";//bar name custom
        public static final String sh = "sh15.arp";//share
        public static final String ppnt = "ppnt15.arp";
        public static final String lto = "lto15.arp";
        public static final String Log = "Log15.arp";//log
        public static final String flFirstT = "flFirstT15.arp";//first tour
        public static final String clk = "clk15.arp";//click
        public static final String mtg = "mtg15.arp";//longmenu
        public static final String notilog = "notilog15.arp";//notilog
        public static final String notiDlv = "notiDlv15.arp";
        public static final String nas = "nas15.arp";//notification appear
        public static final String tmn = "tmn15.arp";// texMessageNo
        public static final String cmpv = "cmpv15.arp";// company version in legal manager
        /**
         * The suffix here is 1515, not 15, and it has to stay that way to find existing files.
         */
        public static final String dtN = "dtN1515.arp";// darkTheme
        public static final String tmpph = "tmpph15.arp";// temp photo data
        public static final String vidState = "vidState15.arp";// video state play nad volume
        public static final String lstrect = "lstrect15.arp";
        public static final String lsttm = "lsttm15.arp";
        public static final String lstsnr = "lstsnr15.arp";// last Sync file news register mob number and code meli
        /**
         * CrashReport and CrashReportJS read this before deciding whether to send.
         */
        public static final String lstserv = "lstserv15.arp";
        public static final String un = "un15.arp";// user name Main Activity
        public static final String nsc = "nsc15.arp";// autostart csj manager
        public static final String nrc = "nrc15.arp";// autorestart csj
        public static final String em = "em15.arp";// ebtab manager messenger saved
        public static final String lv = "lv15.arp";
        public static final String lvl = "lvl15.arp";
        public static final String lvd = "lvd15.arp";
        public static final String lvo = "lvo15.arp";
        public static final String lvoi = "lvoi15.arp";
        public static final String lstSync = "lstSync15.arp";// last sync time
        public static final String stsync = "stsync15.arp";// last edit additional config time on server
        public static final String vidadv = "vidadv15.arp";
        public static final String vidadvi = "vidadvi15.arp";
    }
}
