/*
 * Reply for sales per product: an overall long total and a productRate list of name, int total and
 * percent, each also readable from the totalSales and salesPercent keys.
 */
package com.dortevio.cd.noahstat.client.entity.gson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GModelSalesResponse
{
	public static class GProductRate
	{
		public String productname;
		@SerializedName(value="total", alternate = {"totalSales"})
		public int total;
		@SerializedName(value="percent", alternate = {"salesPercent"})
		public float percent;
	}
	
	public static class GData
	{
		@SerializedName(value="total", alternate = {"totalSales"})
		public long total;
		public ArrayList<GProductRate> productRate;
	}
	
	public int msgCode;
	public String message;
	public GData data;
}
