/*
 * Holds two fixed endpoint strings: one full URL and one server-relative path.
 */
package arp.com.adok;

public class WebAddresses {
    public static class Addresses {
        public static final String GetServerAddress = "http://www.adserver.example/GamesData/ADok/v1.3/getServer.php";
        public static final String CrashReportAddress = "/GamesData/ADok/v1.3/CrashReport.php";
    }
}
