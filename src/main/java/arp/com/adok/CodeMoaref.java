/*
 * Shared static state only: four groups, each an Is... flag with a result string, the last three
 * also with an int count, all starting as false, empty and 0.
 */
package arp.com.adok;

public class CodeMoaref {

    static public boolean IsCodeMoaref = false;
    static public String CodeMoarefResult = "";

    static public boolean IsMoarefiCount = false;
    static public String moarefiCountResult = "";
    static public int MorefiCount = 0;

    static public boolean IsMoarefiCountAll = false;
    static public String moarefiCountAllResult = "";
    static public int MorefiCountAll = 0;

    static public boolean IsMoarefiSetReward = false;
    static public String moarefiSetRewardResult = "";
    static public int MorefiSetReward = 0;
}
