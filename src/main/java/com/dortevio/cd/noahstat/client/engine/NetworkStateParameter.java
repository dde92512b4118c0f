/*
 * Shared static date range and sort order for network-state queries.
 */
package com.dortevio.cd.noahstat.client.engine;

public class NetworkStateParameter {
	/** 开始、结束日期 */
	public static String sStartDate = "", sEndDate = "";
	/** 0,销量升序;1,销量降序 */
	public static int sSortFlag = 1;
}
