/*
 * Reply with an overall total and a growthTrend list of time, total and percent, where total and
 * percent also read the totalSales and salesPercent keys.
 */
package com.dortevio.cd.noahstat.client.entity.gson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GTimeSalesResponse
{
	public static class GGrowth
	{
		public String time;
		@SerializedName(value="total", alternate = {"totalSales"})
		public int total;
		@SerializedName(value="percent", alternate = {"salesPercent"})
		public float percent;
	}

	public static class GData
	{
		@SerializedName(value="total", alternate = {"totalSales"})
		public int total;
		public ArrayList<GGrowth> growthTrend;
	}
	
	public String message;
	public GData data;
	public int msgCode;
}
