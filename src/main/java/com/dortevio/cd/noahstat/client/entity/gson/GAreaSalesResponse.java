/*
 * Reply for sales per area: data holds an overall total and level plus one GAreaSales per area in
 * areaCountList.
 */
package com.dortevio.cd.noahstat.client.entity.gson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GAreaSalesResponse
{
	public static class GAreaSales
	{
		public String areaid;
		public String areaname;
		/**
		 * total and percent accept either key name, e.g. "totalSales" also fills total; here the
		 * total is a long.
		 */
		@SerializedName(value="total", alternate = {"totalSales"})
		public long total;
		@SerializedName(value="percent", alternate = {"salesPercent"})
		public float percent;
		public int level;
	}
	
	public int msgCode;
	public String message;
	public GData data;
	
	public static class GData
	{
		@SerializedName(value="total", alternate = {"totalSales"})
		public long total;
		public int level;
		public ArrayList<GAreaSales> areaCountList;
	}
}
