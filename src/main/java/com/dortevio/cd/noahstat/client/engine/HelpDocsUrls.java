/*
 * Holds the help page addresses, one for each NET_ topic, as public static strings; they are not
 * final, so any code can reassign them at run time.
 */
package com.dortevio.cd.noahstat.client.engine;

public class HelpDocsUrls {

    public static String NET_INCREASE = "http://docs.statclient.example/special/new/instruction4.0/ins_18.html";
    public static String NET_LOGOUT = "http://docs.statclient.example/special/new/instruction4.0/ins_23.html";
    public static String NET_CREATE = "http://docs.statclient.example/special/new/instruction4.0/ins_20.html";
    public static String NET_ENDDATE = "http://docs.statclient.example/special/new/instruction4.0/ins_22.html";
    public static String NET_NOSALES = "http://docs.statclient.example/special/new/instruction4.0/ins_21.html";

}
