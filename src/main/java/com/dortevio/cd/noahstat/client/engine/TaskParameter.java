package com.dortevio.cd.noahstat.client.engine;

/**
 * 目标任务参数
 */
public class TaskParameter {
	
	/**
	 * Shared query state. Dates start empty and both flags default to 0.
	 */
	public static String sStartDate = "";
	public static String sEndDate = "";
	public static int sShowType = 0; //0 任务达成率 1 销量
	public static int sSortFlag = 0; //0 倒序 1 顺序 

}
