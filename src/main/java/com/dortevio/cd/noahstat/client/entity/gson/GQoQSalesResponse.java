/*
 * Reply with an overall total and a growthTrend list of time points, each with a total and growth
 * rate; both totals also read the totalSales key.
 */
package com.dortevio.cd.noahstat.client.entity.gson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GQoQSalesResponse
{
	public static class GGrowth
	{
		public String time;
		@SerializedName(value = "total", alternate = {"totalSales"})
		public int total;
		public float growthRate;
	}

	public static class GData
	{
		@SerializedName(value = "total", alternate = {"totalSales"})
		public int total;
		public ArrayList<GGrowth> growthTrend;
	}

	public String message;
	public GData data;
	public int msgCode;
}
