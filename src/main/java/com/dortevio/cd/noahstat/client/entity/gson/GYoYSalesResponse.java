/*
 * Reply comparing each period with an earlier one: each growthTrend entry holds time and total,
 * preTime and pretotal, and a growth rate.
 */
package com.dortevio.cd.noahstat.client.entity.gson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GYoYSalesResponse
{
	public static class GGrowth
	{
		public String time;
		@SerializedName(alternate = {"totalSales"}, value="total")
		public int total;
		public String preTime;
		/**
		 * pretotal also reads "preTotalSales"; its primary key is the lowercase "pretotal".
		 */
		@SerializedName(alternate = {"preTotalSales"}, value="pretotal")
		public int pretotal;
		public float growthRate;
	}
	
	public static class GData
	{
		public String compare_start_time;
		public String compare_end_time;
		@SerializedName(alternate = {"totalSales"}, value="total")
		public int total;
		public ArrayList<GGrowth> growthTrend;
	}
	
	public String message;
	public GData data;
	public int msgCode;
}
